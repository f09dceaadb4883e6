/*
 * Lets the user pick one of three Chinese character modes and saves the choice for the current
 * user. Each option is a RelativeLayout whose second child is a marker. clearMode hides all
 * markers, then init or the click handler shows the chosen one. The choice is stored as an int
 * under "reader_chinese_code_type" through PreferenceUtils, keyed by mUserId: 0 for
 * relativelayout_mode_default, 1 for to_complex, 2 for to_simple.
 */
package com.taobao.reader.reader.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.ui.BaseActivity;

import unnamed.AndroidUtil;
import unnamed.PageStyler;
import unnamed.PreferenceUtils;
import unnamed.ReaderHelper;
import unnamed.ReaderRuntime;

/**
 * 简繁体设置
 */
public class CharacterModeSelectActivity extends BaseActivity{
	
	
	/**
	 * Stays null when ReaderRuntime has no current user. It is still passed to PreferenceUtils.
	 */
	private String mUserId;
	private UserDO mUserDO;
	private final View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// All markers are hidden first, so only the clicked option ends up marked.
			clearMode();
			if(v instanceof RelativeLayout){
				RelativeLayout  artLayout = (RelativeLayout)v;
				View imageView = artLayout.getChildAt(1);
				if(imageView != null){
					imageView.setVisibility(View.VISIBLE);
					// The numbering matches init's switch: 2 for to_simple, 1 for to_complex. An
					// unrecognized view id keeps 0.
					int type = 0;
					final int viewId = v.getId();
					if(viewId == R.id.relativelayout_mode_default){
						type= 0;
					}else if(viewId == R.id.relativelayout_mode_to_simple){
						type= 2;
					}else if(viewId == R.id.relativelayout_mode_to_complex){
						type= 1;
					}
					PreferenceUtils.putInt(mUserId, CharacterModeSelectActivity.this, "reader_chinese_code_type", type);
				}
				
			}
		
		}
		
	};
	
	private PageStyler mSkinStyleManager;//皮肤设置管理类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//判断屏幕方向
		if(ReaderHelper.getScreenOrientation() == 0){
			AndroidUtil.setOrientation(this, 0);
		}
		setContentView(R.layout.reader_activity_charactor_change);
		
		mUserDO= ReaderRuntime.getInstance().getCurrentUser();
		if(mUserDO != null) mUserId = mUserDO.getUserId();
		View view = findViewById(R.id.relativelayout_mode_default);
		view.setOnClickListener(mOnClickListener);
		view = findViewById(R.id.relativelayout_mode_to_simple);
		view.setOnClickListener(mOnClickListener);
		view = findViewById(R.id.relativelayout_mode_to_complex);
		view.setOnClickListener(mOnClickListener);
		
		initSkinStyle();
		// Reads the saved mode, defaulting to 0 when nothing is stored.
		int type = PreferenceUtils.getInt(mUserId,this, 
				"reader_chinese_code_type", 0);
		clearMode();
		init(type);
	}
	/**
	 * 初始化
	 * @param type
	 */
	private void init(int type){
		View child = null;
		View view = null;
		switch(type){
		case 0 : 
			view = findViewById(R.id.relativelayout_mode_default);
			if(view != null && view instanceof RelativeLayout){
				RelativeLayout relativeLayout = (RelativeLayout)view;
				child = relativeLayout.getChildAt(1);
			}
			break;
		case 1 : 
			view = findViewById(R.id.relativelayout_mode_to_complex);
			if(view != null && view instanceof RelativeLayout){
				RelativeLayout relativeLayout = (RelativeLayout)view;
				child = relativeLayout.getChildAt(1);
			}
			break;
		case 2 : 
			view = findViewById(R.id.relativelayout_mode_to_simple);
			if(view != null && view instanceof RelativeLayout){
				RelativeLayout relativeLayout = (RelativeLayout)view;
				child = relativeLayout.getChildAt(1);
			}
			break;
		// A stored value other than 0, 1 or 2 leaves every marker hidden.
		default:
		}
		if(child != null){
			child.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * 加载皮肤设置
	 */
	private void initSkinStyle() {
		mSkinStyleManager = ReaderPlugApplication.getReaderSkinStyleManager();
		if(mSkinStyleManager == null) return;
		mSkinStyleManager.applyToActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	/**
	 * Hides the second child of each RelativeLayout inside linearlayout_charactor_mode. INVISIBLE
	 * keeps the marker's space, so rows do not shift when one is shown.
	 */
	private void clearMode(){
		ViewGroup viewGroup =(ViewGroup) findViewById(R.id.linearlayout_charactor_mode);
		int layoutSize = viewGroup.getChildCount();
		View view = null;
		for(int i=0;i<layoutSize;i++){
			view = viewGroup.getChildAt(i);
			if(view instanceof RelativeLayout){
				RelativeLayout artLayout = (RelativeLayout) view;
				View imageView = artLayout.getChildAt(1);
				imageView.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
}
