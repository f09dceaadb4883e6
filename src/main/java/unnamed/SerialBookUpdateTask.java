/*
 * Asks the server for the latest state of the current user's pending serial books and stores the
 * answer locally. doWork reads the pending books, sends each one's itemId and tocVersion as a JSON
 * array in the "data" URL parameter, and runs the request. performRequest then parses the reply.
 * Books named in the reply get their done flag and update flag 1, and are written back in one
 * batch. The two methods share needUpdateBookMap, which is keyed by item id.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taobao.reader.dataobject.UserDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动获取连载的最新更新状态
 */
public class SerialBookUpdateTask extends HttpTask {

    /** 本地需要获取连载动态的连载书集合 */
    private Map<String, BookInfo> needUpdateBookMap;

    public SerialBookUpdateTask(Context context) {
        super(context, null, null);
    }

    @Override
    protected void doWork() {
        // With no logged-in user nothing is queried or sent.
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        List<BookInfo> onlineBookList = BookDao.queryPendingBooks(context, user.getUserId());
        if (onlineBookList == null || onlineBookList.size() <= 0) {
            return;
        }
        Map<String, BookInfo> needUpdateBookMap = new HashMap<String, BookInfo>();
        JsonArray jsonArray = new JsonArray();
        for (BookInfo book : onlineBookList) {
            if (null == book) {
                continue;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("itemId", book.getItemId());
            // An empty toc version is sent as 0; any other value must be a decimal integer,
            // because Integer.parseInt is applied to it.
            jsonObject.addProperty("tocVersion",
                    StringUtils2.isEmpty(book.getTocVersion()) ? 0 : Integer.parseInt(book
                            .getTocVersion()));
            jsonArray.add(jsonObject);
            // When two books share an item id, both are sent but the map keeps only the later one.
            needUpdateBookMap.put(book.getItemId(), book);
        }
        this.needUpdateBookMap = needUpdateBookMap;
        String url = UrlBuilder.getSyncSerialBookStatUrl();
        // For example, two books give a value such as
        // [{"itemId":"12","tocVersion":3},{"itemId":"40","tocVersion":0}].
        url = UrlUtil.replaceParam(url, "data", jsonArray.toString());
        this.url = ReaderUtils.appendCommonParams(context, url);
        // performRequest reads getResponse(), so it has to run after super.doWork() has performed
        // the request.
        super.doWork();
        performRequest();
    }

    protected void performRequest() {
        String content = getResponse();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        SerialStatsResponse serialBookStatDO = ServerResponse.fromJson(content,
                SerialStatsResponse.class);
        // Only a parsed reply with result code 0 is applied; anything else leaves the local books
        // untouched.
        if (serialBookStatDO != null && serialBookStatDO.getResultCode() == 0) {
            SerialStatsResponse.SerialStat[] serialBookStats = serialBookStatDO.serialStats;
            if (serialBookStats == null || serialBookStats.length <= 0) {
                return;
            }
            Map<String, BookInfo> needUpdateBookMap = this.needUpdateBookMap;
            if (needUpdateBookMap == null || needUpdateBookMap.size() < 1) {
                return;
            }
            ArrayList<BookInfo> updateList = new ArrayList<BookInfo>();
            for (int i = 0; i < serialBookStats.length; i++) {
                SerialStatsResponse.SerialStat serialBookStat = serialBookStats[i];
                if (serialBookStat == null) {
                    continue;
                }
                // The server's item id is turned into a string to match the map keys; ids that
                // were not sent are ignored.
                BookInfo book = needUpdateBookMap.get(serialBookStat.itemId + "");
                if (null != book) {
                    book.setIsDone(serialBookStat.done);
                    book.setUpdateFlag(1);
                    updateList.add(book);
                }
            }
            // The matched books are passed as one batch. The batch call is still made with an
            // empty list when no reply entry matched.
            BookDao.applyBookBatch(context, null, null, updateList, null);
        }
    }
}
