/*
 * Chooses the view class for a component, first by its ComponentType, then by tag or runtime
 * class. It returns null when no case matches, for example a TOGGLE tagged AGENCY_PAY, an INPUT
 * tagged MEMO, an unlisted BIZ tag, or a SYNTHETIC holder of another class. build skips the null
 * and attaches only the views that are made.
 */
package com.taobao.reader.purchase.ui;

import com.taobao.reader.purchase.ui.view.ITradeView;
import com.taobao.reader.purchase.ui.view.TradeAddressView;
import com.taobao.reader.purchase.ui.view.TradeBoxOrRadioView;
import com.taobao.reader.purchase.ui.view.TradeCheckButtonView;
import com.taobao.reader.purchase.ui.view.TradeInputView;
import com.taobao.reader.purchase.ui.view.TradeInvalidGroupView;
import com.taobao.reader.purchase.ui.view.TradeItemView;
import com.taobao.reader.purchase.ui.view.TradeLabelView;
import com.taobao.reader.purchase.ui.view.TradeMultiSelectView;
import com.taobao.reader.purchase.ui.view.TradeOrderBondView;
import com.taobao.reader.purchase.ui.view.TradeOrderGroupView;
import com.taobao.reader.purchase.ui.view.TradeOrderInfoView;
import com.taobao.reader.purchase.ui.view.TradeRealPayView;
import com.taobao.reader.purchase.ui.view.TradeSubmitButtonView;
import com.taobao.reader.purchase.ui.view.TradeTabelView;
import com.taobao.reader.purchase.ui.view.TradeTermsButtonView;
import com.taobao.reader.purchase.ui.view.TradeTipsView;

import unnamed.ComponentStatus;
import unnamed.ComponentTag;
import unnamed.ComponentType;
import unnamed.TradeComponent;

public class PurchaseViewFactory {

	public static ITradeView make(PurchaseViewContext datasource) {
		ITradeView view = null;
		TradeComponent component = datasource.component;
		ComponentType type = component.getType();
		ComponentTag tag = ComponentTag.fromTag(component.getTag());
		switch (type) {
		case BIZ:
			// BIZ components map one tag to one dedicated view.
			switch (tag) {
			case ADDRESS:
				view = new TradeAddressView(datasource);
				break;
			case REAL_PAY:
				view = new TradeRealPayView(datasource);
				break;
			case SUBMIT_ORDER:
				view = new TradeSubmitButtonView(datasource);
				break;
			case QUANTITY:
				ComponentStatus status = component.getStatus();
				if (!status.equals(ComponentStatus.HIDDE)) {
					// 数量组件不单独生成视图
				}
				break;
			case INVALID_GROUP:
				view = new TradeInvalidGroupView(datasource);
				break;
			case TERMS:
				view = new TradeTermsButtonView(datasource);
				break;
			}

			break;
		case SYNTHETIC:
			// SYNTHETIC components are the holders built by the merge filters. They are matched by
			// class because they have no tag of their own to switch on.
			if (component instanceof TradeItemComponent) {
				view = new TradeItemView(datasource);
			} else if (component instanceof TradeOrderGroupComponent) {
				view = new TradeOrderGroupView(datasource);
			} else if (component instanceof TradeOrderTitleComponent) {
				view = new TradeOrderInfoView(datasource);
			} else if (component instanceof TradeOrderBondComponent) {
				view = new TradeOrderBondView(datasource);
			}
			break;
		case TABLE:
			view = new TradeTabelView(datasource);
			break;
		case TOGGLE:// 单个选择
			// Every toggle except AGENCY_PAY gets a check button.
			switch (tag) {
			case AGENCY_PAY:
				break;
			default:
				view = new TradeCheckButtonView(datasource);
				break;
			}
			break;
		case MULTISELECT:// 多选
			view = new TradeMultiSelectView(datasource);
			break;
		case SELECT:
			view = new TradeBoxOrRadioView(datasource);
			break;
		case INPUT:
			// Every input except MEMO gets a text input view.
			switch (tag) {
			case MEMO:// 留言
				break;
			default:
				view = new TradeInputView(datasource);
			}
			break;
		case LABEL:
			view = new TradeLabelView(datasource);
			break;

		case TIPS:
			view = new TradeTipsView(datasource);
			break;
		}
		return view;
	}
}
