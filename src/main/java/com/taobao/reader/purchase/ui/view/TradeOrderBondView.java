/*
 * Shows a TradeOrderBondComponent as a white section header. The title of its order-info component
 * appears on the left, and, when it carries an order pay component, that component's price appears
 * on the right as a yuan string. Linkage uses the pay component: the view observes only when one
 * exists and subscribes to that component's topic, so a REFRESH rebuilds the header with the
 * current price.
 */
package com.taobao.reader.purchase.ui.view;

import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.purchase.ui.TradeOrderBondComponent;
import com.taobao.reader.widget.settingview.TitleTextView;

import unnamed.NumberUtil;
import unnamed.OrderPayComponent;
import unnamed.TradeComponent;

public class TradeOrderBondView extends ITradeView {

	private TradeOrderBondComponent bondComponent;
	private TitleTextView titleView;

	public TradeOrderBondView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		bondComponent = (TradeOrderBondComponent) mComponet;
		titleView = new TitleTextView(getContext(),
		        R.style.TextView_SettingsSectionTitle, this.bondComponent
		                .getOrderInfoComponent().getTitle());
		titleView.setBackgroundResource(R.color.C_white);
		titleView.showDivider(false);
		OrderPayComponent morder = bondComponent.getOrderPayComponent();
		if (morder != null) {
			// The formatted price has its decimal point removed and is parsed as a long before
			// going to toYuanString; if formatPrice gave "12.50", the long would be 1250.
			long gourpprice = NumberUtil.parseLong(NumberUtil.formatPrice(
			        morder.getPrice()).replace(".", ""));
			String tipRight = String.format("￥%s", NumberUtil.toYuanString(""
			        + gourpprice));
			titleView.getRightTipView().setText(tipRight);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(titleView, params);
	}

	@Override
	public boolean isNeedObserver() {
		// Reads bondComponent, which init assigns, so it is valid only after setTradeComponent has
		// called init.
		return bondComponent.getOrderPayComponent() != null;
	}

	@Override
	public boolean isSyntheticComment() {
		return true;
	}

	@Override
	public TradeComponent getLinkageCompoment() {
		return this.bondComponent.getOrderPayComponent();
	};
}
