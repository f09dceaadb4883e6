/*
 * Fetches the mook home page data as MookHomePageData, overriding the base path with an empty
 * string. The result is cached as mook_home_page.json inside the web directory.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.taobao.reader.task.http.response.json.MookHomePageData;

public class MookHomeRequest extends DataLoader2<MookHomePageData> {

    private static String CACHE_FILE_NAME = "mook_home_page.json";

    public MookHomeRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected Class<MookHomePageData> getDataClass() {
        return MookHomePageData.class;
    }

    @Override
    protected String getRequestBasePath() {
        return "";
    }

    @Override
    protected String getRequestPath() {
        return "/h5/store/getMookHomePageInfo.do";
    }

    @Override
    protected String getQueryParams() {
        return "&h5ver=1";
    }

    @Override
    protected String getCachePath() {
        String sdWebRoot = StoragePaths.getInstance().getWebDir();
        // Without a web directory the request has a null cache path, so this data gets no cache
        // file.
        return TextUtils.isEmpty(sdWebRoot) ? null : sdWebRoot + "/" + CACHE_FILE_NAME;
    }
}
