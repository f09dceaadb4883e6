/*
 * Loads the manifest of one mook by auction id, also asking for lottery data, and caches it inside
 * that mook's own directory.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.taobao.reader.task.http.response.json.MookManifest;

public class MookManifestRequest extends DataLoader2<MookManifest> {

    private final String itemId;

    public MookManifestRequest(Activity activity, String itemId) {
        super(activity);
        this.itemId = itemId;
    }

    @Override
    protected Class<MookManifest> getDataClass() {
        return MookManifest.class;
    }

    @Override
    protected String getRequestPath() {
        return "/book/GetMookInfoByAuctionId.do";
    }

    @Override
    protected String getQueryParams() {
        return "&auctionId=" + itemId + "&needLottery=true";
    }

    @Override
    protected String getCachePath() {
        String mookRoot = StoragePaths.getInstance().getMookDir(itemId);
        // manifest.json is appended with no separator, so getMookDir must return a path ending in
        // one. An empty dir gives null.
        return TextUtils.isEmpty(mookRoot) ? null : mookRoot + "manifest.json";
    }

}
