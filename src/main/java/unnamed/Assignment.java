/*
 * Base for a client-side view of one server task record. Getters read the shared TaskDO and fall
 * back to null or -1 when it is absent, and subclasses supply isValid and matchesAction.
 * createTask builds a request keyed by tid whose RefreshTask swaps in the new record on a
 * successful single-task reply; failures are reported as tracking events instead.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.taobao.statistic.TBS;

import java.util.Map;
import java.util.Properties;

/**
 * 新手任务
 */
public abstract class Assignment {

    /**
     * Shared with the inner tasks, which replace it (RefreshTask) or overwrite its status
     * (ActionAssignment's task); it may be null, which every getter checks.
     */
    protected TaskListDO.TaskDO data;

    protected Context context;

    public Assignment(TaskListDO.TaskDO _data, Context _context) {
        data = _data;
        context = _context;
    }

    public String getTdid() {
        String tdid = null;
        if (null != data) {
            tdid = data.tdid;
        }

        return tdid;
    }

    public long getTid() {
        long tid = -1;
        if (null != data) {
            tid = data.tid;
        }

        return tid;
    }

    public String getUrl() {
        String url = null;
        if (null != data) {
            url = data.taskUrl;
        }

        return url;
    }

    public boolean isFinished() {
        boolean completed = false;
        if (null != data) {
            // Statuses 5 and 6 both count as finished; a null record counts as unfinished.
            if (data.status == 5
                    || data.status == 6) {
                completed = true;
            }
        }

        return completed;
    }

    /**
     * 用户是否已完成该任务对应的操作
     */
    public abstract boolean isValid();

    /**
     * 是否匹配完成条件
     * 
     * @param flags ActionFlag after OR operation
     */
    public abstract boolean matchesAction(long flags);

    public BaseTask createTask(Context context, long tid) {
        // The tid is appended after the common params, e.g. tid 12 ends the URL with &tid=12.
        String params = "&tid=" + tid;
        String url = UrlBuilder.getTaskAwardUrl();
        url = ReaderUtils.appendCommonParams(context, url);
        url = url + params;

        return new RefreshTask(context, url, null);
    }

    class RefreshTask extends HttpTask {

        public RefreshTask(Context context, String urlResource, Map<String, String> params) {
            super(context, urlResource, params);
        }

        @Override
        protected void onFinish() {
            String json = getResponse();
            if (!TextUtils.isEmpty(json)) {
                // This local shadows the outer field, hence the Assignment.this.data below.
                TaskListDO data = null;
                try {
                    data = ServerResponse.fromJson(json, TaskListDO.class);
                    setTag(data);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    if (data != null && data.isSuccess()) {
                        TaskListDO.TaskDO[] datas = data.tasks;
                        if (null != datas && datas.length == 1) {
                            // Replaces the whole record, not just the status, so isFinished and
                            // the getters now reflect the reply.
                            Assignment.this.data = datas[0];
                        }
                    } else { // fail
                        Properties pro = new Properties();
                        pro.put("bookDownloadSubError2", "GetRewardsTask data is null or fail");
                        TBS.Ext.trackEventProperties("24014", pro);
                        
                        pro = new Properties();
                        String errorStr = "GetRewardsTask data is null or fail json:" + (json==null?"null":json.replace(",", "_"));
                        pro.put("bookDownloadSubError1", "detail：" +errorStr );
                        TBS.Ext.trackEventProperties("24014", pro);
                        
                        errorStr = "GetRewardsTask data is null or fail url:" + (getUrl()==null?"null":getUrl().replace("=", "_")) + " errorId:"
                                + getErrorCode();
                        pro = new Properties();
                        pro.put("bookDownloadSubError1", "detail：" +errorStr );
                        TBS.Ext.trackEventProperties("24014", pro);
                    }
                }
            }else{
                // Empty or null response: a single event with the raw JSON, here with commas
                // replaced by spaces.
                Properties pro = new Properties();
                String errorStr = "GetRewardsTask json is null json:" + (json==null?"null":json.replace(",", " ")) + " url:" + getUrl();
                pro.put("bookDownloadSubError1", "detail：" +errorStr );
                TBS.Ext.trackEventProperties("24014", pro);
            }

            // Reached on every path, after the record may have been replaced.
            super.onFinish();
        }
    }
}
