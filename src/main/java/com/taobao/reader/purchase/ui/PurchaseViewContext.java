/*
 * Bundles the objects a purchase view needs: the activity, the builder, the component to show, and
 * three containers found by id in the activity's layout. build makes one per component and passes
 * it to PurchaseViewFactory. The lookups happen in the constructor, so the activity's content view
 * must already be set, otherwise findViewById returns null.
 */
package com.taobao.reader.purchase.ui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taobao.reader.R;

import unnamed.TradeComponent;

public class PurchaseViewContext {
	public Activity activity;
	public PurchaseViewBuilder builder;
	public TradeComponent component;
	public LinearLayout purchaseContainer;/** 购买容器 */
	public RelativeLayout feeContent; /** 价格详情父容器 */
	public LinearLayout purchaseBtnFrame; /** 购买按钮框 */

	public PurchaseViewContext(Activity activity, PurchaseViewBuilder builder,
			TradeComponent component) {
		this.activity = activity;
		this.builder = builder;
		this.component = component;
		// 购买容器
		purchaseContainer = (LinearLayout) activity
				.findViewById(R.id.purchase_frame);
		feeContent = (RelativeLayout) activity.findViewById(R.id.fee_content);
		purchaseBtnFrame = (LinearLayout) activity
				.findViewById(R.id.purchase_btn_frame);
	}

}
