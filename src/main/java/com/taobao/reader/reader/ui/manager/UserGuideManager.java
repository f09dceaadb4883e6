package com.taobao.reader.reader.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a user guide over an activity: the guide layout in a full-screen dialog. A guide whose
 * layout holds a pager (R.id.viewpager_guider) pages through the pager's children; a tap on the
 * last page, or on a guide without pages, closes it, and so does Back.
 */
public class UserGuideManager {

	protected Activity activity;
	protected int layoutResId;
	protected View contentView;
	protected ViewGroup guideView;
	protected ViewPager viewPager;
	protected List<View> pageViews = new ArrayList<View>();
	protected int currentPosition;
	protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			UserGuideManager.this.onPageSelected(position);
		}
	};

	private DialogInterface.OnDismissListener onDismissListener;
	private Dialog dialog;
	private boolean showing;

	public UserGuideManager(Activity activity, int layoutResId) {
		this(activity, layoutResId, null);
	}

	public UserGuideManager(Activity activity, int layoutResId,
			DialogInterface.OnDismissListener onDismissListener) {
		this.activity = activity;
		this.layoutResId = layoutResId;
		this.onDismissListener = onDismissListener;
	}

	public void show() {
		if (!showing && activity != null) {
			showing = true;
			showGuide();
		}
	}

	public void hide() {
		if (showing) {
			showing = false;
			dismissGuide();
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/** Closes the guide and lets go of the activity. */
	public void release() {
		hide();
		activity = null;
	}

	protected void showGuide() {
		contentView = LayoutInflater.from(activity).inflate(layoutResId, null);
		initViews();
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_guider);
		if (viewPager != null) {
			pageViews.clear();
			for (int i = 0; i < viewPager.getChildCount(); i++) {
				pageViews.add(viewPager.getChildAt(i));
			}
			viewPager.removeAllViews();
			viewPager.setAdapter(new PagerViewAdapter());
			viewPager.setOnPageChangeListener(pageChangeListener);
			showPage(0);
		} else {
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
		}
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(contentView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				showing = false;
				if (onDismissListener != null) {
					onDismissListener.onDismiss(dialogInterface);
				}
			}
		});
		dialog.show();
	}

	protected void dismissGuide() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/** Finds the guide's own views once its layout is inflated. */
	protected void initViews() {
	}

	protected void showPage(int position) {
		currentPosition = position;
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}

	/** Called when the user pages to another page of the guide. */
	public void onPageSelected(int position) {
	}

	/** Serves the guide's pages; a tap on the last one closes the guide. */
	public class PagerViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pageViews.get(position);
			if (position == pageViews.size() - 1 && !page.hasOnClickListeners()) {
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hide();
					}
				});
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
