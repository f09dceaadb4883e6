/*
 * Full-screen browser activity that shows a page through the CommonWebFragment in its layout. The
 * address and optional title come from intent extras in onCreate or onNewIntent, and onResume
 * loads that address and attaches a listener that may take the title from the loaded page. Title
 * and title-bar changes requested through setTitleForH5 and setTitleBarShowForH5 travel through a
 * main-thread Handler. Destroying the activity also ends its process.
 */
package com.taobao.reader.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.taobao.reader.R;
import com.taobao.reader.hybrid.webview.HybridWebView;
import com.taobao.reader.hybrid.webview.HybridWebViewClient;
import com.taobao.reader.ui.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonWebActivity extends BaseActivity implements Handler.Callback {

    /**
     * Message codes for the handler; only handleMessage reads them.
     */
    private static final int MSG_SET_TITLE = 0x302;
    private static final int MSG_SET_TITLE_BAR_SHOW = 0x303;

    private Handler mHandler;
    private String mUrl;

    private HybridWebViewClient mWebClient;

    /**
     * When the "browser_auto_title" extra is set, copies the page title into the activity title
     * unless it looks like an address.
     */
    private HybridWebViewClient.OnLoadListener mOnLoadListener = new HybridWebViewClient.OnLoadListener() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Intent intent = CommonWebActivity.this.getIntent();
            if (intent != null) {
                // Read from getIntent, which stays the starting intent because onNewIntent does
                // not replace it.
                boolean isAutoTitle = intent.getBooleanExtra("browser_auto_title", false);
                if (isAutoTitle) {
                    if (view != null && view instanceof HybridWebView) {
                        HybridWebView webView = (HybridWebView)view;
                        String title = webView.getTitle();
                        if (!TextUtils.isEmpty(title) && title.indexOf("http://") != 0
                                && title.indexOf("https://") != 0) {
                            Pattern p = Pattern.compile("http(s)?:\\/\\/([\\w-]+\\.)+[\\w-]+(\\/[\\w- .\\/?%&=]*)?");
                            Matcher m = p.matcher("http://" + title);
                            if (!m.find()) {
                                CommonWebActivity.this.setTitle(webView.getTitle());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPageError() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the main looper so callers on any thread have their title changes applied on
        // the UI thread.
        mHandler =  new Handler(getMainLooper(), this);
        setContentView(R.layout.common_web_activity);

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            // A title extra is applied only when a non-empty address comes with it; otherwise the
            // previous address and title stay.
            if (!TextUtils.isEmpty(url)) {
                mUrl = url;
                String title = intent.getStringExtra("browser_title");
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                mUrl = url;
                String title = intent.getStringExtra("browser_title");
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and after onNewIntent too, so a newly delivered address is loaded
        // here.
        if (!TextUtils.isEmpty(mUrl)) {
            // Assumes the layout always contains this fragment; the result is cast and used
            // without a null check.
            CommonWebFragment webFragment = (CommonWebFragment) getSupportFragmentManager().findFragmentById(R.id.common_web_fragment);
            HybridWebView webView = webFragment.getWebView();
            if (webView != null) {
                HybridWebViewClient webClient = webView.getHybridWebViewClient();
                if (webClient != null) {
                    webClient.addOnLoadListener(mOnLoadListener);
                    mWebClient = webClient;
                }
            }
            webFragment.loadUrl(mUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops title changes still queued so they are not applied while paused.
        mHandler.removeMessages(MSG_SET_TITLE);
        mHandler.removeMessages(MSG_SET_TITLE_BAR_SHOW);
    }

    @Override
    public void onDestroy() {
        // Detached before super.onDestroy so page callbacks cannot reach a destroyed activity.
        if (mWebClient != null) {
            mWebClient.removeOnLoadListener(mOnLoadListener);
            mWebClient = null;
        }
        super.onDestroy();
        // Kill the current process once the activity is destroyed
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public void setTitleForH5(String title) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TITLE, title));
    }

    public void setTitleBarShowForH5(int show) {
        // The show value travels in arg1; arg2 is unused.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TITLE_BAR_SHOW, show, 0));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_TITLE:
                setTitle((String)msg.obj);
                break;
            case MSG_SET_TITLE_BAR_SHOW:
                setTitleBarShow(msg.arg1);
                break;
        }
        // Reports every message as handled, including unknown codes, which are ignored.
        return true;
    }

    @Override
    public void onTitleBarBack(View view) {
        super.onTitleBarBack(view);
        // Replaces the default exit animation with a slide to the right, matching onBackPressed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
