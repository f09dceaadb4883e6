/*
 * Shows a single orange line with the item count and total price of the bound RealPayComponent.
 * The line is placed in the data source's fee area instead of the default parent.
 */
package com.taobao.reader.purchase.ui.view;

import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.purchase.ui.PurchaseViewContext;

import unnamed.RealPayComponent;

public class TradeRealPayView extends ITradeView {

	private RealPayComponent mRealPayComponent;

	public TradeRealPayView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		mRealPayComponent = (RealPayComponent) mComponet;

		TextView textview = new TextView(getContext());
		// Quantity and price are joined exactly as returned, with no price formatting.
		textview.setText("总共有"+mRealPayComponent.getQuantity()+"个商品      总价:" + mRealPayComponent.getPrice());
		textview.setTextColor(getResources().getColor(R.color.A_orange));
		addView(textview);

	}

	@Override
	public boolean isNeedObserver() {
		return true;
	}

	@Override
	public void addToParentView() {
		mDatasource.feeContent.addView(this);
	}

}
