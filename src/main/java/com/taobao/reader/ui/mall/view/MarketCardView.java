/*
 * A card layout that shows a title, up to two clickable topic images and a row of book items
 * inflated from a layout. Book item views are remembered by the container position they were first
 * added at. After reset or removeAllViewFromContainer, a later updateBooks can rebind those
 * detached views instead of inflating new ones. Child views are looked up in onFinishInflate, so
 * the card is meant to be inflated from XML that holds the tv_card_name and item_container ids.
 */
package com.taobao.reader.ui.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.ui.mall.activity.TopicActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.BaseMallLoader;
import unnamed.StoragePaths;
import unnamed.TopicData;

public class MarketCardView extends RelativeLayout {
	public static final int TOPICS_COUNT_SUPPORT = 2; 
	private LinearLayout mContainer;
	private TextView mCardName;
	private final View.OnClickListener mTopicClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both topic images store their TopicInfo under the iv_mall_topic1 key, so one
			// listener serves either; it logs the topic id and opens the topic screen with the
			// topic's name and id.
			Object tag = v.getTag(R.id.iv_mall_topic1);
			if(tag != null) {
				TopicData.TopicInfo topicInfo = (TopicData.TopicInfo) tag;
				TBS.Adv.trackControl(CT.Button, "topic|"+topicInfo.id);//点击专题图
				TopicActivity.startTopicActivity(getContext(), topicInfo.name, topicInfo.id);
			}
		}
	};
	/**
	 * Maps a container child index to the first view ever added at that index; later views at the
	 * same index are not stored.
	 */
	private final SparseArray<View> mItemCache = new SparseArray<View>();

	public MarketCardView(Context context) {
		this(context, null);
	}
	
	public MarketCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarketCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setCardName(CharSequence name) {
		if(mCardName != null) {
			mCardName.setText(name);
		}
	}
	
	public void reset() {
		// Requires the title view found in onFinishInflate.
		mCardName.setText(null);
		removeAllViewFromContainer();
	}
	
	public View getCacheView(int index) {
		return mItemCache.get(index);
	}
	
	public void addViewToContainer(View view) {
		// With no container, the view is not added but is still cached at index 0.
		int childIndex = 0;
		if(mContainer != null) {
			childIndex = mContainer.getChildCount();
			mContainer.addView(view);
		}
		
		addChildToCache(view, childIndex);
	}
	
	public void removeAllViewFromContainer() {
		if(mContainer != null) {
			mContainer.removeAllViews();
		}
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mCardName = (TextView) findViewById(R.id.tv_card_name);
		mContainer = (LinearLayout) findViewById(R.id.item_container);
	}
	
	private void addChildToCache(View view, int index) {
		if(mItemCache.get(index) == null) {
			mItemCache.put(index, view);
		}
	}
	
	public void updateTopics(TopicData.TopicInfo[] topics) {
		// Uses min(topics.length, 2): one topic fills only the first image, and three fill both
		// and ignore the third. A topic with an empty picUrl leaves its image untouched.
		int topicsCount = MarketCardView.TOPICS_COUNT_SUPPORT;
		if(topics.length < topicsCount) {
			topicsCount = topics.length;
		}
		
		if(topicsCount > 0) {
			String pic1Url = topics[0].picUrl;
			if(!TextUtils.isEmpty(pic1Url)) {
				ImageView mallTopic = (ImageView) findViewById(R.id.iv_mall_topic1);
				BaseMallLoader.loadCover(pic1Url, mallTopic);
				mallTopic.setTag(R.id.iv_mall_topic1, topics[0]);
				mallTopic.setOnClickListener(mTopicClickListener);
			}
		}
		if(topicsCount > 1) {
			String pic2Url = topics[1].picUrl;
			if(!TextUtils.isEmpty(pic2Url)) {
				ImageView mallTopic = (ImageView) findViewById(R.id.iv_mall_topic2);
				BaseMallLoader.loadCover(pic2Url, mallTopic);
				mallTopic.setOnClickListener(mTopicClickListener);
				mallTopic.setTag(R.id.iv_mall_topic1, topics[1]);
				mallTopic.setOnClickListener(mTopicClickListener);
			}
		}
		
	}
	
	public void updateBooks(BaseDataDO.BookInfo[] books) {
		updateBooks(books, -1);
	}
	
	public void updateBooks(BaseDataDO.BookInfo[] books, int subscript) {
		int i=0;
		int count = books.length;
		for(;i<count;++i) {
			BaseDataDO.BookInfo book = books[i];
			View itemView = getCacheView(i);
			// A cached view is reused only when it is detached. After a reset with three cached
			// items, a call with four books rebinds positions 0 to 2 and inflates the fourth,
			// while a call without a reset inflates all four anew.
			if(itemView == null || itemView.getParent() != null) {
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.bookmall_book_item, mContainer, false);
			}
			

			BaseMallLoader.bindBookInfo(itemView, book, false, subscript);
			addViewToContainer(itemView);
		}
	}
	
	public String getThumbnailPath(String itemId){
		// The cover directory and the item id are joined with no separator added.
		return StoragePaths.getInstance().getCoverDir()+itemId;
	}

}
