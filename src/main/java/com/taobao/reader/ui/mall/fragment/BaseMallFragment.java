package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taobao.reader.mall.dataobject.BaseDataDO;

import unnamed.BaseMallLoader;

/**
 * A native mall tab: its page (mallManager) loads and shows the tab's data once the fragment's
 * view is in the activity; a tab that is visible then starts loading at once.
 */
public abstract class BaseMallFragment<T extends BaseDataDO> extends Fragment {

	/** The page of the tab, made by createMallMgr when the activity is created. */
	protected BaseMallLoader<T> mallManager;

	/** Set by the subclass once its view is inflated. */
	protected boolean loaded;

	protected abstract BaseMallLoader<T> createMallMgr();

	/** Whether the tab's view is ready for its page. */
	protected abstract boolean isLoaded();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mallManager == null) {
			mallManager = createMallMgr();
		}
		if (getUserVisibleHint() && isLoaded()) {
			mallManager.startLoading();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mallManager != null) {
			mallManager.onStart();
		}
	}

	@Override
	public void onStop() {
		if (mallManager != null) {
			mallManager.onStop();
		}
		super.onStop();
	}
}
