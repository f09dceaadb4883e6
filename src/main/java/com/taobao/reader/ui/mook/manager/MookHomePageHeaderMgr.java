/*
 * Builds and drives a fragment's home-page header: a ViewPager of top banners with a row of dot
 * indicators, timed auto-advance, and click navigation to reading screens. The constructor
 * inflates the header and wires the pager, adapter, listeners and dots from the banner array, and
 * refreshBanners later swaps that array. The auto-scroll handler, the page listener and the dot
 * code all share currentPosition, while selectedDotIndex remembers which dot is highlighted.
 * Auto-advance starts only when startAutoScroll or a touch release posts the first delayed
 * message; stopAutoScroll cancels it.
 */
package com.taobao.reader.ui.mook.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.task.http.response.json.MookHomePageData.MookTopBannerInfo;
import com.taobao.reader.ui.mook.fragment.MookHomePageFragment;
import com.taobao.reader.widget.BaseImageView;

import java.util.HashMap;

import unnamed.NumberUtil;

public class MookHomePageHeaderMgr {

	/**
	 * The handler and the touch listener post and remove messages with this code only.
	 */
	private static final int LOOP_VIEWPAGER = 300;// 轮播ViewPager消息
	private MookHomePageFragment fragment;

	// Top ViewPager
	private MookTopBannerInfo topBanners[];
	private ViewPager bannerPager;
	private TextView[] dotViews;
	private int currentPosition = 0;
	private int selectedDotIndex = 0;
	private HashMap<String, View> itemViews;
	private ViewPagerAdapter pagerAdapter;
	private View headerView;
	/**
	 * Each message advances one page and reposts itself 3000 ms later, so once started the loop
	 * runs until its messages are removed.
	 */
	private Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOOP_VIEWPAGER) {
				if (bannerPager != null) {
					currentPosition++;
					// Wraps to the first banner: with three banners the positions run 0, 1, 2, 0.
					if (currentPosition >= topBanners.length) {
						currentPosition = 0;
					}
					// When the page changes, ViewPager reports it to PageChangeListener, which
					// moves the dot highlight.
					bannerPager.setCurrentItem(currentPosition);
					autoScrollHandler.sendEmptyMessageDelayed(LOOP_VIEWPAGER, 3000);
				}
			}
		}
	};

	/**
	 * The fragment must be attached to an activity, because its activity supplies the inflater and
	 * the colors.
	 */
	public MookHomePageHeaderMgr(MookHomePageFragment fragment, MookTopBannerInfo tops[]) {
		this.fragment = fragment;
		headerView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.mook_home_page_header, null);
		initBanners(tops);
		itemViews = new HashMap<String, View>();
	}

	/**
	 * topBanners must be assigned before createDots, which sizes the dot array from it.
	 */
	private void initBanners(MookTopBannerInfo tops[]) {
		this.topBanners = tops;
		// create dots
		createDots();
		bannerPager = (ViewPager) headerView.findViewById(R.id.vp_top_banner);
		pagerAdapter = new ViewPagerAdapter();
		bannerPager.setAdapter(pagerAdapter);
		bannerPager.setOnPageChangeListener(new PageChangeListener());
		bannerPager.setOnTouchListener(new TouchListener());
		bannerPager.setCurrentItem(currentPosition);
	}

	/**
	 * Dots are rebuilt only when the new array is longer than the dot array; an equal or shorter
	 * array keeps the old dots. selectedDotIndex is reset because createDots highlights the dot at
	 * currentPosition.
	 */
	public void refreshBanners(MookTopBannerInfo tops[]) {
		this.topBanners = tops;
		if (tops != null && tops.length > dotViews.length) {
			((LinearLayout) headerView.findViewById(R.id.ll_dot)).removeAllViews();
			createDots();
			selectedDotIndex = currentPosition;
		}
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public View getHeaderView() {
		return headerView;
	}

	public void stopAutoScroll() {
		autoScrollHandler.removeMessages(LOOP_VIEWPAGER);
	}

	/**
	 * Pending messages are removed first so that repeated calls never leave two self-reposting
	 * loops, which would advance pages twice as often.
	 */
	public void startAutoScroll() {
		autoScrollHandler.removeMessages(LOOP_VIEWPAGER);
		autoScrollHandler.sendEmptyMessageDelayed(LOOP_VIEWPAGER, 3000);
	}

	/**
	 * Adds one gray bullet TextView per banner and highlights the bullet at currentPosition in the
	 * accent color.
	 */
	private void createDots() {
		LinearLayout mLinearLayout = (LinearLayout) headerView.findViewById(R.id.ll_dot);
		dotViews = new TextView[topBanners.length];
		// -2 is WRAP_CONTENT for both width and height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.leftMargin = 24;
		for (int i = 0; i < topBanners.length; i++) {
			dotViews[i] = new TextView(fragment.getActivity());
			dotViews[i].setTextColor(fragment.getActivity().getResources().getColor(R.color.gray));
			dotViews[i].setText("•");
			dotViews[i].setTextSize(12);
			mLinearLayout.addView(dotViews[i], lp);
		}
		dotViews[currentPosition].setTextColor(0xffeb5c39);
	}

	/**
	 * Indexes outside the banner range are ignored. Otherwise the previously highlighted dot turns
	 * gray and the new one gets the accent color.
	 */
	private void updateDotSelection(int selectedIndex) {
		if (selectedIndex >= 0 && selectedIndex <= topBanners.length - 1) {
			if (fragment != null && fragment.getActivity() != null) {
				dotViews[selectedDotIndex].setTextColor(fragment.getActivity().getResources().getColor(R.color.gray));
				dotViews[selectedIndex].setTextColor(0xffeb5c39);
				selectedDotIndex = selectedIndex;
			}
		}
	}

	class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the auto-scroll counter in step with manual swipes, so the next tick advances
			// from the page the user left.
			currentPosition = position;
			updateDotSelection(position);
			if (itemViews != null) {
				// Looks up the view stored for this position in instantiateItem and loads its
				// large image again.
				View view = itemViews.get("" + position);
				if (view != null && fragment != null) {
					if (view.getTag() != null && view.getTag() instanceof MookTopBannerInfo) {
						MookTopBannerInfo info = (MookTopBannerInfo) view.getTag();
						BaseImageView mBigImageView = (BaseImageView) view.findViewById(R.id.iv_big_pic);
						fragment.loadImage(info.picUrl, mBigImageView);
					}

				}
			}
		}

	}

	/**
	 * Auto-advance pauses while a finger is down or moving, and any other action restarts the 3000
	 * ms countdown. Returning false leaves the touch to the ViewPager, so swiping still works.
	 */
	class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				autoScrollHandler.removeMessages(LOOP_VIEWPAGER);
				break;
			default:
				autoScrollHandler.removeMessages(LOOP_VIEWPAGER);
				autoScrollHandler.sendEmptyMessageDelayed(LOOP_VIEWPAGER, 3000);
				break;
			}
			return false;
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows topBanners, so refreshBanners plus notifyDataSetChanged
			// changes it.
			return topBanners == null ? 0 : topBanners.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// With no banners or a detached fragment, no view is built and null is returned.
			if (topBanners != null && topBanners.length > 0 && fragment != null && fragment.getActivity() != null) {
				MookTopBannerInfo info = topBanners[position];
				view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.mook_home_page_header_single, null);
				BaseImageView mBigImageView = (BaseImageView) view.findViewById(R.id.iv_big_pic);
				fragment.loadImage(info.picUrl, mBigImageView);
				BaseImageView msmallImageView = (BaseImageView) view.findViewById(R.id.iv_small_pic);
				fragment.loadImage(info.smallPicUrl, msmallImageView);
				TextView textView = (TextView) view.findViewById(R.id.tv_mook_name);
				textView.setText(info.name);
				TextView descriptionView = (TextView) view.findViewById(R.id.tv_mook_des);
				descriptionView.setText(info.description);
				// The banner object is stored in the tag, where the click listener and
				// onPageSelected read it back.
				view.setTag(info);
				view.setOnClickListener(itemClickListener);
				container.addView(view, 0);
				// Each entry is replaced whenever the position is built again, and destroyItem
				// leaves it in place.
				itemViews.put("" + position, view);
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view that instantiateItem returned.
			if (object != null && object instanceof View) {
				container.removeView((View) object);
			}
		}
	}

	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			if (object != null && object instanceof MookTopBannerInfo && fragment != null && fragment.getActivity() != null) {
				MookTopBannerInfo info = (MookTopBannerInfo) object;
				String linkUrl = info.link;
				if (!TextUtils.isEmpty(linkUrl)) {
					if (linkUrl.startsWith("waplugin://reader/mook/reader")) {
						Uri uri = Uri.parse(linkUrl);
						String idMagazine = uri.getQueryParameter("id");
						String idChapter = uri.getQueryParameter("chapterId");
						if (!TextUtils.isEmpty(idMagazine)) {
							if (TextUtils.isEmpty(idChapter)) {
								MookMenuActivity.startMookMenuActivity(fragment.getActivity(), NumberUtil.parseLong(idMagazine));
							} else {
								MagazineActivity.startMagazineActivity(fragment.getActivity(), idMagazine,
										NumberUtil.parseLong(idChapter));
							}
						}
					}
				}
			}
		}
	};

}
