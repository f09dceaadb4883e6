/*
 * Gives web pages JavaScript access to native actions for the hosting activity. These are sharing
 * through a share panel created on first use, adding books to the shelf in the local database, and
 * reporting client and device info. Pages can also get a session signature, set the title bar,
 * play two preloaded sounds and jump to other pages. The actions that close or retitle the page
 * work only when the host is a CommonWebActivity. destroy dismisses the panel, releases the
 * payment launcher and clears the activity, after which the methods that check the activity do
 * nothing.
 */
package com.taobao.reader.web.jscall;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.web.CommonWebActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AndroidUtil;
import unnamed.AppConfig;
import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.BooksContract;
import unnamed.DeviceIdentifiers;
import unnamed.DownloadEvent;
import unnamed.EventBus;
import unnamed.JumpUtil;
import unnamed.Md5;
import unnamed.PaymentLauncher;
import unnamed.ReaderRuntime;
import unnamed.ShareDialog;
import unnamed.ShareLauncher;
import unnamed.SoundPlayer;
import unnamed.StringUtils2;

public class WebBrowserJsNativeUtil {
    private static final String TAG = "WebBrowserJsNativeUtil";

    /**
     * Created on the first share and reused after that; dismissed and cleared in destroy.
     */
    private ShareDialog mSelectableShareSender;

    private Activity mActivity;

    private PaymentLauncher mService;

    private SoundPlayer   mPlayMusic = null;

    public WebBrowserJsNativeUtil(Activity activity) {
        mActivity = activity;
        // Both sound resources are loaded up front, so playMusicMatch and playMusicMale can play
        // them by id.
        mPlayMusic = new SoundPlayer(activity, new int[] { R.raw.shake_match, R.raw.shake_sound_male});
    }

    @JavascriptInterface
    public void share(final String text) {
        // The shorter overloads pass null for whatever they lack and funnel into the four-argument
        // share.
        share(null, text, null, null);
    }

    @JavascriptInterface
    public void share(final String title, final String text, String url) {
        share(title, text, url, null);
    }

    @JavascriptInterface
    public void share(final String title, final String text, String url, String imgurl) {
        // Every share records a click under the same tracking name, whichever page calls it.
        TBS.Adv.trackControl(CT.Button, "bookdeailshare");
        
        if (mSelectableShareSender == null) {
            mSelectableShareSender = ShareLauncher.createPanel(mActivity);
        }
        ShareLauncher.shareLink(mSelectableShareSender, title, text, url, imgurl);
        mSelectableShareSender.show();
    }
    
    @JavascriptInterface
    public void giftGoted() {
        // Starts a backup, records the click, removes the user's charge-type-8 books and then
        // closes the page.
        ReaderRuntime.getInstance().getUserManager()
                    .startBackup(false);
        TBS.Adv.trackControl(CT.Button, "giftgoted");
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null) {
            // Skipped when no user is logged in; the page still closes below.
            BookDao.deleteByUserAndChargeType(mActivity, user.getUserId(), 8);
        }
        
        if(mActivity != null && mActivity instanceof CommonWebActivity){
            mActivity.finish();
        }
    }
    /**
     * 页面调用方法
     * 
     * @param jsstr 页面传过来的书籍id，以逗号或下划线分隔
     *  
     */
    @JavascriptInterface
    public void jsActionDone(String jsstr) {
        // Same as jsAddBookToBookshelf with closePage "1", so the page closes afterwards.
        jsAddBookToBookshelf(jsstr, "1");
    }

    /**
     * 页面调用方法
     * 
     * @param jsstr 页面传过来的书籍id，以逗号或下划线分隔
     *  
     */
    @JavascriptInterface
    public void jsAddBookToBookshelf(String jsstr, String closePage) {
        ReaderRuntime.getInstance().getUserManager()
                    .startBackup(false);
        TBS.Adv.trackControl(CT.Button, "newuserguidedone");
        
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        // With no user or an empty id string, the database work is skipped, but the close check
        // below still runs.
        if (user != null && mActivity != null && !TextUtils.isEmpty(jsstr)) {
            try {
                // Commas become underscores so one split handles both separators: "12,34_56" gives
                // "12", "34" and "56". An empty token between two separators stays in the array
                // and is looked up like any other id.
                jsstr = jsstr.replace(',', '_');
                String[] server_book_ids = jsstr.split("_");
                if (server_book_ids != null && server_book_ids.length > 0) {
                    ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();
                    ArrayList<ContentProviderOperation> listOperation = new ArrayList<ContentProviderOperation>();
                    
                    for (String server_book : server_book_ids) {
                        BookInfo bookInDb = BookDao.queryBookByUserAndItem(mActivity, user.getUserId(), server_book);
                        // A book the user already has is reset to status 0 by its row id. An
                        // unknown id becomes a new record with charge type 2 that is marked as
                        // needing completion.
                        if (bookInDb != null) {
                            ContentValues values = new ContentValues();
                            values.put("status", 0);
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newUpdate(BooksContract.BOOKS_URI).withSelection("_id = ? ",
                                            new String[] { bookInDb.getId() + "" }).withValues(values);
                            listOperation.add(builder.build());
                        }
                        else{
                            BookInfo book = new BookInfo();
                            book.setItemId(server_book);
                            book.setUserId(user.getUserId());
                            book.setChargeType(2);
                            book.setNeedCompletion(1);

                            bookList.add(book);
                        }
                    }
                    //批处理
                    BookDao.insertBooks(mActivity, bookList);
                    // New records are inserted first; the status updates then go as one batch to
                    // the "com.taobao.reader" authority.
                    ContentResolver cr = mActivity.getContentResolver();
                    if (cr != null) {
                        cr.applyBatch("com.taobao.reader", listOperation);
                    }
                    
                    // After the shelf changes, the user's charge-type-9 books are removed and a
                    // bookshelf-completion event is posted on the event bus.
                    BookDao.deleteByUserAndChargeType(mActivity, user.getUserId(), 9);
                    
                    DownloadEvent event = new DownloadEvent("event_type_bookshelf_completion");
                    EventBus.getDefault().post(event);
                }
            }
            catch (Exception e) {
                // Any failure, including a failed batch, returns here, so the page is not closed.
                e.printStackTrace();
                return;
            }
        }
        // The page closes only when closePage is exactly "1" and the host is a CommonWebActivity.
        if("1".equals(closePage) && mActivity != null && mActivity instanceof CommonWebActivity){
            mActivity.finish();
        }
    }

    @JavascriptInterface
    public String getClientInfo() {
        // Returns the fields as a JSON string. If a JSONException occurs, it is logged and the
        // fields put before it are still returned.
        final JSONObject client = new JSONObject();
        try {
            // The model's spaces become underscores after an "android" prefix with no separator:
            // model "Model X" gives "androidModel_X".
            client.put("app", "android"+Build.MODEL.replace(" ", "_"));
            client.put("appver", Integer.toString(AndroidUtil.getVersionCode(mActivity)));
            client.put("imsi", DeviceIdentifiers.getImsi(mActivity));
            client.put("imei", DeviceIdentifiers.getImei(mActivity));
            client.put("ttid", AppConfig.ttid);
            client.put("build_model", Build.MODEL);
            client.put("build_product", Build.PRODUCT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return client.toString();
    }


    @JavascriptInterface
    public String sign() {
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // Digests the session, "android-" plus the underscored model (here with a hyphen, unlike
        // getClientInfo) and the version code. Returns null when nobody is logged in.
        return Md5.digest(mActivity, user.getSession(), "android-"+Build.MODEL.replace(" ", "_"), Integer.toString(AndroidUtil.getVersionCode(mActivity)));
    }

    @JavascriptInterface
    public void jsSetTitle(String newName) {
        // Blank titles and hosts that are not a CommonWebActivity are ignored.
        if (StringUtils2.isNotBlank(newName) && mActivity != null && mActivity instanceof CommonWebActivity) {
            ((CommonWebActivity) mActivity).setTitleForH5(newName);
        }
    }

    @JavascriptInterface
    public void jsSetTitleBarShow(int isVisibility) {
        // The visibility value is passed to the host unchanged.
        if (mActivity != null && mActivity instanceof CommonWebActivity) {
            ((CommonWebActivity) mActivity).setTitleBarShowForH5(isVisibility);
        }
    }

    @JavascriptInterface
    public void jsClose() {
        if(mActivity != null && mActivity instanceof CommonWebActivity){
            mActivity.finish();
        }
    }

    public void destroy() {
        if (mSelectableShareSender != null) {
            // The panel is dismissed and dropped, so a later share would build a new one.
            mSelectableShareSender.dismiss();
            mSelectableShareSender = null;
        }
        mActivity = null;
        if (mService != null) {
            mService.release();
            mService = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @JavascriptInterface
    public void playMusicMatch(){
        if(mPlayMusic != null){
            // Plays the match sound preloaded in the constructor.
            mPlayMusic.play(R.raw.shake_match, 0);
        }
    }
    @JavascriptInterface
    public void playMusicMale(){
        if(mPlayMusic != null){
            mPlayMusic.play(R.raw.shake_sound_male, 0);
        }
    }
    
    /**
     * 根据传入的type和params来打开相应的页面
     * 
     */
    @JavascriptInterface
    public void jump(String type, String params) {
        // Opens the target named by type and params, using the held activity.
        JumpUtil.jumpByTypeAndParam(mActivity, type, params);
    }
}
