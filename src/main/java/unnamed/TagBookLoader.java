/*
 * Pages the books of one tag, with an optional VIP-only filter. It counts non-empty pages itself
 * in pageCount instead of deriving the page from the adapter size.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TagBookLoader extends ListLoader<BookListData, BaseDataDO.BookInfo> {

    private String tagId;
    private int pageCount = 0;
    private Boolean vipOnly = false;

    public TagBookLoader(Activity activity, ArrayAdapter<BaseDataDO.BookInfo> adt, String tagId) {
        super(activity, adt);
        this.tagId = tagId;
    }

    public void setVipOnly(Boolean vipOnly) {
        this.vipOnly = vipOnly;
    }

    @Override
    protected void clearData() {
        super.clearData();
        pageCount = 0;
    }

    @Override
    protected int parseTotal(BookListData data) {
        return data != null ? data.total : 0;
    }

    @Override
    public boolean hasMore() {
        // For example, a total of 25 with the default page size 10 gives ceil(2.5) = 3 pages, so
        // there is more until three non-empty pages have loaded.
        int totalPage = (int)Math.ceil((getTotalCount() * 1.0) / getPageSize());
        return totalPage <= pageCount ? false : true;
    }

    @Override
    protected BaseDataDO.BookInfo[] parseItems(BookListData data) {
        return data.books;
    }

    @Override
    protected Class<BookListData> getDataClass() {
        return BookListData.class;
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        BaseDataDO.BookInfo[] books = parseItems(getData());
        if (books != null && books.length > 0) {
            // Counted after ListLoader has added the rows. An empty page is not counted, so the
            // next request asks for the same page again.
            pageCount += 1;
        }
    }

    @Override
    protected String getQueryParams() {
        String ext = super.getQueryParams();
        String tid = "";
        try {
            // The tag id is percent-encoded as GB2312; if that charset were unsupported, the
            // parameter would be sent empty.
            tid = URLEncoder.encode(tagId, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (vipOnly) {
            ext += "&tagId=" + tid + "&isVip=1";
        } else {
            ext += "&tagId=" + tid;
        }
        return ext;
    }

    @Override
    protected int getPageIndex() {
        return pageCount + 1;
    }

    @Override
    protected String getPath() {
        return "/book/getTagBooks.do";
    }

}
