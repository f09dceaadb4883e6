/*
 * Hosts a TimeToVipCard on the time_to_vip layout and ties its calls to the activity lifecycle:
 * startLoading in onCreate, onStart on every resume, onStop on every pause and reload when the
 * activity is destroyed. Both the title-bar back and the back key exit with a left/right slide
 * animation.
 */
package com.taobao.reader.ui.user.activity;

import android.os.Bundle;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;

import unnamed.TimeToVipCard;

public class TimeToVipActivity extends BaseActivity {
	
	private TimeToVipCard mMgr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_to_vip);
		mMgr = new TimeToVipCard(this);
		mMgr.startLoading();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(mMgr != null){
			mMgr.onStart();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mMgr != null){
			mMgr.onStop();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mMgr != null){
			mMgr.reload();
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
