/*
 * A reader settings screen that loads saved preferences into its switches and labels, saves
 * changes as the user makes them, and tells the reader about each change through ReaderHelper
 * operate events identified by small integer op types. onCreate attaches one shared click listener
 * and one shared checked-change listener to every row, then sets each switch from storage, applies
 * the skin and marks the lock-screen choice. onResume reloads the font, page-effect and
 * character-mode labels, so they pick up values changed in the sub-screens that the clicks open.
 * Most values are read and written per user through the helper methods that pass mUserId, but the
 * lock-screen time goes to PreferenceUtils.getPreferences directly. onDestroy compares the
 * character mode read in onCreate with the last one read in onResume.
 */
package com.taobao.reader.reader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.widget.JazzyViewPager;
import com.taobao.reader.reader.widget.Switch;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.Counter;
import unnamed.PageStyler;
import unnamed.PreferenceUtils;
import unnamed.ReaderHelper;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;

public class SettingActivity extends BaseActivity {
    public static final String SUB_LAYOUT_TAG = "sub_layout_tag";
    public static final String MAIN_TEXT_TAG = "main_text_tag";
    public static final String SWITCH_TAG = "switch_tag";
    public static final String DIVIER_LINE = "divider_line";
    public static final String SUB_TEXT_TAG = "sub_text_tag";
    public static final String SUB_TEXT_DETAIL_TAG = "sub_text_detail";
    public static final String SELECTED_BTN = "selected_btn";

    /**
     * Timeouts are in milliseconds, so two minutes is 2 * 60 * 1000 = 120000; they are stored
     * as-is under "setting_screen_time".
     */
    public static final int SCREEN_MINUTE_2 = 2 * 60 * 1000;
    public static final int SCREEN_MINUTE_5 = 5 * 60 * 1000;
    public static final int SCREEN_MINUTE_15 = 15 * 60 * 1000;
    /**
     * -1 and 0 are stored under the same key as the durations, and refreshLockScreenTime gives
     * each its own check mark, so they must stay distinct from every duration value.
     */
    public static final int SCREEN_MINUTE_MAX = -1;

    public static final int SCREEN_MINUTE_DEFAULT = 0;

    private PageStyler mSkinStyleManager;

    /**
     * mInitSimpleMode is the character mode read at the end of onCreate; mSimpleMode is re-read on
     * every onResume; onDestroy broadcasts only if the two differ.
     */
    private int mInitSimpleMode;
    private int mSimpleMode;
    /**
     * Loaded in onCreate; onResume compares the stored font file name with it to choose between
     * the system font directory and the app's font directory.
     */
    private String mDefaultSysFontFile;

    private UserDO mUserDO;
    private String mUserId;
    /**
     * Set to this in onCreate; the click branches that start sub-activities check it for null
     * first.
     */
    private Activity mActivity;
    /**
     * Shared by all four switches and dispatched by view id; each branch records a tracking event,
     * sends an operate event to the reader and saves the new value.
     */
    private final CompoundButton.OnCheckedChangeListener mOnChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int viewID = buttonView.getId();
            if (viewID == R.id.switchbutton_sync_data) {
                TBS.Adv.trackControl(CT.Button, "syncdata");
                // 是否同步数据
                sendBooleanBroadCast(11, isChecked);
                if (isChecked) {
                    // Sync is stored as 1 for on and 2 for off, not as a boolean; initSlipButton
                    // treats any value but 2 as on, so a missing value (default 1) shows on.
                    sharedPreferencesPutInt("setting_switch_sync_data", 1);
                } else {
                    sharedPreferencesPutInt("setting_switch_sync_data", 2);
                }
                buttonView.setChecked(isChecked);
            } else if (viewID == R.id.switchbutton_volume_change_page) {
                TBS.Adv.trackControl(CT.Button, "volumechangepage");
            	sendBooleanBroadCast(13, isChecked);
            	// Read back with a default of true, so the volume-key switch starts on when
            	// nothing is stored.
            	sharedPreferencesPutBoolean("reader_user_volume_key", isChecked);
                buttonView.setChecked(isChecked);
            } else if (viewID == R.id.switchbutton_screen_orientation) {
                TBS.Adv.trackControl(CT.Button, "screenorientation");
                buttonView.setChecked(isChecked);
                // Checked maps to 0 and unchecked to 1; initSlipButton reads the key with a
                // default of 1, so the switch starts unchecked.
                int so = (isChecked == true ? 0 : 1);

                // 阅读器内部横竖屏设置
                sharedPreferencesPutInt("reader_screen_orientation", so);

                // Op 12 tells the reader the new orientation; the next line applies it to this
                // screen straight away.
                sendIntBroadCast(12, so);

                AndroidUtil.setOrientation(SettingActivity.this, so);
            } else if (viewID == R.id.switchbutton_page_left_click_page_down) {
				TBS.Adv.trackControl(CT.Button, "leftpageclickpagedown");
				// 左侧点击翻页开关
				sendBooleanBroadCast(
						15,
						isChecked);
				// Read back with a default of false, so left-side tap paging starts off.
				sharedPreferencesPutBoolean(
						"reader_left_page_click_page_down", isChecked);
				buttonView.setChecked(isChecked);
			}
        }
    };

    /**
     * Handles two kinds of rows: three open a sub-screen whose result onResume picks up, and five
     * save a lock-screen time and redraw the check marks.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            // Fetched on every click, including clicks on rows that only start an activity.
            final SharedPreferences setttingSharedPreferences = PreferenceUtils.getPreferences(SettingActivity.this);
            if (viewID == R.id.relativelayout_font_select) {
                TBS.Adv.trackControl(CT.Button, "fontselect");
                if (mActivity != null) {
                    Intent newInetnt = new Intent();
                    newInetnt.setClass(mActivity, FontDownloadActivity.class);
                    mActivity.startActivity(newInetnt);
                }
            } else if (viewID == R.id.relativelayout_page_effect) {
                TBS.Adv.trackControl(CT.Button, "pageeffect");
                if (mActivity != null) {
                    Intent newInetnt = new Intent();
                    newInetnt.setClass(mActivity, PageEffectActivity.class);
                    mActivity.startActivity(newInetnt);
                }
            } else if (viewID == R.id.relativelayout_change_simple) {
                TBS.Adv.trackControl(CT.Button, "changechinesemode");
                if (mActivity != null) {
                    Intent newInetnt = new Intent();
                    newInetnt.setClass(mActivity, CharacterModeSelectActivity.class);
                    mActivity.startActivity(newInetnt);
                }
            } else if (viewID == R.id.relativelayout_system_default) {
                TBS.Adv.trackControl(CT.Button, "screenlocksystemdefault");
                // commit() writes synchronously, so refreshLockScreenTime, which reads the key
                // back, already sees the new value.
                setttingSharedPreferences.edit().putInt("setting_screen_time", SCREEN_MINUTE_DEFAULT).commit();
                refreshLockScreenTime();
            } else if (viewID == R.id.relativelayout_two_seconds) {
                TBS.Adv.trackControl(CT.Button, "screenlock2seconds");
                setttingSharedPreferences.edit().putInt("setting_screen_time", SCREEN_MINUTE_2).commit();
                refreshLockScreenTime();
            } else if (viewID == R.id.relativelayout_five_seconds) {
                TBS.Adv.trackControl(CT.Button, "screenlock5seconds");
                setttingSharedPreferences.edit().putInt("setting_screen_time", SCREEN_MINUTE_5).commit();
                refreshLockScreenTime();
            } else if (viewID == R.id.relativelayout_fifteen_seconds) {
                TBS.Adv.trackControl(CT.Button, "screenlock15seconds");
                setttingSharedPreferences.edit().putInt("setting_screen_time", SCREEN_MINUTE_15).commit();
                refreshLockScreenTime();
            } else if (viewID == R.id.relativelayout_max_seconds) {
                TBS.Adv.trackControl(CT.Button, "screenlockmax");
                setttingSharedPreferences.edit().putInt("setting_screen_time", SCREEN_MINUTE_MAX).commit();
                refreshLockScreenTime();
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Runs before setContentView so the layout is inflated in the orientation the reader is
		// using.
		if (ReaderHelper.getScreenOrientation() == 0) {
		    AndroidUtil.setOrientation(SettingActivity.this, 0);
		}
        setContentView(R.layout.reader_activity_setting);

        // With no current user, mUserId stays null and the preference helpers are called with a
        // null user id.
        mUserDO = ReaderRuntime.getInstance().getCurrentUser();

        if (mUserDO != null)
            mUserId = mUserDO.getUserId();

        mActivity = this;
        final Resources resources = getResources();
        // 系统默认字体
        mDefaultSysFontFile = resources.getString(Counter.value);

        View selectFontBtn = findViewById(R.id.relativelayout_two_seconds);
        selectFontBtn.setOnClickListener(mOnClickListener);

        selectFontBtn = findViewById(R.id.relativelayout_five_seconds);
        selectFontBtn.setOnClickListener(mOnClickListener);

        selectFontBtn = findViewById(R.id.relativelayout_fifteen_seconds);
        selectFontBtn.setOnClickListener(mOnClickListener);

        selectFontBtn = findViewById(R.id.relativelayout_max_seconds);
        selectFontBtn.setOnClickListener(mOnClickListener);

        selectFontBtn = findViewById(R.id.relativelayout_system_default);
        selectFontBtn.setOnClickListener(mOnClickListener);

        selectFontBtn = findViewById(R.id.relativelayout_font_select);
        selectFontBtn.setOnClickListener(mOnClickListener);

        selectFontBtn = findViewById(R.id.relativelayout_change_simple);
        selectFontBtn.setOnClickListener(mOnClickListener);

        selectFontBtn = findViewById(R.id.relativelayout_page_effect);
        selectFontBtn.setOnClickListener(mOnClickListener);
        
        selectFontBtn = findViewById(R.id.relativelayout_vertical_to_horizontal);
        selectFontBtn.setOnClickListener(mOnClickListener);

        // Switches are set up before the first lock-time refresh and before onResume fills the
        // text labels.
        initSlipButton();

        // 初始化皮肤的风格
        initSkinStyle();

        refreshLockScreenTime();

        refreshSyncData();

        // Baseline for the change check in onDestroy; onResume runs after onCreate and sets
        // mSimpleMode from the same key.
        mInitSimpleMode = PreferenceUtils.getInt(mUserId, this, "reader_chinese_code_type", 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.
     * Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initSlipButton() {
        // 获取各个滑动 Button 的值，并设定指针位置

        Switch switchBtn = (Switch) findViewById(R.id.switchbutton_screen_orientation);
        // Each switch gets the shared listener before its stored state is applied.
        switchBtn.setOnCheckedChangeListener(mOnChangeListener);
        int scrOri = sharedPreferencesGetInt("reader_screen_orientation", 1);
        if (scrOri == 1) {
            switchBtn.setChecked(false);
        } else {
            switchBtn.setChecked(true);
        }

        switchBtn = (Switch) findViewById(R.id.switchbutton_sync_data);
        switchBtn.setOnCheckedChangeListener(mOnChangeListener);
        // Default 1 means sync shows as on unless 2 was saved.
        int syncSetting = sharedPreferencesGetInt("setting_switch_sync_data", 1);
        if (syncSetting == 2) {
            switchBtn.setChecked(false);
        } else {
            switchBtn.setChecked(true);
        }

        Switch switchBtn1 = (Switch) findViewById(R.id.switchbutton_volume_change_page);
        switchBtn1.setOnCheckedChangeListener(mOnChangeListener);
        boolean use = sharedPreferencesGetBoolean("reader_user_volume_key", true);
        switchBtn1.setChecked(use);
        
        switchBtn = (Switch) findViewById(R.id.switchbutton_page_left_click_page_down);
        switchBtn.setOnCheckedChangeListener(mOnChangeListener);
        boolean isChecd = sharedPreferencesGetBoolean("reader_left_page_click_page_down", false);
        switchBtn.setChecked(isChecd);
    }

    /**
     * 初始化皮肤的风格
     */
    private void initSkinStyle() {
        // When the application has no skin manager, the screen keeps the layout's own styling.
        mSkinStyleManager = ReaderPlugApplication.getReaderSkinStyleManager();
        if (mSkinStyleManager != null) {
            mSkinStyleManager.applyToActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // 中文繁简体有变化
        if (mInitSimpleMode != mSimpleMode) {
            sendIntBroadCast(10, mSimpleMode);
        }
        // The user object is cleared before the superclass teardown; mUserId is kept.
        mUserDO = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // When no font name is saved, the name is rebuilt from the saved font file: if the file
        // equals mDefaultSysFontFile it is looked up under "/system/fonts/", otherwise under the
        // app font directory, e.g. a saved "a.ttf" that is not the default becomes font dir +
        // "a.ttf".
        String lastFontName = PreferenceUtils.getFontName(this, mUserId, "");
        if (lastFontName == null) {
            String tmpFile = PreferenceUtils.getFontFile(this, mUserId, "");
            if (mDefaultSysFontFile.equals(tmpFile)) {
                tmpFile = "/system/fonts/" + tmpFile;
            } else {
                tmpFile = StoragePaths.getInstance().getFontDir() + tmpFile;
            }

            if (tmpFile != null) {
                Athena tmpAthena = ReaderPlugApplication.getAthena();
                if (tmpAthena != null) {
                    // Athena registers the font at that path and returns the name shown in the
                    // label; without Athena, lastFontName stays null.
                    lastFontName = tmpAthena.addFont(tmpFile);

                }
            }
        }

        TextView fontName = (TextView) findViewById(R.id.textview_font_select);
        fontName.setText(lastFontName);
        
        TextView selectedBtnTextView = (TextView) findViewById(R.id.textview_page_effect_selected);
        // Defaults to the ordinal of SHIFT when no effect is saved.
        int effect = PreferenceUtils.getInt(mUserId, this, "setting_page_effect", JazzyViewPager.TransitionEffect.SHIFT.ordinal());
        int startId = R.string.uc_st_page_effect_default;
        // Assumes the effect name strings are declared one after another in the same order as
        // TransitionEffect, starting at the default entry; for example ordinal 3 resolves to the
        // id three past uc_st_page_effect_default.
        int page_effect_id = startId + effect;
        selectedBtnTextView.setText(getString(page_effect_id));

        TextView simpleTextView = (TextView) findViewById(R.id.textview_chinese_mode);
        // Mode 0 is the default label, 2 the to-simplified label and 1 the to-traditional label;
        // any other value leaves the label's previous text.
        mSimpleMode = PreferenceUtils.getInt(mUserId, this, "reader_chinese_code_type", 0);
        if(mSimpleMode == 0){
            simpleTextView.setText(R.string.reader_charactor_mode_default);
        } else if(mSimpleMode == 2) {
            simpleTextView.setText(R.string.reader_charactor_mode_to_simple);
        } else if(mSimpleMode == 1){
            simpleTextView.setText(R.string.reader_charactor_mode_to_complex);
        }

        // The superclass onResume is called after the labels are filled.
        super.onResume();
    }

    /**
     * Sends with the application context, so the event does not hold a reference to this activity.
     */
    private void sendIntBroadCast(int opType, int intval) {
        ReaderHelper.sendOperateIntEvent(getApplicationContext(), opType, intval);
    }

    private void sendBooleanBroadCast(int opType, boolean bval) {
        ReaderHelper.sendOperateBooleanEvent(getApplicationContext(), opType, bval);
    }

    /**
     * These four helpers scope keys by mUserId through PreferenceUtils; refreshLockScreenTime and
     * the lock-time clicks use getPreferences instead, with no user id.
     */
    private int sharedPreferencesGetInt(String key, int intval) {
        return PreferenceUtils.getInt(mUserId, getApplicationContext(), key, intval);
    }

    private boolean sharedPreferencesGetBoolean(String key, boolean bval) {
        return PreferenceUtils.getBoolean(mUserId, getApplicationContext(), key, bval);
    }

    private void sharedPreferencesPutInt(String key, int intval) {
        PreferenceUtils.putInt(mUserId, getApplicationContext(), key, intval);
    }

    private void sharedPreferencesPutBoolean(String key, boolean bval) {
        PreferenceUtils.putBoolean(mUserId, getApplicationContext(), key, bval);
    }

    private void refreshLockScreenTime() {
        View imageView = findViewById(R.id.imageview_system_default_selected);
        View selectedBtn1 = findViewById(R.id.imageview_two_seconds_selected);
        View selectedBtn2 = findViewById(R.id.imageview_five_seconds_selected);
        View selectedBtn3 = findViewById(R.id.imageview_fifteen_seconds_selected);
        View selectedBtn4 = findViewById(R.id.imageview_max_seconds_selected);

        // All five marks are hidden first so that at most one is visible after the switch below.
        imageView.setVisibility(View.INVISIBLE);
        selectedBtn1.setVisibility(View.INVISIBLE);
        selectedBtn2.setVisibility(View.INVISIBLE);
        selectedBtn3.setVisibility(View.INVISIBLE);
        selectedBtn4.setVisibility(View.INVISIBLE);

        // An unset key counts as five minutes; a stored value that is not one of the five
        // constants, say 60000, is replaced by fifteen minutes.
        int lockTime = PreferenceUtils.getPreferences(this).getInt("setting_screen_time", SCREEN_MINUTE_5);
        if (! (lockTime == SCREEN_MINUTE_DEFAULT || lockTime == SCREEN_MINUTE_2 || lockTime == SCREEN_MINUTE_5 ||
                lockTime == SCREEN_MINUTE_15 || lockTime == SCREEN_MINUTE_MAX)) {
            lockTime = SCREEN_MINUTE_15;
        }
        switch (lockTime) {
            case SCREEN_MINUTE_DEFAULT:
                imageView.setVisibility(View.VISIBLE);
                break;
            case SCREEN_MINUTE_2:
                selectedBtn1.setVisibility(View.VISIBLE);
                break;
            case SCREEN_MINUTE_5:
                selectedBtn2.setVisibility(View.VISIBLE);
                break;
            case SCREEN_MINUTE_15:
                selectedBtn3.setVisibility(View.VISIBLE);
                break;
            case SCREEN_MINUTE_MAX:
                selectedBtn4.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
        // Writes the normalised value back on every refresh, including the first one from
        // onCreate, so an unrecognised value is replaced in storage too.
        PreferenceUtils.getPreferences(this).edit().putInt("setting_screen_time", lockTime).commit();
    }

    private void refreshSyncData() {
        if (mUserDO != null && 1 == PreferenceUtils.getInt(mUserDO.getUserId(), this, "setting_switch_sync_data", 0)) {
        }
    }
}
