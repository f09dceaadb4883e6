/*
 * Title bar inflated from a layout, with a slot on the left, a title in the centre and a row of
 * actions on the right. Each action becomes a view, either its own or an inflated icon item,
 * tagged with the action and using this bar as click listener. onClick reads the action back from
 * the tag and runs performAction, after AbstractAction's optional check that drops clicks that
 * come too fast.
 */
package com.taobao.reader.widget.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;

import java.util.LinkedList;

/**
 * 标题栏：左边一个动作（通常是返回），中间标题，右边一排动作。点一个动作就执行它的 performAction。
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

	/** 标题栏上的一个动作 */
	public interface Action {
		/** 动作的图标（在更多菜单里是文字）资源id */
		public int getResId();

		public void performAction(View view);

		/** 自带的View，没有时为 null，用图标 */
		public View getView();

		/**
		 * For AbstractAction this is true exactly when the action supplies its own view.
		 */
		public boolean isStandalone();
	}

	/** 带图标或自带View的动作；checkTime 时，与上次点击相隔太近的点击不执行 */
	public static abstract class AbstractAction implements Action {
		/**
		 * With checkTime, a click within 500 ms of the last accepted one is dropped.
		 */
		private static final long MIN_CLICK_INTERVAL_MS = 500;

		private final int mDrawable;
		private final View mView;
		private final boolean mCheckTime;
		private long mLastClickTime = 0;

		public AbstractAction(int drawable) {
			this(drawable, false);
		}

		public AbstractAction(int drawable, boolean checkTime) {
			mDrawable = drawable;
			mView = null;
			mCheckTime = checkTime;
		}

		public AbstractAction(View view) {
			this(view, false);
		}

		public AbstractAction(View view, boolean checkTime) {
			mDrawable = 0;
			mView = view;
			mCheckTime = checkTime;
		}

		@Override
		public int getResId() {
			return mDrawable;
		}

		@Override
		public View getView() {
			return mView;
		}

		@Override
		public boolean isStandalone() {
			return mView != null;
		}

		/** 这次点击是否执行 */
		boolean acceptClick() {
			long now = SystemClock.elapsedRealtime();
			// Only accepted clicks update mLastClickTime, so taps every 300 ms run at 0, 600, 1200
			// ms and so on, and repeated taps never lock the action out.
			if (mCheckTime && now - mLastClickTime < MIN_CLICK_INTERVAL_MS) {
				return false;
			}
			mLastClickTime = now;
			return true;
		}
	}

	public static class ActionList extends LinkedList<Action> {
	}

	private final LayoutInflater mInflater;
	private final TextView mTitleView;
	private final ViewGroup mLeftContainer;
	private final LinearLayout mActionsView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.ab__actionbar, this);
		mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mLeftContainer = (ViewGroup) findViewById(R.id.actionbar_home_left);
		mActionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
		// The title can come from the layout's ActionBar_title attribute.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
			CharSequence title = a.getString(R.styleable.ActionBar_title);
			if (title != null) {
				setTitle(title.toString());
			}
			a.recycle();
		}
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	/** 点标题时的监听 */
	public void setTitleBarListener(View.OnClickListener listener) {
		mTitleView.setOnClickListener(listener);
	}

	/** 左边的动作，替换原有的 */
	public void setLeftAction(Action action) {
		// Clears the slot first, so only one left action is shown.
		mLeftContainer.removeAllViews();
		mLeftContainer.addView(inflateAction(action, mLeftContainer));
	}

	/** 在右边添加一个动作 */
	public void addAction(Action action) {
		mActionsView.addView(inflateAction(action, mActionsView));
	}

	public void removeAction(Action action) {
		for (int i = mActionsView.getChildCount() - 1; i >= 0; i--) {
			View view = mActionsView.getChildAt(i);
			// Matches the tag set in inflateAction by identity; walking backwards keeps indices
			// valid during removal, and an action added twice loses both views.
			if (view.getTag() == action) {
				mActionsView.removeViewAt(i);
			}
		}
	}

	public void removeAllActions() {
		mActionsView.removeAllViews();
	}

	private View inflateAction(Action action, ViewGroup parent) {
		View view = action.getView();
		if (view == null) {
			// Inflated with parent and attachToRoot false, so the item gets the parent's layout
			// params but the caller adds it.
			view = mInflater.inflate(R.layout.ab__actionbar_image_item, parent, false);
			ImageView icon = (ImageView) view.findViewById(R.id.actionbar_item);
			icon.setImageResource(action.getResId());
			if (parent == mLeftContainer) {
				// 左边的动作是返回：主题按这个 id 给它返回的图
				icon.setId(R.id.actionbar_home_is_back);
			}
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// onClick and removeAction find the action through this tag; any tag or click listener
		// already set on a supplied view is replaced.
		view.setTag(action);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		// Clicks on views that carry no Action tag are ignored.
		if (tag instanceof Action) {
			Action action = (Action) tag;
			if (action instanceof AbstractAction && !((AbstractAction) action).acceptClick()) {
				return;
			}
			action.performAction(view);
		}
	}
}
