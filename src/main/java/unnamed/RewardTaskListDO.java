/*
 * Gson model for a reward task list, with the same shape as TaskListDO except that tasks are typed
 * as RewardTaskDO.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class RewardTaskListDO extends BaseDataDO {

    /**
     * 任务列表
     */
    @Expose
    @SerializedName("tasks")
    public RewardTaskDO[] tasks;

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
     * Adds an order number and a progress value to every TaskDO field, so it can be passed
     * wherever a TaskDO is expected.
     */
    public static class RewardTaskDO extends TaskListDO.TaskDO {
        /**
         * 序列号
         */
        @Expose
        @SerializedName("serialNum")
        public int serialNum;
        
        /**
         * 目前进度
         */
        @Expose
        @SerializedName("currentValue")
        public long currentValue;
    }
}
