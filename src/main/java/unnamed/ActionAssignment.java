/*
 * Ties one server task record to a bit mask of local user actions and, once the record matches,
 * asks the server to update that task's status. AssignmentManager builds it with the flag for the
 * record's tdid. It calls matchesAction as actions are granted and isValid when a list arrives,
 * then queues createRewardTask. The ActionTask reply writes the new status back into the shared
 * record that isFinished reads.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.util.Map;

/**
 * 动作任务
 */
public class ActionAssignment extends Assignment {

    /**
     * Bit mask from ActionAssignment's creator, ActionFlag.flagForTdid; it is 0 when the tdid is
     * not one the enum knows, so only status 5 can make such an assignment match.
     */
    private long action;

    public ActionAssignment(TaskListDO.TaskDO _data, long _action, Context _context) {
        super(_data, _context);

        action = _action;
    }

    @Override
    public boolean matchesAction(long flags) {
        boolean matched = false;
        if (null == data) {
            matched = false;
        } else {
            // Status 5 matches whatever flags are passed; otherwise any shared bit is enough, e.g.
            // action 0x02 with flags 0x06 gives 0x02, a match.
            if (data.status == 5) {
                matched = true;
            } else {
                // 判断标志是否有匹配
                if ((action & flags) != 0) {
                    matched = true;
                }
            }
        }

        return matched;
    }

    @Override
    public boolean isValid() {
        return AssignmentManager.checkTdidStored(context, action, getTdid());
    }

    public BaseTask createRewardTask(Context context) {
        String tdid = getTdid();
        String params = "&tdid=" + tdid;
        String url = UrlBuilder.getUpdateTaskStatusUrl();
        url = ReaderUtils.appendCommonParams(context, url);
        url = url + params;

        ActionTask task = new ActionTask(context, url, null);
        task.setIdentifier(tdid);

        return task;
    }

    class ActionTask extends HttpTask {

        public ActionTask(Context context, String urlResource, Map<String, String> params) {
            super(context, urlResource, params);
        }

        @Override
        protected void onFinish() {
            String json = getResponse();
            if (!TextUtils.isEmpty(json)) {
                TaskListDO data = null;
                try {
                    data = ServerResponse.fromJson(json, TaskListDO.class);
                    setTag(data);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a JsonSyntaxException, where data stays null and nothing
                    // changes; only a successful reply with exactly one task copies its status
                    // into the outer record.
                    if (data != null && data.isSuccess() && null != ActionAssignment.this.data) {
                        TaskListDO.TaskDO[] datas = data.tasks;
                        if (null != datas && datas.length == 1) {
                            ActionAssignment.this.data.status = datas[0].status;
                        }
                    }
                }
            }

            // Reached on every path, including an empty response, after any status copy.
            super.onFinish();
        }

    }
}
