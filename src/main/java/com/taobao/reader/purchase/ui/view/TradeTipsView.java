/*
 * Shows the bound TipsComponent's resource in a WebView, chosen by its tips type. URL and IMG are
 * both loaded as URLs, and HTML is loaded as inline markup.
 */
package com.taobao.reader.purchase.ui.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;

import unnamed.TipsComponent;
import unnamed.TipsType;

/**
 * 提示组件，可以展示网页，纯文字以及图片等
 *
 */
public class TradeTipsView extends ITradeView {

	public TradeTipsView(Context context) {
		super(context);
	}

	public TradeTipsView(PurchaseViewContext datasource) {
		super(datasource);
	}

	private TipsComponent mTipsComponent;

	@Override
	public void init() {
		mTipsComponent = (TipsComponent) mComponet;
		WebView webview = new WebView(getContext());
		webview.getSettings().setUseWideViewPort(false);
		webview.getSettings().setSavePassword(false);

		TipsType tipstype = mTipsComponent.getTipsType();
		// A null tips type throws here. Any other unmatched type leaves the WebView blank, though
		// it is still added.
		switch (tipstype) {
		case URL:
			webview.loadUrl(mTipsComponent.getResource());
			break;
		case HTML:
			// Passes a null base URL and UTF-8 encoding for the inline HTML.
			webview.loadDataWithBaseURL(null, mTipsComponent.getResource(), "text/html", "utf-8", null);
			break;
		case IMG:
			webview.loadUrl(mTipsComponent.getResource());
			break;
		default:
			break;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		addView(webview, params);

	}

	@Override
	public boolean isNeedObserver() {
		return false;
	}

}
