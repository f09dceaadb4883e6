/*
 * Runs an order sync for the signed-in user as an HttpTask: each step sets the inherited url,
 * calls super.doWork() and reads getResponse(). doWork first waits for a login callback, then
 * pages through serial-book orders and then through all orders, each page moving the user's
 * version stamp forward until the server reports nothing remaining, and finally posts serial-book
 * stats. Each page is merged into the local book table by one BookDao batch of inserts, deletes
 * and updates. syncCount tracks inserted and updated records and is reported to the listener and
 * on the event bus in onFinish. The login listener is registered in onStart and removed in
 * onCleanup.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncOrderTask extends HttpTask {

    /**
     * Count of records inserted or updated in this run across both order phases; deletes do not
     * add to it. Reset at the start of the work and after it is reported.
     */
    private int syncCount = 0;

    private final Context appContext;

    private String itemId;

    /**
     * Written by login callbacks and polled in doWork; it is never set back to false, so after one
     * callback later waits end at once.
     */
    private boolean loginReady = false;
    /**
     * 1 requests a full sync and 0 an incremental one; appended as synType to both order URLs.
     */
    private int synType = 0;

    public interface OnSyncOrderListener {
        void onSyncFinished(int syncCount);

        void onSyncMessage(String message, int messageResId);
    }

    private OnSyncOrderListener syncListener;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * The "expired" extra comes from parseOrderResponse, which copies it from the order JSON when
     * present; only the exact text "1" counts as expired.
     */
    private boolean isExpired(BookInfo item) {
        return "1".equals(item.getExtra("expired"));
    }

    public SyncOrderTask(Context context, String url,
            OnSyncOrderListener listener) {
        super(context, url, null);
        appContext = context;
        syncListener = listener;
    }

    /**
     * onLoginComplete, onLoginFailed and onLoginCanceled release the wait in doWork. Success leaves
     * loginReady unchanged, as the complete callback follows it.
     */
    private final LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
        @Override
        public void onLoginCanceled() {
            loginReady = true;
        }

        @Override
        public void onLoginComplete() {
            loginReady = true;
        }

        @Override
        public void onLoginFailed(LoginInfo loginInfo) {
            loginReady = true;
        }

        @Override
        public void onLoginSuccess() {}
    };

    public String getItemId() {
        return itemId;
    }

    /**
     * The login listener is added before HttpTask's own start handling, so a callback fired once
     * the task is started can already release the wait in doWork.
     */
    @Override
    protected void onStart() {
        UserManager userManager = ReaderRuntime.getInstance()
                .getUserManager();
        if (userManager != null) {
            LoginManager loginManager = userManager
                    .getAccountManager();
            loginManager.addListener(loginListener);
        }
        super.onStart();
    }

    @Override
    protected void doWork() {
        // The whole sync is skipped with no user or for user id "1", leaving syncCount at 0 for
        // onFinish.
        if (ReaderRuntime.getInstance().getCurrentUser() != null
                && !"1".equals(ReaderRuntime.getInstance()
                        .getCurrentUser().getUserId())) {

            // Triggers a login state check and then blocks this worker until a login callback
            // arrives or the task is cancelled.
            ReaderUtils.checkLoginState(appContext, false);

            // Polls every 100 ms. An interrupt does not end the wait; only cancellation or one of
            // the three login callbacks does.
            while (!cancelled && !loginReady) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            syncCount = 0;
            // The user is read again after the wait, since the login step may have changed the
            // current user.
            UserDO user = ReaderRuntime.getInstance().getCurrentUser();

            // The pending flag defaults to true, so a user with no stored flag gets a full sync
            // once; it is cleared before any request runs, so a failed run does not repeat the
            // full sync.
            if (PreferenceUtils.isFullSyncPending(appContext, user.getUserId(),
                    true)) {
                synType = 1;
                PreferenceUtils.setFullSyncPending(appContext, user.getUserId(),
                        false);
            } else {
                synType = 0;
            }

            // Each iteration fetches one page; syncNewOrders returns 0 while pages remain. A
            // progress event is posted at most once per 300 ms, and the same timer carries over
            // into the next loop.
            long time = System.currentTimeMillis();
            while (!cancelled && syncNewOrders(user) == 0) {
                long now = System.currentTimeMillis();
                if (now - time >= 300L) {
                    postSyncingEvent();
                    time = now;
                }
            }

            // Runs after the serial phase ends for any reason, including a failed page, and pages
            // the same way through all orders.
            while (!cancelled && syncAllOrders(user) == 0) {
                long now = System.currentTimeMillis();
                if (now - time >= 300L) {
                    postSyncingEvent();
                    time = now;
                }
            }

            // Persists the version stamps and remaining count set while paging, so the next run
            // continues from the last page received.
            UserDao.updateUser(appContext,
                    user);
            syncSerialBookStats(user);
        }
    }

    @Override
    protected void onFinish() {
        // The done message needs at least one synced record and no cancellation, while
        // onSyncFinished and the end event are always sent, with 0 when nothing synced.
        if (syncCount > 0 && syncListener != null
                && !isCancelled()) {
            syncListener.onSyncMessage(null,
                    R.string.info_sync_done);
        }

        if (syncListener != null) {
            syncListener.onSyncFinished(syncCount);
        }

        ReadEvent e = new ReadEvent(
                "event_type_sync_order_end");
        e.putInt("param_sync_count", syncCount);
        EventBus.getDefault().post(e);

        // Cleared after reporting so a later onFinish on the same object cannot report this run
        // again.
        syncCount = 0;
        super.onFinish();
    }

    /**
     * Fetches one page of serial-book orders and merges it locally; returns 0 only when the page
     * succeeded and more remain, -1 to stop paging on any failure, exception, the last page or a
     * set itemId.
     */
    private int syncNewOrders(UserDO user) {
        try {
            // With a single itemId set, this phase does nothing and returns -1 so only
            // syncAllOrders handles that item.
            if (TextUtils.isEmpty(itemId)) {
                url = ReaderUtils.appendCommonParams(
                        appContext,
                        UrlBuilder.getSerialOrdersUrl())
                        + "&version=" + user.getOnlineBookInfoStamp()
                        + "&synType=" + synType;

                super.doWork();

                String response = getResponse();
                Map<String, Object> map = new HashMap<String, Object>();
                int status = parseOrderResponse(
                        response, map);
                switch (status) {
                case -1:
                    // if statue is login failed, close loop
                    // check user status
                    if (syncListener != null && !isCancelled()) {
                        syncListener.onSyncMessage(
                                null,
                                R.string.info_login_reload);
                    }
                    break;
                case 1:
                    if (syncListener != null && !isCancelled()) {
                        syncListener.onSyncMessage(
                                null,
                                R.string.info_conn_server_error);
                    }
                    break;
                default:
                    break;
                }
                // Any non-zero status stops paging, including codes other than -1 and 1, which
                // show no message.
                if (status != 0) {
                    return -1; // failed
                }

                @SuppressWarnings("unchecked")
                List<BookInfo> orders = (List<BookInfo>) map
                        .get("orders");
                if (orders != null && !orders.isEmpty()) {
                    HashMap<String, BookInfo> insertHaspMap = new HashMap<String, BookInfo>();
                    ArrayList<BookInfo> insertList = new ArrayList<BookInfo>();
                    ArrayList<BookInfo> deleteList = new ArrayList<BookInfo>();
                    ArrayList<BookInfo> updateShoppingList = new ArrayList<BookInfo>();
                    ArrayList<BookInfo> updateList = new ArrayList<BookInfo>();

                    for (BookInfo book : orders) {
                        // An order is the signed-in user's book.
                        book.setUserId(user.getUserId());
                        // Orders are matched to existing rows by user id and item id; no match
                        // means an insert, a match means an update or delete.
                        BookInfo local = BookDao
                                .queryBookByUserAndItem(
                                        appContext,
                                        book.getUserId(),
                                        book.getItemId());
                        if (local == null) {
                            // A removed order with no local row has nothing to delete, so it is
                            // neither inserted nor counted.
                            if (book.getStatus() == -1
                                    || book.getStatus() == -2) {
                                // not exists and book has been
                                // removed, give up it.
                                continue;
                            }

                            ReaderUtils.fillBookPinyin(book);
                            // When a page repeats an item id, the later order replaces the earlier
                            // one in insertList, but both add to syncCount; two orders for the
                            // same item insert one row and count 2.
                            if (insertHaspMap.get(book
                                    .getItemId()) != null) {
                                insertList.remove(insertHaspMap
                                        .remove(book
                                                .getItemId()));
                            }

                            insertHaspMap.put(book.getItemId(), book);
                            insertList.add(book);
                            syncCount++;
                            continue;
                        }

                        // only serial books are updated here
                        if (local.getChargeType() != 5) {
                            continue;
                        }

                        // Status -1 or -2 on an existing serial book deletes the local row and
                        // tells the listener by book name.
                        if (book.getStatus() == -1
                                || book.getStatus() == -2) {
                            deleteList.add(local);
                            String msg = appContext
                                    .getString(
                                            R.string.info_sync_delete,
                                            book.getName());
                            if (syncListener != null
                                    && !isCancelled()) {
                                syncListener.onSyncMessage(
                                        msg, 0);
                            }
                            continue;
                        }

                        // Only price, size, props and buying time come from the server; the update
                        // flag is 1 only when the server's toc version is numerically newer, for
                        // example "12" to "15".
                        local.setProps(book.getProps());
                        local.setBuyingTime(book
                                .getBuyingTime());

                        String originTocVersion = local
                                .getTocVersion();
                        String latestTocVersion = book
                                .getTocVersion();
                        local.setFileSize(book
                                .getFileSize());
                        local.setReservePrice(book
                                .getReservePrice());
                        local.setUpdateFlag(isTocUpdated(
                                originTocVersion,
                                latestTocVersion));
                        updateList.add(local);
                        syncCount++;
                    }

                    // One batch applies the page's inserts, deletes and updates; the shopping
                    // update list stays empty here.
                    BookDao.applyBookBatch(appContext,
                            insertList, deleteList,
                            updateList,
                            updateShoppingList);

                    // Category counts and thumbnails are recalculated only when something was
                    // deleted, since deletions can empty or change a category.
                    if (deleteList != null
                            && deleteList.size() > 0) {
                        BookDao.updateCategorySubCountCurrentUser(
                                appContext,
                                (ArrayList<BookInfo>) null);
                        BookDao.updateCategoryThumbnailsCurrentUser(
                                appContext,
                                (ArrayList<BookInfo>) null);
                    }

                }
                // The stamp and remaining count move forward even for an empty page. A remain of 3
                // stores "3" and returns 0 for another page; -2 stores "0" and returns -1.
                user.setOnlineBookInfoStamp((String) map
                        .get("version"));
                int remain = ((Integer) map
                        .get("remain")).intValue();
                user.setOrderRemain(remain < 0 ? "0"
                        : String.valueOf(remain));
                if (remain <= 0) return -1;
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Any exception, such as a missing remain entry or a failed batch, ends the phase with
            // an error message.
            if (syncListener != null && !isCancelled()) {
                syncListener.onSyncMessage(null,
                        R.string.info_sync_order_error);
            }
            return -1;
        }
        return 0;
    }

    private void postSyncingEvent() {
        ReadEvent event = new ReadEvent(
                "event_type_sync_order_doing");
        event.putInt("param_sync_count",
                syncCount);
        EventBus.getDefault().post(event);
    }

    /**
     * Fetches one page of all orders, or only the order for itemId when it is set, and merges it
     * locally; returns 0 while more pages remain and -1 otherwise, unlike the serial phase also
     * granting or revoking access on existing books of any charge type.
     */
    private int syncAllOrders(UserDO user) {
        try {

            if (TextUtils.isEmpty(itemId)) {
                String version = user.getBookInfoStamp();

                // On the first sync for this user the version is dropped so the server sends
                // everything; the flag is set before the request, so a failed first request is not
                // retried from scratch.
                Boolean isFirstSynced = PreferenceUtils.isBookInfoSynced(
                        appContext,
                        user.getUserId(), false);
                if (!isFirstSynced) {
                    version = null;
                    PreferenceUtils.setBookInfoSynced(appContext,
                            user.getUserId(), true);
                }

                // A null version is appended as the text null by string concatenation.
                url = ReaderUtils
                        .appendCommonParams(
                                appContext,
                                UrlBuilder
                                        .getMyOrdersUrl())
                        + "&version="
                        + version;
            } else {
                // A single-item request carries itemId instead of a version.
                url = ReaderUtils
                        .appendCommonParams(
                                appContext,
                                UrlBuilder
                                        .getMyOrdersUrl())
                        + "&itemId=" + itemId;
            }
            url = url + "&synType=" + synType;

            super.doWork();

            String response = getResponse();
            Map<String, Object> map = new HashMap<String, Object>();
            int status = parseOrderResponse(
                    response, map);
            switch (status) {
            case -1:
                // if statue is login failed, close loop
                // check user status
                if (syncListener != null && !isCancelled()) {
                    syncListener.onSyncMessage(
                            null,
                            R.string.info_login_reload);
                }
                break;
            case 1:
                if (syncListener != null && !isCancelled()) {
                    syncListener.onSyncMessage(
                            null,
                            R.string.info_conn_server_error);
                }
                break;
            default:
                break;
            }

            if (status != 0) {
                return -1; // failed
            }

            @SuppressWarnings("unchecked")
            List<BookInfo> orders = (List<BookInfo>) map
                    .get("orders");
            if (orders != null && !orders.isEmpty()) {
                HashMap<String, BookInfo> insertHaspMap = new HashMap<String, BookInfo>();
                ArrayList<BookInfo> insertList = new ArrayList<BookInfo>();
                ArrayList<BookInfo> deleteList = new ArrayList<BookInfo>();
                ArrayList<BookInfo> updateShoppingList = new ArrayList<BookInfo>();
                ArrayList<BookInfo> updateList = new ArrayList<BookInfo>();

                for (BookInfo book : orders) {
                    book.setUserId(user.getUserId());
                    BookInfo local = BookDao
                            .queryBookByUserAndItem(
                                    appContext,
                                    book.getUserId(),
                                    book.getItemId());
                    if (local == null) {
                        // Only status -2 is skipped for unknown books; status -1 or expired orders
                        // are still inserted below, with access off.
                        if (book.getStatus() == -2) {
                            // not exists and book has been
                            // removed, give up it.
                            continue;
                        }

                        // Authorization type 0 marks a book the user no longer has access to.
                        if (book.getStatus() == -1 || isExpired(book)) {
                            book.setAuthorizationType(0);
                        }
                        ReaderUtils.fillBookPinyin(book);
                        if (insertHaspMap.get(book
                                .getItemId()) != null) {
                            insertList.remove(insertHaspMap
                                    .remove(book
                                            .getItemId()));
                        }

                        insertHaspMap.put(book.getItemId(), book);
                        insertList.add(book);
                        syncCount++;
                    } else {
                        // A revoked or expired book keeps its row but loses its local file and
                        // access, and counts as synced.
                        if (book.getStatus() == -1 || isExpired(book)) {
                            BookDao.deleteBookFile(appContext, local);
                            local.setAuthorizationType(0);
                            updateList.add(local);
                            syncCount++;
                            continue;
                        }

                        if (book.getStatus() == -2) {
                            deleteList.add(local);
                            String msg = appContext
                                    .getString(
                                            R.string.info_sync_delete,
                                            book.getName());
                            if (syncListener != null
                                    && !isCancelled()) {
                                syncListener.onSyncMessage(
                                        msg, 0);
                            }
                            continue;
                        }

                        local.setProps(book.getProps());
                        local.setBuyingTime(book.getBuyingTime());
                        local.setFileSize(book.getFileSize());
                        local.setReservePrice(book.getReservePrice());

                        // Sale type 7 grants authorization type 2, any other sale type 1, so a
                        // book that comes back active regains access.
                        if (book.getSaleType() == 7) {
                            local.setAuthorizationType(2);
                        } else {
                            local.setAuthorizationType(1);
                        }
                        updateList.add(local);
                        syncCount++;
                    }

                }

                BookDao.applyBookBatch(appContext,
                        insertList, deleteList,
                        updateList,
                        updateShoppingList);

                if (deleteList != null
                        && deleteList.size() > 0) {
                    BookDao.updateCategorySubCountCurrentUser(
                            appContext,
                            (ArrayList<BookInfo>) null);
                    BookDao.updateCategoryThumbnailsCurrentUser(
                            appContext,
                            (ArrayList<BookInfo>) null);
                }

            }

            // A single-item sync stops after one page and leaves the version stamp and remaining
            // count unchanged.
            if (!TextUtils.isEmpty(itemId)) {
                return -1; // just sync a book
            }

            // As in the serial phase, remain at or below 0 ends the paging; the new stamp is kept
            // for the next run.
            user.setBookInfoStamp((String) map
                    .get("version"));
            int remain = ((Integer) map
                    .get("remain")).intValue();
            user.setOrderRemain(remain < 0 ? "0"
                    : String.valueOf(remain));
            if (remain <= 0) return -1;
        } catch (Exception e) {
            if (syncListener != null && !isCancelled()) {
                syncListener.onSyncMessage(null,
                        R.string.info_sync_order_error);
            }
            return -1;
        }
        return 0;
    }

    /**
     * Sends the toc version of every serial book the user has and, for each returned stat that
     * matches a local item id, stores its done state and sets the update flag. Any failure is only
     * logged, so it never affects the order sync results.
     */
    private void syncSerialBookStats(UserDO user) {
        try {
            List<BookInfo> allBooks = BookDao.queryBooksByChargeType(appContext, user.getUserId(), 5);
            if(allBooks == null || allBooks.size() <= 0){
                return;
            }
            
            Map<String, BookInfo> needUpdateBookMap = new HashMap<String, BookInfo>();
            
            StringBuilder sb = new StringBuilder();
            
            JsonArray datas = new JsonArray();
            JsonObject data;
            for(BookInfo book : allBooks){
                if(book == null){
                    continue;
                }
                
                data = new JsonObject();
                data.addProperty("itemId", book.getItemId());
                // An empty toc version is sent as 0; a non-numeric one throws, and the outer catch
                // then abandons the whole stats step.
                data.addProperty("tocVersion", StringUtils2.isEmpty(book.getTocVersion()) ? 0 : Integer.parseInt(book.getTocVersion()));
                datas.add(data);
                
                needUpdateBookMap.put(book.getItemId(), book);
            }
            
            String urlTemplate = UrlBuilder.getSyncSerialBookStatUrl();
            // The whole JSON array is placed into the data parameter of the URL template.
            urlTemplate = UrlUtil.replaceParam(urlTemplate, "data", datas.toString());
            
            url = ReaderUtils.appendCommonParams(appContext, urlTemplate);
            
            super.doWork();
            
            String response = getResponse();
            SerialStatsResponse responseObj = ServerResponse.fromJson(response, SerialStatsResponse.class);
            if(responseObj == null){
                return;
            }
            
            // Any non-zero result code, like an unparsed response, leaves every book unchanged.
            if(responseObj.getResultCode() != 0){
                return;
            }
            
            SerialStatsResponse.SerialStat[] serialStatArray = responseObj.serialStats;
            if(serialStatArray == null || serialStatArray.length <= 0){
                return;
            }
            
            SerialStatsResponse.SerialStat serialStat;
            BookInfo book;
            ArrayList<BookInfo> updateList = new ArrayList<BookInfo>();
            for(int i = 0; i < serialStatArray.length; i++){
                serialStat = serialStatArray[i];
                if(serialStat == null){
                    continue;
                }
                
                // Server item ids are converted to text with + "" so they can be looked up in the
                // map built from local item ids.
                book = needUpdateBookMap.get(serialStat.itemId + "");
                if(book == null){
                    continue;
                }
                
                book.setIsDone(serialStat.done);
                // Every matched book is flagged for update, whatever its done value.
                book.setUpdateFlag(1);
                updateList.add(book);
            }
            BookDao.applyBookBatch(appContext, null, null, updateList, null);
            
        }catch(Exception e){
            LogUtil2.e("SyncOrderTask", "syncSerialBookStat error!" + e.getMessage());
        }
    }
    
    /**
     * Returns 1 only when both versions are non-blank, parse as integers and the latest is
     * greater: "12" and "15" give 1, "15" and "15" give 0, a blank or non-numeric version gives 0.
     */
    private int isTocUpdated(String currentVersion,
            String latestVersion) {
        int updateFlag = 0;
        if (!StringUtils2.isBlank(currentVersion)
                && !StringUtils2.isBlank(latestVersion)) {
            try {
                int current = Integer.parseInt(currentVersion);
                int latest = Integer.parseInt(latestVersion);
                if (latest > current) {
                    updateFlag = 1;
                }
            } catch (Exception ignore) {
            }
        }
        return updateFlag;
    }

    /**
     * Fills map with count, remain, status, version and, when present, the orders list, and
     * returns the status: 0 on success, 1 for a blank or unparsable body, or the server's own
     * non-zero status.
     */
    private int parseOrderResponse(
            String jsonResult, Map<String, Object> map) {

        // parse json
        int status;
        try {
            if (StringUtils2.isBlank(jsonResult)) {

                return 1;
            }

            JSONObject response = new JSONObject(
                    jsonResult);

            status = response.getInt("status");
            // A non-zero server status returns before the map is filled, so callers must not read
            // it in that case.
            if (status != 0) {
                // if error , stop sync next page
                return status;
            }

            // count, remain and version are required; a missing one throws JSONException and the
            // page is reported as status 1.
            int count = response.getInt("count");
            int remain = response.getInt("remain");
            String version = response
                    .getString("version");

            map.put("count", count);
            map.put("remain", remain);
            map.put("status", status);
            map.put("version", version);
            // The orders array is read only when count is positive; with count 0 no orders entry
            // is put, and callers treat that as an empty page.
            if (count > 0) {
                JSONArray array = response
                        .getJSONArray("orders");
                if (array != null && array.length() > 0) {
                    List<BookInfo> orders = new ArrayList<BookInfo>();
                    for (int i = 0; i < array.length(); i++) {
                        BookInfo order = new BookInfo();
                        JSONObject jo = array
                                .getJSONObject(i);
                        order.setFromJson(jo.toString());
                        if (jo.has("expired")) {
                            order.putExtra("expired", jo.getString("expired"));
                        }
                        // Orders without an item id cannot be matched to a local row, so they are
                        // dropped.
                        if (!TextUtils
                                .isEmpty(order.getItemId())) {
                            orders.add(order);
                        }
                    }
                    map.put("orders", orders);
                }
            }

        } catch (JSONException e) {
            // A JSON error anywhere, including inside an order, fails the whole page instead of
            // keeping the orders parsed so far.
            status = 1;
        }
        return status;
    }

    @Override
    public void onCleanup() {
        // Clearing syncListener stops later callbacks to the caller; the login listener added in
        // onStart is removed so the login manager does not keep this task.
        super.onCleanup();
        syncListener = null;
        UserManager userManager = ReaderRuntime.getInstance().getUserManager();
        if (userManager != null) {
            LoginManager loginManager = userManager.getAccountManager();
            if (loginManager != null) {
                loginManager.removeListener(loginListener);
            }
        }
    }

}
