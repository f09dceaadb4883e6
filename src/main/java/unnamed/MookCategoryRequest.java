/*
 * Loads one page of mook manifests for a category into an ArrayAdapter. The query and the cache
 * path both depend on whether categoryId is positive, and extractItems picks that category's
 * chapters out of the returned set.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.taobao.reader.task.http.response.json.MookCategorySet;
import com.taobao.reader.task.http.response.json.MookManifest;

import java.util.Arrays;
import java.util.List;

public class MookCategoryRequest extends ListLoader2<MookCategorySet, MookManifest> {

    private static String CACHE_FILE_FORMAT = "mook_category_page_%1$d.json";

    private long categoryId = -1;

    public MookCategoryRequest(Activity activity, ArrayAdapter<MookManifest> adapter, long categoryId) {
        super(activity, adapter);
        this.categoryId = categoryId;
    }

    @Override
    protected Class<MookCategorySet> getDataClass() {
        return MookCategorySet.class;
    }

    @Override
    protected String getRequestPath() {
        return "/book/getMookCategory.do";
    }

    @Override
    protected String getQueryParams() {
        String params = null;
        // A positive id requests that category. Otherwise paging is switched off via
        // setPageSize(0) and type=1 is sent instead.
        if (categoryId > 0) {
            params = super.getQueryParams() + "&categoryId=" + categoryId;
        } else {
            setPageSize(0);
            params = super.getQueryParams() + "&type=1";
        }
        return params;
    }

    @Override
    protected String getCachePath() {
        String sdWebRoot = null;
        // Only positive ids are cached, one file per id: for example, id 7 gives
        // <webDir>/mook_category_page_7.json. A missing web dir or a non-positive id gives null.
        if (categoryId > 0) {
            String webRoot = StoragePaths.getInstance().getWebDir();
            if (!TextUtils.isEmpty(webRoot)) {
                sdWebRoot = webRoot + "/" + String.format(CACHE_FILE_FORMAT, categoryId);
            }
        }
        return sdWebRoot;
    }

    @Override
    protected List<MookManifest> extractItems(MookCategorySet data) {
        if (data != null && data.categoryList != null && data.categoryList.length > 0) {
            MookCategorySet.MookCategory[] cats = data.categoryList;
            for (MookCategorySet.MookCategory cat : cats) {
                // The first category whose id matches wins. A null chapters array, or no match at
                // all, yields null, and Arrays.asList gives a fixed-size view of the array.
                if (cat.categoryID == categoryId) {
                    return cat.chapters != null ? Arrays.asList(cat.chapters) : null;
                }
            }
        }
        return null;
    }
}
