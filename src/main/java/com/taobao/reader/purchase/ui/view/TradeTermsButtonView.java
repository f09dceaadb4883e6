/*
 * Shows the agreement as a checkbox row whose underlined title opens the terms URL in
 * BrowserActivity. init seeds the box from the component's agree flag. Each toggle writes back
 * through setAgree, logs a tracking event and notifies the optional HelpPayLister. init also calls
 * that listener once with the initial value, so setHelpPaylister must run before init for the
 * first call to reach it.
 */
package com.taobao.reader.purchase.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.ui.activity.BrowserActivity;
import com.taobao.reader.widget.settingview.RichCheckButton;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.ComponentStatus;
import unnamed.AgreementComponent;

/**
 * 协议按钮
 *
 */
public class TradeTermsButtonView extends ITradeView  implements RichCheckButton.OnCheckedChangedListener {


	private RichCheckButton mCheckButton;
	
	private AgreementComponent mTermsComponent;

	
	public TradeTermsButtonView(Context context) {
		super(context);
	}

	public TradeTermsButtonView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		mTermsComponent = (AgreementComponent) mComponet;
		String title = mTermsComponent.getTitle();
		
		String simpleTerms = mTermsComponent.getSimpleTerms();

		// Non-empty short terms are appended in parentheses: title "Terms" with "short" gives
		// "Terms(short)".
		if (simpleTerms != null && !"".equals(simpleTerms)) {
			title = title + "(" + simpleTerms + ")";
		}

		mCheckButton = new RichCheckButton(getContext(),
				-1,title);
		
		boolean checked = mTermsComponent.getAgree();
		
		// Set before the listener is registered, so this initial value does not reach
		// onCheckedChanged.
		mCheckButton.getCheckBox().setChecked(checked);
		
		mCheckButton.setOnCheckedChangedListener(this);

		mCheckButton.getTextView().getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mCheckButton.getTextView().getPaint().setAntiAlias(true);
		// Clears the row's click handler, leaving only the title text to open the browser.
		mCheckButton.setOnClickListener(null);

		mCheckButton.getTextView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getContext(),
								BrowserActivity.class);

						intent.putExtra("url", mTermsComponent.getUrl());
						
						intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						
						getContext().startActivity(intent);
					}
				});
		
		if (helpPaylister != null) {
			helpPaylister.helpPay(checked);
		}
			
		ComponentStatus status = mTermsComponent.getStatus();
		
		// Only DISABLE locks the box, and the title link stays clickable either way.
		if(status==ComponentStatus.DISABLE)
		{
			
			mCheckButton.getCheckBox().setClickable(false);
			
			mCheckButton.setClickable(false);
			
			mCheckButton.getCheckBox().setEnabled(false);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		addView(mCheckButton, params);
	}


	@Override
	public void onCheckedChanged(View view, boolean isChecked) {
		Log.i("lx","fffonchecked");
		mTermsComponent.setAgree(isChecked);
		
		// The tracking event tags the option by the component key.
		TBS.Adv.trackControl(CT.Check, "PurchaseCheckBox", "optionName="+mTermsComponent.getKey());
		
		if (helpPaylister != null) {
			helpPaylister.helpPay(isChecked);
		}
	}
	
	
	private HelpPayLister helpPaylister;
	
	
	public HelpPayLister getHelpPaylister() {
		return helpPaylister;
	}
	
	public void setHelpPaylister(HelpPayLister helpPaylister) {
		this.helpPaylister = helpPaylister;
	}

	/**
	 * Callback that receives the current agree state, both at init and on each change.
	 */
	public static interface HelpPayLister
	{
		public void helpPay(boolean pay);
	}

	@Override
	public boolean isNeedObserver() {
		
		return true;
	}
}
