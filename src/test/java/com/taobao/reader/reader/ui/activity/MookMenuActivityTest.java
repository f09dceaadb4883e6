/*
 * Opens magazine 3001, taps its contents button and runs the contents screen that this starts. The
 * first test checks the screen's title and its two article rows, that the first article sits below
 * the header, and that the header's pictures stay fully opaque while they rotate. It then taps the
 * second article and checks that the magazine is opened at that chapter. A second test repeats the
 * layout check in landscape. Opening the magazine and stepping the clock both come from
 * MagazineActivityTest.
 */
package com.taobao.reader.reader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MookMenuActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connect() {
        TestEnvironment.connectWifi();
        // the header's image rotator pans its pictures for ever: frames come only as the clock
        // is run on (bounded), never within one idle
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void contentsFromTheMagazineListItsArticlesAndOpenOne() throws Exception {
        MagazineActivity magazine = MagazineActivityTest.open("3001").get();
        magazine.findViewById(R.id.magazine_reader_toc).performClick();
        Intent intent = shadowOf(magazine).getNextStartedActivity();
        assertEquals(MookMenuActivity.class.getName(), intent.getComponent().getClassName());

        MookMenuActivity menu = Robolectric.buildActivity(MookMenuActivity.class, intent).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.lv_mook_menu_listview);
        // Up to 40 single steps, each 100 ms of looper clock plus 50 ms of sleep, about 6 s of
        // real time, until the list holds two rows beyond its header views.
        for (int i = 0; i < 40 && list.getCount() - list.getHeaderViewsCount() < 2; i++) {
            MagazineActivityTest.run(1);
        }
        assertEquals("Quiet Hours, Spring Issue", ((TextView) menu.findViewById(R.id.mook_actionbar_title)).getText().toString());
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        // Five more steps, half a second of clock, before the list is measured.
        MagazineActivityTest.run(5);

        // The list is measured and laid out at exactly 1080 by 1920, so its children get real
        // positions; the first child after the header views is the first article.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // the first article starts below the header, not under its cover and name
        assertTrue(list.getChildAt(list.getHeaderViewsCount()).getTop()
                >= menu.findViewById(R.id.fl_mook_menu_edit_header).getBottom());
        // the header's pictures stay whole as the rotator swaps them (it does every 10 s)
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            MagazineActivityTest.run(5);
        }
        // 255 is full image alpha, so neither picture is left part-way faded.
        assertEquals(255, ((ImageView) menu.findViewById(R.id.iv_mook_menu_image_0)).getImageAlpha());
        assertEquals(255, ((ImageView) menu.findViewById(R.id.iv_mook_menu_image_1)).getImageAlpha());
        // The row after the first article is the second article.
        View row = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals("Stone and Water", ((TextView) row.findViewById(R.id.tv_mook_menu_title)).getText().toString());
        row.performClick();
        Intent read = shadowOf(menu).getNextStartedActivity();
        assertEquals(MagazineActivity.class.getName(), read.getComponent().getClassName());
        // The magazine reader is asked to open chapter 30012.
        assertEquals(30012L, read.getLongExtra(MagazineActivity.EXTRA_MAGAZINE_CHAPTER_ID, 0));
    }

    /** In landscape the header is cut to the title bar, and the articles start below it. */
    @Test
    @Config(qualifiers = "land")
    public void contentsInLandscapeStartBelowTheBar() throws Exception {
        // The same opening and waiting as the portrait test, run under the "land" resource
        // qualifier.
        MagazineActivity magazine = MagazineActivityTest.open("3001").get();
        magazine.findViewById(R.id.magazine_reader_toc).performClick();
        MookMenuActivity menu = Robolectric.buildActivity(MookMenuActivity.class,
                shadowOf(magazine).getNextStartedActivity()).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.lv_mook_menu_listview);
        for (int i = 0; i < 40 && list.getCount() - list.getHeaderViewsCount() < 2; i++) {
            MagazineActivityTest.run(1);
        }
        MagazineActivityTest.run(5);
        // Here the bound is the bottom of the action bar rather than the bottom of the header.
        assertTrue(list.getChildAt(list.getHeaderViewsCount()).getTop()
                >= menu.findViewById(R.id.mook_menu_actionbar).getBottom());
    }
}
