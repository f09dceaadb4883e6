/*
 * Shows a LabelComponent's value as a ClassicTextView row with its right tip hidden; it does not
 * observe the bus, so the text is fixed once init has run.
 */
package com.taobao.reader.purchase.ui.view;

import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.widget.settingview.ClassicTextView;

import unnamed.LabelComponent;

public class TradeLabelView extends ITradeView {
	private LabelComponent mLabelComponent;
	private ClassicTextView titleView;

	public TradeLabelView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		mLabelComponent = (LabelComponent) mComponet;
		titleView = new ClassicTextView(getContext(),
		        RelativeLayout.LayoutParams.FILL_PARENT,
		        mLabelComponent.getValue());
		titleView.hideTipRight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(titleView, params);
	}

	@Override
	public boolean isNeedObserver() {
		return false;
	}

}
