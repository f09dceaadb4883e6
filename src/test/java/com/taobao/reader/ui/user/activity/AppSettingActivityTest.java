package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Switch;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PreferenceUtils;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void switchesAreSaved() {
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        Switch wifiOnly = (Switch) activity.findViewById(R.id.switch_only_wifi_download);
        assertFalse(wifiOnly.isChecked());
        wifiOnly.performClick();
        assertTrue(PreferenceUtils.getBoolean("setting", RuntimeEnvironment.getApplication(),
                "app_setting_only_wifi_download", false));
        ((Switch) activity.findViewById(R.id.switch_message_notify)).performClick();
        assertEquals(0, PreferenceUtils.getInt("setting", RuntimeEnvironment.getApplication(),
                "app_setting_message_status", 1));
        assertEquals("不接收消息通知", ((TextView) activity.findViewById(R.id.tv_message_notify_des)).getText().toString());
    }

    @Test
    public void clearCacheDeletesCachedFiles() throws Exception {
        File cached = new File(StoragePaths.getInstance().getRootDir() + "cache/page.bin");
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.tv_delete_cache_des);
        SignedIn.waitFor(() -> size.getText().length() > 0);
        assertTrue(size.getText().toString().endsWith("KB"));

        activity.findViewById(R.id.ll_delete_cache).performClick();
        SignedIn.waitFor(() -> !cached.exists() && size.getText().length() == 0);
        assertFalse(cached.exists());
        assertEquals("", size.getText().toString());
    }

    @Test
    public void logOutSignsTheUserOut() throws Exception {
        SignedIn.signIn();
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        activity.findViewById(R.id.textview_user_main_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.logoff_footer_logoff).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(ReaderRuntime.getInstance().getUserManager().isAccountReady());
    }
}
