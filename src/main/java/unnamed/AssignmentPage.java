/*
 * Shows the user's assignments in a ListView fed by AssignmentManager rather than by a base-class
 * loader. The constructor registers the login and task listeners, builds the list and may start a
 * login. Login and task callbacks copy the manager's assignments into assignmentList and post a
 * message to the handler, which rebuilds the adapter rows on the thread that created the page. Row
 * clicks open the assignment's URL, and award-button clicks ask AssignmentRewards for the reward;
 * its ready callback rebuilds the rows. releaseRefresher undoes the listener registrations, so it
 * must be called when the page goes away.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.web.CommonWebActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come only from assignmentList, which refreshAssignments fills, so getLoader returns null.
 */
public class AssignmentPage extends BaseMallLoader<BaseDataDO> {

    private ListView listView;
    private AssignmentListAdapter adapter;
    private View headerView;
    /**
     * A private copy of the manager's assignments, created lazily on the first refresh; it stays
     * null until then.
     */
    private List<Assignment> assignmentList;
    private boolean notCheckLogin = true;

    /**
     * Task type 1 matches LOADER_ASSIGNMENT_TYPE_LIST, so only that type's results reach the
     * list-specific branches of the handler.
     */
    private TaskManager.TaskStatusListener taskListener = new TaskManager.TaskStatusListener() {

        @Override
        public void onTaskStarted(BaseTask task) {

        }

        @Override
        public void onTaskExited(BaseTask task) {
            // Both known types refresh the copy before signalling success, so the handler always
            // rebuilds from fresh data.
            int requestType = task.getType();
            switch (requestType) {
                case 1:
                    TaskListDO list = (TaskListDO) task.getTag();
                    if (list != null) {
                        if (list.isSuccess()) {
                            refreshAssignments();
                            sendMessage(HANDLER_MESSAGE_SUCCESS, null, requestType);
                        } else {
                            sendMessage(HANDLER_MESSAGE_FAIL, null, requestType);
                        }
                    } else {
                        sendMessage(HANDLER_MESSAGE_FAIL, null, requestType);
                    }
                    break;
                case 2:
                    TaskListDO result = (TaskListDO) task.getTag();

                    // Unlike type 1, a null result for type 2 posts no message at all.
                    if (result != null) {
                        if (result.isSuccess()) {
                            refreshAssignments();
                            sendMessage(HANDLER_MESSAGE_SUCCESS, null, requestType);
                        } else {
                            sendMessage(HANDLER_MESSAGE_FAIL, null, requestType);
                        }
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
            // Task errors are only turned into messages here; the list is left as it was.
            int requestType = task.getType();
            int error = task.getErrorCode();
            // 5: 网络异常
            if (error == 5) {
                sendMessage(HANDLER_MESSAGE_NETERR, null, requestType);
            } else {
                sendMessage(HANDLER_MESSAGE_FAIL, null, requestType);
            }
        }
    };

    private final LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {

        @Override
        public void onLoginSuccess() {
        }

        // With no assignments cached, a fetch is started and its result arrives through
        // taskListener; otherwise the cached ones are shown right away.
        @Override
        public void onLoginComplete() {
            if (AssignmentManager.getInstance(activity).getAssignmentCount() == 0) {
                AssignmentManager.getInstance(activity).fetchAssignmentList(24);
            } else {
                refreshAssignments();
                sendMessage(HANDLER_MESSAGE_SUCCESS, null, LOADER_ASSIGNMENT_TYPE_LIST);
            }
        }

        @Override
        public void onLoginFailed(LoginInfo loginInfo) {
            // Does nothing while the activity is paused; with a network it opens LoginActivity,
            // asking it to come back here.
            if (activity != null && !((BaseActivity) activity).isPause()) {
                if (AndroidUtil.isNetworkAvailable(activity)) {
                    Intent i = new Intent();
                    i.setClass(activity, LoginActivity.class);
                    i.putExtra("param_backto_activity", true);
                    activity.startActivity(i);
                } else {//网络异常
                    sendMessage(HANDLER_MESSAGE_NETERR, null, LOADER_ASSIGNMENT_TYPE_LIST);
                }
            }
        }

        @Override
        public void onLoginCanceled() {
        }
    };

    /**
     * A Handler built without a Looper binds to the creating thread, so every adapter change
     * happens there whatever thread the callbacks ran on.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has finished are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            int requestType = Integer.valueOf(msg.arg1);
            switch (msg.what) {
                case HANDLER_MESSAGE_SUCCESS: {

                    // Success hands null to the base class and then rebuilds the rows from
                    // assignmentList in both branches.
                    onData(null);

                    if (requestType == LOADER_ASSIGNMENT_TYPE_LIST) {
                        setEmptyState(true);
                    } else {
                        setEmptyState(false);
                    }
                }
                    break;

                case HANDLER_MESSAGE_FAIL:
                    if (requestType == LOADER_ASSIGNMENT_TYPE_LIST) {
                        setEmptyState(true);
                    }
                    break;

                case HANDLER_MESSAGE_NETERR:
                    if (requestType == LOADER_ASSIGNMENT_TYPE_LIST) {
                        AndroidUtil.showToast(activity, R.string.networkerr, Toast.LENGTH_LONG);
                        setEmptyState(true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public DataLoader<BaseDataDO> getLoader() {
        return null;
    }

    public AssignmentPage(Activity activity, View headerView, boolean notcheckLogin) {
        super(activity);
        this.headerView = headerView;
        registerLoginListener();

        // Paired with the removeListener call in releaseRefresher.
        AssignmentManager.getInstance(activity).addListener(taskListener);
        // Field initializers such as clickListener and refresher have already run at this point,
        // so setupList sees them set.
        setupList();
        notCheckLogin = notcheckLogin;
        // With notcheckLogin true a login always starts; otherwise it starts only when needsLogin
        // holds.
        checkLogin(notCheckLogin);
    }

    @Override
    protected int getContentLayoutId() {
        return R.id.rl_assignment_list_content;
    }

    @Override
    protected int getNetworkErrorLayoutId() {
        return R.layout.user_assignment_error_network;
    }

    private void setupList() {
        listView = (ListView) findView(R.id.lv_assignment_list);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }

        adapter = new AssignmentListAdapter(activity, clickListener);
        listView.setAdapter(adapter);
        setEmptyState(true);
    }

    public void loadData() {
        // When login checks are skipped and no login is needed, the activity is simply closed.
        if (notCheckLogin && !needsLogin() && activity != null) {
            activity.finish();
        } else {
            // A fetch starts after an earlier error or when nothing is cached, and only when a
            // network is available.
            if ((hasError() || AssignmentManager.getInstance(activity).getAssignmentCount() == 0) && AndroidUtil.isNetworkAvailable(activity)) {
                AssignmentManager.getInstance(activity).fetchAssignmentList(24);
            }
            if (refresher != null) {
                refresher.setRewardListener(refreshListener);
            }
        }
    }

    /**
     * Detaches the reward listener attached in loadData.
     */
    public void startRefresher(){
        if (refresher != null) {
            refresher.clearRewardListener();
        }
    }

    public void releaseRefresher(){
        if (refresher != null) {
            refresher.dismissWaitingDialog();
        }
        AssignmentManager.getInstance(activity).removeListener(taskListener);
        unregisterLoginListener();
    }

    /**
     * Skipped quietly when the account manager is null.
     */
    public void checkLogin(boolean noCheckLogin) {
        if (noCheckLogin || needsLogin()) {
            UserManager userMgr = ReaderRuntime.getInstance().getUserManager();
            LoginManager loginMgr = userMgr.getAccountManager();
            if (loginMgr != null) {
                loginMgr.login(activity, loginListener);
            }
        }
    }

    private AssignmentRewards.RewardListener refreshListener = new AssignmentRewards.RewardListener() {
        @Override
        public void onRewardReady() {
            setEmptyState(true);
        }
    };

    private AssignmentRewards refresher = new AssignmentRewards(activity);

    /**
     * The adapter tags both the row and its award button with the Assignment, so the view id tells
     * which one was clicked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_assignment_item) {
                TBS.Adv.trackControl(CT.Button, "assignmentdetial");
                Assignment assignment = (Assignment) v.getTag();
                if (null != assignment) {
                    String url = assignment.getUrl();
                    // An assignment without a URL does nothing on click.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(activity, CommonWebActivity.class);
                        intent.putExtra("url", url);
                        AndroidUtil.startActivity(activity, intent, true);
                    }
                }
            } else if (id == R.id.btn_assignment_awards) {
                Assignment assignment = (Assignment) v.getTag();
                if (refresher != null) {
                    refresher.requestRewards(assignment);
                }
            }
        }
    };

    private void refreshAssignments() {
        List<Assignment> list = AssignmentManager.getInstance(activity).getAssignments();
        // Holds the lock on the manager's list while copying, so code that also locks that list
        // cannot change it in the middle of the copy.
        synchronized (list) {
            if (assignmentList == null) {
                assignmentList = new ArrayList<Assignment>();
            }
            assignmentList.clear();
            assignmentList.addAll(list);
        }
    }

    private boolean needsLogin() {
        UserManager um = ReaderRuntime.getInstance().getUserManager();
        UserDO user = um.getUser();
        // True only for an existing user that is not valid and is either logged in or still holds
        // a token.
        return user != null && um != null && !user.isValidUser() && (um.isLoggedIn() || !StringUtils2.isEmpty(user.getToken()));
    }

    private void registerLoginListener() {
        UserManager userMgr = ReaderRuntime.getInstance().getUserManager();
        if (userMgr != null) {
            LoginManager loginMgr = userMgr.getAccountManager();
            loginMgr.addListener(loginListener);
        }
    }

    private void unregisterLoginListener() {
        UserManager userMgr = ReaderRuntime.getInstance().getUserManager();
        if (userMgr != null) {
            LoginManager loginMgr = userMgr.getAccountManager();
            if (loginMgr != null) {
                loginMgr.removeListener(loginListener);
            }
        }
    }

    private void sendMessage(int what, Object obj, int loaderType) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = loaderType;
        // Drops a pending message of the same kind first, so repeated callbacks collapse into the
        // latest one.
        handler.removeMessages(what);
        handler.sendMessage(msg);
    }

    private void setEmptyState(boolean needclear) {
        // The adapter gets one row per assignment that refreshAssignments copied.
        adapter.clear();
        for (int i = 0; assignmentList != null && i < assignmentList.size(); i++) {
            adapter.add(assignmentList.get(i));
        }
    }

    /**
     * arg1 value for the list request; any other type is handled by the handler's else branches.
     */
    private static final int LOADER_ASSIGNMENT_TYPE_LIST = 1;
    
    private static final int HANDLER_MESSAGE_SUCCESS = 1;
    private static final int HANDLER_MESSAGE_NETERR = 3;
    private static final int HANDLER_MESSAGE_FAIL = 2;
}
