/*
 * Drives the settings screen's help, about-us and app-share rows and checks where each leads.
 * Every click is read back as the next started intent. That intent is then built into its own
 * activity so the screen's title, loaded page or version text can be checked. The user agreement
 * is reached from the about screen's own link, not from settings. The server starts once for the
 * class and Wi-Fi connects before each test, so screens that load pages have a network.
 */
package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AndroidUtil;
import unnamed.UrlBuilder;

/** Help, about, user agreement and the app wall, reached from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, before any activity is built, not once per test.
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        // Runs before each test, so every test starts on a Wi-Fi connection.
        TestEnvironment.connectWifi();
    }

    @Test
    public void helpAboutAgreementAndAppWallOpen() {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();

        settings.findViewById(R.id.rl_help).performClick();
        // getNextStartedActivity takes the oldest pending intent off the queue, so each click must
        // be read back before the next click, or intents would be matched to the wrong screens.
        Intent help = shadowOf(settings).getNextStartedActivity();
        UseHelpActivity helpScreen = Robolectric.buildActivity(UseHelpActivity.class, help).setup().get();
        assertEquals(helpScreen.getString(R.string.user_help_title), TestEnvironment.title(helpScreen));
        assertEquals(UseHelpActivity.HELP_URL,
                shadowOf((WebView) helpScreen.findViewById(R.id.webview_help)).getLastLoadedUrl());

        settings.findViewById(R.id.rl_aboutus).performClick();
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        assertEquals(about.getString(R.string.pref_about), TestEnvironment.title(about));
        String version = AndroidUtil.getVersionName(RuntimeEnvironment.getApplication());
        // Only the ending is compared, so any label text before the version name passes.
        assertTrue(((TextView) about.findViewById(R.id.textview_version)).getText().toString().endsWith(version));

        about.findViewById(R.id.textview_agree).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        UserAgreementActivity license = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        assertEquals(license.getString(R.string.user_agreement_title), TestEnvironment.title(license));
        assertEquals(UserAgreementActivity.LICENSE_URL,
                shadowOf((WebView) license.findViewById(R.id.webview_license)).getLastLoadedUrl());

        settings.findViewById(R.id.rl_app_share).performClick();
        Intent wall = shadowOf(settings).getNextStartedActivity();
        // The app-wall intent is never built into an activity, so only its target class name and
        // its url extra are checked.
        assertEquals("com.taobao.reader.web.CommonWebActivity", wall.getComponent().getClassName());
        assertEquals(UrlBuilder.getAppWallUrl(), wall.getStringExtra("url"));
    }
}
