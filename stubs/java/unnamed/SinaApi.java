// Stand-in for the Weibo SDK's API object, under the name the app's share classes use. It stands
// for the Weibo app too: when Weibo is installed the share goes to it; when it is not, Weibo can't
// take it, and the share waiting for Weibo's answer is told it was cancelled.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class SinaApi {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** Weibo's answer to a share the user did not finish. */
    private static final int RESULT_CANCEL = 1;

    private final Activity activity;

    private final String appKey;

    private boolean registered = false;

    SinaApi(Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
    }

    /**
     * True when Weibo is installed and knows this app now.
     */
    public boolean register() {
        registered = isWeiboInstalled();
        return registered;
    }

    public boolean send(SinaSendRequest request) {
        Intent launch = registered ? activity.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE) : null;
        if (launch != null && request != null && request.message != null && request.message.textObject != null) {
            launch.setAction(Intent.ACTION_SEND);
            launch.setType("text/plain");
            launch.putExtra(Intent.EXTRA_TEXT, request.message.textObject.text);
            launch.putExtra("_weibo_appKey", appKey);
            launch.putExtra("_weibo_transaction", request.requestId);
            activity.startActivity(launch);
            return true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SinaShareTask pending = SinaShareTask.getInstance();
                if (pending != null) {
                    pending.onShareResult(RESULT_CANCEL);
                }
            }
        });
        return false;
    }

    private boolean isWeiboInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
