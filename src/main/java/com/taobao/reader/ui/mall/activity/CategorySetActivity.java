/*
 * Shows the full category list; onCreate only inflates bookmall_category_set, so all content comes
 * from that layout.
 */
package com.taobao.reader.ui.mall.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taobao.reader.R;

/**
 * 全部分类列表
 */
public class CategorySetActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmall_category_set);
	}

}
