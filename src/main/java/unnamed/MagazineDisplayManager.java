/*
 * Shows a magazine as a horizontal pager with one page per child chapter of a manifest, which
 * arrives directly or through the data-loader callback. Page views are pooled in ViewInfo records
 * and reused through their ViewHolder tags, then filled with chapter text and images. Pager
 * callbacks track the current position and drive a scroll progress bar that fades in on drag and
 * out 200 ms after idle; in low-memory mode they also reload only the visible page's web content.
 * A Handler delays work until pages exist, touch and click events go to an optional Listener, and
 * release saves progress and destroys web views.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;
import com.taobao.reader.magazine.WebViewLoadQueue;
import com.taobao.reader.magazine.view.BounceMookHeadLinearLayout;
import com.taobao.reader.magazine.view.MookProgress;
import com.taobao.reader.magazine.view.ScrollWebViewGroup;
import com.taobao.reader.magazine.view.SlidingPager;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.reader.widget.JazzyViewPager;
import com.taobao.reader.reader.widget.PagerAdapter;
import com.taobao.reader.reader.widget.ViewPager;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.task.http.response.json.MookManifest;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives manifests from the data loader through onDataChange, which binds them with any chapter
 * requested earlier.
 */
public class MagazineDisplayManager implements DataLoader2.DataListener {
	private final Activity activity;
	private JazzyViewPager pager;
	private MookManifest manifest;
	private final MookProgress progress;
	private boolean lowMemory = false;
	private int chapterCount = 0;
	private ChapterAdapter chapterAdapter;
	private  Animation showAnimation;
	private  Animation hideAnimation;
	/**
	 * Handler message codes: 1 retries showChapterPage until its page exists and 2 runs the
	 * deferred first updateVisiblePage; code 3, used as a bare literal, hides the progress bar.
	 */
	private final int FIRST_CHAPTER_ITEM = 1;
	private final int SECOND_CHAPTER_ITEM = 2;
	/**
	 * Set only by onPageSelected, while getCurrentPosition asks the pager directly, so the two can
	 * differ before the first selection event.
	 */
	private int currentPosition = 0;
	/**
	 * Chapter requested by selectChapterById before any manifest existed; setManifest applies it
	 * at bind time, and the default -1 usually matches no chapter, so indexOfChapter falls back to
	 * position 0.
	 */
	private long pendingChapterId = -1;
	private Listener listener;

	private final BookInfo bookDO;
	private WebViewLoadQueue webViewLoadQueue;

	/**
	 * The first updateVisiblePage call is sent back through the handler 200 ms later; that call
	 * finds the flag cleared and walks the pooled views.
	 */
	private boolean firstLoad = true;
	/**
	 * Pool of page views: an entry with position -1 is free for reuse, and a new entry is added
	 * only when no free one exists.
	 */
	private final ArrayList<ViewInfo> viewInfos = new ArrayList<MagazineDisplayManager.ViewInfo>(3);
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Stored before the low-memory reload and the listener call, so
			// getCurrentChapterItemId already reflects the new page inside the callback.
			currentPosition = position;
			if (lowMemory) {
				updateVisiblePage(position);
			}

			if (listener != null) {
				listener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Absolute offset across all pages, for example width 1080, margin 20, position 2 and
			// offset 300 give 1100 * 2 + 300 = 2500.
			int scroll = (pager.getWidth() + pager.getPageMargin()) * position + positionOffsetPixels;
			progress.onScroll(scroll);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == 1) { // dragging
				onDragStart();
				showProgress();
			} else if (state == 0) { // idle
				hideProgressDelayed();
			}
		}
	};

	private void onDragStart() {
	}

	public MookManifest getManifest() {
		return manifest;
	}

	/**
	 * Returns -1 when there is no manifest or child list, unlike chapterCount, which stays 0 in
	 * that case.
	 */
	public int getChapterCount() {
		
		if (manifest != null) {
			List<MookManifest> child = manifest.children;
			if (child != null) {
				return child.size();
			}
		}
		return -1;
	}

	/**
	 * Returns -1 for a missing manifest, a position outside the child list or a null child entry.
	 */
	private long getChapterItemId(int pos) {
		if (manifest != null) {
			List<MookManifest> child = manifest.children;
			if (pos < 0 || child == null || pos >= child.size()) {
				return -1;
			}
			MookManifest mook = child.get(pos);
			if (mook != null) {
				return mook.itemId;
			}
		}

		return -1;
	}

	@SuppressLint("HandlerLeak") 
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRST_CHAPTER_ITEM:
				{
					int chapter = msg.arg1;
					int page = msg.arg2;
					showChapterPage(chapter, page);
				}
				break;
			case SECOND_CHAPTER_ITEM:
				{
					int pos = msg.arg1;
					updateVisiblePage(pos);
				}
				break;
			case 3:
				// Counterpart of hideProgressDelayed; showProgress cancels this message if a drag
				// starts before the 200 ms delay runs out.
				progress.setVisibility(4);
				progress.startAnimation(hideAnimation);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Looks up the pager and progress views in the activity's current layout, so the content view
	 * must already be set.
	 */
	public MagazineDisplayManager(Activity activity, BookInfo bookDO, boolean isLowMemory) {
		this.activity = activity;
		this.bookDO = bookDO;
		pager = (JazzyViewPager) activity.findViewById(R.id.viewpager_magazine);
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.SHIFT);
		pager.setDrawableShadowId(R.drawable.reader_page_right_shadow);
		progress = (MookProgress) activity.findViewById(R.id.mook_progress);
		lowMemory = isLowMemory;
		imageLoader = ReaderRuntime.getInstance().getDownloader();

		initAnimations();
	}

	private void initAnimations() {
		// Fade-in and fade-out each last 400 ms.
		showAnimation = new AlphaAnimation(0, 1.0f);
		showAnimation.setDuration(400);
		hideAnimation = new AlphaAnimation(1.0f, 0.0f);
		hideAnimation.setDuration(400);
	}

	/**
	 * A null manifest is ignored; a manifest with a null child list is stored but gets no adapter,
	 * so nothing is shown.
	 */
	public void bindManifest(MookManifest mookInfo, long chapterId) {
		if (mookInfo==null) {
			return;
		}
		this.manifest= mookInfo;
		if(this.manifest ==null|| this.manifest.children == null) {
			return;
		}
		this.chapterCount = this.manifest.children.size();
		this.chapterAdapter = new ChapterAdapter();
		pager.setAdapter(chapterAdapter);
		pager.setOnPageChangeListener(pageChangeListener);
		progress.init(pager);
		// indexOfChapter returns 0 when the id matches no chapter, so an unknown id opens the
		// first chapter.
		int chapterPos = indexOfChapter(chapterId);
		if (lowMemory) {
			// Position 0 is already the pager's first item, so in low-memory mode it is loaded
			// directly instead of through selectChapter.
			if (chapterPos == 0) {
				updateVisiblePage(0);
			} else if(chapterPos != -1) {
				selectChapter(chapterPos);
			}
		} else {
			if (chapterPos != -1) {
				selectChapter(chapterPos);
			}
		}
		// Listener is used here without a null check, so setListener must come before binding a
		// manifest whose chosen chapter is 0.
		if (chapterPos == 0) {
			listener.onPageSelected(0);
		}
        // Posts a login event with this fixed type string on the default EventBus after every
        // successful bind.
        LoginEvent event = new LoginEvent("event_type_magazine_book_booked");
        EventBus.getDefault().post(event);
	}

	private void showProgress() {
		// Cancelling a pending hide keeps the bar on screen when a new drag begins within 200 ms
		// of the last idle state.
		handler.removeMessages(3);
		if (progress.getVisibility() == View.INVISIBLE) {
			progress.setVisibility(View.VISIBLE);
			progress.startAnimation(showAnimation);
		}
	}

	private void hideProgressDelayed() {
		// At most one hide is queued, and only while the bar is visible.
		if (!handler.hasMessages(3) && progress.getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessageDelayed(3, 200);
		}
	}

	/**
	 * After the first deferred call, reloads the web content of the page at position and destroys
	 * it in every other pooled view, free entries included.
	 */
	private void updateVisiblePage(int position) {
		if(firstLoad) {
			Message msg = handler.obtainMessage(SECOND_CHAPTER_ITEM);
			msg.arg1 = position;
			handler.sendMessageDelayed(msg, 200);
			firstLoad = false;
		} else {
			for (ViewInfo viewInfo : viewInfos) {
				ScrollWebViewGroup scrollWebViewGroup = (ScrollWebViewGroup)viewInfo.view.findViewById(R.id.scroll_view_group);
				ViewHolder tag = (ViewHolder)viewInfo.view.getTag();
				if (viewInfo.position == position) {
					scrollWebViewGroup.reloadUrl();
				} else {
					scrollWebViewGroup.destroyItem();

				}
			}
		}
	}

	/**
	 * Adapterless or empty lists count as at top; otherwise the list is at top only when the first
	 * visible position is 0 or 1 and its first child's top is not above the list's own top.
	 */
	private boolean isListAtTop(ListView view) {
		boolean atTop = true;
		Adapter adapter = view.getAdapter();
		if (null != adapter && !adapter.isEmpty()) {
			atTop = false;
			if (view.getFirstVisiblePosition() <= 1) {
				View firstVisibleChild = view.getChildAt(0);
				if (firstVisibleChild != null) {
					atTop = (firstVisibleChild.getTop() >= view.getTop());
				}
			}
		}
		return atTop;
	}

	/**
	 * Uses the position from the last selection event, not the pager.
	 */
	public long getCurrentChapterItemId() {
		return getChapterItemId(currentPosition);
	}

	public int getCurrentPosition() {
		// Returns 0 once release has cleared the pager.
		return pager!=null?pager.getCurrentItem() : 0;
	}

	// Saves the reading progress of the book.
	public  void saveReadProgress() {
		// The completion flag is computed only when the book status is 0 or more, otherwise null
		// is passed; with 10 chapters and position 9, 9 + 1 == 10 marks the book complete, and the
		// open count saved is one more than stored.
		if(activity != null && bookDO != null) {
			long bookId = bookDO.getId();
			int chapterPos = getCurrentPosition();
			int totalSize = chapterCount;
			Boolean isReadComplete = null;
			BookInfo info = bookDO;
			if (info.getStatus() >= 0) {
				isReadComplete = chapterPos + 1 == totalSize;
			}
			bookDO.setTotalPageCount(totalSize);
			BookDao.saveReadProgress(activity, bookId, getCurrentPosition(), totalSize, bookDO.getOpenCount()+1, isReadComplete);
		}
	}

	/**
	 * Position -1 marks a pooled view that is not bound to any page.
	 */
	public static class ViewInfo {
		public int position = -1;
		public View view;
	}

	/**
	 * Linear search returning the first record bound to position, or null.
	 */
	private ViewInfo findViewInfo(int position) {
		ViewInfo viewInfo = null;
		for (int i = 0; i < viewInfos.size(); i++) {
			viewInfo = viewInfos.get(i);
			if (viewInfo != null && viewInfo.position == position) {
				return viewInfo;
			}
		}
		return null;
	}

	private ViewInfo findRecycledViewInfo() {
		ViewInfo viewInfo = null;
		for (int i = 0; i < viewInfos.size(); i++) {
			viewInfo = viewInfos.get(i);
			if (viewInfo != null && viewInfo.position < 0) {
				return viewInfo;
			}
		}
		return null;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Returns -1 only without a manifest, and 0 for an empty or null child list or when no child
	 * has the given item id.
	 */
	private int indexOfChapter(long chapterId) {
		if (manifest == null) {
			return -1;
		}

		List<MookManifest> child = manifest.children;
		if (child == null || child.size()<=0) {
			return 0;
		}

		for (int i = 0; i < child.size(); ++i) {
			MookManifest mook = child.get(i);
			if (mook != null && mook.itemId == chapterId) {
				return i;
			}
		}

		return 0;
	}

	class ChapterAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return chapterCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewInfo viewInfo = findViewInfo(position);
			container.removeView((View) object);
			if (viewInfo != null) {
				View tView = viewInfo.view;
				viewInfo.position = -1;
				ViewHolder viewHolder = ((ViewHolder) viewInfo.view.getTag());
				viewHolder.scrollGroup.destroyItem();
				viewHolder.position = -1;

				if (lowMemory) {
				}

				// 重置父视图
				ViewParent parent = viewHolder.scrollGroup.getParent();
				if (parent instanceof BounceMookHeadLinearLayout) {
					BounceMookHeadLinearLayout parent2 = (BounceMookHeadLinearLayout)parent;
					parent2.resetViewPosition();
				}

				tView.clearAnimation();
				((SlidingPager)tView).showContextView();

			}
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// The load queue is told the pager's current chapter, not the position being built.
			if (webViewLoadQueue != null) {
				webViewLoadQueue.setCurrentCheapterIndex(getCurrentPosition());
			}
			View view = null;
			// Without an activity an empty placeholder view is returned without being added to the
			// container.
			if (activity == null) {
				view = new View(container.getContext());
			} else {
				ViewHolder holder;
				ViewInfo viewInfo = findRecycledViewInfo();
				// A free pooled view is reused with its existing holder; otherwise the page, its
				// web content and the comments frame are inflated and wired into the sliding pager
				// once.
				if (viewInfo != null) {
					view = viewInfo.view;
					holder = (ViewHolder) view.getTag();
				} else {
					holder = new ViewHolder();

					view = View.inflate(activity, R.layout.magazine_viewpager_item, null);
					View contextView = View.inflate(activity, R.layout.magazine_viewpager_scroll_webview_item, null);
					holder.ptrLeftView = contextView.findViewById(R.id.img_ptr_left);
					holder.ptrRightView = contextView.findViewById(R.id.img_ptr_right);
					holder.ptrDownView = contextView.findViewById(R.id.img_ptr_down);
					holder.topPicView = (ImageView) contextView.findViewById(R.id.iv_top_pic);
					holder.titleView = (TextView) contextView.findViewById(R.id.tv_title);
					holder.picView = (ImageView) contextView.findViewById(R.id.iv_pic);
					holder.topicTitleView = (TextView) contextView.findViewById(R.id.tv_topic_title);
					holder.authorView = (TextView) contextView.findViewById(R.id.tv_auhtor);
					
					ScrollWebViewGroup scrollWebViewGroup = (ScrollWebViewGroup) contextView.findViewById(R.id.scroll_view_group);
					scrollWebViewGroup.setLowMemory(lowMemory);
					scrollWebViewGroup.setWebViewLoadQueue(webViewLoadQueue);

					ViewGroup downView = (ViewGroup) View.inflate(activity,
							R.layout.magazine_viewpager_down_frame, null);

					holder.scrollGroup = scrollWebViewGroup;
					holder.container = downView;
					view.setTag(holder);

					viewInfo = new ViewInfo();
					viewInfos.add(viewInfo);

					((SlidingPager)view).setDownView(downView);
					((SlidingPager)view).setCenterView(contextView);
					((SlidingPager)view).setTopHeadHeight(AndroidUtil.dipToPx(activity, 48));

					 ((SlidingPager)view).addCenterSlidFilter(scrollWebViewGroup);

				}
				// Binding the record to position takes it out of the free pool until destroyItem
				// resets it.
				viewInfo.view = view;
				viewInfo.position = position;

				if (lowMemory) {
					if (position != currentPosition) {
					}
				}
				
				// The down indicator stays hidden until the sliding pager reaches page 1.
				holder.ptrDownView.setVisibility(View.INVISIBLE);
				final ViewHolder tHolder = holder;
				final View tView = view;
				((SlidingPager)view).setSlidingPageChangeListener(new SlidingPager.SlidingPageChangeListener() {
					private boolean scheduled = false;
					
					@Override
					public void onSlidingPageChangeSelected(int page) {
						if (page == 1) {
							if (!scheduled && tHolder.container != null) {
								tHolder.container.postDelayed(new Runnable() {
									public void run() {
										if (activity != null && !activity.isFinishing()) {
											new BookCommentsController(activity, tHolder.container, getChapterItemId(position));
											
											final ListView listView = ((PullToRefreshListView)tHolder.container.findViewById(R.id.listview_bookcomments)).getRefreshableView();
											((SlidingPager) tView).addBottomFilter(new SlidingPager.BottomSlidFilter() {
												@Override
												public boolean canBottomSlidUp() {
													return isListAtTop(listView);
												}
											});
											scheduled = true;
										}
									}
								}, 500);
							}
							if (listener != null) {
								listener.onPageSettled(position, page);
							}
							tHolder.ptrDownView.setVisibility(View.VISIBLE);
						} else {
							tHolder.ptrDownView.setVisibility(View.INVISIBLE);
						}
					}
				});
				// Indexes the child list directly, so position must be below its size.
				holder.scrollGroup.setChapterInfo(manifest.children.get(position), position);
				holder.scrollGroup.setScrollWebViewOnclickListener(scrollListener);

				String title = null;
				String topPic = null;
				String topicTitle = null;
				String auth = null;
				String topPicMarginTop = null;
				if (manifest != null) {
					List<MookManifest> children = manifest.children;
					if(children != null && children.size() >= position) {
						  MookManifest childManifest = children.get(position);
						  // The chapter's picture goes to the top banner, while the book-level
						  // picture and name go to the topic area.
						  title = childManifest.itemName;
						  topPic = manifest.picUrl;
						  topicTitle = manifest.itemName;
						  auth = childManifest.author;
						  topPicMarginTop = childManifest.picUrl;
					}
				}
     
       
				// Clears any image left by the previous owner of a reused view before the
				// asynchronous load.
				holder.topPicView.setImageDrawable(null);
				holder.titleView.setText(title);

				if (imageLoader != null) {

					// A non-empty chapter picture is shown and sized, then loaded with a size
					// suffix and cached in the book's directory; an empty one hides the banner.
					if (!TextUtils.isEmpty(topPicMarginTop)) {
						
						
							if(manifest != null) {
								List<MookManifest> children = manifest.children;
								if(children != null && children.size() > position) {
									  MookManifest childManifest = children.get(position);
									  if(childManifest!=null) { 
										  holder.topPicView.setVisibility(View.VISIBLE);
											
											ImageSizeHelper.fitImageHeight(activity, topPicMarginTop, holder.topPicView, 0);
										  String url = topPicMarginTop + MookUri.appendDimmenSuffix(topPicMarginTop).toString();
											imageLoader.loadBitmapByUrl(""+childManifest.itemId, 200, url, StoragePaths
													.getInstance().getMookDir("" + manifest.auctionId) + MookUri.getFileName(topPicMarginTop), holder.topPicView);
										}
									}
								
							}
					} else {
						holder.topPicView.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(topPic)) {
						if (manifest != null) {
							List<MookManifest> children = manifest.children;
							if (children != null && children.size() > position) {
								MookManifest mookManifest = children.get(position);
								if (mookManifest != null) {
									String appendSizeSuffix = ImageSizeHelper.appendSizeSuffix(holder.picView, topPic);

									// Cache key joins the book item id and position as text, for
									// example item id 123 at position 4 gives "1234".
									imageLoader.loadBitmapByUrl("" + manifest.itemId + position, 200, appendSizeSuffix,
											StoragePaths.getInstance().getMookDir("" + mookManifest.auctionId)
													+ MookUri.getFileName(topPic), holder.picView);
								}
							}
						}
					}

				}

				// Both the book picture and the topic title open the menu activity through
				// clickListener.
				holder.picView.setOnClickListener(clickListener);
				holder.topicTitleView.setText(topicTitle);
				holder.topicTitleView.setOnClickListener(clickListener);
				holder.authorView.setText(auth);

				// The view is added to the container and registered with the pager under its
				// position before being returned as the page key.
				container.addView(view);
				if(pager != null) {
					pager.setObjectForPosition(view, position);
				}
			}
			return view;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is saved across recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * Forwards inner web-view events to the listener; page changes also carry the current chapter
	 * position.
	 */
	private final ScrollWebViewGroup.ScrollWebViewListener scrollListener = new ScrollWebViewGroup.ScrollWebViewListener() {

		@Override
		public void onPageClick(View view) {
			if (listener != null) {
				listener.onPageClick(view);
			}

		}

		@Override
		public void onEventUp() {
			if (listener != null) {
				listener.onEventUp();
			}

		}

		@Override
		public void onEventDown() {
			if (listener != null) {
				listener.onEventDown();
			}

		}

		@Override
		public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (listener != null) {
				listener.onScroll(e1, e2,distanceX,distanceY);
			}


		}

		@Override
		public void onPageSelected(int position) {
			if (listener != null) {
				listener.onChapterPageSelected(currentPosition, position);
			}
		}

	};

	/**
	 * Only the topic title and book picture act, opening the menu for the book's item id parsed as
	 * a number.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.tv_topic_title:
			case R.id.iv_pic:
				 MookMenuActivity.startMookMenuActivity(activity, NumberUtil.parseLong(bookDO.getItemId()));
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Cached child views of one page, stored as that page's tag.
	 */
	static class ViewHolder {
		public ViewGroup container;
		public View ptrLeftView;
		public View ptrRightView;
		public ImageView topPicView;
		public TextView titleView;
		public TextView topicTitleView;
		public ImageView picView;
		public TextView authorView;
		public int position = 0;
		public ScrollWebViewGroup scrollGroup;
		public View ptrDownView;

		private ViewHolder() {
		}
	}

	/**
	 * When the chapter's page view exists the inner page is set at once; otherwise a retry is
	 * queued 200 ms later, replacing any earlier pending retry.
	 */
	public void showChapterPage(int chapterPos, int page) {
		pager.setCurrentItem(chapterPos);

		ViewInfo viewInfo = findViewInfo(chapterPos);
		if (viewInfo != null && viewInfo.view != null) {
			Object tag = viewInfo.view.getTag();
			if (tag != null && tag instanceof ViewHolder) {
				((ViewHolder) tag).scrollGroup.setCurrentItem(page);
				return;
			}
		}

		// page not instantiated yet, try again later
		handler.removeMessages(FIRST_CHAPTER_ITEM);
		Message msg = handler.obtainMessage(FIRST_CHAPTER_ITEM, chapterPos, page);
		handler.sendMessageDelayed(msg, 200);
		
	}
	/**
	 * Image downloader taken from the runtime in the constructor.
	 */
	private final ImageCache imageLoader;
	/**
	 * Returns null when there is no manifest or child list, or the pager position is past its end.
	 */
	public MookManifest getCurrentManifest() {
		int pos = getCurrentPosition();
		if (manifest != null) {
			List<MookManifest> children = manifest.children;
			if (children != null && pos < children.size()) {
				return children.get(pos);
			}
		}
		return null;
	}

	/**
	 * Progress is saved first because it reads the pager, which is cleared right after, so
	 * getCurrentPosition returns 0 afterward.
	 */
	public void release() {
		saveReadProgress();
		handler.removeMessages(FIRST_CHAPTER_ITEM);
		pager = null;
		if(viewInfos != null) {
			for (ViewInfo viewInfo : viewInfos) {
				if(viewInfo.view != null) {
					ViewHolder viewHolder = (ViewHolder)viewInfo.view.getTag();
					List<ScrollWebViewGroup.ViewInfo> webviews = viewHolder.scrollGroup.getPageViews();
					if(webviews != null) {
						for (ScrollWebViewGroup.ViewInfo mviewInfo : webviews) {
							if(mviewInfo.view != null) {

								LogUtils.verbose("MagazineDisplayManager", "destroy webview ....");
								AndroidUtil.destroyWebView(mviewInfo.view);
								mviewInfo.view = null;
								// Each destroyed web view is dropped and flagged so the group does
								// not use it again.
								mviewInfo.isDestroy = true;
							}
						}
					}
				
				}
			
			}
			
		}
	}

	public interface Listener {

		void onPageSelected(int pos);

		void onPageClick(View view);

		void onEventUp();

		void onEventDown();

		/**
		 * Called when a page's sliding pager settles on page 1, the comments frame.
		 */
		void onPageSettled(int chapterPos, int page);

		/**
		 * Receives the outer chapter position together with the inner page index.
		 */
		void onChapterPageSelected(int currentChapterPos, int page);

		void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
	}

	@Override
	public void onDataChange(Object data) {
		setManifest((MookManifest)data);
	}

	@Override
	public void onError(LoadError error) {
		
	}

	/**
	 * Applies the chapter stored by selectChapterById before the manifest arrived.
	 */
	public void setManifest(MookManifest data) {
		bindManifest(data, pendingChapterId);
	}

	/**
	 * Without a manifest the id is only stored for the next bind; otherwise an unknown id selects
	 * position 0.
	 */
	public void selectChapterById(long chapterId) {
		if (manifest == null) {
			pendingChapterId = chapterId;
		} else {
			int chapterPos = indexOfChapter(chapterId);
			selectChapter(chapterPos);
		}
	}

	public void selectChapter(int chapterPos) {
		// Negative positions are ignored; larger ones go straight to the pager.
		if (chapterPos >= 0) {
			pager.setCurrentItem(chapterPos);
		}
	}
}
