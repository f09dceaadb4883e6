/*
 * Opens the order form as a signed-in user, waits for its progress layout to hide, and finds the
 * form's text box and coupon rows by searching the view tree. The tests cover refusal of an empty
 * required field, a typed number kept when a coupon rebuilds the form, a chapter's price, and a
 * full submit that ends unpaid. orderForm stores the activity controller in a field, so close can
 * destroy each form after its test.
 */
package com.taobao.reader.purchase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.widget.settingview.RichCheckButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.EventBus;
import unnamed.EventSubscriber;
import unnamed.ReadEvent;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    /**
     * Set by orderForm; it stays null for a test that fails before a form is built, which close
     * checks.
     */
    private ActivityController<PurchaseActivity> screen;

    /** Closes the order form, which frees the form engine as leaving the screen does. */
    @After
    public void close() {
        if (screen != null) {
            // Running the form through pause, stop and destroy frees it, as leaving the screen
            // would.
            screen.pause().stop().destroy();
        }
    }

    private PurchaseActivity orderForm(String itemId) throws InterruptedException {
        // Only the item id is passed, which is how the form is opened for a whole book.
        return orderForm(new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra("itemId", itemId));
    }

    private PurchaseActivity orderForm(Intent intent) throws InterruptedException {
        // Signs in first, since the form's requests are made as the current user.
        SignedIn.signIn();
        screen = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        PurchaseActivity activity = screen.get();
        View progress = activity.findViewById(R.id.progressLayout);
        // The progress layout turns GONE once the form has loaded, so the test only touches the
        // form after that.
        SignedIn.waitFor(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Depth-first search for the first EditText in tree order; the tests use the first one found
     * as the form's number box and get null when there is none.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The ViewGroup check in the loop condition makes a leaf view end the search at once
        // without casting.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches a RichCheckButton by the text of its label and returns the first match in
     * depth-first order, or null.
     */
    private static RichCheckButton row(View view, String text) {
        if (view instanceof RichCheckButton && text.equals(((RichCheckButton) view).getTextView().getText().toString())) {
            return (RichCheckButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RichCheckButton found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The order form's required field, left empty, is refused and no order is created. */
    @Test
    public void emptyRequiredFieldIsRefused() throws Exception {
        PurchaseActivity activity = orderForm("1003");
        assertEquals(activity.getString(R.string.pay_confirm_title_text), TestEnvironment.title(activity));
        // The form must have a text box for the refusal to concern; it is left empty.
        assertNotNull(input(activity.findViewById(R.id.purchase_frame)));
        activity.findViewById(R.id.purchase_btn).performClick();
        SignedIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The refusal toast shows the required field's label.
        assertEquals("Mobile number for the receipt", ShadowToast.getTextOfLatestToast());
        // No dialog appeared, so the submission stopped before payment.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The number typed on the form stays in its box when a coupon rebuilds the form. */
    @Test
    public void typedNumberStaysWhenCouponRebuildsForm() throws Exception {
        PurchaseActivity activity = orderForm("1003");
        // The box starts empty, so the value checked after the rebuild can only be the one typed.
        assertEquals("", input(activity.findViewById(R.id.purchase_frame)).getText().toString());
        input(activity.findViewById(R.id.purchase_frame)).setText("13800000000");
        // Clicking the coupon row makes the form rebuild, which shows the progress layout until it
        // finishes.
        row(activity.findViewById(R.id.purchase_frame), "New reader coupon, 1.00 off").performClick();
        View progress = activity.findViewById(R.id.progressLayout);
        SignedIn.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("13800000000", input(activity.findViewById(R.id.purchase_frame)).getText().toString());
    }

    /** A serial's chapter, bought from the reader (BuyBookDialog's extras), is priced at that chapter's price. */
    @Test
    public void chapterOrderIsPricedFromItsChapter() throws Exception {
        // The extras are the ones BuyBookDialog passes: a serial book, data type 1 and a single
        // chapter id "4".
        PurchaseActivity activity = orderForm(new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("itemId", "1005").putExtra("isSerialBook", true).putExtra("dataType", 1)
                .putExtra("chapterIds", new String[] {"4"}));
        // The total is the first child of the first child of fee_content; a layout change there
        // breaks this path.
        TextView total = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.fee_content)).getChildAt(0)).getChildAt(0);
        // One item at 0.10, the chapter's price rather than the whole book's.
        assertEquals("总共有1个商品      总价:0.10", total.getText().toString());
    }

    /**
     * The form built from buildOrder, filled, adjusted by choosing a coupon (adjustBuildOrder answers the lower price)
     * and submitted; payment answers unpaid and the book stays unbought.
     */
    @Test
    public void submittedOrderIsLeftUnpaid() throws Exception {
        // Installing a package with this name makes the package manager report the payment plugin
        // as present, so the submit goes on to payment.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.alipay.android.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
        AtomicBoolean bought = new AtomicBoolean();
        // compareAndSet(false, ...) only changes the flag from false, so a buy-success event turns
        // it true and later events cannot turn it back.
        EventBus.getDefault().register(new EventSubscriber() {
            public void onEventMainThread(ReadEvent event) {
                bought.compareAndSet(false, "event_type_buy_book_success".equals(event.getEventType()));
            }
        });

        PurchaseActivity activity = orderForm("1003");
        input(activity.findViewById(R.id.purchase_frame)).setText("13800000000");
        row(activity.findViewById(R.id.purchase_frame), "New reader coupon, 1.00 off").performClick();
        View progress = activity.findViewById(R.id.progressLayout);
        // Checked right after the click: the rebuild runs in the background, so the progress
        // layout is still visible.
        assertEquals(View.VISIBLE, progress.getVisibility());
        SignedIn.waitFor(() -> progress.getVisibility() == View.GONE);
        TextView total = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.fee_content)).getChildAt(0)).getChildAt(0);
        // After the coupon the total reads 5.00, the lower price answered by the adjusted order.
        assertEquals("总共有1个商品      总价:5.00", total.getText().toString());
        // The coupon stays checked after the rebuild.
        assertTrue(row(activity.findViewById(R.id.purchase_frame), "New reader coupon, 1.00 off").getCheckBox().isChecked());
        activity.findViewById(R.id.purchase_btn).performClick();
        SignedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The payment result dialog's message is checked against the text for a payment that was
        // not completed.
        assertEquals("支付未完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        // The screen stays open and no buy-success event arrived, so the book remains unbought.
        assertFalse(bought.get());
    }
}
