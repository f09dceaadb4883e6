/*
 * Hosts an H5 page and turns the URL codes the page triggers into native actions. onFilterResult
 * tracks each code, then switches on it to open native screens, start VIP or book payment, share
 * links, adjust the host title bar or add books to the shelf. The payment, purchase and share
 * helpers are created lazily on first use, kept in fields for reuse, and released in onDestroy. An
 * inner subscriber is registered on the event bus in onCreate and unregistered in onDestroy; it
 * routes read events to four empty hooks that subclasses override.
 */
package com.taobao.reader.web;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.hybrid.webview.HybridWebView;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.CategoryActivity;
import com.taobao.reader.ui.mall.activity.FreeActivity;
import com.taobao.reader.ui.mall.activity.MarketCardActivity;
import com.taobao.reader.ui.mall.activity.RankActivity;
import com.taobao.reader.ui.mall.activity.TopicActivity;
import com.taobao.reader.ui.mall.activity.VIPBookListActivity;
import com.taobao.reader.ui.mook.activity.MookCategorySetActivity;
import com.taobao.reader.ui.mook.activity.MookTopicActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Map;

import unnamed.AndroidUtil;
import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.BooksContract;
import unnamed.BuyBookDialog;
import unnamed.DownloadEvent;
import unnamed.EventBus;
import unnamed.EventSubscriber;
import unnamed.JumpUtil;
import unnamed.NumberUtil;
import unnamed.PaymentLauncher;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.ShareDialog;
import unnamed.ShareLauncher;
import unnamed.StringUtils2;
import unnamed.UrlInfo;

/**
 * 公用的webfragment，可提供h5跳原生界面功能
 */
@SuppressWarnings("deprecation")
public class CommonWebFragment extends BaseWebFragment {

    /**
     * Registered in onCreate and unregistered in onDestroy; it is nulled after unregistering, so
     * the null check there stops a second unregister.
     */
    private FragmentEventSubscriber eventSubscriber;
    /**
     * Created on the first share request (code 195) and reused after that; dismissed and cleared
     * in onDestroy.
     */
    private ShareDialog shareHelper;
    /**
     * Created on the first VIP payment request (code 170). It is protected so subclasses can reach
     * it, and it is released in onDestroy.
     */
    protected PaymentLauncher vipPayHelper;
    /**
     * Created on the first book purchase request (code 171); later requests swap the book on the
     * same dialog.
     */
    private BuyBookDialog bookBuyHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HybridWebView webview = webViewHolder.getWebView();

        eventSubscriber = new FragmentEventSubscriber();
        EventBus.getDefault().register(eventSubscriber);

        webview.supportJavascriptInterface(true);

        // 在webview的用户代理后追加应用标记和版本号

        Activity activity = getActivity();
        // A null or empty user agent is treated as "", then suffixed: for "Mozilla/5.0" the result
        // is "Mozilla/5.0_" + the app's user_agent string + "_" + its version code.
        String unaStr = webview.getSettings().getUserAgentString();
        if (StringUtils2.isEmpty(unaStr))
            unaStr = "";

        unaStr += "_" + getString(R.string.user_agent) + "_"
                + AndroidUtil.getVersionCode(activity);

        webview.getSettings().setUserAgentString(unaStr);
        //set default no save password
        webview.getSettings().setSavePassword(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        // Releases the helpers and unregisters the subscriber before it destroys the web view and
        // calls super. After unregistering, the hooks that subclasses use to reload the page get
        // no more bus events.
        if (shareHelper != null) {
            shareHelper.dismiss();
            shareHelper = null;
        }

        if (vipPayHelper != null) {
            vipPayHelper.release();
            vipPayHelper = null;
        }

        if(bookBuyHelper!=null){
            bookBuyHelper.release();
        }

        if (eventSubscriber != null) {
            EventBus.getDefault().unregister(eventSubscriber);
            eventSubscriber = null;
        }

        if(webViewHolder!=null){
            AndroidUtil.destroyWebView(webViewHolder.getWebView());
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFilterResult(UrlInfo urlInfo, int urlLoadType) {
        // Every filtered URL is tracked as "h5ToNa_" plus its code before any dispatch, even when
        // no host activity exists and nothing else runs.
        TBS.Adv.trackControl(CT.Button, "h5ToNa_" + urlInfo.getCode());

        Map<String, String> param = urlInfo.getParams();
        boolean hasValidSpm = false;
        String spm = null;
        if (param != null) {
            spm = param.get("spm");
            // An spm counts as valid only if it is non-empty and does not start with "0": "a1z.b2"
            // is tracked and attached to the book detail event, while "0.0" is ignored.
            if (!TextUtils.isEmpty(spm) && !spm.startsWith("0")) {
                TBS.Adv.trackControl(CT.Button, "spm:" + spm);
                hasValidSpm = true;
            }
        }

        final Activity activity = getActivity();

        // All dispatch needs a host activity; without one the code is only tracked. Unknown codes
        // fall through to default and do nothing.
        if (activity != null) {
            switch (urlInfo.getCode()) {
                // Code 100 opens the URL in a new web page with the given title; nothing happens
                // when the URL carries no parameters.
                case 100://自己打开H5
                    Map<String, String> params = urlInfo.getParams();
                    if(params != null){
                        ReaderUtils.openWebPageWithTitle(getActivity(), urlInfo.getUrl(), params.get("title"));
                    }
                    break;
                // Code 101 opens book detail. Its event carries the spm only when the spm was
                // valid, and a non-numeric id is dropped silently.
                case 101:
                    if(param!=null){
                        String item_id = param.get("id");
                        if(!TextUtils.isEmpty(item_id)){
                            if(hasValidSpm){
                                TBS.Adv.trackControl(CT.Button,"bookDetail_h5", "item_id=" + item_id, "spm=" + spm);
                            }else{
                                TBS.Adv.trackControl(CT.Button,"bookDetail_h5", "item_id=" + item_id);
                            }

                            try {
                                long itemId = Long.parseLong(item_id);
                                BookDetailActivity.startDetailActivity(getActivity(), itemId);
                            } catch(NumberFormatException e){

                            }
                        }
                    }
                    break;
                // Code 103 passes title, id and type through unparsed, so null values reach
                // FreeActivity as they are.
                case 103:

                    if(param!=null){
                        String title = param.get("title");
                        String clearId = param.get("id");
                        String clearType = param.get("type");

                        FreeActivity.startActivity(getActivity(),title,clearId,clearType);
                    }

                    break;
                // Code 105 requires a non-empty id; a missing or non-numeric type makes parseInt
                // throw, and that exception is swallowed.
                case 105:
                    if (param != null) {
                        String type = param.get("type");
                        String id = param.get("id");
                        String title = param.get("title");

                        if(!TextUtils.isEmpty(id)) {
                            try {
                                int cType = Integer.parseInt(type);
                                long cId = Long.parseLong(id);

                                MarketCardActivity.startMarketCardActivity(getActivity(), title, cType, cId);
                            } catch(NumberFormatException e){

                            }
                        }

                    }
                    break;
                // Code 130 opens a rank list only when both id and type are present and numeric.
                case 130:
                    if (param != null) {
                        String id = param.get("id");
                        if(!TextUtils.isEmpty(id)) {
                            String type = param.get("type");
                            if(!TextUtils.isEmpty(type)){
                                try {
                                    // The rank type is offset by 100000, so type "3" becomes
                                    // 100003.
                                    RankActivity.startRankActivity(getActivity(), param.get("title"), Long.parseLong(id), Integer.parseInt(type) + 100000);
                                } catch (NumberFormatException e) {

                                }
                            }
                        }
                    }
                    break;
                // Codes 150 and 141 open a topic list or a category list by numeric id, with the
                // optional title.
                case 150:
                    if (param != null) {
                        String id = param.get("id");
                        if(!TextUtils.isEmpty(id)) {
                            try {
                                TopicActivity.startTopicActivity(getActivity(), param.get("title"), Long.parseLong(id));
                            } catch (NumberFormatException e) {

                            }
                        }
                    }
                    break;
                case 141:
                    if (param != null) {
                        String id = param.get("id");
                        if(!TextUtils.isEmpty(id)){
                            try {
                                CategoryActivity.startCategoryActivity(getActivity(), param.get("title"), Long.parseLong(id));
                            } catch (NumberFormatException e) {

                            }
                        }
                    }
                    break;
                case 160:
                    try {
                        VIPBookListActivity.startVIPBookListActivity(getActivity(), "VIP\u7545\u8bfb");
                    }catch(Exception e){

                    }
                    break;
                // Code 170 starts a VIP payment only when tradeNo is non-empty, a current user
                // exists and isValidUser() returns false.
                case 170:
                    if (param != null) {
                        String tradeNo = param.get("tradeNo");

                        final UserDO user = ReaderRuntime.getInstance().getCurrentUser();

                        if (!StringUtils2.isEmpty(tradeNo) && user != null &&
                                getActivity() != null && !user.isValidUser()) {

                            if (vipPayHelper == null)
                                vipPayHelper = new PaymentLauncher(getActivity());

                            // The callback is replaced on every request. On success it posts a
                            // buy-VIP event, which this fragment's own subscriber routes to
                            // onBuyVipSuccess.
                            vipPayHelper.setCallback(new PaymentLauncher.OnPayCompleteListener() {
                                @Override
                                public void onPaySuccess(String paySn) {
                                    ReadEvent event = new ReadEvent("event_type_buy_vip_success");
                                    EventBus.getDefault().post(event);
                                }
                            });
                            vipPayHelper.setFinishOnConfirm(false);
                            vipPayHelper.setFinishOnSuccess(false);
                            vipPayHelper.pay(user.getSession(), tradeNo, "");
                        }
                    }
                    break;
                // Code 171 shows the purchase dialog for an item with charge type 2 and buy type
                // 1, reusing an existing dialog by swapping its book.
                case 171:
                    if(param!=null){
                        String itemId = param.get("itemId");
                        if(!TextUtils.isEmpty(itemId)){
                            BookInfo bookInfo = new BookInfo();
                            bookInfo.setItemId(itemId);
                            bookInfo.setChargeType(2);

                            if(bookBuyHelper != null)
                                bookBuyHelper.setBook(bookInfo);
                            else
                                bookBuyHelper = new BuyBookDialog(this.getActivity(), bookInfo);

                            bookBuyHelper.setBuyType(1);
                            bookBuyHelper.show();
                        }
                    }
                    break;
                case 190:
                    ReaderUtils.checkLoginState(activity, true);
                    break;
                // Codes 191 and 193 act only when the host is a CommonWebActivity: 191 sets its
                // title, and 193 passes the parsed show value to its title bar.
                case 191:
                    if(param!=null){
                        String title = param.get("title");
                        if(!TextUtils.isEmpty(title)){
                            if(activity instanceof CommonWebActivity){
                                ((CommonWebActivity)activity).setTitleForH5(title);
                            }
                        }
                    }
                    break;
                case 193:
                    if(param!=null){
                        String show = param.get("show");
                        if(!TextUtils.isEmpty(show)){
                            if(activity instanceof CommonWebActivity){
                                try {
                                    ((CommonWebActivity)activity).setTitleBarShowForH5(Integer.parseInt(show));
                                } catch (NumberFormatException e) {

                                }
                            }
                        }
                    }
                    break;
                // Code 194 needs both ids and close; ids may list several items, as split in
                // addBooksToShelf.
                case 194:
                    if(param!=null){
                        String item_id = param.get("ids");
                        if(!TextUtils.isEmpty(item_id)){
                            String close = param.get("close");
                            if(!TextUtils.isEmpty(close)){
                                addBooksToShelf(item_id,close);
                            }
                        }
                    }
                    break;
                // Code 195 fills the share panel from title, content, link and image; any failure
                // while sharing or showing is swallowed.
                case 195:
                    if(param!=null){
                        String title = param.get("title");
                        String contentText = param.get("content");
                        String url = param.get("link");
                        String imageUrl = param.get("image");

                        if(shareHelper == null)
                            shareHelper = ShareLauncher.createPanel(activity);

                        try {
                            ShareLauncher.shareLink(shareHelper, title, contentText, url, imageUrl);
                            shareHelper.show();
                        }catch(Exception e){
                        }
                    }
                    break;
                // Code 192 closes the page only when a CommonWebActivity hosts it.
                case 192:
                    if(activity!=null && activity instanceof CommonWebActivity){
                        activity.finish();
                    }
                    break;
                // Code 196 turns the new-user guide flag on, deletes the user's charge-type-8
                // books and closes the host page. Code 198 only sets the flag.
                case 196:
                    if(ReaderRuntime.getInstance().getUserManager()!=null) {
                        ReaderRuntime.getInstance().getUserManager().setNewUserGuide(true);
                    }
                    final UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                    if(user!=null) {
                        //删除新手引导图书
                        BookDao.deleteByUserAndChargeType(activity, user.getUserId(), 8);
                    }
                    //打开新的引导，则关闭当前的h5
                    if(activity!=null && activity instanceof CommonWebActivity){
                        activity.finish();
                    }
                    break;
                case 198:
                    if(ReaderRuntime.getInstance().getUserManager()!=null){
                        ReaderRuntime.getInstance().getUserManager().setNewUserGuide(true);
                    }
                    break;
                // Code 197 hands type and an optional param to JumpUtil; any exception is
                // swallowed.
                case 197:
                    if(param!=null){
                        String type = param.get("type");
                        String titleName = param.get("param");
                        if(!TextUtils.isEmpty(type)){
                            try {
                                JumpUtil.jumpByTypeAndParam(activity, type, titleName);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                // Code 300 opens the mook menu when no chapterId is given, and otherwise opens the
                // magazine at that chapter. Ids are parsed through NumberUtil.parseLong.
                case 300:
                    if(param != null){
                        String id = param.get("id");
                        String chapterId = param.get("chapterId");

                        if(!TextUtils.isEmpty(id)){
                            if(TextUtils.isEmpty(chapterId))
                                MookMenuActivity.startMookMenuActivity(activity, NumberUtil.parseLong(id));
                            else
                                MagazineActivity.startMagazineActivity(activity, id, NumberUtil.parseLong(chapterId));
                        }
                    }
                    break;
                // Codes 301 and 302 use Long.valueOf, so a null or non-numeric id throws
                // NumberFormatException, which is swallowed.
                case 301:
                    if(param != null){
                        String id = param.get("id");
                        String titile = param.get("title");
                        try {
                            MookTopicActivity.startTopicActivity(activity, titile, Long.valueOf(id));
                        } catch (NumberFormatException e) {

                        }
                    }
                    break;
                case 302:
                    if(param != null){
                        String cid = param.get("id");
                        try {
                            MookCategorySetActivity.startCategorySetActivity(activity, Long.valueOf(cid));
                        } catch (NumberFormatException e) {

                        }
                    }
                    break;
                case 400: {
                    if (param != null) {
                        String data = param.get("data");
                        if (!TextUtils.isEmpty(data)) {
                            // Semicolons become ampersands so the data can carry a query string:
                            // "a=1;b=2" becomes "a=1&b=2". A null or empty value is passed on
                            // unchanged.
                            data = data.replaceAll(";", "&");
                        }
                        JumpUtil.jumpByUrl(activity, data);
                    }
                    break;
                }
                default:
            }
        }
    }

    /**
     * Empty hooks that the subscriber calls on the matching bus event; subclasses override them to
     * react.
     */
    protected void onBuyBookSuccess(ReadEvent event) {

    }

    protected void onLogin(ReadEvent event) {

    }

    protected void onLogout(ReadEvent event) {

    }

    protected void onBuyVipSuccess(ReadEvent event) {

    }

    /**
     * 添加书籍至书架
     * <br>如果书籍id在本书架数据库中存在，则将book的status改为0
     * <br>如果不存在，则按照bookInfo的id添加book
     * <br>之后删除新手指引图书，并发出书架补全事件
     * @param item_id
     */
    public void addBooksToShelf(String item_id,String close){
        // The guide flag is cleared and tracked before any checks, so this happens even when no
        // user or activity is available.
        ReaderRuntime.getInstance().getUserManager().setNewUserGuide(false);
        TBS.Adv.trackControl(CT.Button, "newuserguidedone");
        final UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        Activity activity = getActivity();
        if(user!=null && activity!=null && !TextUtils.isEmpty(item_id)){
            try {
                // Commas and underscores both separate ids, so "12,34_56" yields 12, 34 and 56.
                String[] arr = item_id.replace(',', '_').split("_");
                if(arr!=null && arr.length>0){
                    ArrayList<BookInfo> booksList = new ArrayList<BookInfo>();

                    ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
                    for(String bookItemId: arr){
                        // Each id is looked up for the current user. A row that is found is queued
                        // to have its status set to 0, matched by its _id. A missing id becomes a
                        // new record with charge type 2 that is flagged for completion.
                        BookInfo bookInDB = BookDao.queryBookByUserAndItem(activity, user.getUserId(), bookItemId);


                        if (bookInDB != null) {
                            ContentValues values = new ContentValues();
                            values.put("status", 0);

                            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(BooksContract.BOOKS_URI)
                                    .withSelection("_id = ? ", new String[] { bookInDB.getId() + "" }).withValues(values);
                            opsList.add(builder.build());

                        } else {
                            BookInfo bookInfo = new BookInfo();
                            bookInfo.setItemId(bookItemId);
                            bookInfo.setUserId(user.getUserId());
                            bookInfo.setChargeType(2);
                            bookInfo.setNeedCompletion(1);

                            booksList.add(bookInfo);
                        }
                    }

                    // New books are inserted first, then the queued updates run as one batch on
                    // the com.taobao.reader authority. An exception at any step skips the rest,
                    // including the guide cleanup.
                    BookDao.insertBooks(activity, booksList);

                    ContentResolver resolver = activity.getContentResolver();
                    if(resolver!=null)
                        resolver.applyBatch("com.taobao.reader", opsList);
                    // 删除新手指引图书
                    BookDao.deleteByUserAndChargeType(activity, user.getUserId(), 9);
                    // Because any exception skips this point, the completion event is posted only
                    // after all the shelf writes have gone through.
                    DownloadEvent downloadEvent = new DownloadEvent("event_type_bookshelf_completion");
                    EventBus.getDefault().post(downloadEvent);
                }
            }catch(Exception e){
            }
        }
        // Closing depends only on close being "1" and the host being a CommonWebActivity, so the
        // page closes even when adding the books failed.
        if("1".equals(close) && activity!=null && activity instanceof CommonWebActivity){
            activity.finish();
        }
    }



    /**
     * Bridges bus events to the enclosing fragment's hooks by matching the event type string;
     * other types are ignored.
     */
    class FragmentEventSubscriber implements EventSubscriber {
        private FragmentEventSubscriber() {
        }

        @Override
        public void onEventMainThread(ReadEvent event) {
            if ("event_type_buy_book_success".equals(event.getEventType())) {
                onBuyBookSuccess(event);
            } else if ("event_type_on_login".equals(event.getEventType())) {
                onLogin(event);
            } else if ("event_type_buy_vip_success".equals(event.getEventType())) {
                onBuyVipSuccess(event);
            } else if ("event_type_on_logout".equals(event.getEventType())) {
                onLogout(event);
            }
        }
    }

}
