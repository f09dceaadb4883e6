/*
 * Gson-mapped category page: a top-level total, one category's books, and an array of name/id
 * category titles.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class CategoryData extends BaseDataDO {

    @Expose
    @SerializedName("total")
    public int total;

    @Expose
    @SerializedName("category")
    public CategoryData.CategoryBooks category;

    public static class CategoryBooks extends ItemBase {

        @Expose
        @SerializedName("books")
        public BookInfo[] books;
    }

    @Expose
    @SerializedName("categoryTitle")
    public CategoryTitle[] categoryTitles;

    public static class CategoryTitle {
        /**
         * Lets code build titles directly, not only through Gson; both fields are stored exactly
         * as passed.
         */
        public CategoryTitle(String name, long id) {
            this.name = name;
            this.id = id;
        }

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("id")
        public long id;
    }
}
