/*
 * Hosts a FreeFragment in a plain container and takes the title from EXTRA_TITLE; unlike most of
 * the mall screens, it has no loader of its own. The static launchers pack the title, the item id
 * and an optional page type into the intent, and the three-argument form passes a null page type.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.mall.fragment.FreeFragment;

import unnamed.AndroidUtil;

/**
 * 免费专区 图书列表
 */
public class FreeActivity extends BaseActivity {
    /**
     * 启动
     * 
     * @param ctx
     *            上下文
     * @param name
     *            标题名
     * @param itemId
     *            ID
     */
    public static void startActivity(Context ctx, String name, String itemId) {
        startActivity(ctx, name, itemId, null);
    }

    public static void startActivity(Context ctx, String name, String itemId, String pageType) {
        Intent intent = new Intent(ctx, FreeActivity.class);
        // A null or empty itemId leaves EXTRA_ID out, and a null pageType leaves EXTRA_TYPE out.
        // The title is always put, even when null.
        if (!TextUtils.isEmpty(itemId)) {
            intent.putExtra(BaseMallActivity.EXTRA_ID, itemId);
        }
        if (pageType != null) {
            intent.putExtra(BaseMallActivity.EXTRA_TYPE, pageType);
        }
        intent.putExtra(BaseMallActivity.EXTRA_TITLE, name);
        AndroidUtil.startActivity(ctx, intent, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_layout);
        FreeFragment freeFragment = new FreeFragment();

        FragmentManager fm = this.getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        // After recreation from saved state, the FragmentManager restores the earlier fragment
        // itself, so adding another would stack a second copy. The empty transaction is still
        // committed.
        if (savedInstanceState == null) {
            transaction.add(R.id.fragment_container, freeFragment);
        }
        transaction.commit();
        Intent intent = getIntent();
        if (intent != null) {
            // The title is set only here, on create.
            setTitle(getIntent().getStringExtra(BaseMallActivity.EXTRA_TITLE));
        }
    }

    @Override
    public void onTitleBarBack(View view) {
        super.onTitleBarBack(view);
    }
}
