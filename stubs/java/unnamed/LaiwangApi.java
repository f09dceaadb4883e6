// Stand-in for the Laiwang API object, under the name the app's share classes use. It stands for
// the Laiwang app too: a message goes to Laiwang when it is installed; when it is not, nothing
// takes the message, and a request's callback is told so.
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class LaiwangApi {

    /** The result of a request that no Laiwang app took. */
    public static final int RESULT_NOT_INSTALLED = -1;

    /**
     * Told the result of a request to Laiwang.
     */
    public static abstract class ApiCallback {

        public int onResult(int ret) {
            return ret;
        }
    }

    private static final String LAIWANG_PACKAGE = "com.alibaba.android.babylon";

    private final String appId;

    private final String appName;

    LaiwangApi(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    /**
     * True when the Laiwang app took the message.
     */
    public boolean sendMessage(Activity activity, LaiwangMessage message, int requestCode) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(LAIWANG_PACKAGE);
        if (launch == null || message == null) {
            return false;
        }
        launch.setAction(Intent.ACTION_SEND);
        launch.setType("text/plain");
        launch.putExtra(Intent.EXTRA_SUBJECT, message.title);
        launch.putExtra(Intent.EXTRA_TEXT, message.content + (message.linkUrl == null ? "" : " " + message.linkUrl));
        launch.putExtra("laiwang_chat_type", message.chatType);
        launch.putExtra("laiwang_app_id", appId);
        launch.putExtra("laiwang_app_name", appName);
        // The request code names the request to Laiwang; it is no activity request code (it is
        // wider than the 16 bits a FragmentActivity allows), so it travels as an extra.
        launch.putExtra("laiwang_request_code", requestCode);
        activity.startActivity(launch);
        return true;
    }

    public void sendRequest(Activity activity, String request, ApiCallback callback) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(LAIWANG_PACKAGE);
        if (launch == null) {
            if (callback != null) {
                callback.onResult(RESULT_NOT_INSTALLED);
            }
            return;
        }
        launch.putExtra("laiwang_request", request);
        activity.startActivity(launch);
    }
}
