/*
 * Drives the activity's existing purchase button from the bound BlankComponent's status and
 * forwards its clicks to the builder's business listener. This view itself is never attached to a
 * parent.
 */
package com.taobao.reader.purchase.ui.view;

import android.view.View;
import android.widget.Button;

import com.taobao.reader.R;
import com.taobao.reader.purchase.ui.PurchaseViewContext;

import unnamed.ComponentStatus;
import unnamed.BlankComponent;

public class TradeSubmitButtonView extends ITradeView {
	
	public TradeSubmitButtonView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		Button button = (Button) mDatasource.activity
				.findViewById(R.id.purchase_btn);
		button.setText("确定");
		// 设置状态
		BlankComponent mSubmitOrderComponent = (BlankComponent) mComponet;

		ComponentStatus status = mSubmitOrderComponent.getStatus();

		// A status other than DISABLE or NORMAL leaves the button's state as it was, and a null
		// status throws here.
		if (status.equals(ComponentStatus.DISABLE)) {
			button.setEnabled(false);
			button.setClickable(false);
		} else if (status.equals(ComponentStatus.NORMAL)) {
			button.setEnabled(true);
			button.setClickable(true);
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after init is still used.
				if (mDatasource.builder.onCallBusinessListener != null) {
					mDatasource.builder.onCallBusinessListener
							.purchaseOrder();
				}
			}
		});
	}

	@Override
	public boolean isNeedObserver() {
		return true;
	}

	@Override
	public void addToParentView() {
	}
}
