/*
 * Loads the reward task list from /getTimeToVip.do and shows it in one of two modes. Given an
 * indicator TextView, it only shows or clears a left drawable on it; without one, it fills the
 * page's task list, the all-finished hint and the total time. AssignmentRewards handles reward
 * requests, and its listener is attached only between onStart and onStop; a ready reward restarts
 * the loader. TaskAdapter styles each row by the task's status codes 3, 5 and everything else.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.common.util.ViewCompatExt;

/**
 * 成长任务卡片，或者我的成长任务页
 */
public class TimeToVipCard extends BaseMallLoader<RewardTaskListDO> {

    /**
     * One reward helper per card, created in the constructor and used by row clicks, reload and
     * the start/stop hooks.
     */
    private AssignmentRewards refresher;
    private TextView awardIndicator;

    public TimeToVipCard(Activity activity) {
        this(activity, null);
    }

    /**
     * A non-null indicator switches onData into indicator mode, where the list views are never
     * touched.
     */
    public TimeToVipCard(Activity activity, TextView mAwardIndicator) {
        super(activity);
        this.awardIndicator = mAwardIndicator;

        refresher = new AssignmentRewards(activity);
    }

    @Override
    public void onStop() {
        // Clearing the listener while stopped keeps a reward callback from restarting the loader
        // on a stopped card.
        if (refresher != null) {
            refresher.clearRewardListener();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        if (refresher != null) {
            refresher.setRewardListener(refreshListener);
        }
        super.onStart();
    }

    @Override
    public void reload() {
        super.reload();
        // Any waiting dialog left from a reward request is dismissed after the base reload.
        if (refresher != null) {
            refresher.dismissWaitingDialog();
        }
    }

    private AssignmentRewards.RewardListener refreshListener = new AssignmentRewards.RewardListener() {

        @Override
        public void onRewardReady() {
            restartLoader();
        }
    };

    class TaskAdapter extends ArrayAdapter<RewardTaskListDO.RewardTaskDO> {

        private LayoutInflater inflater;

        public TaskAdapter(Context context, RewardTaskListDO.RewardTaskDO[] objects) {
            // Resource ids are 0 because getView inflates its own layout instead of relying on
            // ArrayAdapter's default view.
            super(context, 0, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final RewardTaskListDO.RewardTaskDO data = getItem(position);
            if (data != null) {
                Context ctx = getContext();
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.listitem_time_to_vip, parent, false);
                }

                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvTitle.setText(data.name);

                TextView tvDetail = (TextView) view.findViewById(R.id.tv_des);
                tvDetail.setText(ctx.getString(R.string.user_assignment_vip_plus, data.award));

                View taskContainer = view.findViewById(R.id.task_content);
                TextView tvAward = (TextView) view.findViewById(R.id.tv_get_awards);
                TextView tvTaskSerialNumber = (TextView) view.findViewById(R.id.tv_task_serial_num);

                // A recycled row may carry the previous task's listener, visibility and margin, so
                // these are reset before the status branches; the right margin matches the award
                // view's width so the content does not run under it.
                tvAward.setOnClickListener(null);
                tvAward.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) taskContainer.getLayoutParams()).rightMargin = tvAward.getLayoutParams().width;

                // Status 3 shows the serial number with the award disabled.
                if (data.status == 3) {
                    tvTaskSerialNumber.setText(Integer.toString(data.serialNum));
                    tvTaskSerialNumber.setCompoundDrawables(null, null, null, null);
                    tvAward.setEnabled(false);
                    tvTaskSerialNumber.setBackgroundResource(R.drawable.time_to_vip_doing);
                    taskContainer.setBackgroundResource(R.drawable.vip_item_started);
                    tvTaskSerialNumber.setTextColor(ctx.getResources().getColor(R.color.vip_serial_started));
                } else if (data.status == 5) {
                    tvTaskSerialNumber.setText(Integer.toString(data.serialNum));
                    tvTaskSerialNumber.setCompoundDrawables(null, null, null, null);
                    tvTaskSerialNumber.setBackgroundResource(R.drawable.time_to_vip_finish);
                    tvTaskSerialNumber.setTextColor(Color.WHITE);
                    taskContainer.setBackgroundResource(R.drawable.vip_item_started);
                    tvAward.setEnabled(true);
                    // Status 5 enables the award, and a click wraps the task in a NullAssignment
                    // and passes it to the reward helper.
                    tvAward.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NullAssignment assignment = new NullAssignment(data, activity);
                            refresher.requestRewards(assignment);
                        }
                    });
                } else {
                    ((RelativeLayout.LayoutParams) taskContainer.getLayoutParams()).rightMargin = 0;
                    tvAward.setVisibility(View.INVISIBLE);
                    tvTaskSerialNumber.setText(null);
                    ViewCompatExt.setBackgroundCompat(tvTaskSerialNumber, null);
                    Drawable lock = ctx.getResources().getDrawable(R.drawable.time_to_vip_not_start);
                    lock.setBounds(0, 0, lock.getIntrinsicWidth(), lock.getIntrinsicHeight());
                    tvTaskSerialNumber.setCompoundDrawables(lock, null, null, null);
                    taskContainer.setBackgroundResource(R.drawable.vip_item_not_start);
                }

                return view;
            } else {
                // Items that are null keep the recycled view as it is.
                return convertView;
            }
        }

    }

    @Override
    public void onData(RewardTaskListDO data) {
        if (awardIndicator != null) {
            // Only the left drawable is replaced, and the other three are passed back unchanged.
            Drawable[] ds = awardIndicator.getCompoundDrawables();
            if (hasCompletedTask(data)) {
                Drawable indicator = activity.getResources().getDrawable(R.drawable.assignment_point);
                indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
                ds[0] = indicator;
                awardIndicator.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
            } else {
                ds[0] = null;
                awardIndicator.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
            }
        } else {
            // The base handling runs only in page mode.
            super.onData(data);
            View tvHint = findView(R.id.tv_task_status_hint);
            if (isAllFinished(data)) {
                tvHint.setVisibility(View.VISIBLE);
            } else {
                tvHint.setVisibility(View.GONE);
            }

            if (data != null && data.tasks != null && data.tasks.length >= 1) {
                ListView list = (ListView) findView(R.id.lv_task_list);
                // A new adapter is built on every delivery rather than updating the old one.
                list.setAdapter(new TaskAdapter(activity, data.tasks));

                // Minutes are turned into seconds and split into hours and leftover minutes, e.g.
                // 135 gives 8100 seconds, hour 2, minute 15 and the hour text; 45 gives hour 0 and
                // the minutes-only text with 45.
                long time = getRewardMinutes(data) * 60;
                int hour = (int) (time / 3600.0);
                int minute = (int) ((time - (hour * 3600)) / 60.0);

                TextView tvTime = (TextView) findView(R.id.tv_tiem_hint);
                if (hour > 0) {
                    tvTime.setText(Html.fromHtml(activity.getString(R.string.user_assignment_time_total, hour, minute)));
                } else {
                    tvTime.setText(Html.fromHtml(activity.getString(R.string.user_assignment_time_total1, minute)));
                }
            }
        }
    }

    /**
     * 成长幅度为分钟数
     */
    private long getRewardMinutes(RewardTaskListDO data) {
        long result = 0;
        if (data != null && data.tasks != null && data.tasks.length >= 1) {
            for (RewardTaskListDO.RewardTaskDO task : data.tasks) {
                if (task.status == 4) {
                    result = task.currentValue;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * False for a null or empty list; true only when every task has status 5.
     */
    private boolean isAllFinished(RewardTaskListDO data) {
        boolean result = false;
        if (data != null && data.tasks != null && data.tasks.length >= 1) {
            result = true;
            for (RewardTaskListDO.RewardTaskDO task : data.tasks) {
                if (task.status != 5) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True as soon as one task has status 5; false for a null or empty list.
     */
    private boolean hasCompletedTask(RewardTaskListDO data) {
        boolean result = false;
        if (data != null && data.tasks != null && data.tasks.length >= 1) {
            result = false;
            for (RewardTaskListDO.RewardTaskDO task : data.tasks) {
                if (task.status == 5) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public DataLoader<RewardTaskListDO> getLoader() {
        return new TimeToVipLoader(activity);
    }

    static class TimeToVipLoader extends DataLoader<RewardTaskListDO> {
        protected TimeToVipLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected Class<RewardTaskListDO> getDataClass() {
            return RewardTaskListDO.class;
        }

        @Override
        protected String getPath() {
            return "/getTimeToVip.do";
        }

        @Override
        protected String getQueryParams() {
            return "&historyCount=0&futureCount=5"; // 历史任务0个，未来5个
        }

        @Override
        public void onStart(BaseTask task) {
            super.onStart(task);
            // When the data already came from the cache, the network request is cancelled.
            if (isLoadedFromCache()) {
                cancelRequest();
            }
        }

        @Override
        protected String getCachePath() {
            return null;
        }
    }

    /**
     * Exposes the loader held by the base class, which may be null before loading starts.
     */
    public DataLoader<RewardTaskListDO> getCurrentLoader() {
        return loader;
    }
}
