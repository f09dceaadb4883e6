/*
 * Marks an item as a favorite for this device, sending the device id and item id and parsing the
 * reply as SetMookFavorite.
 */
package unnamed;

import android.app.Activity;

import com.taobao.reader.task.http.response.json.SetMookFavorite;

public class SetFavoriteRequest extends DataLoader2<SetMookFavorite> {

    private final String itemId;

    public SetFavoriteRequest(Activity activity, String itemId) {
        super(activity);
        this.itemId = itemId;
    }

    @Override
    protected Class<SetMookFavorite> getDataClass() {
        return SetMookFavorite.class;
    }

    @Override
    protected String getRequestPath() {
        return "/sns/setArticleFavorite.do";
    }

    @Override
    protected String getQueryParams() {
        // The query has the same shape as FavoriteCountRequest's, and itemId is not URL-encoded.
        return "&deviceId=" + AndroidUtil.getDeviceId2(activity) + "&itemId=" + itemId;
    }
}
