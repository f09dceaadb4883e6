/*
 * Holds the activity, book and login helper until release; a click on the confirm dialog's buy
 * button calls start, which uses the stored buy type. purchase waits on LoginHelper, and
 * openPurchase then starts PurchaseActivity with the book's raw item id. After release every entry
 * point returns early, because activity and book are null.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.reader.R;
import com.taobao.reader.purchase.ui.PurchaseActivity;

/**
 * 购买一本书：先确认用户已登录（未登录时打开登录界面），再打开下单界面。连载书（计费类型 5）
 * 可以买整本或买指定的章节。show() 先弹出确认框，确认后再购买。
 */
public class BuyBookDialog {

    /** 买指定的章节（下单界面的 dataType 1） */
    public static final int BUY_CHAPTER = 1;
    /** 买整本 */
    public static final int BUY_WHOLE_BOOK = 2;
    /** 默认的购买方式：整本 */
    public static final int DEFAULT_ACTION = BUY_WHOLE_BOOK;

    /** 连载书的计费类型 */
    private static final int CHARGE_TYPE_SERIAL = 5;

    private Activity activity;
    private BookInfo book;
    /**
     * Only start and show read this; purchase takes its own type argument.
     */
    private int buyType = DEFAULT_ACTION;
    private LoginHelper loginHelper;
    private AlertDialog dialog;

    public BuyBookDialog(Activity activity, BookInfo book) {
        this.activity = activity;
        this.book = book;
        this.loginHelper = new LoginHelper(activity);
    }

    public void setBook(BookInfo book) {
        this.book = book;
    }

    /** show() 与 start() 的购买方式 */
    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    /** 弹出确认框，确认后按设定的方式购买 */
    public void show() {
        if (activity == null || book == null) {
            return;
        }
        // Closes any earlier dialog first, so a second show never leaves an older dialog open and
        // no longer tracked.
        dismiss();
        dialog = new AlertDialog.Builder(activity).setTitle(book.getName())
                .setMessage(R.string.reader_buy_message)
                .setPositiveButton(R.string.dialog_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        start();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** 按设定的方式购买 */
    public void start() {
        purchase(buyType, null);
    }

    /**
     * 购买。type 为 BUY_CHAPTER 时买 chapterIds 给出的章节，否则买整本。
     */
    public void purchase(final int type, final String[] chapterIds) {
        if (activity == null || book == null || loginHelper == null) {
            return;
        }
        // The purchase screen opens from onLoggedIn or on login status 1; any other status drops
        // the purchase without notice.
        loginHelper.requireLogin(new LoginHelper.LoginListener() {
            @Override
            protected void onLoggedIn() {
                openPurchase(type, chapterIds);
            }

            @Override
            protected void onLoginStatus(int status) {
                // 1: 自动登录成功
                if (status == 1) {
                    openPurchase(type, chapterIds);
                }
            }
        });
    }

    private void openPurchase(int type, String[] chapterIds) {
        // Checked again because the login callback can arrive after release has cleared these
        // fields.
        if (activity == null || book == null) {
            return;
        }
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra("itemId", book.getRawItemId());
        // The extra fields go only to serial books, so for any other charge type the type is
        // ignored and the whole book is bought. For example, type 1 sends dataType 1 and
        // chapterIds, while type 2 sends dataType 2 with no chapter list.
        if (book.getChargeType() == CHARGE_TYPE_SERIAL) {
            intent.putExtra("isSerialBook", true);
            intent.putExtra("dataType", type);
            if (type == BUY_CHAPTER) {
                intent.putExtra("chapterIds", chapterIds);
            }
        }
        activity.startActivity(intent);
    }

    public void release() {
        dismiss();
        // After this, purchase returns early even if setBook is called again.
        if (loginHelper != null) {
            loginHelper.reset();
            loginHelper = null;
        }
        activity = null;
        book = null;
    }
}
