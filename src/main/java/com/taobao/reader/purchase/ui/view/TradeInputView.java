/*
 * Shows an InputComponent as an editable RichEditText and copies every edit straight into the
 * component with setValue. It does not observe the bus, so the field is built once by init and is
 * not rebuilt on refresh.
 */
package com.taobao.reader.purchase.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.widget.settingview.RichEditText;

import unnamed.InputComponent;

public class TradeInputView extends ITradeView {
	private InputComponent mLabelComponent;

	public TradeInputView(Context context) {
		super(context);
	}

	public TradeInputView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		mLabelComponent = (InputComponent) mComponet;
		// Existing content is shown when present; otherwise the title fills that slot as a hint.
		String s1 = mLabelComponent.getContent();
		RichEditText inputView = new RichEditText(getContext(),
		        RelativeLayout.LayoutParams.FILL_PARENT, s1,
		        mLabelComponent.getTitle());
		// Only null counts as missing; an empty content string gets no hint.
		if (s1 == null) {
			inputView.getEditText().setHint(mLabelComponent.getTitle());
		}
		inputView.setArrowRightVisibility(View.GONE);
		inputView.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			        int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			        int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change to the text, so the component always holds the field's
				// full current text, including an empty string once the field is cleared.
				mLabelComponent.setValue(s.toString());

			}

		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(inputView, params);
	}

	@Override
	public boolean isNeedObserver() {
		return false;
	}

}
