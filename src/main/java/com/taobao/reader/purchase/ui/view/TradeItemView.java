/*
 * Renders one item row from a TradeItemComponent that bundles item-info, item and pay components.
 * The row shows a label of quantity and SKU text, the item title, and the promotion price
 * formatted to two decimals. Linkage goes through the pay component: the view observes only when
 * one exists, and it subscribes to and forwards that component's topic rather than the bundle's.
 */
package com.taobao.reader.purchase.ui.view;

import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.purchase.ui.TradeItemComponent;
import com.taobao.reader.widget.settingview.ItemContentView;

import java.text.DecimalFormat;

import unnamed.CartItemComponent;
import unnamed.ItemDetailComponent;
import unnamed.ItemPayComponent;
import unnamed.TradeComponent;

public class TradeItemView extends ITradeView {
	private TradeItemComponent mTradeItemComponent;

	public TradeItemView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		mTradeItemComponent = (TradeItemComponent) mComponet;
		ItemPayComponent mItemPayComponent = mTradeItemComponent
		        .getItemPayComponent();
		CartItemComponent mItemComponet = mTradeItemComponent
		        .getItemComponent();
		// Without a pay component the quantity is blank, so the label starts with "件".
		String quantity = mItemPayComponent == null ? "" : String
		        .valueOf(mItemPayComponent.getQuantity());
		ItemDetailComponent iteminfocomponent = mTradeItemComponent
		        .getItemInfoComponent();
		// With quantity 2 and SKU "red" the label is "2件     red"; a null SKU leaves only the
		// quantity part.
		String labelData = String
		        .format(
		                "%s件     %s",
		                quantity,
		                iteminfocomponent.getSkuInfo() == null ? ""
		                        : iteminfocomponent.getSkuInfo());
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String priceData = null;
		if (mItemPayComponent != null
		        && mItemPayComponent.getAfterPromotionPrice() != null) {
			// A promotion price of "12.5" is shown as "￥12.50"; the string must parse as a double
			// or parseDouble throws NumberFormatException.
			priceData = "￥"
			        + decimalFormat.format(Double
			                .parseDouble(mItemPayComponent
			                        .getAfterPromotionPrice()));
		}
		// An invalid item's reason is appended straight after the label, with no separator.
		if (!mItemComponet.isValid()) {
			labelData = labelData + mItemComponet.getReason();
		}

		ItemContentView textView = new ItemContentView(getContext(),
		        RelativeLayout.LayoutParams.FILL_PARENT, labelData,
		        iteminfocomponent.getTitle(), priceData);
		// The content text may wrap, up to two lines.
		textView.contentText.setSingleLine(false);
		textView.contentText.setMaxLines(2);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(textView, params);
	}

	@Override
	public boolean isNeedObserver() {
		// Reads mTradeItemComponent, which init sets, so it depends on setTradeComponent calling
		// init first.
		return mTradeItemComponent.getItemPayComponent() != null;
	}

	@Override
	public boolean isSyntheticComment() {
		return true;
	}

	@Override
	public TradeComponent getLinkageCompoment() {
		return mTradeItemComponent.getItemPayComponent();
	};
}
