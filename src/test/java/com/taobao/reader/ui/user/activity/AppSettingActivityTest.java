/*
 * Checks the settings screen in three parts: its switches' labels and descriptions, the
 * cache-clearing row, and log-out. Toggling the switches writes to the "setting" preferences, and
 * a fresh instance of the screen must show the saved state. Clearing the cache deletes files under
 * the storage root and blanks the size line. Log-out through the confirm dialog finishes the
 * screen and signs the user out. Each test builds its own activity, but preferences and sign-in
 * state outlive any one activity.
 */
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

    /**
     * Reads a view's text by id; the cast needs the id to name a TextView or a subclass of it,
     * such as the Switch rows.
     */
    private static String text(AppSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each switch is named and described as it stands when the screen opens, and is saved. */
    @Test
    public void switchesAreNamedDescribedAndSaved() {
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        assertEquals(activity.getString(R.string.uc_app_setting_title), TestEnvironment.title(activity));
        assertEquals("消息通知", text(activity, R.id.switch_message_notify));
        assertEquals("仅Wi-Fi下载", text(activity, R.id.switch_only_wifi_download));
        assertEquals("自动下载", text(activity, R.id.switch_auto_download));
        assertEquals("自动登录", text(activity, R.id.switch_auto_login));
        assertEquals("接收消息通知", text(activity, R.id.tv_message_notify_des));
        assertEquals("不自动下载", text(activity, R.id.tv_auto_download_des));
        assertEquals("自动登录", text(activity, R.id.tv_auto_login_des));

        // The Wi-Fi-only switch starts off; one click turns it on, and the stored flag, read with
        // a default of false, must then be true.
        Switch wifiOnly = (Switch) activity.findViewById(R.id.switch_only_wifi_download);
        assertFalse(wifiOnly.isChecked());
        wifiOnly.performClick();
        assertTrue(PreferenceUtils.getBoolean("setting", RuntimeEnvironment.getApplication(),
                "app_setting_only_wifi_download", false));
        ((Switch) activity.findViewById(R.id.switch_message_notify)).performClick();
        // The default of 1 makes the check meaningful: 0 can only come from a value the notify
        // click stored.
        assertEquals(0, PreferenceUtils.getInt("setting", RuntimeEnvironment.getApplication(),
                "app_setting_message_status", 1));
        assertEquals("不接收消息通知", text(activity, R.id.tv_message_notify_des));
        activity.findViewById(R.id.switch_auto_download).performClick();
        activity.findViewById(R.id.switch_auto_login).performClick();

        // A second instance reads the saved preferences, so all three descriptions now differ from
        // the first screen's. The auto-download line reflects both the auto-download click and the
        // Wi-Fi-only click.
        AppSettingActivity again = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        assertEquals("不接收消息通知", text(again, R.id.tv_message_notify_des));
        assertEquals("Wi-Fi下自动下载", text(again, R.id.tv_auto_download_des));
        assertEquals("不自动登录", text(again, R.id.tv_auto_login_des));
    }

    @Test
    public void clearCacheDeletesCachedFiles() throws Exception {
        // A 4096-byte file under the root's cache folder gives the screen a size to report; mkdirs
        // runs first because the folder may not exist yet.
        File cached = new File(StoragePaths.getInstance().getRootDir() + "cache/page.bin");
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.tv_delete_cache_des);
        // The size line fills in asynchronously, so the test waits for any text, then checks only
        // that it ends in KB.
        SignedIn.waitFor(() -> size.getText().length() > 0);
        assertTrue(size.getText().toString().endsWith("KB"));

        activity.findViewById(R.id.ll_delete_cache).performClick();
        // The test waits for both the deletion and the emptied size line, since the two may land
        // at different times.
        SignedIn.waitFor(() -> !cached.exists() && size.getText().length() == 0);
        assertFalse(cached.exists());
        assertEquals("", size.getText().toString());
    }

    @Test
    public void logOutSignsTheUserOut() throws Exception {
        // The user is signed in before the screen is built, so the log-out row acts on a ready
        // account.
        SignedIn.signIn();
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        activity.findViewById(R.id.textview_user_main_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is the log-out confirmation opened by the click above; its log-off
        // button signs out and finishes the screen.
        dialog.findViewById(R.id.logoff_footer_logoff).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(ReaderRuntime.getInstance().getUserManager().isAccountReady());
    }
}
