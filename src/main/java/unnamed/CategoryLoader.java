/*
 * Pages the books of one category, 12 per request, by adding categoryId to the page and pageSize
 * parameters built by ListLoader.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public class CategoryLoader extends ListLoader<CategoryData, BaseDataDO.BookInfo> {
    private long categoryId;

    public CategoryLoader(Activity activity, long categoryId,
                          ArrayAdapter<BaseDataDO.BookInfo> adt) {
        super(activity, adt);
        this.categoryId = categoryId;
    }

    /**
     * Only affects the URL of later requests; rows already in the adapter stay until reload or
     * clear.
     */
    public void setCategoryId(long id) {
        categoryId = id;
    }

    @Override
    protected Class<CategoryData> getDataClass() {
        return CategoryData.class;
    }

    @Override
    protected String getPath() {
        return "/getCategoryInfo.do";
    }

    @Override
    protected String getQueryParams() {
        return super.getQueryParams() + "&categoryId=" + categoryId;
    }

    @Override
    protected int parseTotal(CategoryData data) {
        return data.total;
    }

    @Override
    protected BaseDataDO.BookInfo[] parseItems(CategoryData data) {
        // A response without a category yields null, so ListLoader adds no rows but still records
        // the total.
        return data.category == null ? null : data.category.books;
    }

    @Override
    protected int getPageSize() {
        return 12;
    }

    @Override
    protected String getCachePath() {
        return null;
    }

}
