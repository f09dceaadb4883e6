/*
 * Rank list screen whose onCreate only calls through to FragmentActivity; no content view is set
 * here.
 */
package com.taobao.reader.ui.mall.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 排行列表
 */
public class RankSetActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
