package unnamed;

import static org.junit.Assert.assertEquals;

import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.task.http.response.json.MookSelection;
import com.taobao.reader.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Loaders of the app whose server paths no screen test reaches, against the backend stand-in:
 * each asks its path and parses the answer from the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void setUp() {
        TestEnvironment.connectWifi();
    }

    /** The magazines' selection page (/h5/store/getAllMookPageInfo.do) lists the server's magazine. */
    @Test
    public void magazineSelectionListsTheServersMagazines() throws Exception {
        MookSelectionRequest request = new MookSelectionRequest(Robolectric.buildActivity(MainActivity.class).setup().get());
        MookSelection[] loaded = new MookSelection[1];
        request.setListener(new DataLoader2.DataListener<MookSelection>() {
            @Override
            public void onDataChange(MookSelection data) {
                loaded[0] = data;
            }

            @Override
            public void onError(LoadError error) {
            }
        });
        request.load();
        SignedIn.waitFor(() -> loaded[0] != null);
        assertEquals(1, loaded[0].otherMooks.size());
        assertEquals("Quiet Hours, Spring Issue", loaded[0].otherMooks.get(0).itemName);
        assertEquals(3001L, loaded[0].otherMooks.get(0).auctionId);
    }
}
