// Stand-in for the WeChat SDK's API object, under the name the app's share classes use. It stands
// for the WeChat app too: when WeChat is installed the request goes to it; when it is not, WeChat
// can't take the share, and the share waiting for WeChat's answer is told it was cancelled, as
// WeChat answers a share the user leaves.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ShareApiImpl implements ShareApi {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** WeChat's answer to a share the user did not finish. */
    private static final int ERR_USER_CANCEL = -2;

    private final Context context;

    private String applicationId;

    public ShareApiImpl(Context context, String applicationId, boolean supportContactMenu) {
        this.context = context;
        this.applicationId = applicationId;
    }

    @Override
    public boolean sendRequest(BaseRequest request) {
        if (request == null || !request.checkArgs()) {
            return false;
        }
        Intent launch = isWeChatInstalled() ? context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE) : null;
        if (launch != null) {
            Bundle extras = new Bundle();
            request.writeToBundle(extras);
            extras.putString("_wxapi_appid", applicationId);
            launch.putExtras(extras);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            return true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeChatShare pending = WeChatShare.current();
                if (pending != null) {
                    pending.handleResponse(ERR_USER_CANCEL);
                }
            }
        });
        return false;
    }

    /**
     * Hands WeChat's answer carried by the intent to the listener; false when it carries none.
     */
    @Override
    public boolean handleIntent(Intent intent, ShareListener listener) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey("_wxapi_baseresp_errcode") || listener == null) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.readFromBundle(extras);
        listener.onResp(response);
        return true;
    }

    @Override
    public boolean registerApp(String applicationId) {
        this.applicationId = applicationId;
        return isWeChatInstalled();
    }

    private boolean isWeChatInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
