/*
 * Hosts the VIP screen, whose three tabs (help and rights, free get, pay get) are run by
 * UserVipManager. The starting tab comes from the ViewPagerTab extra, and a new manager is built
 * on create and on each new intent. A successful result for request code 1 switches to the
 * free-get tab, and destroy releases the runtime's user manager.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.user.manager.UserVipManager;

import unnamed.ReaderRuntime;

public class UserVipActivity extends BaseActivity {
    /**
     * Intent extra holding the index of the tab to open. It matches the VIP_ constants and
     * defaults to 0.
     */
    static final String VIEW_PAGER_TAB="ViewPagerTab";
	public static final int VIP_HELP_AND_RIGHTS = 0;
	public static final int VIP_FREE_GET = 1;
	public static final int VIP_PAY_GET = 2;
	private UserVipManager mUserVipManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_vip);
        Intent intent = getIntent();
        init(intent);
	}
	
	
    @Override
    protected void onNewIntent(Intent intent) {
       // A new intent replaces the manager with a fresh one opened at the requested tab.
       init(intent);
        super.onNewIntent(intent);
    }
	
	private void init(Intent intent){
	    int readTab = 0;
	    if(intent != null){
	        readTab = intent.getIntExtra(VIEW_PAGER_TAB,0);
	    }
	    mUserVipManager = new UserVipManager(UserVipActivity.this, readTab);
	    mUserVipManager.setOffscreenLimit(2);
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
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK for request code 1, and only once a manager exists.
        if (resultCode == RESULT_OK && null !=mUserVipManager && 1 == requestCode){
            mUserVipManager.selectTab(VIP_FREE_GET);
        }
    }
	
	@Override
    protected void onDestroy() {
        // The runtime's user manager may be absent, so it is released only when present.
        if(ReaderRuntime.getInstance().getUserManager()!=null){
        	ReaderRuntime.getInstance().getUserManager().release();
        }
	    super.onDestroy();
	}
	
}
