/*
 * Opens the magazine category pager and a magazine topic from a blank Activity through their
 * static start methods, then builds the started screen from the captured intent and waits for
 * server data to appear. Static helpers search the decor view tree. waitForText runs the looper
 * until findText finds a shown TextView with the given text, shownTexts gathers shown texts by id,
 * and row climbs to the clickable row. The tests check each click by the intent it starts.
 */
package com.taobao.reader.ui.mook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MookCatalogueTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connect() {
        TestEnvironment.connectWifi();
    }

    /** The shown view under root whose text is text, after running the looper until it appears. */
    static View waitForText(Activity activity, String text) throws InterruptedException {
        // Up to 40 rounds of 100 ms looper time and 50 ms real sleep, about two seconds of real
        // waiting; returns null if the text never shows, and callers assert on that.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            View found = findText(activity.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches depth-first in child order and returns the first match; isShown also needs every
     * ancestor to be visible.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views under view with the given id. */
    static List<String> shownTexts(View view, int id) {
        List<String> texts = new ArrayList<String>();
        // Any shown view with the id is cast to TextView, so the id must belong only to text
        // views.
        if (view.getId() == id && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    /** The clickable row that holds view. */
    static View row(View view) {
        // Starts at view itself, so a view with its own click listener is returned unchanged;
        // otherwise an ancestor with a listener must exist.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void categoriesShowTheirMagazinesAndHomeItsArticles() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 asks for the second category page, which the assertions below expect to be
        // Countryside.
        MookCategorySetActivity.startCategorySetActivity(from, 1);
        Intent intent = shadowOf(from).getNextStartedActivity();
        MookCategorySetActivity activity = Robolectric.buildActivity(MookCategorySetActivity.class, intent).setup().get();

        // the pager opens on the category asked for: home, Countryside, Crafts, selection
        View magazine = waitForText(activity, "Quiet Hours, Spring Issue");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Countryside", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        assertNotNull(magazine);
        // each article row (of the category and of the home beside it) names its magazine and its author
        View decor = activity.getWindow().getDecorView();
        // Waiting for an article title makes sure the article rows have loaded before their names
        // are collected.
        assertNotNull(waitForText(activity, "Stone and Water"));
        // Compared as sets, so every shown magazine name must be this one, however many rows show
        // it.
        assertEquals(Set.of("Quiet Hours, Spring Issue"), new HashSet<String>(shownTexts(decor, R.id.tv_mook_magazine_name)));
        assertEquals(Set.of("Quiet Hours editors"), new HashSet<String>(shownTexts(decor, R.id.tv_mook_magazine_author)));
        row(magazine).performClick();
        Intent contents = shadowOf(activity).getNextStartedActivity();
        assertEquals(MookMenuActivity.class.getName(), contents.getComponent().getClassName());

        // Page 0 is home, whose articles open the reader instead of the contents screen.
        pager.setCurrentItem(0);
        View article = waitForText(activity, "Morning in the Orchard");
        assertNotNull(article);
        assertEquals(Set.of("Quiet Hours, Spring Issue"), new HashSet<String>(shownTexts(decor, R.id.tv_mook_magazine_name)));
        row(article).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagazineActivity.class.getName(), read.getComponent().getClassName());
        // The article row carries chapter id 30011 to the reader; 0 would mean the extra is
        // missing.
        assertEquals(30011L, read.getLongExtra(MagazineActivity.EXTRA_MAGAZINE_CHAPTER_ID, 0));
    }

    @Test
    public void topicListsItsMagazines() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The topic's title and id 801 are passed to the start method, which starts the topic
        // screen from the blank activity.
        MookTopicActivity.startTopicActivity(from, "Slow work", 801);
        Intent intent = shadowOf(from).getNextStartedActivity();
        MookTopicActivity activity = Robolectric.buildActivity(MookTopicActivity.class, intent).setup().get();

        View magazine = waitForText(activity, "Quiet Hours, Spring Issue");
        assertNotNull(magazine);
        row(magazine).performClick();
        Intent contents = shadowOf(activity).getNextStartedActivity();
        assertEquals(MookMenuActivity.class.getName(), contents.getComponent().getClassName());
        // The magazine row passes its item id, 3001, to the contents screen.
        assertEquals(3001L, contents.getLongExtra(MookMenuActivity.EXTRA_MOOK_ITEM_ID, 0));
    }
}
