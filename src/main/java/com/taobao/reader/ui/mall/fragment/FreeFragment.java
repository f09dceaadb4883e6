/*
 * Free-books tab: it inflates its layout, marks itself loaded, and leaves loading to a
 * FreeBookCard page that BaseMallFragment creates once the activity exists.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.R;

import unnamed.BannerCardData;
import unnamed.BaseMallLoader;
import unnamed.FreeBookCard;

/**
 * 免费专区: the free books card of FreeActivity.
 */
public class FreeFragment extends BaseMallFragment<BannerCardData> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookmall_free_fragment, container, false);
		// onCreateView runs before onActivityCreated, so a tab that is visible by then starts
		// loading at once.
		loaded = true;
		return view;
	}

	@Override
	protected BaseMallLoader<BannerCardData> createMallMgr() {
		return new FreeBookCard(getActivity());
	}

	@Override
	protected boolean isLoaded() {
		return loaded;
	}
}
