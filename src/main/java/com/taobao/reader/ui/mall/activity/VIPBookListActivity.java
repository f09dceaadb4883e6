/*
 * Lists VIP-channel books through a BookListController that fills the pull-to-refresh list with a
 * RankBookAdapter. The title travels in the "extra-title" extra: startVIPBookListActivity puts it
 * there, and init copies it onto the title bar on every resume, keeping the current title when the
 * extra is empty or absent.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import unnamed.AndroidUtil;
import unnamed.BaseMallLoader;
import unnamed.BookListController;
import unnamed.RankBookAdapter;
import unnamed.VipBooksData;

/**
 * VIP通道列表
 *
 */
public class VIPBookListActivity extends BaseMallActivity<VipBooksData>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmall_vip_list);
	}
	
	@Override
	public void onResume(){
		init(getIntent());
		super.onResume();
	}
	
	public void onDestory(){
		setTitle("");
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(android.content.Intent intent) {
		init(getIntent());
		super.onNewIntent(intent);
	}
	
	@Override
	protected BaseMallLoader<VipBooksData> createMallMgr() {
		// Unlike the topic screen, each call builds a new controller and adapter rather than
		// reusing an existing one.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.lv_mall_viplist);
		return new BookListController(this, listView, 
				new RankBookAdapter(this, R.layout.mall_booklist_item, -1, 560, true));
	}
	
	public static final void startVIPBookListActivity(Context c, String title){
		Intent intent = new Intent(c, VIPBookListActivity.class);
		// The title is stored even when null or empty; init skips such values, so the bar keeps
		// its previous text.
		intent.putExtra("extra-title", title);
		AndroidUtil.startActivity(c, intent, true);
	}
	
	private void init(Intent intent) {
		if (intent != null) {
			String viptitle = intent.getStringExtra("extra-title");
			if (!TextUtils.isEmpty(viptitle)) {
				setTitle(viptitle);
			}
		}
	}
	@Override
	public void onTitleBarBack(View v) {
		super.onTitleBarBack(v);
	}
}
