/*
 * Checks that settings changed from the reader's own panel and from the settings screens take
 * effect on a book that is already open. Each test opens a text book, taps the middle of the page
 * to show the settings panel, then compares page count, theme, page margin, character conversion,
 * window brightness or orientation before and after. startedFrom clicks a view, checks which
 * screen was asked for and builds it as the system would. paper tells two themes apart by sampling
 * the page's background colour. Settings screens are closed through their controllers before the
 * reader is checked, so their changes have been handed back by then.
 */
package com.taobao.reader.reader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.reader.widget.JazzyViewPager;
import com.taobao.reader.reader.widget.ReadPageImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 23: the reader's settings, from its panel and the settings screens, reach the open book. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connect() {
        TestEnvironment.connectWifi();
    }

    @After
    public void close() {
        ReadBookActivityTest.closeReader();
    }

    @Test
    public void fontSizeThemeAndSettingScreensReachTheOpenBook() throws Exception {
        ReadBookActivity reader = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "settings.txt");
        Athena athena = ReaderPlugApplication.getAthena();
        // The count before any change is the baseline the larger font must exceed.
        int pagesBefore = athena.getChapterPageCount(0);
        ReadBookActivityTest.tap(ReadBookActivityTest.shownPage(reader, 0), 0.5f);
        // Zero is View.VISIBLE: the middle tap has shown the settings panel.
        assertEquals(0, reader.findViewById(R.id.layout_reader_setting_root).getVisibility());

        reader.findViewById(R.id.btn_font_size_inc).performClick();
        ReadBookActivityTest.waitForPages(reader);
        // A larger font fits less on each page, so chapter 0 needs more pages.
        assertTrue(athena.getChapterPageCount(0) > pagesBefore);

        int paper = paper(reader);
        reader.findViewById(R.id.btn_reader_setting_bg_yellow).performClick();
        ReadBookActivityTest.waitForPages(reader);
        assertEquals(2, reader.getCurrentTheme());
        // The paper colour is read before and after to show the background itself changed, not
        // just the theme number.
        assertNotEquals(paper, paper(reader));

        ActivityController<SettingActivity> settings = startedFrom(reader, R.id.btn_setting_more, SettingActivity.class);
        assertEquals(reader.getString(R.string.setting_more), TestEnvironment.title(settings.get()));
        // Toggling this switch changes how volume keys are handled; the volume-down check at the
        // end depends on it.
        settings.get().findViewById(R.id.switchbutton_volume_change_page).performClick();
        ActivityController<PageEffectActivity> effects = startedFrom(settings.get(), R.id.relativelayout_page_effect, PageEffectActivity.class);
        assertEquals(reader.getString(R.string.setting_page_effect), TestEnvironment.title(effects.get()));
        effects.get().findViewById(R.id.relativelayout_effect_cubeout).performClick();
        // The effects screen is finished before the next one is opened from the same settings
        // screen.
        effects.pause().stop().destroy();
        ActivityController<CharacterModeSelectActivity> modes = startedFrom(settings.get(), R.id.relativelayout_change_simple,
                CharacterModeSelectActivity.class);
        assertEquals(reader.getString(R.string.setting_simple_to_complex), TestEnvironment.title(modes.get()));
        modes.get().findViewById(R.id.relativelayout_mode_to_complex).performClick();
        modes.pause().stop().destroy();
        // Settings is resumed first, as it would be when the screens above it close, then
        // finished.
        settings.resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The cube-out effect chosen above is expected to leave the pager with a positive page
        // margin.
        assertTrue(((JazzyViewPager) reader.findViewById(R.id.viewpager_bookpage)).getPageMargin() > 0);
        // The complex-characters choice is expected to set the engine's conversion to 1.
        assertEquals(1, athena.getChineseCodeConvert());
        int page = reader.getCurrentPageIndex();
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the switch was toggled, volume down is expected to leave the page where it was.
        assertEquals(page, reader.getCurrentPageIndex());
    }

    @Test
    public void nightModeBrightnessAndOrientationReachTheOpenBook() throws Exception {
        ReadBookActivity reader = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "night.txt");
        ReadBookActivityTest.tap(ReadBookActivityTest.shownPage(reader, 0), 0.5f);
        int paper = paper(reader);
        reader.findViewById(R.id.btn_setting_daynight).performClick();
        // Two seconds of clock let the day-night change's delayed work run before the pages are
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ReadBookActivityTest.waitForPages(reader);
        // The night button is expected to set theme 5.
        assertEquals(5, reader.getCurrentTheme());
        assertNotEquals(paper, paper(reader));

        // Brightness stops following the system; the bar's level reaches the window and outlasts a pause.
        reader.findViewById(R.id.btn_follow_sys).performClick();
        SeekBar brightness = (SeekBar) reader.findViewById(R.id.seekbar_brightness);
        brightness.setProgress(70);
        // setProgress alone does not end a drag, so the listener's stop-tracking call is made by
        // hand, as when a finger is lifted.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // Compared within 0.01 because brightness is a float.
        assertEquals(100 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.01f);

        // The reader is paused while settings is in front, as the system would do.
        ReadBookActivityTest.opened.pause();
        ActivityController<SettingActivity> settings = startedFrom(reader, R.id.btn_setting_more, SettingActivity.class);
        settings.get().findViewById(R.id.switchbutton_screen_orientation).performClick();
        settings.pause().stop().destroy();
        // Resuming the reader is when the orientation chosen in settings is expected to be
        // applied.
        ReadBookActivityTest.opened.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // The brightness set from the bar must survive the pause and resume.
        assertEquals(100 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    /** The colour of the paper behind the current page's text. */
    private static int paper(ReadBookActivity reader) throws InterruptedException {
        ReadPageImageView page = ReadBookActivityTest.shownPage(reader, reader.getCurrentPageIndex());
        View holder = (View) page.getParent();
        // The background view lies in an ancestor of the page, so the loop climbs until one holds
        // it.
        while (holder.findViewById(R.id.view_bookpage_background) == null) {
            holder = (View) holder.getParent();
        }
        Drawable background = holder.findViewById(R.id.view_bookpage_background).getBackground();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A drawable draws within its bounds, so without them nothing would reach the bitmap.
        background.setBounds(0, 0, 4, 4);
        background.draw(new Canvas(bitmap));
        // An inner pixel is read, away from the edges of the small bitmap.
        return bitmap.getPixel(1, 1);
    }

    /** Clicks a view and starts the screen that the click asked for, as the system would. */
    private static <T extends Activity> ActivityController<T> startedFrom(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // Robolectric records the started intent instead of launching it, so it is taken here and
        // built by hand.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup drives the screen through create, start and resume so it can be clicked.
        return Robolectric.buildActivity(screen, started).setup();
    }
}
