/*
 * Shows the user agreement page in a WebView when a network is available, and otherwise only a
 * toast; both ways back play the same slide-out animation.
 */
package com.taobao.reader.ui.user.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;

import unnamed.AndroidUtil;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

	/**
	 * The user agreement, on the same site as the help page.
	 */
	public static final String LICENSE_URL = "http://help.example/act.htm?id=andlicense";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_license);
		WebView webViewAgreement = (WebView) findViewById(R.id.webview_license);
		// Stops the WebView from offering to save passwords typed into the page.
		webViewAgreement.getSettings().setSavePassword(false);
		if (AndroidUtil.isNetworkAvailable(getApplicationContext())) {
			webViewAgreement.loadUrl(LICENSE_URL);
		} else {
			AndroidUtil.showToast(this, R.string.bookshelf_recycle_no_network, 1);
		}
	}

	@Override
	public void onTitleBarBack(View v) {
		super.onTitleBarBack(v);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition applies to the transition that was just started, so it has to
		// come after super.onBackPressed, which finishes the activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
