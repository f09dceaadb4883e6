/*
 * Runs online-book API request tasks; addTask passes the task and its listener and
 * immediate-execution flags straight to the inherited executeTask.
 */
package unnamed;

import android.content.Context;

/**
 * 在线书API请求
 */
public class OnlineTaskManager extends TaskManager {
	public OnlineTaskManager(Context context, int fixedSize, boolean usePriority) {
		super(context, fixedSize, usePriority);
	}

	public int addTask(BaseTask task, boolean isSetLintener, boolean isExecImmediately) {
		return executeTask(task, isSetLintener, isExecImmediately);
	}
}
