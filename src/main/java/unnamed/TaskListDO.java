/*
 * Gson model for the server's task list replies, parsed by the assignment tasks, which read tasks
 * only when isSuccess() holds.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class TaskListDO extends BaseDataDO {

    /**
     * 新手任务
     */
    @Expose
    @SerializedName("tasks")
    public TaskDO[] tasks;

    /**
     * 任务集是否更新
     */
    @Expose
    @SerializedName("newTask")
    public boolean newTask;

    /**
     * 是否存在可领任务
     */
    @Expose
    @SerializedName("awardTask")
    public boolean awardTask;

    /**
     * One task record; Assignment subclasses keep a reference to it and the reward tasks write
     * into it. Status 5 or 6 makes Assignment.isFinished true, and the tdid is matched against the
     * ActionFlag tdids.
     */
    public static class TaskDO {

        /**
         * 新手任务ID
         */
        @Expose
        @SerializedName("tid")
        public long tid;

        /**
         * 任务渠道
         */
        @Expose
        @SerializedName("channel")
        public long channel;

        /**
         * 新手任务编码
         */
        @Expose
        @SerializedName("tdid")
        public String tdid;

        /**
         * 新手任务名字
         */
        @Expose
        @SerializedName("name")
        public String name;

        /**
         * 任务状态
         */
        @Expose
        @SerializedName("status")
        public int status;

        /**
         * 奖励描述
         */
        @Expose
        @SerializedName("award")
        public String award;

        /**
         * 任务链接
         */
        @Expose
        @SerializedName("taskUrl")
        public String taskUrl;
    }
}
