/*
 * Shows a share panel built by ShareDialogPresenter. It converts the presenter's
 * ShareController.ShareListener events into calls on a ShareDialogListener.ShareCallback, and show
 * opens the panel through the inherited share().
 */
package unnamed;

import android.app.Activity;

/**
 * 分享面板：列出可用的分享目标，选中后用设好的 SharePreparer 准备内容并分享，
 * 分享的进展报告给 ShareCallback。
 */
public class ShareDialog extends ShareDialogPresenter implements ShareDialogListener {

    public ShareDialog(Activity activity, ShareSender[] providers) {
        super(activity, providers);
    }

    /**
     * 分享的进展交给 callback；null 时不再报告。
     */
    public void setCallback(final ShareDialogListener.ShareCallback callback) {
        if (callback == null) {
            // A null callback clears the listener instead of being wrapped, so later events don't
            // reach any callback.
            setListener(null);
            return;
        }
        // Each event goes to the callback under another name: onSuccess becomes onComplete,
        // onCancel becomes onCancelled, and onFailure becomes onFinish.
        setListener(new ShareController.ShareListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess() {
                callback.onComplete();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }

            @Override
            public void onFailure() {
                callback.onFinish();
            }
        });
    }

    /** 显示分享目标 */
    public void show() {
        // Opening the panel is left entirely to the inherited share().
        share();
    }
}
