/*
 * The adapter creates an HtmlPageView with a CoverView for each position the pager asks for and
 * keeps the live ones in pages, keyed by index. currentPage follows the pager's selection, and
 * onPageChanged moves the old page away, moves the new one in, and tells the navigator. Taps are
 * watched in dispatchTouchEvent before the pager gets the event. The paused flag is remembered so
 * pages created while paused start paused.
 */
package com.ls.xreader.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ls.xreader.Story;
import com.ls.xreader.b.PageLoadListener;
import com.ls.xreader.b.StoryControl;

import java.util.ArrayList;

/**
 * Shows a story one HTML page at a time; a swipe turns the page, a tap shows or hides the
 * thumbnail navigation. The page being left is told it moves away and the new one that it moves
 * in; the neighbours are loaded ahead.
 */
public class StoryView extends FrameLayout implements StoryControl {

	private final Story story;
	private final ViewPager pager;
	private final SparseArray<HtmlPageView> pages = new SparseArray<HtmlPageView>();
	private final ArrayList<String> thumbs;
	private ThumbnailNavigator navigator;
	private int currentPage = 0;
	private boolean paused = false;

	private final GestureDetector tapDetector;

	/**
	 * width and height give the page size in pixels; -1 fills the view.
	 */
	public StoryView(Context context, Story story, int width, int height) {
		super(context);
		this.story = story;
		// A copy taken once, so the adapter reads thumbnails from this list.
		this.thumbs = story.getThumbImageUrls();
		pager = new ViewPager(context);
		// Keeps one page on each side of the current one created and loading.
		pager.setOffscreenPageLimit(1);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width < 0 ? LayoutParams.MATCH_PARENT : width, height < 0 ? LayoutParams.MATCH_PARENT : height);
		params.gravity = android.view.Gravity.CENTER;
		addView(pager, params);
		pager.setAdapter(new PageAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (navigator != null) {
					navigator.toggle();
				}
				// The result is ignored by dispatchTouchEvent anyway, so a tap never blocks the
				// pager.
				return false;
			}
		});
		// Posted so it runs after construction, once the pager may have created page 0. If page 0
		// does not exist yet, it gets no onMoveIn here.
		post(new Runnable() {
			@Override
			public void run() {
				HtmlPageView page = pages.get(currentPage);
				if (page != null) {
					page.onMoveIn();
				}
			}
		});
	}

	public void setNavigator(ThumbnailNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		tapDetector.onTouchEvent(ev);
		// The detector only watches. Every event still reaches the pager, so swipes keep working.
		return super.dispatchTouchEvent(ev);
	}

	private void onPageChanged(int position) {
		// Selecting the page already current does nothing, so no page is moved away and back in.
		if (position == currentPage) {
			return;
		}
		HtmlPageView old = pages.get(currentPage);
		if (old != null) {
			old.onMoveAway();
		}
		currentPage = position;
		HtmlPageView page = pages.get(position);
		if (page != null) {
			page.onMoveIn();
		}
		if (navigator != null) {
			navigator.onPageChanged(position);
		}
	}

	@Override
	public void gotoPage(int index) {
		if (index >= 0 && index < story.getPageCount()) {
			// Out-of-range indexes are ignored. With 5 pages and currentPage 4, nextPage asks for
			// 5 and nothing happens. false turns the page without smooth scrolling.
			pager.setCurrentItem(index, false);
		}
	}

	@Override
	public void nextPage() {
		gotoPage(currentPage + 1);
	}

	@Override
	public void prevPage() {
		gotoPage(currentPage - 1);
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public int getPageCount() {
		return story.getPageCount();
	}

	public void pause() {
		paused = true;
		// Only the current page is paused here. Pages created later while paused are paused in
		// instantiateItem.
		HtmlPageView page = pages.get(currentPage);
		if (page != null) {
			page.pause();
		}
	}

	public void resume() {
		paused = false;
		HtmlPageView page = pages.get(currentPage);
		if (page != null) {
			page.resume();
		}
	}

	/** Lets go of every page; the view shows nothing afterwards. */
	public void release() {
		// The adapter is detached before views and entries are cleared, so the pager stops asking
		// for pages.
		pager.setAdapter(null);
		pager.removeAllViews();
		pages.clear();
		navigator = null;
	}

	private class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return story.getPageCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final HtmlPageView page = new HtmlPageView(getContext(), story.getPageUrl(position));
			// When thumbs is shorter than the page count, the cover shows black.
			final CoverView cover = new CoverView(getContext(), position < thumbs.size() ? thumbs.get(position) : null);
			page.setCover(cover);
			page.storyControl = StoryView.this;
			// Counted from 1, so position 2 of 5 pages gives "3/5".
			page.setPageInfo((position + 1) + "/" + story.getPageCount());
			page.pageListener = new PageLoadListener() {
				@Override
				public void onPageLoaded() {
					cover.hide();
				}
			};
			container.addView(page);
			// Only live pages are in pages. destroyItem removes them, so lookups elsewhere can
			// return null.
			pages.put(position, page);
			page.loadPage();
			if (paused) {
				page.pause();
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			pages.remove(position);
			container.removeView((View) object);
		}
	}
}
