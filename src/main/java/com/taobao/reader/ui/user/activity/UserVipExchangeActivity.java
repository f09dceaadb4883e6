/*
 * Shows a web page whose address and title come from the EXCHANGE_URL and TITLENAME intent extras.
 * On every resume it loads the page with JavaScript enabled if the network is up, and otherwise
 * shows a no-network toast.
 */
package com.taobao.reader.ui.user.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;

import unnamed.AndroidUtil;

public class UserVipExchangeActivity extends BaseActivity {
	
	/**
	 * Address read from the intent; when it is null the web view is left unloaded.
	 */
	private   String EXCHANGE_URL=null;
	private  String mTiltleName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_use_help);
        EXCHANGE_URL = getIntent().getStringExtra("EXCHANGE_URL");
        mTiltleName = getIntent().getStringExtra("TITLENAME");
        // Without a TITLENAME extra, the current title is kept.
        if(mTiltleName!=null){
        	setTitle(mTiltleName);
        }
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen loads the page again.
		loadExchangeHtml();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadExchangeHtml() {
		WebView WebViewAgreement = (WebView) findViewById(R.id.webview_help);
		WebViewAgreement.getSettings().setJavaScriptEnabled(true);
	
		// Turns off the web view's password saving.
		WebViewAgreement.getSettings().setSavePassword(false);
		// The network check comes before the URL check, so a missing network shows the toast even
		// when no URL was given.
		if (AndroidUtil.isNetworkAvailable(getApplicationContext())) {
			if (null != EXCHANGE_URL) {
				WebViewAgreement.loadUrl(EXCHANGE_URL);
			}
		} else {
			AndroidUtil.showToast(UserVipExchangeActivity.this,
					R.string.bookshelf_recycle_no_network, Toast.LENGTH_LONG);
		}

	}

	@Override
	public void onTitleBarBack(View v) {
		super.onTitleBarBack(v);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
