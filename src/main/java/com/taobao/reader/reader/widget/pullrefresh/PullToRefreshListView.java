package com.taobao.reader.reader.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.taobao.reader.widget.BaseListView;

/**
 * 可以下拉、上拉刷新的列表。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 在列表最上方加一个头部View */
	public void addHeadView(View view) {
		getRefreshableView().addHeaderView(view);
	}

	public void addHeadView(View view, Object data, boolean isSelectable) {
		getRefreshableView().addHeaderView(view, data, isSelectable);
	}

	public void addFooterView(View view) {
		getRefreshableView().addFooterView(view);
	}

	public boolean removeFooterView(View view) {
		return getRefreshableView().removeFooterView(view);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new BaseListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}
}
