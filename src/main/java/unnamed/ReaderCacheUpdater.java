package unnamed;

import android.content.Context;

/**
 * Brings the local shelf up to date after a payment: the user's orders are synced again, so the
 * book bought with the trade joins the shelf.
 */
public class ReaderCacheUpdater {

    public void update(Context context, String tradeNo) {
        UserManager userManager = ReaderRuntime.getInstance().getUserManager();
        if (userManager != null) {
            LogUtils.info("ReaderCacheUpdater", "sync orders after trade " + tradeNo);
            userManager.startSync(null);
        }
    }
}
