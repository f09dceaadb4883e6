/*
 * Builds the order-info header row. init casts the bound component to TradeOrderTitleComponent and
 * shows its shop group title in a section-title row with a divider. When a pay component is
 * present, it also puts the yuan price in the row's right tip. init must run before isNeedObserver
 * or getLinkageCompoment, because it sets the field both of them read.
 */
package com.taobao.reader.purchase.ui.view;

import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.purchase.ui.TradeOrderTitleComponent;
import com.taobao.reader.widget.settingview.TitleTextView;

import unnamed.NumberUtil;
import unnamed.TradeComponent;
import unnamed.ShopGroupComponent;
import unnamed.OrderPayComponent;

public class TradeOrderInfoView extends ITradeView {

	private TitleTextView shopNameView;
	private TradeOrderTitleComponent ordertitleComponent;

	public TradeOrderInfoView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {

		// Throws ClassCastException if the bound component is another type.
		ordertitleComponent = (TradeOrderTitleComponent) mComponet;

		ShopGroupComponent orderInfoComponent = ordertitleComponent
				.getOrderInfoComponent();

		shopNameView = new TitleTextView(getContext(),
				R.style.TextView_SettingsSectionTitle,
				orderInfoComponent.getTitle());

		shopNameView.showDivider(true);

		OrderPayComponent morder = ordertitleComponent.getOrderPayComponent();

		if (morder != null) {
			// Every dot is removed from the formatted price before parsing, so if formatPrice
			// yields "12.50" the long is 1250. toYuanString then turns that back into a yuan
			// string.
			long gourpprice = NumberUtil.parseLong(NumberUtil.formatPrice(
					morder.getPrice()).replace(".", ""));
			String tipRight = "￥"
					+ NumberUtil.toYuanString(gourpprice
							+ "");
			shopNameView.getRightTipView().setText(tipRight);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This is 16 dp in pixels, so at density 2.0 the top margin is 32 px.
		params.topMargin=(int)(16 * getContext().getResources().getDisplayMetrics().density);
		addView(shopNameView,params);
	}

	/**
	 * Observes only when there is a pay component to follow.
	 */
	@Override
	public boolean isNeedObserver() {

		return ordertitleComponent.getOrderPayComponent() != null;
	}

	@Override
	public boolean isSyntheticComment() {

		return true;
	}

	/**
	 * May return null when the order has no pay component.
	 */
	@Override
	public TradeComponent getLinkageCompoment() {

		return ordertitleComponent.getOrderPayComponent();
	}
	
	
}
