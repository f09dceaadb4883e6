/*
 * Tests sharing through the share panel against target apps faked in the package manager. Before
 * each test the target packages are installed, each with a share screen that takes image sends and
 * a launcher screen. shareTo shows a panel, taps one grid cell and returns the intent that left
 * the app. The tests share a link to each target, a book and a magazine, and check that a book
 * detail's share button opens the panel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.user.activity.AboutActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Sharing a link, a book and a magazine to each target the share panel offers. */
@RunWith(RobolectricTestRunner.class)
public class ShareLauncherTest {

    /** Package and share screen of each target, in the panel's order. */
    private static final String[][] TARGETS = {
        {"com.alibaba.android.babylon", "com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity"},
        {"com.alibaba.android.babylon", "com.alibaba.android.babylon.biz.home.activity.CreateFeedActivity"},
        {"com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity"},
        {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"},
        {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"},
    };

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void installTargets() {
        TestEnvironment.connectWifi();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Three packages cover the five targets because two of them each offer two share screens.
        for (String name : new String[] {"com.alibaba.android.babylon", "com.sina.weibo", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            packages.installPackage(info);
        }
        for (String[] target : TARGETS) {
            ComponentName share = new ComponentName(target[0], target[1]);
            packages.addActivityIfNotPresent(share);
            // ACTION_SEND in the default category with an image type lets an image share resolve
            // to this screen. addDataType declares a checked exception, which is rethrown
            // unchecked here.
            IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
            send.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                send.addDataType("image/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            packages.addIntentFilterForActivity(share, send);
            // Each app also gets a launcher activity named after its package plus .Main.
            ComponentName main = new ComponentName(target[0], target[0] + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, launcher);
        }
    }

    /** Picks target i in the share panel and gives the intent that reached the target app. */
    private static Intent shareTo(ShareDialog panel, int i) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // show() makes the panel the latest dialog, so the grid is reached through ShadowDialog.
        panel.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gridview_select_share_component);
        // The grid must offer every target, in TARGETS order, so that index i picks TARGETS[i].
        assertEquals(TARGETS.length, grid.getAdapter().getCount());
        // The cell is built fresh with getView and clicked directly, with no layout of the grid.
        grid.getAdapter().getView(i, null, grid).performClick();
        Intent[] sent = new Intent[1];
        // The send may start only after other work has run, so the test polls. Each poll stores
        // what it takes, which is null until an intent arrives.
        SignedIn.waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(sent[0]);
        return sent[0];
    }

    /** The share button that a book's detail shows opens the share panel where it is tapped. */
    @Test
    public void detailShareButtonOpensThePanel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra(BookDetailActivity.EXTRA_ID, 1004L);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.tv_mall_bookname);
        // A filled book name shows the detail data has loaded before the share button is looked
        // for.
        SignedIn.waitFor(() -> name.getText().length() > 0);
        View share = detail.findViewById(R.id.iv_mall_share);
        assertTrue(share.isShown());
        // The button is tapped with a real down and up at its centre, dispatched through the
        // window. This exercises the touch path to the button, not just its click listener; for
        // example, a 40-pixel button at x 100 is hit at 120.
        int[] at = new int[2];
        share.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(0, 0, action, at[0] + share.getWidth() / 2f,
                    at[1] + share.getHeight() / 2f, 0);
            detail.getWindow().getDecorView().dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel != null && panel.isShowing());
        assertNotNull(panel.findViewById(R.id.gridview_select_share_component));
    }

    @Test
    public void linkGoesToEveryTarget() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String link = EnvironmentConfig.getInstance().getServerUrl() + "/act.htm?id=newfree";
        // A new panel per target, since shareTo shows and taps one panel per call.
        for (int i = 0; i < TARGETS.length; i++) {
            ShareDialog panel = ShareLauncher.createPanel(activity);
            ShareLauncher.shareLink(panel, "Free books", "Free books this week", link, null);
            Intent sent = shareTo(panel, i);
            assertEquals(TARGETS[i][0], sent.getComponent().getPackageName());
        }
    }

    @Test
    public void bookAndMagazineAreShared() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        BookInfo book = new BookInfo();
        book.setItemId("1003");
        book.setName("The Clockmaker of Ashford");
        book.setAuthor("Someone");
        ShareDialog panel = ShareLauncher.createPanel(activity);
        ShareLauncher.shareBookFromContext(activity, panel, book);
        // Index 2 is the third target in TARGETS; the book's name must appear in the shared text.
        Intent sent = shareTo(panel, 2);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("The Clockmaker of Ashford"));

        MookManifest mook = new MookManifest();
        mook.itemName = "Harbour Monthly";
        mook.author = "Harbour Lane Press";
        mook.auctionId = 2001;
        mook.itemId = 3001;
        panel = ShareLauncher.createPanel(activity);
        ShareLauncher.shareMook(activity, panel, mook);
        // Index 0 is the first target; the magazine's name must be the shared subject.
        sent = shareTo(panel, 0);
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).equals("Harbour Monthly"));
    }
}
