/*
 * Renders a ToggleComponent as a RichCheckButton labelled with the component's name. init copies
 * the component's checked state into the box. Each user change writes the new state back, logs a
 * tracking event carrying the component's key, and reports the state to the optional
 * HelpPayLister. The listener also hears the initial state during init, but only if it was set
 * before init runs, that is, before setTradeComponent or a reLoad.
 */
package com.taobao.reader.purchase.ui.view;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.widget.settingview.RichCheckButton;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.ComponentStatus;
import unnamed.ToggleComponent;

public class TradeCheckButtonView extends ITradeView implements
        RichCheckButton.OnCheckedChangedListener {

	private RichCheckButton checkButton;
	private ToggleComponent mToggleComponent;
	private HelpPayLister helpPaylister;

	public TradeCheckButtonView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		mToggleComponent = (ToggleComponent) mComponet;
		checkButton = new RichCheckButton(getContext(),
		        RelativeLayout.LayoutParams.FILL_PARENT,
		        mToggleComponent.getName());
		// The box is set before this view becomes its listener, so the initial state is not echoed
		// back to the component or tracked as a user change.
		boolean checked = this.mToggleComponent.isChecked();
		checkButton.getCheckBox().setChecked(checked);
		checkButton.setOnCheckedChangedListener(this);
		if(helpPaylister!=null){
			this.helpPaylister.helpPay(checked);
		}
		ComponentStatus status = this.mToggleComponent.getStatus();
		// A DISABLE status makes both the row and its checkbox unclickable and disables the box,
		// so taps cannot change it.
		if (status == ComponentStatus.DISABLE) {
			checkButton.getCheckBox().setClickable(false);
			checkButton.setClickable(false);
			checkButton.getCheckBox().setEnabled(false);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(checkButton, params);
	}

	@Override
	public void onCheckedChanged(final View view, final boolean isChecked) {
		Log.i("lx", "fffonchecked");
		mToggleComponent.setChecked(isChecked);
		TBS.Adv.trackControl(CT.Check, "PurchaseCheckBox", "optionName="
		        + this.mToggleComponent.getKey());
		if(helpPaylister!=null){
			this.helpPaylister.helpPay(isChecked);
		}

	}

	public HelpPayLister getHelpPaylister() {
		return helpPaylister;
	}

	public void setHelpPaylister(HelpPayLister helpPaylister) {
		this.helpPaylister = helpPaylister;
	}

	@Override
	public boolean isNeedObserver() {
		return true;
	}
	
	/**
	 * Receives the toggle state once during init and again on every change.
	 */
	public interface HelpPayLister
	{
		public void helpPay(boolean ischecked);
	}

}
