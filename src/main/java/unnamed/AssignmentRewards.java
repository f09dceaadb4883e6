/*
 * Submits an assignment for its reward and reports the outcome to the user. requestRewards hands
 * the assignment to AssignmentManager and shows a waiting dialog. The manager's callbacks for
 * type-3 tasks are reduced to one of four message codes by postResult and delivered through
 * handler, which dismisses the waiting dialog and then shows a toast or the awards dialog.
 * Callbacks arrive only while taskListener is registered, so setRewardListener should be called
 * before requestRewards, and clearRewardListener undoes it. currentDialog is shared by the request
 * path, handler and cancelListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.statistic.TBS;

import java.util.Properties;

/**
 * 获取任务奖励管理类
 */
public class AssignmentRewards {
    private RewardListener listener;
    private Activity activity;
    private Dialog currentDialog;

    /**
     * Receives AssignmentManager callbacks on whatever thread the manager uses, so it never
     * touches views and routes every outcome through postResult; only task type 3 is acted on.
     */
    private TaskManager.TaskStatusListener taskListener = new TaskManager.TaskStatusListener() {
        @Override
        public void onTaskStarted(BaseTask task) {
        }

        @Override
        public void onTaskExited(BaseTask task) {
            // A type-3 task's tag carries the reply. Success yields READY with the reply attached,
            // a failure whose message contains "status incorrect" yields STATUS_ERROR, and any
            // other failure or a missing tag yields ERROR. Other task types are ignored.
            int type = task.getType();
            TaskListDO result=null;
            switch (type) {
                case 3:
                    result = (TaskListDO) task.getTag();
                    if (result != null) {
                        String message = result.message;
                        if(result.isSuccess()) {
                            postResult(HANDLER_REWARD_READY,result);
                        }else{
                            if(message!=null&&message.contains("status incorrect")){
                                postResult(HANDLER_REWARD_STATUS_ERROR,null);
                            }else {
                                postResult(HANDLER_REWARD_ERROR,null);
                            }
                        }
                    }else{
                        postResult(HANDLER_REWARD_ERROR,null);
                    }
                    break;
            }
        }


        @Override
        public void onTaskCancelled(BaseTask task) {
        }

        @Override
        public void onPostProgress(BaseTask task) {
        }

        @Override
        public void onErrorOccurred(BaseTask task, Exception ex) {
            int type = task.getType();
            if(3==type){
                // Error code 5 maps to the network-error toast; every other code maps to the
                // generic reward error.
                int code = task.getErrorCode();
                if(code==5){
                    postResult(HANDLER_REWARD_STATUS_NETWORKERROR,null);
                }else{
                    postResult(HANDLER_REWARD_ERROR,null);
                }
            }
        }
    };

    /**
     * Message codes for handler; each one selects a single branch in handleMessage.
     */
    private final static int HANDLER_REWARD_ERROR = 102;
    private final static int HANDLER_REWARD_STATUS_NETWORKERROR =103;
    private final static int HANDLER_REWARD_STATUS_ERROR = 104;
    private final static int HANDLER_REWARD_READY = 105;

    /*返回结果通过handler转到ui-thread*/
    private final Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this object.
        // Every message first dismisses the waiting dialog, whatever the outcome, so the spinner
        // never outlives the reply.
        @Override
        public void handleMessage(Message msg) {
            AndroidUtil.dismissDialog(currentDialog);
            switch (msg.what) {
                case HANDLER_REWARD_ERROR:
                    AndroidUtil.showToast(activity, R.string.user_assignment_err_awards, Toast.LENGTH_SHORT);
                    break;
                case HANDLER_REWARD_STATUS_ERROR:
                    AndroidUtil.showToast(activity, R.string.user_assignment_err_repeat_status, Toast.LENGTH_SHORT);
                    break;
                case HANDLER_REWARD_STATUS_NETWORKERROR:
                    AndroidUtil.showToast(activity, R.string.networkerr, Toast.LENGTH_SHORT);
                    break;
                case HANDLER_REWARD_READY:
                    TaskListDO result = (TaskListDO) msg.obj;
                    String award = "";
                    String assignmentName = "";
                    if(listener!=null){
                        listener.onRewardReady();
                    }
                    // A reply with no tasks leaves both the name and the award empty, and the
                    // awards dialog is still shown.
                    if(result!=null&&result!=null&&result.tasks!=null&&result.tasks.length>0){
                        award = result.tasks[0].award;
                        assignmentName = result.tasks[0].name;
                    }
                    showAwardsDialog(assignmentName, award);
                    //奖励成功，刷新用户信息
                    if(ReaderRuntime.getInstance().getUserManager()!=null){
                        ReaderRuntime.getInstance().getUserManager().checkVipStatus();
                    }
                    break;
            }
        }
    };

    /**
     * Cancelling the waiting dialog only closes it and does not withdraw the submitted assignment,
     * so a later result still reaches handler.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            AndroidUtil.dismissDialog(currentDialog);
        }
    };


    public interface RewardListener {
        void onRewardReady();
    }

    /**
     * Must be called before requestRewards for replies to reach handler. The listener may be null,
     * in which case only the dialogs and toasts appear.
     */
    public void setRewardListener(RewardListener listener) {
        AssignmentManager manager = AssignmentManager.getInstance(activity);
        manager.addListener(taskListener);
        this.listener = listener;
    }

    /**
     * After this, manager replies are no longer delivered, and an open waiting dialog stays until
     * it is cancelled or dismissWaitingDialog is called.
     */
    public void clearRewardListener() {
        AssignmentManager manager = AssignmentManager.getInstance(activity);
        manager.removeListener(taskListener);
        this.listener = null;
    }


    public AssignmentRewards(Activity activity) {
        super();
        this.activity = activity;
    }


    /**
     * removeMessages first drops any undelivered message with the same code, so two quick READY
     * replies produce one awards dialog carrying the newer reply.
     */
    private void postResult(int what, Object result) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = result;
        handler.removeMessages(what);
        handler.sendMessage(message);
    }

    /**
     * 请求获取奖励信息
     */
    public void requestRewards(Assignment assignment) {
        // A null assignment does nothing: no dialog, no toast and no tracking event.
        if(assignment!=null) {
            AssignmentManager manager = AssignmentManager.getInstance(activity);
            boolean successStart = manager.submitAssignment(assignment);
            if(successStart) {
                // 弹出等待对话框
                currentDialog = showWaitingDialog();
            }else{
                AndroidUtil.showToast(activity, R.string.user_assignment_data_error, Toast.LENGTH_SHORT);
                // When the manager refuses to start, the assignment's tid and tdid are recorded as
                // statistics event "24014" under the key bookDownloadSubError1.
                Properties properties = new Properties();
                String detail = "requestGetRewards fail assignment tid:"+assignment.getTid()+" tdid:"+assignment.getTdid();
                properties.put("bookDownloadSubError1","detail："+detail );
                TBS.Ext.trackEventProperties("24014", properties);
            }
        }
    }

    public Dialog showWaitingDialog() {
        Dialog dialog = null;
        // Returns null without showing anything when activity is null or finishing, so
        // currentDialog can end up null.
        if (activity != null && !activity.isFinishing()) {
            dialog = AndroidUtil.showWaitingDialog(activity, currentDialog, R.layout.common_dialog_show_waiting, R.id.textview_waiting_text, R.string.user_dialog_loading, cancelListener);
        }
        return dialog;
    }

    public Dialog showAwardsDialog(String assignmentName,String awardText) {
        Dialog dialog = null;
        if (activity != null && !activity.isFinishing()) {
            Resources resources =  activity.getResources();
            // "天" is appended to the award before formatting, so award "7" becomes "7天". The
            // formatted string is parsed as HTML, so markup in the resource or in the name renders
            // as styled text.
            Spanned spanned = Html.fromHtml(resources.getString(R.string.user_dialog_awards,
                    assignmentName,awardText+"天"));
            dialog = new AwardsDialog(activity,spanned);
            dialog.show();
        }
        return dialog;
    }

    public void dismissWaitingDialog() {
        AndroidUtil.dismissDialog(currentDialog);
    }


    /**
     * Confirmation dialog: a click on dialog_yes, the only view given this click listener,
     * dismisses it, and cancelling adds no extra behaviour.
     */
    class AwardsDialog extends Dialog
            implements DialogInterface.OnCancelListener, View.OnClickListener {

        public AwardsDialog(Context context, Spanned content) {
            super(context, R.style.TANCStyle);
            setContentView(R.layout.user_show_awards_dialog);
            TextView contentText = (TextView) findViewById(R.id.dialog_content);
            // Empty content keeps the layout's default text.
            if (!TextUtils.isEmpty(content)) {
                contentText.setText(content);
            }

            View buttonYes = findViewById(R.id.dialog_yes);
            buttonYes.setOnClickListener(this);
            setOnCancelListener(this);
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_yes) {
            }
            dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

    }
}
