/*
 * Tracks the signed-in user's action flags and stores each granted action per user in preferences.
 * It also keeps the server's task list as Assignment objects and queues HTTP tasks to claim
 * rewards. start() must run first: without it taskQueue is null, fetch and reward calls do
 * nothing, and submitAssignment returns false. fetchAssignmentList feeds AssignmentListTask, whose
 * reply rebuilds the list through updateAssignments, while grantActions records flags and notifies
 * matching assignments. Both paths post message 1 to a main-looper Handler, which calls
 * startAssignmentTask, so reward tasks are queued on the main thread and deduplicated by tdid.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.taobao.reader.dataobject.UserDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 新手任务管理器
 */
public class AssignmentManager {
    private static AssignmentManager sInstance = null;

    private Context appContext = null;

    /**
     * Null until start(); every queuing method checks it.
     */
    private TaskManager taskQueue = null;

    /**
     * Most recent list fetch; reset cancels it and fetchAssignmentList checks whether it is still
     * running.
     */
    private AssignmentListTask currentFetchTask = null;

    /**
     * The wrapper guards single calls only, so notifyAssignments and updateAssignments also lock
     * on the list for their loops and rebuild.
     */
    private List<Assignment> assignments = Collections
            .synchronizedList(new ArrayList<Assignment>());

    /**
     * Bound to the main looper in the constructor; message 1 carries an Assignment to start.
     */
    private Handler handler = null;

    /**
     * Each constant pairs a server tdid with its own bit, so several actions can be ORed into one
     * long.
     */
    enum ActionFlag {
        FIRST_GET_FREE("APP_XSRW_FREE_FETCH", 0x01L),
        FIRST_ADD_BOOKMARK("APP_XSRW_ADD_BOOKMARK", 0x02L),
        FIRST_NOTE("APP_XSRW_ADD_NOTE", 0x04L),
        FIRST_SET_FONT("APP_XSRW_FONT_SET", 0x08L),
        FIRST_NIGHT_MODE("APP_XSRW_MOON_SUN_SWITCH", 0x10L),
        FIRST_SHARE("APP_XSRW_SHARE_ONCE", 0x20L),
        FIRST_COMMENT("APP_XSRW_COMMENT_ONCE", 0x40L),
        FIRST_ADD_SHELF("APP_XSRW_ADD_BOOK_SHELF_ONCE", 0x80L);

        public String tdid;
        public long flag;

        private ActionFlag(String _tdid, long _flag) {
            tdid = _tdid;
            flag = _flag;
        }

        /**
         * Collects tdids in declaration order, e.g. flags 0x05 gives APP_XSRW_FREE_FETCH then
         * APP_XSRW_ADD_NOTE; flags 0 gives an empty list.
         */
        public static List<String> tdidsForFlags(long flags) {
            List<String> tdids = new ArrayList<String>();
            for (ActionFlag item : ActionFlag.values()) {
                if (0 != (item.flag & flags)) {
                    tdids.add(item.tdid);
                }
            }

            return tdids;
        }

        /**
         * Returns -1 for a null or empty tdid, 0 for an unknown one and the bit for a known one;
         * createAssignment skips only the -1 case.
         */
        public static long flagForTdid(String _tdid) {
            long flag = -1;
            if (!TextUtils.isEmpty(_tdid)) {
                for (ActionFlag item : ActionFlag.values()) {
                    if (item.tdid.equals(_tdid)) {
                        flag = item.flag;
                        break;
                    }
                }

                if (flag == -1) {
                    flag = 0;
                }
            }

            return flag;
        }
    }

    private long completedFlags = 0; // 用户已完成的操作标志

    private long lastGrantedFlags = 0; // 上次处理的标志

    /**
     * Clearing both fields here, as stop() also does, lets a newly loaded user grant the same
     * actions again.
     */
    private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("Broadcast_user_info_gotted".equals(strAction)) {
                completedFlags = 0;
                lastGrantedFlags = 0;
            }
        }
    };

    /**
     * Double-checked creation; the application context is kept so the singleton does not hold on
     * to an Activity.
     */
    public static AssignmentManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (AssignmentManager.class) {
                if (null == sInstance) {
                    sInstance = new AssignmentManager(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    public AssignmentManager(Context context) {
        appContext = context;

        handler = new Handler(appContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Assignment assign = (Assignment) msg.obj;
                        // A reply may have changed the status since the message was posted, so
                        // finished assignments are dropped here.
                        if (assign != null && !assign.isFinished()) {
                            startAssignmentTask(assign);
                        }
                        break;
                    default:
                        break;
                }
            }

        };
    }

    public void start() {
        if (null == taskQueue) {
            // The queue is created only once, but the receiver is registered again on every call
            // to start().
            taskQueue = new TaskManager(appContext, 5, true);
        }

        registerUserInfoReceiver();
    }

    public void stop() {
        // Leaves the task queue and the assignment list untouched; only the receiver and the flag
        // state are cleared.
        unregisterUserInfoReceiver();

        completedFlags = 0;
        lastGrantedFlags = 0;
    }

    public void addListener(TaskManager.TaskStatusListener listener) {
        if (null != taskQueue) {
            taskQueue.addListener(listener);
        }
    }

    public void removeListener(TaskManager.TaskStatusListener listener) {
        if (null != taskQueue) {
            taskQueue.removeListener(listener);
        }
    }

    private boolean isLoggedIn() {
        UserDO curUser = ReaderRuntime.getInstance().getCurrentUser();
        return curUser != null && !curUser.isValidUser();
    }

    /**
     * 重置，取消正在获取的任务列表并清空任务
     */
    public void reset() {
        if (null != currentFetchTask) {
            // A cancelled fetch skips its update in onFinish, so a late reply cannot refill the
            // list cleared below.
            currentFetchTask.cancelTask();
        }

        if (null != assignments) {
            assignments.clear();
        }
    }

    /**
     * 已完成的操作列表
     * 
     * @param flags ActionFlag after OR operation
     */
    public void grantActions(long flags) {
        // 未登录的情况，不做任何处理
        if (!isLoggedIn()) {
            return;
        }

        // 已经完成的操作不做任何处理
        if ((completedFlags & flags) != 0) {
            // Any overlap aborts the whole call: with completedFlags 0x01, flags 0x03 returns here
            // and 0x02 is not recorded.
            return;
        }

        // 已经处理过的操作不做任何处理
        if (lastGrantedFlags == flags) {
            // Both fields start at 0, so a call with flags 0 stops here.
            return;
        }

        lastGrantedFlags = flags;

        // 保存所有的tdid标志
        List<String> tdids = ActionFlag.tdidsForFlags(flags);
        if (null != tdids && tdids.size() > 0) {
            for (int i = 0, len = tdids.size(); i < len; i++) {
                // Each tdid is stored under the full mask, e.g. flags 0x02 gives key
                // 2APP_XSRW_ADD_BOOKMARK, the same key checkTdidStored builds for that single
                // action.
                saveTdid(flags, tdids.get(i));
            }
        }

        // OR keeps earlier actions, so any later mask that overlaps them is ignored above.
        completedFlags = completedFlags | flags;

        // 检查是否触发新的操作
        notifyAssignments(flags);
    }

    /**
     * Only unfinished assignments are tested; each match posts message 1 rather than starting the
     * task here, so startAssignmentTask runs on the main looper.
     */
    private void notifyAssignments(long flags) {
        synchronized (assignments) {
            if (null != assignments && assignments.size() > 0) {
                for (int i = 0, len = assignments.size(); i < len; i++) {
                    Assignment assignment = assignments.get(i);
                    if (!assignment.isFinished()) {
                        boolean finished = assignment.matchesAction(flags);
                        if (finished) {
                            postMessage(1, assignment);
                        }
                    }
                }
            }
        }
    }

    private void postMessage(int what, Object data) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Synchronized on the manager; writes only when tdid and user id are both present and the key
     * is not yet stored, so repeated grants do not rewrite it.
     */
    private synchronized void saveTdid(long flags, String tdid) {
        UserDO curUser = ReaderRuntime.getInstance().getCurrentUser();
        String userId = null;
        if(curUser != null){
            userId = curUser.getUserId();
        }
        if (!TextUtils.isEmpty(tdid) && !TextUtils.isEmpty(userId)
                && !checkTdidStoredFor(userId, flags, tdid)) {
            PreferenceUtils.putBoolean(userId, appContext, flags + tdid, true);
        }
    }

    /**
     * 检测用户是否完成了一个动作
     * 
     * @param context context of query
     * @param flags ActionFlag
     * @param tdid tdid
     * @return true if the user has committed this action
     */
    public static boolean checkTdidStored(Context context, long flags, String tdid) {
        boolean hasFlag = false;
        // flags + tdid always contains the digits of flags, so only a missing user id
        // short-circuits to false; values are kept per user id.
        String navAccountId = flags + tdid;
        UserDO curUser = ReaderRuntime.getInstance().getCurrentUser();
        String userId = null;
        if(curUser != null){
            userId = curUser.getUserId();
        }
        if (!TextUtils.isEmpty(navAccountId) && !TextUtils.isEmpty(userId)) {
            hasFlag = PreferenceUtils.getBoolean(userId, context, flags + tdid, false);
        }
        return hasFlag;
    }
    
    
    /**
     * Same lookup as checkTdidStored but for a given user id and the manager's own context;
     * saveTdid uses it to avoid rewriting a key.
     */
    public  boolean checkTdidStoredFor(String userId, long flags, String tdid) {
        boolean hasFlag = false;
        String navAccountId = flags + tdid;
        if (!TextUtils.isEmpty(navAccountId) && !TextUtils.isEmpty(userId)) {
            hasFlag = PreferenceUtils.getBoolean(userId, appContext, flags + tdid, false);
        }
        return hasFlag;
    }

    /**
     * 获取当前的任务列表
     */
    public List<Assignment> getAssignments() {
        // Returns the live synchronized list, not a copy; the lock ends on return, so callers that
        // iterate must lock the list themselves.
        synchronized (assignments) {
            return assignments;
        }
    }

    public int getAssignmentCount() {
        int count = 0;
        if (null != assignments) {
            synchronized (assignments) {
                count = assignments.size();
            }
        }

        return count;
    }

    /**
     * 从服务器获取最新的任务列表
     */
    public void fetchAssignmentList(int status) {
        // Skips the fetch when start() has not run, when a task with identifier
        // get_assignment_list is already queued, or when the last fetch is still RUNNING.
        if (taskQueue != null && taskQueue.getTask("get_assignment_list") == null
                && (currentFetchTask == null || currentFetchTask.getState() != BaseTask.TaskState.RUNNING)) {
            String url = UrlBuilder.getTaskStatusUrl();
            url = ReaderUtils.appendCommonParams(appContext, url);
            url = url + "&status=" + status;

            // Type 1 and the fixed identifier mark the list fetch; the getTask check above looks
            // for this identifier.
            currentFetchTask = new AssignmentListTask(appContext, url, null);
            currentFetchTask.setType(1);
            currentFetchTask.setIdentifier("get_assignment_list");

            taskQueue.executeTask(currentFetchTask, true, true);
        }
    }

    public void startAssignmentTask(Assignment assignment) {
        // Only ActionAssignment can build a reward task; the tdid is the task identifier, so a
        // second request for the same tdid is dropped while one is queued.
        if (null != assignment && assignment instanceof ActionAssignment) {
            String tdid = assignment.getTdid();
            if (taskQueue != null && taskQueue.getTask(tdid) == null) {
                BaseTask task = ((ActionAssignment) assignment).createRewardTask(appContext);
                task.setType(2);
                task.setIdentifier(tdid);

                taskQueue.executeTask(task, true, true);
            }
        }
    }

    /**
     * 提交任务奖励
     * 
     * @param assignment
     * @return true if ready for processing
     */
    public boolean submitAssignment(Assignment assignment) {
        boolean hasSubmitted = false;
        // True only when the tdid is non-empty and start() has created the queue; the RefreshTask
        // reply then replaces the assignment's record.
        if (null != assignment) {
            long tid = assignment.getTid();
            String tdid = assignment.getTdid();
            if (!TextUtils.isEmpty(tdid)) {
                BaseTask task = assignment.createTask(appContext, tid);
                task.setType(3);
                task.setIdentifier(tdid);
                if (null != taskQueue) {
                    taskQueue.executeTask(task, true, true);
                    hasSubmitted = true;
                }
            }
        }

        return hasSubmitted;
    }

    // |------------------------------------------------------------------------------------------|
    // |private functions |
    // |------------------------------------------------------------------------------------------|
    private Assignment createAssignment(TaskListDO.TaskDO assignmentData) {
        Assignment assignment = null;
        // flagForTdid gives -1 only for an empty tdid, so such records yield null; unknown tdids
        // still get an ActionAssignment with action 0, which matches only at status 5.
        if (null != assignmentData) {
            long flags = ActionFlag.flagForTdid(assignmentData.tdid);
            if (flags >= 0) {
                assignment = new ActionAssignment(assignmentData, flags, appContext);
            }
        }

        return assignment;
    }

    private void updateAssignments(TaskListDO.TaskDO[] assignmentList) {
        if (null == assignments) {
            assignments = Collections.synchronizedList(new ArrayList<Assignment>());
        }

        synchronized (assignments) {
            // Rebuilds from scratch, dropping the old assignments and any status they held; a null
            // array leaves the list empty.
            assignments.clear();
            if (null != assignmentList) {
                int count = assignmentList.length;
                for (int i = 0; i < count; i++) {
                    Assignment assignment = createAssignment(assignmentList[i]);

                    // 通知任务被触发了
                    if (null != assignment && assignment.isValid()) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = assignment;
                        handler.sendMessage(msg);
                    }
                    if (null != assignment) {
                        assignments.add(assignment);
                    }
                }
            }
        }
    }

    private void registerUserInfoReceiver() {
        // Listens only through LocalBroadcastManager, so the user-info broadcast must be sent
        // locally to reset the flags.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
        if (null != manager) {
            IntentFilter intent = new IntentFilter();
            intent.addAction("Broadcast_user_info_gotted");
            manager.registerReceiver(userInfoReceiver, intent);
        }
    }

    private void unregisterUserInfoReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
        if (null != manager) {
            manager.unregisterReceiver(userInfoReceiver);
        }
    }

    // |------------------------------------------------------------------------------------------|
    // |tasks |
    // |------------------------------------------------------------------------------------------|
    class AssignmentListTask extends HttpTask {

        public AssignmentListTask(Context context, String urlResource, Map<String, String> params) {
            super(context, urlResource, params);
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        @Override
        protected void onFinish() {
            // A cancelled fetch neither rebuilds the list nor calls super.onFinish.
            if (!cancelled) {
                String json = getResponse();
                if (!TextUtils.isEmpty(json)) {
                    TaskListDO data = null;
                    try {
                        data = ServerResponse.fromJson(json, TaskListDO.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (data != null && data.isSuccess()) {
                        // Unlike the other tasks, this one sets the tag only on a successful
                        // reply.
                        setTag(data);
                        TaskListDO.TaskDO[] tasks = data.tasks;
                        updateAssignments(tasks);
                    }
                }

                super.onFinish();
            }
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
        }
    }
}
