/*
 * Sends a prepared message through LaiwangApi, in timeline or direct mode as chosen at
 * construction. buildMessage lazily creates the API, rewrites the link's ref_ parameter for the
 * mode and turns the ShareFlags message into a LaiwangMessage. send then dispatches it and reports
 * success to the listener straight after dispatch. A static pendingShare points at the sender
 * between dispatch and handleResponse, and release clears it along with every reference held.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.taobao.reader.R;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class LaiwangShareSender extends ShareSender {

    /**
     * Shared across instances: set by send just before dispatch, cleared by handleResponse or by
     * release of the same instance; current() lets outside code find the sender still waiting for
     * a result.
     */
    private static LaiwangShareSender pendingShare;

    public static LaiwangShareSender current() {
        return pendingShare;
    }

    private Activity activity;

    private boolean isTimeline;
    private LaiwangApi laiwangApi;
    private LaiwangMessage laiwangMessage;

    public LaiwangShareSender(Activity activity, boolean isTimeline) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.isTimeline = isTimeline;
    }

    /**
     * Created once, on the first buildMessage, and reused afterwards; it stays null while there is
     * no activity.
     */
    private void initApi() {
        if(laiwangApi == null && activity != null){
            laiwangApi = LaiwangSdk.create(activity, "YOUR_LAIWANG_APP_ID", "YOUR_LAIWANG_APP_SECRET", 538120480, activity.getApplicationContext().getPackageName(), activity.getString(R.string.app_name));
        }
    }

    private int[] supportedTypes;
    @Override
    public int[] getSupportedTypes() {
        // Built lazily and cached. No listed type carries THUMBNAIL or IMAGE_DATA, and the
        // preparers shown query the zero byte limits below only for types with those flags.
        if(supportedTypes == null){
            supportedTypes = new int[]{ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_CONTENT | ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_WEBPAGE, ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_CONTENT | ShareFlags.FLAG_IMAGE_URL, ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_CONTENT | ShareFlags.FLAG_WEBPAGE, ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_WEBPAGE, ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION};
        }

        return supportedTypes;
    }

    @Override
    protected void buildMessage(ShareFlags message) {
        initApi();
        if(activity == null){
            return;
        }

        // ref_ gets a different value for timeline and direct shares so links differ by mode; a
        // null link passes through untouched.
        String linkUrl = message.linkUrl;
        if(linkUrl != null) {
            if(isTimeline) {
                linkUrl = UrlUtil.replaceParam(linkUrl, "ref_", "app_share_dtai");
            } else {
                linkUrl = UrlUtil.replaceParam(linkUrl, "ref_", "app_share_laiwang");
            }
        }
        laiwangMessage = LaiwangSdk.createMessage(message.title, message.description, null, linkUrl, null, message.summary, message.imageUrl, activity.getString(R.string.lw_share_from), isTimeline ? "DYNAMIC2" : "SMS");
        laiwangMessage.setTag("laiwang.share.sdk.1111");
    }


    @Override
    public int getThumbMaxBytes(int shareType) {
        return 0;
    }

    @Override
    public int getImageMaxBytes(int shareType) {
        return 0;
    }

    @Override
    protected void send() {
        // Tracking events are emitted only when the inherited tag is non-empty.
        if(!TextUtils.isEmpty(tag)) {
            TBS.Adv.trackControl(CT.Button, "laiwang_" + tag + "_start");
        }
        if(laiwangApi != null && laiwangMessage != null){
            pendingShare = this;

            laiwangApi.sendMessage(activity, laiwangMessage, 538120227);
            if(listener != null){
                listener.onStart();
            }

            // Success is reported as soon as sendMessage returns, without waiting for a callback;
            // this also clears pendingShare.
            handleResponse(0);
        } else {
            if(listener != null && activity != null){
                // Code 3 means buildMessage did not leave both an API and a message behind.
                listener.onError(3, activity.getString(R.string.select_share_component_args_error));
            }
        }
    }

    @Override
    public Drawable getIcon() {
        return activity == null ? null : (isTimeline ? activity.getResources().getDrawable(R.drawable.share_lw_dynamics) : activity.getResources().getDrawable(R.drawable.share_lw_friend));
    }

    @Override
    public String getLabel() {
        return activity == null ? null : (isTimeline ? activity.getResources().getString(R.string.share_apps_laiwang_dynamic) : activity.getResources().getString(R.string.share_apps_laiwang));
    }

    @Override
    public String getComponentName() {
        return isTimeline ? "com.alibaba.android.babylon.biz.home.activity.CreateFeedActivity" : "com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity";
    }

    public LaiwangApi getApi() {
        return laiwangApi;
    }

    public void handleResponse(int errCode) {
        pendingShare = null;
        if(errCode == 0){
            if(!TextUtils.isEmpty(tag)) {
                TBS.Adv.trackControl(CT.Button, "laiwang_" + tag + "_success");
            }
            if(listener != null){
                listener.onSuccess();
            }
        } else {
            if(listener != null){
                listener.onFailure();
            }
        }
    }

    @Override
    public void release() {
        // The static is cleared only if it still points here, so releasing one sender does not
        // drop another's pending share.
        if(pendingShare == this){
            pendingShare = null;
        }
        activity = null;
        laiwangApi = null;
        laiwangMessage = null;
        supportedTypes = null;
    }

}
