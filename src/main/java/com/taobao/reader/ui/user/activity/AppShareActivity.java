/*
 * Shows a list of shared apps. onCreate sets the layout first, because loadUmengShareApp looks up
 * R.id.ad and R.id.list in it. loadUmengShareApp configures a data service object with the sharing
 * key and hands it, with this activity, to a manager object. It then binds that manager to the
 * container and the list view.
 */
package com.taobao.reader.ui.user.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;
import com.umeng.newxp.view.e;
import com.umeng.newxp.view.h;

public class AppShareActivity extends BaseActivity {

	/**
	 * 应用分享key
	 */
	private static final String UMENG_APP_SHARE_KEY = "YOUR_UMENG_APP_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_app_share);
		loadUmengShareApp();
	}

	/**
	 * 加载友盟应用分享
	 */
	private void loadUmengShareApp() {
		com.umeng.newxp.b.a_2.j = false;
		ViewGroup fatherLayout = (ViewGroup) findViewById(R.id.ad);
        ListView listView=(ListView) findViewById(R.id.list);
        com.umeng.newxp.c.a_2 dataService=new com.umeng.newxp.c.a_2();
        dataService.j=UMENG_APP_SHARE_KEY;
        dataService.a(true);
        dataService.a(1);
        e manager=new e(this,dataService);
        manager.a();
        // The vertical spacing comes from a dimension resource and is cast to int, so any
        // fractional pixel part is dropped.
        manager.a(new h().a(false).c((int)getResources().getDimension(R.dimen.umeng_grid_vertical_space)));
        manager.a(fatherLayout, listView);
	}
	
}
