/*
 * Shows the installed app version and offers two actions: an update check and opening the user
 * agreement screen. The update check needs a network, creates one UpdateManager on first use and
 * reuses it. Managers held by the screen are released in onDestroy, and both back paths play the
 * slide-out-right transition.
 */
package com.taobao.reader.ui.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.manager.UserGuideManager;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.manager.UpdateManager;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    private UpdateManager mUpdateManager;
    private UserGuideManager mUserGuideManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_about);

        // The version label is filled with the installed version name through a format string.
        TextView textView = (TextView) findViewById(R.id.textview_version);
        String versionStr = getString(R.string.about_version_number, AndroidUtil.getVersionName(getApplicationContext()));
        textView.setText(versionStr);
        
        textView = (TextView) findViewById(R.id.textview_update);
        textView.setOnClickListener(mOnClickListener);
        
        textView = (TextView) findViewById(R.id.textview_agree);
        textView.setOnClickListener(mOnClickListener);
        
    }

    @Override
    protected void onDestroy() {
    	// Each manager is released and its field cleared, so nothing keeps running after the
    	// screen is gone.
    	if (mUpdateManager != null) {
    		mUpdateManager.destroy();
    		mUpdateManager = null;
    	}
    	if(mUserGuideManager != null){
    		mUserGuideManager.release();
    		mUserGuideManager = null;
    	}
        super.onDestroy();
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.textview_update) {
            	TBS.Adv.trackControl(CT.Button, "checkupdate");
            	// Without a network the tap only shows a toast and returns, so no manager is
            	// created.
            	if (!AndroidUtil.isNetworkAvailable(getApplicationContext())) {
        			AndroidUtil.showToast(getApplicationContext(), R.string.toast_no_network, Toast.LENGTH_SHORT);
        			return;
        		}
            	// Created on the first tap that passes the network check, then reused by later
            	// taps until onDestroy.
            	if (mUpdateManager == null) {
            		mUpdateManager = new UpdateManager(AboutActivity.this, true);
            	}
            	mUpdateManager.startCheck();
            } else if(id == R.id.textview_agree){
            	TBS.Adv.trackControl(CT.Button, "agreement");
            	AndroidUtil.startActivity(AboutActivity.this, UserAgreementActivity.class, null, true);
            }
        }
    };

	@Override
	public void onBackPressed() {
		// Page-back tracking is sent first, whether back hides the guide or leaves the screen.
		TBS.Page.goBack();
		// While the guide overlay is showing, back only hides it and the activity stays open.
		if (mUserGuideManager != null && mUserGuideManager.isShowing()) {
			mUserGuideManager.hide();
		} else {
			AndroidUtil.finishActivity(this);
			// This must follow the finish call so that the reverse slide replaces the default exit
			// animation.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onTitleBarBack(View titleViewGroup) {
		super.onTitleBarBack(titleViewGroup);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
