/*
 * Requests the detail of one book from /getDetail.do without a disk cache. The book is identified
 * either by a full BookInfo or by a bare id, depending on which constructor was used.
 */
package unnamed;

import android.app.Activity;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public class BookDetailLoader extends DataLoader<BookDetailData> {
    private long bookId;

    private BaseDataDO.BookInfo bookInfo;

    public BookDetailLoader(Activity activity, BaseDataDO.BookInfo book) {
        super(activity);
        bookInfo = book;
    }

    public BookDetailLoader(Activity activity, long bookId) {
        super(activity);
        this.bookId = bookId;
    }

    @Override
    protected Class<BookDetailData> getDataClass() {
        return BookDetailData.class;
    }

    @Override
    protected String getPath() {
        return "/getDetail.do";
    }

    @Override
    protected String getQueryParams() {
        // A BookInfo takes precedence over bookId, which stays 0 on that path. For example, type
        // 3, id 42 and hisid 0 give "&bookType=3&itemId=42"; type and hisid appear only when above
        // 0.
        BaseDataDO.BookInfo info = bookInfo;
        String ext = "";
        if (info != null) {
            StringBuilder sb = new StringBuilder();
            if (info.type > 0) {
                sb.append("&bookType=").append(info.type);
            }
            sb.append("&itemId=").append(info.id);
            if (info.hisid > 0) {
                sb.append("&hisid=").append(info.hisid);
            }

            ext = sb.toString();
        }
        else {
            ext += "&itemId=" + bookId;
        }

        return ext;
    }

    @Override
    protected String getCachePath() {
        return null;
    }

}
