/*
 * Shows a swipeable guide on the splash screen. It inflates the guide layout and collects the
 * ViewPager's child views from that layout into pageViews before re-serving them through
 * PagerViewAdapter. A click on the last page calls SplashActivity.startNextActivity. The guide is
 * added full size to the view with rootViewId. dismissGuide does nothing here.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.manager.UserGuideManager;
import com.taobao.reader.ui.SplashActivity;

public class SplashGuideManager extends UserGuideManager
{

	/**
	 * rootId names the container the guide view is added to.
	 */
	public SplashGuideManager(Activity acitivity, int resId, int rootId)
	{
		super(acitivity, resId);
		rootViewId = rootId;
	}

	@Override
	public void showGuide()
	{
		if (activity == null)
			return;

		guideView = (ViewGroup) LayoutInflater.from(activity).inflate(layoutResId, null);

		if (guideView != null)
		{
			viewPager = (ViewPager) guideView.findViewById(R.id.viewpager_guider);
		}

		if (viewPager != null)
		{
			// pageViews keeps the pages after removeAllViews detaches them from the pager.
			pageViews.clear();
			for (int i = 0; i < viewPager.getChildCount(); i++)
			{
				pageViews.add(viewPager.getChildAt(i));
				if (i == viewPager.getChildCount() - 1)
				{
					// the last page leaves the splash screen
					viewPager.getChildAt(i).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The click does nothing unless the hosting activity is a
							// SplashActivity.
							if (SplashGuideManager.this.activity == null
									|| !(SplashGuideManager.this.activity instanceof SplashActivity))
								return;
							SplashActivity activity = (SplashActivity) SplashGuideManager.this.activity;
							activity.startNextActivity();
						}
					});
				}
			}

			viewPager.removeAllViews();

			viewPager.setAdapter(new PagerViewAdapter());

			viewPager.setOnPageChangeListener(pageChangeListener);
			// Sets ViewPager's boolean field USE_CACHE to true by reflection before the first page
			// is shown.
			FieldSetter.setBooleanField(ViewPager.class.getName(), viewPager, "USE_CACHE", true);
			showPage(0);

			// If no view has rootViewId, the guide is built but never attached.
			ViewGroup root = (ViewGroup) activity.findViewById(rootViewId);
			if (root != null)
			{
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				guideView.setLayoutParams(lp);
				root.addView(guideView);
			}
		}

	}

	@Override
	public void dismissGuide()
	{
		
	}
	
	private int rootViewId;

}
