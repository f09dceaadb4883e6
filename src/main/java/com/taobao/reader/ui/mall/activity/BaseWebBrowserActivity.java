/*
 * Hosts an in-app web browser built on BaseTBWebView, with an optional keyword search bar, for
 * subclasses to build on. A subclass sets a layout holding the expected view ids, then calls
 * initBrowserBar and optionally initSearchBar, and may override getCurRootUrl and
 * getWebBrowsersParent. Requests from refresh, refreshOrNot and setSearchText are queued on
 * mHandler and handled on the thread that built the activity. loadUrl and doSreach share one
 * StatusManager flag, so only the first of them, while the flag is 0, reports its page to TBS.
 */
package com.taobao.reader.ui.mall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.mall.view.BaseTBWebView;
import com.taobao.reader.ui.mall.view.WebProgressView;
import com.taobao.reader.util.UrlHelper;
import com.taobao.reader.web.jscall.WebBrowserJsFreeGet;
import com.taobao.reader.web.jscall.WebBrowserJsLogin;
import com.taobao.reader.web.jscall.WebBrowserJsNativeUtil;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AndroidUtil;
import unnamed.AppConfig;
import unnamed.StatusManager;
import unnamed.StringUtils2;
import unnamed.UrlBuilder;

public class BaseWebBrowserActivity extends BaseActivity implements BaseTBWebView.OnLoadPageStatusChanged{
	
	/**
	 * Set only in initBrowserBar; most methods here and onDestroy dereference it, so that call
	 * must come first.
	 */
	protected BaseTBWebView mBrowser;
	private WebBrowserJsLogin mWebBrowserJsLogin;
	private WebBrowserJsNativeUtil mWebBrowserJsNativeUtil;
	protected EditText mEditTextSearch;
	protected RelativeLayout mRelativeLayoutSearch;
	/**
	 * The first URL loaded: the intent's "url" extra, or the default URL when that extra is
	 * missing or empty.
	 */
	protected String mUrl;

	
	public static final int MSG_REFRESH = 1;
	public static final int MSG_EDIT_TEXT = 2;
	public static final int MSG_REFRESH_OR_NOT = 3;
	
	/**
	 * Built with no Looper argument, so it runs messages on the thread that constructs the
	 * activity.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				mBrowser.refresh();
				break;
			case MSG_EDIT_TEXT :
				// A null payload becomes "" so setKeyWord always gets text.
				String keyWord = msg.obj == null? "" : msg.obj.toString();
				setKeyWord(keyWord);
			    break;
			case MSG_REFRESH_OR_NOT :
				// Skipped once finishing, because onDestroy tears the browser down.
				if(!isFinishing()){
					String currentUrl = mBrowser.getUrl();
					String lastUrl = (String)msg.obj; 
					// Reloads only if the page has not changed since the request; after navigating
					// from a.html to b.html, a request carrying a.html does nothing.
					if(StringUtils2.isSameString(currentUrl, lastUrl)){
						mBrowser.reload();
					}
				}
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		// Each JS bridge object is destroyed and dropped before the WebView it was registered on.
		if (mWebBrowserJsLogin != null) {
			mWebBrowserJsLogin.destroy();
			mWebBrowserJsLogin = null;
		}
		if (mWebBrowserJsNativeUtil != null) {
			mWebBrowserJsNativeUtil.destroy();
			mWebBrowserJsNativeUtil = null;
		}	
		// The base getWebBrowsersParent returns null, so this step runs only in subclasses; any
		// exception is swallowed so the browser is still destroyed.
		try{
			ViewGroup view =  (ViewGroup)getWebBrowsersParent();
			if(view != null){
				view.removeView(mBrowser);
				mBrowser.removeAllViews();
			}
		}catch(Exception e){}
		// With false, clearCache empties only the in-memory cache and keeps disk files.
		mBrowser.clearHistory();
		mBrowser.clearCache(false);     
		mBrowser.destroy();                   
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The subclass root URL (null here) goes through UrlHelper.buildUrl to goBack; a false
		// result closes the activity with a slide-right animation.
		String currentRootUrl = getCurRootUrl();
		String url = UrlHelper.buildUrl(this, currentRootUrl);
		boolean backLogic = mBrowser.goBack(url);
		if(!backLogic){
			AndroidUtil.finishActivity(this);
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
	}
	
	/**
	 * get currnet module's root url
	 * @return used for  UrlHelper.buildUrl()
	 */
	protected String getCurRootUrl(){
		return null;
	};

	@SuppressLint("NewApi")
	protected void initBrowserBar() {
		WebProgressView progressView = (WebProgressView) findViewById(R.id.webprogressview_progress);
		mBrowser = (BaseTBWebView) findViewById(R.id.webbrowser_view);
		if (mBrowser != null) {
			// The result of init replaces the looked-up view, hence the second null check.
			mBrowser = mBrowser.init(progressView, this);
		}
		if (mBrowser != null) {
			mWebBrowserJsLogin = new WebBrowserJsLogin(this);
			// Pages reach these objects by the names "login", "nativeUtil" and "freeGetBook".
			mBrowser.addJavascriptInterface(mWebBrowserJsLogin, "login");
			mWebBrowserJsNativeUtil = new WebBrowserJsNativeUtil(this);
			mBrowser.addJavascriptInterface(mWebBrowserJsNativeUtil,"nativeUtil");
			mBrowser.addJavascriptInterface(new WebBrowserJsFreeGet(),"freeGetBook");
			// Only for API levels 11 to 16 inclusive.
			if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17) {
				mBrowser.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			WebSettings webSettings = mBrowser.getSettings();
			String agent = webSettings.getUserAgentString();
			// Without this, a null agent would yield "null_..." after concatenation.
			if(StringUtils2.isEmpty(agent)){
				agent = "";
			}
			// The agent becomes the original string, "_", the app's user_agent string, "_", then
			// AppConfig.baseTtid.
			agent += "_" + getString(R.string.user_agent) + "_"  + AppConfig.baseTtid;
			webSettings.setUserAgentString(agent);
			//init on load url 
			Intent intent = getIntent();
			mUrl = intent.getStringExtra("url");
			if(TextUtils.isEmpty(mUrl)) {
				mUrl = UrlBuilder.getDefaultUrl();
			}
			mBrowser.loadUrl(mUrl);
		}
	}
	
	protected  View getWebBrowsersParent(){
		return null ;
	}
	
	/**
	 * 刷新页面
	 */
	public void refresh() {
		mHandler.sendEmptyMessage(MSG_REFRESH);
	}
	
	public void refreshOrNot(String url){
		mHandler.sendMessage(Message.obtain(null, MSG_REFRESH_OR_NOT, url));
	}
	
	public void setSearchText(String keyWord) {
		mHandler.sendMessage(Message.obtain(null, MSG_EDIT_TEXT, 0,0,keyWord));
	}
	
	public String getUrl() {
		return mBrowser.getUrl();
	}

	/**
	 * Blank URLs are ignored; otherwise history is cleared after the load starts, so back cannot
	 * return to pages before this one.
	 */
	public void loadUrl(String url) {
		if (StringUtils2.isNotBlank(url)) {
			mBrowser.clearView();
			if(StatusManager.getInstance().getStatSentFlag() == 0){
				TBS.Network.trackWebPage(url);
				StatusManager.getInstance().setStatSentFlag(1);
			}
			mBrowser.loadUrl(url);
			mBrowser.clearHistory();  
		}
	}

	protected void initSearchBar() {
		mRelativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativelayout_search_bar);

		mEditTextSearch = (EditText) findViewById(R.id.edittext_search_text);
		// Losing focus hides the soft keyboard.
		mEditTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					AndroidUtil.hideSoftKeyboard(mEditTextSearch);
				}
			}
		});
		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action runs a search, but true is returned for every action so
				// the editor always consumes it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSreach();
				}
				return true;
			}
		});
		View searchBtn = findViewById(R.id.imagebutton_search_btn);
		searchBtn.setOnClickListener(mBaseOnClickListener);
	}
	
	
	/**
	 * Does nothing until initSearchBar has set both views; showing also clears browser history and
	 * focuses the field.
	 */
	protected void showSearchBar(boolean isShow){
		if(mRelativeLayoutSearch != null && mEditTextSearch != null){
			if(isShow){
				if(mRelativeLayoutSearch.getVisibility() != View.VISIBLE){
					mRelativeLayoutSearch.setVisibility(View.VISIBLE);
				}
				AndroidUtil.showSoftKeyboard(mEditTextSearch, this);//show soft input
				mBrowser.clearHistory();  //clear old browsing history
				mEditTextSearch.requestFocus();
			}else{
				if(mRelativeLayoutSearch.getVisibility() != View.GONE){
					mRelativeLayoutSearch.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	protected void doSreach() {
		// The trimmed text is written back, with the cursor at its end.
		String keyword = mEditTextSearch.getText().toString().trim();
		mEditTextSearch.setText(keyword);
		mEditTextSearch.setSelection(keyword.length());
		if (StringUtils2.isBlank(keyword)) {
			AndroidUtil.showToast(getApplicationContext(), R.string.info_keyword_notnull, Toast.LENGTH_SHORT);
		} else {
			try {
				// Encoded twice: "a b" becomes "a+b" and then "a%2Bb". On failure the keyword
				// stays unencoded.
				keyword = URLEncoder.encode(URLEncoder.encode(keyword, "UTF-8"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			if(StatusManager.getInstance().getStatSentFlag() == 0){
				TBS.Network.trackWebPage(UrlBuilder.buildSearchUrl(keyword));
				StatusManager.getInstance().setStatSentFlag(1);
			}
			mBrowser.loadUrl(UrlBuilder.buildSearchUrl(keyword));
			// The search is tracked with the double-encoded keyword.
			TBS.Network.trackSearch("book",keyword);
			AndroidUtil.hideSoftKeyboard(mEditTextSearch);
		}
	}
	
	public void setKeyWord(String keyWord){
		if(mEditTextSearch != null){
			mEditTextSearch.setText(keyWord);
			// A null keyword puts the cursor at 0.
			mEditTextSearch.setSelection(keyWord == null ? 0 : keyWord.length());
		}
	}
	
	/**
	 * The search button is tracked as a control click, then runs the same search as the keyboard
	 * action.
	 */
	private final View.OnClickListener mBaseOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if(id == R.id.imagebutton_search_btn){
				TBS.Adv.trackControl(CT.Button, "search");
				doSreach();
			}
		}
	};
	
	@Override
	public void setShowSearchBar(boolean isShow) {
		showSearchBar(isShow);
	}

	@Override
	public void onTitleBarBack(View view) {
		super.onTitleBarBack(view);
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	/**
	 * Empty hooks; subclasses override them to react to page loads.
	 */
	@Override
	public void onPageStarted(String url) {
	}

	@Override
	public void onPageFinished(String url) {
	}
	
}
