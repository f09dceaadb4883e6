/*
 * Shows a topic's book list with a header holding the topic picture and description, plus an
 * optional two-image banner whose images link to other topics. openTopic saves the current topic
 * on backStack, removes the header and banner, clears the adapter and reloads the cached
 * TopicLoader with the new id. onData then rebuilds the header once per topic and places the
 * banner as a list footer for small topics or inside a row through BannerListAdapter. A banner
 * click posts message 200, dispatchMessage parses the banner link as a topic id and opens it, and
 * popBackStack reopens the last saved topic.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.widget.AutoScaleImageView;

import java.util.ArrayList;

public class TopicListController extends PullRefreshListController<TopicData, BaseDataDO.BookInfo, ListView> {
	private String topicTitle;
	private long topicId;
	private final PullToRefreshListView topicList;
	/**
	 * Topics left through banner clicks, newest last; popBackStack takes from the end.
	 */
	private ArrayList<BackStackEntry> backStack = new ArrayList<BackStackEntry>();
	/**
	 * Guards the header and banner build so it runs once per opened topic.
	 */
	private boolean headerAdded = false;
	/**
	 * Topics with a total of at most 12 get the banner as a footer; larger ones get it inside a
	 * row.
	 */
	private final int footerThreshold = 12;
	/**
	 * Adapter position, counted from 0, of the row that receives the banner.
	 */
	private final int bannerSlot = 6;

	public TopicListController(Activity activity, long topicId, PullToRefreshListView pullListView,
			BannerListAdapter adapter) {
		super(activity, pullListView, adapter);
		adapter.setListManager(this);
		this.topicId = topicId;
		this.topicList = pullListView;
	}

	private View recommendBannerView = null;
	private BannerCardData.BannerItem[] banners = null;
	private View headerView = null;
	private View footerView = null;

	public void openTopic(long topicId, boolean pushBackStack) {
		// Reopening the current topic does nothing and pushes nothing.
		if (this.topicId == topicId) {
			return;
		}

		// Before getLoader has created the loader, the call returns without changing any state.
		if (adapter == null || this.loader == null || topicList == null) {
			return;
		}

		// popBackStack passes false so that going back does not push the topic again.
		if (pushBackStack) {
			// push current to stack
			BackStackEntry info = new BackStackEntry();
			info.topicId = this.topicId;
			info.title = this.topicTitle;
			backStack.add(info);
		}

		this.topicId = topicId;
		ListView list = topicList.getRefreshableView();
		// Makes the next onData rebuild the header and banner for the new topic.
		headerAdded = false;
		if (list.getHeaderViewsCount() > 0) {
			list.removeHeaderView(headerView);
		}
		// A footer means the banner was placed as a footer; otherwise it may sit inside an adapter
		// row and is detached there.
		if (list.getFooterViewsCount() > 0) {
			list.removeFooterView(footerView);
		} else {
			((BannerListAdapter) adapter).clearBanner();
		}

		adapter.clear();
		adapter.notifyDataSetChanged();
		// Only a TopicLoader can be pointed at the new id; reload then starts loading it.
		if (loader instanceof TopicLoader) {
			TopicLoader loader = (TopicLoader) this.loader;
			loader.setTopicId(topicId);
			loader.reload();
		}
	}

	@Override
	public void onData(TopicData data) {
		if (topicList == null) {
			return;
		}

		topicList.onRefreshComplete();
		// Without a topic there is nothing to build, so the data goes straight to the base class.
		if (data == null || data.topic == null) {
			super.onData(data);
			return;
		}

		this.topicTitle = data.topic.name;
		ListView listView = topicList.getRefreshableView();
		activity.setTitle(topicTitle);

		// Later onData calls for the same topic skip this block and only pass data on.
		if (!headerAdded) {
			headerAdded = true;
			try {
				// The header view is inflated once and reused across topics; only its contents are
				// refreshed.
				if (headerView == null) {
					headerView = LayoutInflater.from(activity).inflate(R.layout.bookmall_topic_header, listView,
							false);
				}

				ImageView imageView = ((ImageView) headerView
						.findViewById(R.id.iv_mall_topic_pic));
				if (!TextUtils.isEmpty(data.topic.picUrl)) {
					loadCover(data.topic.picUrl, imageView);
				}

				TextView topicDes = (TextView) headerView.findViewById(R.id.tv_mall_topic_card_des);
				if (!TextUtils.isEmpty(data.topic.description)) {
					topicDes.setVisibility(View.VISIBLE);
					topicDes.setText(data.topic.description);
				} else {
					topicDes.setVisibility(View.GONE);
				}

				listView.addHeaderView(headerView);

				// At least two banners are needed, and only the first two are shown.
				if (data.banners != null && data.banners.length > 1) {
					banners = data.banners;
					// The banner view and its click listeners are created once and reused for
					// later topics.
					if (recommendBannerView == null) {
						recommendBannerView = LayoutInflater.from(activity).inflate(
								R.layout.bookmall_topic_recommend_banner, topicList.getRefreshableView(),
								false);
						AutoScaleImageView banner1 = (AutoScaleImageView) recommendBannerView
								.findViewById(R.id.topic_banner_1);
						banner1.setOnClickListener(bannerClickListener);

						AutoScaleImageView banner2 = (AutoScaleImageView) recommendBannerView
								.findViewById(R.id.topic_banner_2);
						banner2.setOnClickListener(bannerClickListener);
					}

					// With a total of 12 the banner becomes a footer; with 13 it goes into the row
					// at bannerSlot.
					if (data.topic.total <= footerThreshold) {
						bindBanners(true);
						listView.addFooterView(recommendBannerView);
						footerView = recommendBannerView;
					} else {
						// BannerListAdapter also calls bindBanners(false) each time it draws the
						// banner row.
						bindBanners(false);
						((BannerListAdapter) adapter).setBanner(recommendBannerView, bannerSlot);
					}
				}
			} catch (Exception e) {
			}
		}

		super.onData(data);
	}

	public void bindBanners(boolean footer) {
		if (banners != null && banners.length >= 2 && recommendBannerView != null) {
			// Makes the banner span the full width with its height wrapping the content.
			recommendBannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			AutoScaleImageView imageView = (AutoScaleImageView) recommendBannerView
					.findViewById(R.id.topic_banner_1);
			// Loads the first two banner pictures into the two image views.
			loadCover(banners[0].picUrl, imageView);

			imageView = (AutoScaleImageView) recommendBannerView.findViewById(R.id.topic_banner_2);
			loadCover(banners[1].picUrl, imageView);
		}
	}

	@Override
	public DataLoader<TopicData> getLoader() {
		// Created once and cached so openTopic can retarget the same instance.
		if (loader == null) {
			loader = new TopicLoader(activity, adapter, topicId);
		}

		return loader;
	}

	private View.OnClickListener bannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores clicks once the banners are gone or fewer than two.
			if (banners == null || banners.length < 2) {
				return;
			}

			// 200 is the message id that dispatchMessage handles as a banner click.
			Message msg = createMessage(0, 200);
			int id = v.getId();
			if (id == R.id.topic_banner_1) {
				msg.obj = banners[0];
				sendMessage(msg);
			} else if (id == R.id.topic_banner_2) {
				msg.obj = banners[1];
				sendMessage(msg);
			}
		}
	};

	@Override
	protected void dispatchMessage(int tag, int mid, Message msg) {
		// The banner link must be a numeric topic id; a link that fails to parse is ignored.
		if (mid == 200) {
			BannerCardData.BannerItem info = (BannerCardData.BannerItem) msg.obj;
			long linkTopicId;
			try {
				linkTopicId = Long.valueOf(info.link).longValue();
			} catch (NumberFormatException e) {
				return;
			}
			openTopic(linkTopicId, true);
		} else {
			super.dispatchMessage(tag, mid, msg);
		}
	}

	/**
	 * Returns true after reopening the last saved topic, or false when the stack is empty.
	 */
	public boolean popBackStack() {
		if (backStack.size() != 0) {
			BackStackEntry info = backStack.remove(backStack.size() - 1);
			openTopic(info.topicId, false);

			return true;
		}

		return false;
	}

	/**
	 * Snapshot of a topic that was left, pushed by openTopic.
	 */
	public static class BackStackEntry {
		public long topicId;
		public String title;
	}
}
