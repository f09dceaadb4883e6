/*
 * Shows the iv_usercenter_point image when task results report new work. register starts the
 * shared AssignmentManager, subscribes taskListener and creates a TimeToVipCard before resetting;
 * unregister resets first, then removes the listener and stops the manager. When a type 1 task
 * exits with a successful TaskListDO, its flags are folded into hasPoint, hasAssignment and
 * hasFreshTask, and updatePointView decides visibility. The flags only move from false to true
 * until reset clears them.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;

public class UserPointBadge {

	private ImageView pointView;

	private TimeToVipCard pointLoader;

	private boolean hasPoint = false;
	private boolean hasAssignment = false;
	private boolean hasFreshTask = false;
	private Activity activity;
	private String cachedUserId = "";

	public UserPointBadge(Activity activity) {
		this.activity = activity;
		this.pointView = (ImageView)activity.findViewById(R.id.iv_usercenter_point);
	}

	public void reset(){
		// Resets the manager, reloads the card and empties its current loader, then clears the
		// cached user id and flags.
		AssignmentManager.getInstance(activity).reset();

		if (pointLoader != null) {
			pointLoader.reload();
			DataLoader<RewardTaskListDO> dataLoader = pointLoader.getCurrentLoader();
			if (dataLoader != null) {
				dataLoader.clear();
			}
		}
		this.cachedUserId = "";
		this.hasPoint = false;
		this.hasAssignment = false;
		this.hasFreshTask = false;

	}

	public void register(){
		AssignmentManager.getInstance(activity).start();
		AssignmentManager.getInstance(activity).addListener(taskListener);
		pointLoader = new TimeToVipCard(activity);
		// Order matters: reset uses pointLoader, which is created on the line above.
		reset();
	}

	public void unregister() {
		reset();
		AssignmentManager.getInstance(activity).removeListener(taskListener);
		AssignmentManager.getInstance(activity).stop();
	}

	private TaskManager.TaskStatusListener taskListener = new TaskManager.TaskStatusListener() {

		@Override
		public void onTaskStarted(BaseTask baseTask) {

		}

		@Override
		public void onErrorOccurred(BaseTask baseTask, Exception e) {

		}

		@Override
		public void onTaskExited(BaseTask baseTask) {
			int type = baseTask.getType();
			switch(type)
			{
			case 1:
				TaskListDO taskD = (TaskListDO)baseTask.getTag();
				if (taskD != null && taskD.isSuccess()) {
					if (!hasPoint) {
						hasPoint = taskD.awardTask;
					}

					if (!hasAssignment) {
						hasAssignment = taskD.newTask;
					}

					TaskListDO.TaskDO[] taskDOs = taskD.tasks;
					if (taskDOs != null) {
						for(TaskListDO.TaskDO o : taskDOs){
							// One task with channel 1 is enough to set hasFreshTask.
							if (o.channel == 1) {
								hasFreshTask = true;
								break;
							}
						}
					}

					updatePointView();
				}

				break;
			}
		}

		@Override
		public void onTaskCancelled(BaseTask baseTask) {

		}

		@Override
		public void onPostProgress(BaseTask baseTask) {

		}

	};


	private DataLoader.DataListener<RewardTaskListDO> dataListener = new DataLoader.DataListener<RewardTaskListDO>() {

		@Override
		public void onError(LoadError loadError) {

		}

		@Override
		public void onData(RewardTaskListDO rewardTaskListDO) {
			if (rewardTaskListDO != null && rewardTaskListDO.isSuccess()) {
				if (!hasPoint) {
					hasPoint = rewardTaskListDO.awardTask;
				}

				if (!hasAssignment) {
					hasAssignment = rewardTaskListDO.newTask;
				}

				updatePointView();
			}
		}
	};

	private void updatePointView() {
		UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
		if (currentUser != null) {
			final String userId = currentUser.getUserId();
			if (!TextUtils.isEmpty(userId) && activity != null ) {
				// The preference is read per user on the calling thread; only the view change is
				// posted to the UI thread.
				final boolean freshGetted = PreferenceUtils.getBoolean(userId, activity, "assignment_fresh_getted", false);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shows the point for an unclaimed fresh task or a new assignment; nothing
						// in this class hides it again.
						if ((hasFreshTask && !freshGetted) || hasAssignment) {
							if (pointView != null) {
								pointView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		}
	}
}
