/*
 * Shows a buy prompt for a book and, in the background, checks a survey URL to decide whether to
 * add a survey button to that prompt. The constructor builds a MessageDialog with cancel and buy
 * buttons, registers this object as its click listener, and starts StatusFetchTask at once. When
 * the response has status 0 and a "url" key, the task stores that URL in redirectUrl and posts
 * message 2, and the handler then adds the survey button; clicking it opens BrowserActivity with
 * the stored URL. A buy click runs the purchase through a BuyBookDialog that is created lazily.
 * release() cancels the task and clears the shared fields, after which the handler drops any late
 * message.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.taobao.reader.R;
import com.taobao.reader.ui.activity.BrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPromptDialog implements DialogInterface.OnClickListener {
    private BuyBookDialog purchaseFlow;
    private StatusFetchTask fetchTask;
    private MessageDialog dialog;
    private Activity activity;
    private BookInfo book;

    private String redirectUrl = "";

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * this object; the fetch task posts here so that views are added on that thread.
     */
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after release() has nulled these fields or after the activity has
            // begun finishing; either way nothing is added.
            if (activity == null || activity.isFinishing() || dialog == null) {
                return;
            }
            switch (msg.what) {
            // Message 1 adds a View passed in msg.obj; a payload that is not a View is ignored.
            case 1:
                if (msg.obj instanceof View) {
                    dialog.addExtraView((View) msg.obj);
                }
                break;
            case 2:
                Button btn = new Button(activity);
                btn.setText(R.string.reader_survey_message);
                btn.setTextColor(activity.getResources().getColor(R.color.orange));
                btn.setTextSize(18);
                btn.setBackgroundResource(R.drawable.normal_button_white_bg);
                // Id 1 is the value onClick matches with which == 1 to open the survey page.
                btn.setId(1);
                btn.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.reader_survey_button_hight));
                dialog.addExtraView(btn);
                break;
            default:
                break;
            }
        }

    };

    public BuyPromptDialog(Activity activity, BookInfo bookDO) {
        // With a null argument every field stays null and no fetch starts, so showDialog and
        // hideDialog do nothing.
        if (activity == null || bookDO == null) {
            return;
        }
        book = bookDO;
        this.activity = activity;
        dialog = new MessageDialog(activity);
        dialog.setMessage(R.string.reader_buy_message);
        dialog.setCancelButton(R.string.dialog_cancel, this);
        dialog.setSureButton(R.string.dialog_buy, this);
        dialog.setAnyClickListener(this);
        // The common parameters are added first, then itemId and apiv=1 are set with replaceParam.
        String url = ReaderUtils.appendCommonParams(activity, UrlBuilder.getSurveyCheckUrl());
        // 增加itemId参数
        url = UrlUtil.replaceParam(url, "itemId", book.getItemId());
        url = UrlUtil.replaceParam(url, "apiv", "1");
        // The fetch starts during construction, so the survey button may be added either before or
        // after showDialog is called.
        fetchTask = new StatusFetchTask(activity, url);
        fetchTask.startTask();
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (book != null) {
                // Created on the first buy click and reused on later clicks; release() releases
                // it.
                if (purchaseFlow == null) {
                    purchaseFlow = new BuyBookDialog(activity, book);
                }

                // For charge type 5 the purchase runs with the default action only when
                // getIsDone() is 1; otherwise the click does nothing. Every other charge type goes
                // through start().
                if (book.getChargeType() == 5) {
                    if (book.getIsDone() == 1) {
                        purchaseFlow.purchase(BuyBookDialog.DEFAULT_ACTION, null);
                    }
                } else {
                    purchaseFlow.start();
                }

            }
        } else if (which == 1) {
            // 调查问卷按钮（id为1）
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("url", redirectUrl);
            activity.startActivity(intent);
        }
    }

    /**
     * release resource.
     */
    public void release() {
        // Cancelling stops a pending reply from setting redirectUrl or posting the button after
        // release.
        if (fetchTask != null) {
            fetchTask.cancelTask();
            fetchTask = null;
        }

        if (purchaseFlow != null) {
            purchaseFlow.release();
        }

        dialog = null;
        activity = null;
        book = null;
        redirectUrl = "";
    }

    /**
     * 调查问卷数据获取
     */
    class StatusFetchTask extends HttpTask {

        public StatusFetchTask(Context appContext, String url) {
            super(appContext, url, null);
        }

        @Override
        protected void doWork() {
            // super.doWork() performs the request. A null response adds no survey button.
            super.doWork();
            String response = getResponse();
            if (response == null) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("status")) {
                    // Only status 0 with a "url" key changes anything. Other statuses, a missing
                    // key, or malformed JSON leave the dialog as it is.
                    int status = jsonObj.getInt("status");
                    switch (status) {
                    case 0:
                        if (jsonObj.has("url")) {
                            // This is written by the task and read by onClick when the survey
                            // button is clicked.
                            redirectUrl = jsonObj.getString("url");
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 2;
                            messageHandler.sendMessage(msg);
                        }
                        break;
                    default:
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
