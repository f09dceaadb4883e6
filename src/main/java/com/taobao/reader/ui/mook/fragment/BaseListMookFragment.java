/*
 * Adds a pull-to-refresh list on top of the base Mook fragment's load and error handling. Once the
 * activity exists, subclasses supply an adapter and a list view, and this fragment registers
 * itself as the refresh listener. Pulling down clears the list and reloads it; pulling up asks a
 * paging loader for more. Errors become toasts instead of a full error page once the list already
 * holds items.
 */
package com.taobao.reader.ui.mook.fragment;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import unnamed.AndroidUtil;
import unnamed.ListLoader2;
import unnamed.ReaderUtils;

/**
 * 此类为美文最基础的List的实现类，所有展示类的或含有list的页面建议都继承于此基类
 */
public class BaseListMookFragment<D, E> extends BaseMookFragment<D> 
							implements PullToRefreshBase.OnRefreshListener2<ListView> {
	protected ArrayAdapter<E> adapter;
	protected PullToRefreshListView listView;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing first makes the reload replace the rows rather than add to them. The notify is
		// called by hand because onActivityCreated turns automatic notification off.
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		loadData(false);
		// Ends the pull gesture at once; onDataChange also ends it when data arrives.
		refreshView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The loader can be null here, for example after onDestroyView cleared it, so it is built
		// and wired here so paging still works.
		if (dataLoader == null) {
			dataLoader = createDataLoader();
			if (dataLoader != null) {
				dataLoader.setListener(this);
			}
		}
		// Only a ListLoader2 pages; with any other loader, or none, the pull indicator is simply
		// stopped.
		if (dataLoader != null && dataLoader instanceof ListLoader2) {
			ListLoader2 pageLoader = (ListLoader2) dataLoader;
			if (pageLoader.isHasMore()) {
				pageLoader.loadMore();
			} else {
				showNoMoreDataToast();
				refreshView.onRefreshComplete();
			}
		}else {
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * 提示没有更多数据
	 */
	protected void showNoMoreDataToast() {
		ReaderUtils.showToast(R.string.toast_no_more_data);
	}

	/**
	 * 子类需要重写此方法
	 */
	protected ArrayAdapter<E> createAdapter() {
		return null;
	}

	/**
	 * 子类需要重写此方法
	 */
	protected PullToRefreshListView createListView() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = createAdapter();
		// Automatic notification is off, so many added rows cause one notifyDataSetChanged in
		// onDataChange rather than one redraw per item.
		adapter.setNotifyOnChange(false);
		listView = createListView();
		if (listView != null) {
			adapter.clear();
			listView.setAdapter(adapter);
			listView.setOnRefreshListener(this);
			listView.setMode(getRefreshMode());
		}

		// Runs the first load only when the page is visible; otherwise the base class's
		// setUserVisibleHint starts it once the page is shown.
		if (needsInitialLoad && getUserVisibleHint()) {
			boolean show = true;
			loadData(show);
			needsInitialLoad = false;
		}
	}

	protected PullToRefreshBase.Mode getRefreshMode(){
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	public void onDataChange(D data) {
		super.onDataChange(data);
		if (data != null && adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	@Override
	protected void showErrorView(int parentId, int errViewId){
		if(adapter != null){
			// With an empty list the full error layout is shown; with rows already listed, they
			// stay and only a toast reports the failure.
			if(adapter.isEmpty()){
				super.showErrorView(parentId, errViewId);
			}else{
				if (listView != null) {
					listView.onRefreshComplete();
				}
				if (errViewId == R.layout.mook_error_network) {
					AndroidUtil.showToast(getActivity(), getResources().getString(R.string.mook_network_error), 0);
				} else {
					AndroidUtil.showToast(getActivity(), getResources().getString(R.string.mook_server_error), 0);
				}
			}
		}
	}

	@Override
	public void setUserVisibleHint (boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
