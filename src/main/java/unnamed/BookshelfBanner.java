/*
 * Shows a banner that the user can dismiss at the top of the bookshelf screen. The constructor and
 * refresh start a BannerRequest, which parses the reply in doWork and keeps the first banner
 * unless its id matches the one this user last closed. Otherwise it posts STATE_APPEAR to the
 * handler, which inflates the ViewStub once, lays out either a text or a picture banner and slides
 * it in. A tap on the close button, or on the banner after it opens its target, fades the banner
 * out and saves its id so it is not shown again. The state and animating fields keep showing and
 * hiding from overlapping.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.CategoryActivity;
import com.taobao.reader.ui.mall.activity.RankActivity;
import com.taobao.reader.ui.mall.activity.TopicActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Map;

/**
 * 书架顶部banner控件
 */
public class BookshelfBanner {

    private Activity activity;

    private View bannerView;
    private View contentView;
    private View closeButton;
    private TextView bannerText;
    private ImageView bannerPic;
    private ViewStub viewStub;

    private UserDO user;

    private static final int STATE_NORMAL = 0;            // 正常状态，没有banner
    /**
     * STATE_APPEAR is also the handler's message code.
     */
    private static final int STATE_APPEAR = 2;            // 表示命令出现
    private static final int STATE_DISAPPEAR = 3;         // 表示命令消失

    /**
     * After construction, showBanner sets this to STATE_APPEAR and hideBanner sets it to
     * STATE_DISAPPEAR.
     */
    private int state = STATE_NORMAL;
    /**
     * This is true from the start of a slide-in or fade until animationListener's onAnimationEnd
     * runs; while it is true, hideBanner does nothing.
     */
    private boolean animating = false;
    private boolean inflated = false;

    private BannerRequest bannerRequest;

    /**
     * The banner currently offered. BannerRequest sets it, and it is cleared when the banner was
     * closed before or when hideBanner runs; the handler and the click listener read it.
     */
    private BannerResponse.Banner banner;

    public BookshelfBanner(Activity activity){
        // With a null activity no view is looked up and no request is sent.
        if(activity != null) {
            this.activity = activity;
            this.viewStub = (ViewStub) this.activity.findViewById(R.id.vs_notify_dawer);

            // The user's id keys the stored id of the last closed banner.
            user = ReaderRuntime.getInstance().getCurrentUser();
            requestBanner();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this object, and the view work below must run there.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the activity is finishing are dropped, so a closing
            // screen's views are not touched.
            if(activity != null && !activity.isFinishing()){
                switch (msg.what) {
                    case STATE_APPEAR:
                        if (banner != null) {
                            if (BookshelfBanner.this.inflateBanner()) {
                                String picUrl = banner.picUrl;
                                // With no picture, the banner is 90 dp tall and shows its name as
                                // text. With a picture, it is 48 dp tall and the text area is
                                // INVISIBLE rather than GONE, so it keeps its layout space.
                                if (TextUtils.isEmpty(picUrl)) {
                                    bannerView.getLayoutParams().height = AndroidUtil.dipToPx(activity, 90);
                                    bannerPic.setVisibility(View.GONE);
                                    contentView.setVisibility(View.VISIBLE);
                                    bannerText.setText(banner.bannerName);
                                } else {
                                    bannerView.getLayoutParams().height = AndroidUtil.dipToPx(activity, 48);

                                    bannerPic.setVisibility(View.VISIBLE);
                                    contentView.setVisibility(View.INVISIBLE);
                                    BaseMallLoader.loadCover(picUrl, bannerPic);
                                }
                                showBanner();
                            }
                        }
                        break;
                }
            }
        }
    };

    // 只inflate一次
    private boolean inflateBanner() {
        if (inflated)
            return true;

        // The views are found through the activity after the stub is inflated; setting the
        // inflated flag stops a second inflate of the same stub.
        viewStub.inflate();
        View banner = activity.findViewById(R.id.bookshelf_notify_drawer);
        if (banner == null)
            return false;
        bannerView = banner;
        closeButton = bannerView.findViewById(R.id.bookshelf_notify_drawer_close);
        contentView =  bannerView.findViewById(R.id.bookshelf_notify_content);
        bannerText = (TextView) bannerView.findViewById(R.id.tv_banner_text);
        bannerPic = (ImageView)bannerView.findViewById(R.id.iv_banner_pic);

        // One listener serves both the close button and the whole banner, and onClick tells them
        // apart by view id.
        closeButton.setOnClickListener(clickListener);
        bannerView.setOnClickListener(clickListener);

        inflated = true;
        return true;
    }

    public void refresh() {
        reload();
    }

    /**
     * Any request still in flight is cancelled first, because requestBanner does nothing while
     * bannerRequest is non-null. The user is read again so that the closed-banner check uses the
     * current login; with no UserManager, no request starts.
     */
    private void reload(){
        if(bannerRequest != null){
            bannerRequest.cancelTask();
            bannerRequest = null;
        }

        final UserManager userManager = ReaderRuntime.getInstance().getUserManager();
        if(userManager != null){
            user = userManager.getUser();

            requestBanner();
        }
    }

    public void onPause() {
    }

    /**
     * Clearing the field lets a later requestBanner start a new request.
     */
    public void cancelRequest() {
        if(bannerRequest != null){
            bannerRequest.cancelTask();
            bannerRequest = null;
        }
    }

    private void saveClosedBannerId() {
        if (activity != null && banner != null) {
            // The closed id is stored per user id, with the key "1" when there is no user, and
            // BannerRequest reads the same key to skip that banner.
            PreferenceUtils.putLong(user!=null? user.getUserId():"1", activity, "bookshelf_last_close_banner_id", banner.bannerId);
        }
    }

    private void hideBanner() {
        // Only a banner that is shown and not mid-animation can be hidden, so a second close tap
        // during the fade or the slide-in is ignored.
        if (state != STATE_APPEAR || animating)
            return;

        state = STATE_DISAPPEAR;
        saveClosedBannerId();
        // Clearing banner makes later taps on the fading view do nothing.
        banner = null;
        hideAnimated();
    }

    private void showBanner() {
        // An appear message that arrives while the banner is already shown does nothing.
        if (state == STATE_APPEAR)
            return;

        bannerView.clearAnimation();
        animating = false;

        bannerView.setVisibility(View.VISIBLE);
        state = STATE_APPEAR;

        // The banner starts one full banner height above its place and moves down to 0 over 200
        // ms; for example, a 48 dp banner travels 48 dp.
        Animation animation = new TranslateAnimation(0, 0, -bannerView.getHeight(), 0);
        bannerView.setAnimation(animation);
        animation.setDuration(200);
        // fillAfter keeps the banner at its end position once the slide finishes.
        animation.setFillAfter(true);
        animation.setFillBefore(true);

        animation.setAnimationListener(animationListener);
        animation.start();

        animating = true;
    }

    /**
     * Fades the banner from opaque to transparent over 200 ms; onAnimationEnd then sets it GONE
     * because the state is STATE_DISAPPEAR.
     */
    private void hideAnimated() {
        Animation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(200);
        alpha.setAnimationListener(animationListener);
        animating = true;
        bannerView.startAnimation(alpha);
    }

    public void requestBanner(){

        // Only one request runs at a time. The field is not cleared when a request finishes, so
        // later calls do nothing until reload or cancelRequest clears it.
        if(bannerRequest == null){
            String url = ReaderUtils.appendCommonParams(activity, UrlBuilder.getBannersUrl());
            bannerRequest = new BannerRequest(activity, url, null);
            bannerRequest.startTask();
        }
    }

    class BannerRequest extends HttpTask{

        public BannerRequest(Context context, String urlResource, Map<String, String> postParams) {
            super(context, urlResource, postParams);
        }

        @Override
        protected void doWork() {
            super.doWork();

            // After the inherited work, getResponse supplies the text that Gson maps to
            // BannerResponse.
            String response = getResponse();
            BannerResponse bannerDO = GsonProvider.getInstance().getGson().fromJson(response,BannerResponse.class);
            if(bannerDO != null)
            if(bannerDO.isSuccess() && bannerDO.banners!=null && bannerDO.banners.length>0){
                // Only the first banner of the list is considered.
                BannerResponse.Banner first = bannerDO.banners[0];
                // Writes to banner lock this BookshelfBanner instance.
                synchronized (BookshelfBanner.this){
                    banner = first;
                }

                long lastBannerId = PreferenceUtils.getLong(user!=null? user.getUserId():"1", context, "bookshelf_last_close_banner_id", -1L);
                long banerId = first.bannerId;
                // Example: if the user last closed banner 42 and the server again lists 42 first,
                // nothing is shown; if the first id is 43, STATE_APPEAR is posted.
                if(banerId == lastBannerId) {
                    synchronized (BookshelfBanner.this){
                        banner = null;  //上次已经删除,下次不再显示。
                    }
                }else{
                    //出现banner
                    handler.sendEmptyMessage(STATE_APPEAR);
                }
            }
        }
    }

    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // animating is cleared after both kinds of animation, but only a finished fade hides
            // the view, because after a slide-in the state is STATE_APPEAR.
            animating = false;

            if (state == STATE_DISAPPEAR) {
                bannerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bookshelf_notify_drawer_close:
                    TBS.Adv.trackControl(CT.Button, "bannerclose");
                    hideBanner();
                    break;

                case R.id.bookshelf_notify_drawer:
                    if(banner != null) {
                        TBS.Adv.trackControl(CT.Button, "bannerclick");
                        // For types 1, 2, 4 and 5, linkUrl must be a numeric id. Any other link
                        // opens nothing, and the banner stays.
                        try {
                        // Types 6 and 7 open nothing but still reach hideBanner. Type 8 starts
                        // LoginActivity only for a guest user, types 9 and 11 post events, and any
                        // other type goes to JumpUtil when linkUrl is set.
                        switch (banner.bannerType) {
                            case 1: {
                                long topicId = Long.parseLong(banner.linkUrl);
                                TopicActivity.startTopicActivity(activity, banner.bannerName, topicId);
                                break;
                            }

                            case 2: {

                                long categoryId = Long.parseLong(banner.linkUrl);
                                CategoryActivity.startCategoryActivity(activity, banner.bannerName, categoryId);

                                break;
                            }

                            case 3:
                                // For type 3, linkUrl is opened as a web page titled with the
                                // banner name.
                                ReaderUtils.openWebPageWithTitle(activity, banner.linkUrl, banner.bannerName);
                                break;

                            case 4: {
                                long bookId = Long.parseLong(banner.linkUrl);
                                BookDetailActivity.startDetailActivity(activity,bookId);

                                break;
                            }

                            case 5: {
                                long rankId = Long.parseLong(banner.linkUrl);
                                RankActivity.startRankActivity(activity, banner.bannerName, rankId, -1);

                                break;
                            }

                            case 6:
                            case 7:
                                break;
                            case 8: { //登陆
                                UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                                if (user != null) {
                                    if(user.isGuest()){
                                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                                        activity.startActivity(loginIntent);
                                    }
                                }
                                break;
                            }
                            case 9:
                                EventBus.getDefault().post(new DownloadEvent("event_type_switch_mall"));
                                break;
                            case 11:
                                EventBus.getDefault().post(new DownloadEvent("event_type_switch_meike"));
                                break;
                            default: {
                                if(banner.linkUrl != null)
                                    JumpUtil.jumpByUrl(activity,banner.linkUrl);

                                break;
                            }
                        }
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // This is reached for every type unless a NumberFormatException occurred,
                        // so an opened banner closes and its id is saved just as the close button
                        // does.
                        hideBanner();
                    }
                    break;
                default:

                    break;
            }
        }
    };
}
