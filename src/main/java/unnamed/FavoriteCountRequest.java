/*
 * Asks the server for an item's favorite count, parsed as GetMookFavorite. The query sends the
 * device id from AndroidUtil together with the item id.
 */
package unnamed;

import android.app.Activity;

import com.taobao.reader.task.http.response.json.GetMookFavorite;

public class FavoriteCountRequest extends DataLoader2<GetMookFavorite> {

    private final String itemId;

    public FavoriteCountRequest(Activity activity, String itemId) {
        super(activity);
        this.itemId = itemId;
    }

    @Override
    protected Class<GetMookFavorite> getDataClass() {
        return GetMookFavorite.class;
    }

    @Override
    protected String getRequestPath() {
        return "/sns/getArticleFavoriteCount.do";
    }

    @Override
    protected String getQueryParams() {
        // itemId is concatenated as given, without URL encoding.
        return "&deviceId=" + AndroidUtil.getDeviceId2(activity) + "&itemId=" + itemId;
    }
}
