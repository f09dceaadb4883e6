/*
 * Shows usage help in a WebView, loading HELP_URL each time the activity resumes. loadHelpHtml
 * enables JavaScript and turns off password saving on the view. It then loads the page only when
 * AndroidUtil reports a network; otherwise it shows a no-network toast and leaves the view as it
 * was. Both back paths exit with a left/right slide animation.
 */
package com.taobao.reader.ui.user.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;

import unnamed.AndroidUtil;

/**
 * 使用帮助
 *
 */
public class UseHelpActivity extends BaseActivity{
	
	public static final String HELP_URL = "http://help.example/act.htm?id=andhelp";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_use_help);
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// Loading here rather than in onCreate retries the page whenever the user returns, for
		// example after reconnecting.
		loadHelpHtml();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void loadHelpHtml(){
		WebView WebViewAgreement = (WebView) findViewById(R.id.webview_help);
		WebViewAgreement.getSettings().setJavaScriptEnabled(true);
		WebViewAgreement.getSettings().setSavePassword(false);
		if(AndroidUtil.isNetworkAvailable(getApplicationContext())){
			WebViewAgreement.loadUrl(HELP_URL);
		}else{
			AndroidUtil.showToast(this, R.string.bookshelf_recycle_no_network, 1);
		}
	}

	/**
	 * 点击了返回按钮
	 */
	@Override
	public void onTitleBarBack(View v) {
		super.onTitleBarBack(v);
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
	
	/**
	 * 按返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
	
}
