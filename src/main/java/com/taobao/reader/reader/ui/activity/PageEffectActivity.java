/*
 * Lets the user choose the reader's page-turn effect from a list of rows and stores the choice per
 * user. Each row is a RelativeLayout inside linearlayout_page_effect, and its second child is the
 * check marker. refreshPageEffect walks those rows, shows the marker on the chosen one, saves its
 * index, tracks it and notifies the reading page. The saved index is the row's position among the
 * RelativeLayout children, and it is also used as the TransitionEffect ordinal.
 */
package com.taobao.reader.reader.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.widget.JazzyViewPager.TransitionEffect;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.PageStyler;
import unnamed.PreferenceUtils;
import unnamed.ReaderHelper;
import unnamed.ReaderRuntime;

/**
 * 翻页效果设置页面
 * 
 */
public class PageEffectActivity extends BaseActivity {

    private String mUserId;

    private UserDO mUserDO;

    private PageStyler mSkinStyleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ReaderHelper.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 横屏
            AndroidUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.reader_activity_page_effect);

        mUserDO = ReaderRuntime.getInstance().getCurrentUser();
        if (mUserDO != null) {
            mUserId = mUserDO.getUserId();
        }

        View view = findViewById(R.id.relativelayout_effect_default);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_shift);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_alpha);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_tablet);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_cubeout);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_fliph);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_stack);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_zoomin);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_accordion);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_cubein);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.relativelayout_effect_none);
        view.setOnClickListener(mOnClickListener);

        initSkinStyle();
        // 获取当前翻页效果
        int pageEffect = PreferenceUtils.getInt(mUserId, this, "setting_page_effect",
                TransitionEffect.SHIFT.ordinal());
        // Called with an index rather than a view id. Opening the screen therefore also saves the
        // value, sends the tracking event and notifies the reader.
        refreshPageEffect(pageEffect, false);
    }

    private void initSkinStyle() {
        mSkinStyleManager = ReaderPlugApplication.getReaderSkinStyleManager();
        if (mSkinStyleManager != null) {
            mSkinStyleManager.applyToActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.relativelayout_effect_default || id == R.id.relativelayout_effect_cubeout
                    || id == R.id.relativelayout_effect_fliph || id == R.id.relativelayout_effect_shift
                    || id == R.id.relativelayout_effect_stack || id == R.id.relativelayout_effect_tablet
                    || id == R.id.relativelayout_effect_zoomin || id == R.id.relativelayout_effect_accordion
                    || id == R.id.relativelayout_effect_alpha || id == R.id.relativelayout_effect_cubein
                    || id == R.id.relativelayout_effect_none) {
                // Passes the clicked view's id; refreshPageEffect looks for the row with that id.
                refreshPageEffect(id, true);
            }
        }
    };

    /**
     * 刷新
     * 
     * @param ResId 控件Id或翻页效果序号
     * @param isWedgetId ResId是否为控件Id
     */
    private void refreshPageEffect(int ResId, boolean isWedgetId) {
        // The chosen row is matched either by view id or by its index j among RelativeLayout
        // children. Other child views are skipped and do not advance j. For example, with a
        // divider view between the first two rows, the third RelativeLayout still has j = 2.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.linearlayout_page_effect);

        int count = viewGroup.getChildCount();
        int j = 0;
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) view;
                // A row with fewer than two children is never selected.
                if (((isWedgetId && layout.getId() == ResId) || (!isWedgetId && j == ResId))
                        && layout.getChildCount() > 1) {
                    // 当前设置排版的效果
                    layout.getChildAt(1).setVisibility(View.VISIBLE);

                    TransitionEffect effect = TransitionEffect.getTransitionEffect(j);
                    // The tracking name is the effect's name in lower case, appended to
                    // "settingpageeffect".
                    TBS.Adv.trackControl(CT.Button, "settingpageeffect" + effect.toString().toLowerCase());
                    // 保存翻页效果设置
                    PreferenceUtils.putInt(mUserId, this, "setting_page_effect", j);
                    // 通知重新更新
                    ReaderHelper.sendOperateIntEvent(getApplicationContext(), 7, j);
                } else {
                    layout.getChildAt(1).setVisibility(View.INVISIBLE);
                }
                j++;
            }
        }
    }
}
