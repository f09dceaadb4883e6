/*
 * Fetches the reduced listing of all mook pages under the /h5 base path as MookSelection, caching
 * it as mook_selection_page.json in the web directory.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.taobao.reader.task.http.response.json.MookSelection;

public class MookSelectionRequest extends DataLoader2<MookSelection> {

    private static String CACHE_FILE_NAME = "mook_selection_page.json";

    public MookSelectionRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected Class<MookSelection> getDataClass() {
        return MookSelection.class;
    }

    @Override
    protected String getRequestPath() {
        return "/store/getAllMookPageInfo.do";
    }

    @Override
    protected String getRequestBasePath() {
        return "/h5";
    }

    @Override
    protected String getQueryParams() {
        return "&type=reduced";
    }

    @Override
    protected String getCachePath() {
        String sdWebRoot = StoragePaths.getInstance().getWebDir();
        // Returns null when there is no web directory, so nothing is cached then.
        return TextUtils.isEmpty(sdWebRoot) ? null : sdWebRoot + "/" + CACHE_FILE_NAME;
    }
}
