/*
 * Shares content to Sina Weibo through a SinaApi. buildMessage creates and registers the API on
 * first use, then wraps the ShareFlags fields in a text object, plus a webpage object when there
 * is a link and an image object when there is image data. send dispatches that pending request and
 * records this task in a static field. onShareResult looks at the result code, clears that field
 * and reports success, cancel or an auth error to the listener. send depends on buildMessage
 * having produced both the API and the message, and reports error 3 otherwise.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.taobao.reader.R;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SinaShareTask extends ShareSender {

    /**
     * Set only in send() after a request is built. It is cleared in onShareResult() and,
     * when it still points at this task, in release().
     */
    private static SinaShareTask sinaInstance = null;
    private Activity activity;
    private SinaApi shareApi;
    private SinaSendRequest pendingMessage;
    private int[] supportedFlags;

    /**
     * Null when no share is in flight, or after the in-flight task was released or got its result.
     */
    public static SinaShareTask getInstance() {
        return sinaInstance;
    }

    public SinaShareTask(Activity activity) {
        // The application context goes to the base class; the activity is kept for resources and
        // for creating the API.
        super(activity.getApplicationContext());
        this.activity = activity;
    }

    private void initShareApi() {
        if (shareApi == null && activity != null) {
            // The API is created and registered once per task; release() drops it, so a later
            // build would create a new one.
            shareApi = SinaApiFactory.create(activity, "YOUR_WEIBO_APP_KEY");
            shareApi.register();
        }
    }

    /**
     * 缩略图大小上限为32k，图片分享大小上限为5M
     */
    @Override
    public int getThumbMaxBytes(int mediaFormat) {
        // Both limits ignore mediaFormat: 32 KB for thumbnails and 5 MB for images.
        return 32 * 1024;
    }

    @Override
    public int getImageMaxBytes(int mediaFormat) {
        return 5 * 1024 * 1024;
    }

    /**
     * 返回支持的分享类型 标题是必选的
     */
    @Override
    public int[] getSupportedTypes() {
        // Built lazily once. It holds five combinations, from all five flags down to title plus
        // description, and every one includes both of those.
        if (supportedFlags == null) {
            supportedFlags = new int[] {
                    ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION
                            | ShareFlags.FLAG_THUMBNAIL | ShareFlags.FLAG_IMAGE_DATA
                            | ShareFlags.FLAG_WEBPAGE, ShareFlags.FLAG_TITLE
                            | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_THUMBNAIL
                            | ShareFlags.FLAG_IMAGE_DATA,
                    ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION
                            | ShareFlags.FLAG_THUMBNAIL | ShareFlags.FLAG_WEBPAGE,
                    ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION
                            | ShareFlags.FLAG_WEBPAGE, ShareFlags.FLAG_TITLE
                            | ShareFlags.FLAG_DESCRIPTION
            };
        }
        return supportedFlags;
    }

    @Override
    protected void buildMessage(final ShareFlags share) {
        // If no API could be created, pendingMessage is not replaced, and send() reports
        // error 3 when it is still null.
        initShareApi();
        if (shareApi != null) {
            SinaMessage message = new SinaMessage();

            String url = share.linkUrl;
            if (url != null) {
                // The ref_ parameter is set to app_share_sina; a null link skips this and also the
                // webpage object below.
                url = UrlUtil.replaceParam(url, "ref_", "app_share_sina");
            }

            // 文字
            TextObject textObj = new TextObject();
            textObj.title = share.title;
            textObj.description = share.description;
            // The text body repeats the description; the title is not included in it.
            textObj.text = share.description;
            textObj.thumbData = share.thumbData;
            textObj.actionUrl = url;
            message.textObject = textObj;

            if (url != null) {
                WebpageObject webpage = new WebpageObject();
                webpage.title = share.title;
                webpage.description = share.description;

                // The webpage thumbnail is the app icon, not share.thumbData. The 32768 here
                // equals the getThumbMaxBytes() value.
                webpage.thumbData = ShareImageUtils.bitmapToCompressedBytes(ShareImageUtils
                        .drawableToBitmap(activity.getResources().getDrawable(R.drawable.icon)),
                        Bitmap.CompressFormat.PNG,
                        100,
                        32768,
                        150);

                webpage.actionUrl = url;
                // Each build gets a fresh identify value.
                webpage.identify = IdGenerator.generate();
                message.webpageObject = webpage;
            }

            // The image object is added only when image bytes exist; it reuses the caller's
            // thumbnail and link.
            if (share.imageData != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.title = share.title;
                imageObject.description = share.description;

                imageObject.thumbData = share.thumbData;
                imageObject.actionUrl = url;
                imageObject.imageData = share.imageData;
                message.imageObject = imageObject;
            }

            pendingMessage = new SinaSendRequest();
            // The request id is the current time in milliseconds.
            pendingMessage.requestId = String.valueOf(System.currentTimeMillis());
            pendingMessage.message = message;
        }
    }

    @Override
    protected void send() {
        // The start event is tracked before the API and message are checked, so a failed send is
        // counted too.
        if (!TextUtils.isEmpty(tag)) {
            TBS.Adv.trackControl(CT.Button, "weibo_" + tag + "_start");
        }
        // The error goes out only when both a listener and an activity exist; otherwise a failed
        // send is silent.
        if (shareApi == null || pendingMessage == null) {
            if (listener != null && activity != null) {
                listener.onError(3,
                        activity.getString(R.string.select_share_component_args_error));
            }
        } else {
            // Recorded before sending, so the result path can reach this task through
            // getInstance().
            sinaInstance = this;
            shareApi.send(pendingMessage);
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public String getComponentName() {
        return "com.sina.weibo.ComposerDispatchActivity";
    }

    @Override
    public Drawable getIcon() {
        return activity == null ? null : activity.getResources().getDrawable(R.drawable.sina_icon);
    }

    @Override
    public String getLabel() {
        return activity == null ? null : activity.getResources().getString(R.string.share_apps_sina);
    }

    public SinaApi getShareApi() {
        return shareApi;
    }

    public void onShareResult(int code) {
        // Cleared before the code is examined, so every result, including unknown codes, ends the
        // in-flight state.
        sinaInstance = null;

        switch (code) {

            case 0:
                if (!TextUtils.isEmpty(tag)) {
                    TBS.Adv.trackControl(CT.Button, "weibo_" + tag + "_success");
                }
                if (listener != null) {
                    listener.onSuccess();
                }
                break;

            case 1:
                if (listener != null) {
                    listener.onCancel();
                }
                break;

            case 2:
                // Code 2 from the share result is reported to the listener as error 4 with the
                // auth error text.
                if (listener != null && activity != null) {
                    listener.onError(4,
                            activity.getString(R.string.select_share_component_auth_error));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void release() {
        // Cleared only when it points at this task, so releasing an older task keeps a newer
        // in-flight share reachable.
        if (sinaInstance == this) {
            sinaInstance = null;
        }
        activity = null;
        shareApi = null;
        pendingMessage = null;
        supportedFlags = null;
    }

}
