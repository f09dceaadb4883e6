/*
 * Draws an InvalidGroupComponent's title as a white section header without a divider; it does not
 * observe the bus, so it stays fixed once built.
 */
package com.taobao.reader.purchase.ui.view;

import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.widget.settingview.TitleTextView;

import unnamed.InvalidGroupComponent;

public class TradeInvalidGroupView extends ITradeView {

	private TitleTextView titleView;
	private InvalidGroupComponent invalidGroupComponent;

	public TradeInvalidGroupView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		invalidGroupComponent = (InvalidGroupComponent)mComponet;
		titleView = new TitleTextView(getContext(),
		        R.style.TextView_SettingsSectionTitle,
		        this.invalidGroupComponent.getTitle());
		// The order bond and order group views set up their headers the same way, with a white
		// background and no divider.
		titleView.setBackgroundResource(R.color.C_white);
		titleView.showDivider(false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(titleView, params);
	}

	@Override
	public boolean isNeedObserver() {
		return false;
	}

}
