/*
 * Drives the magazine reader's like button. It fetches a chapter's like count and this device's
 * like flag, submits likes, caches both per chapter key, and animates the button between its
 * collapsed and widened looks. Results arrive through the two callback classes, which update the
 * cache and likedState, then either post a stateLiked message to the handler or call ButtonBounds
 * directly. The handler waits until the button's layout is known (initBounds) before resizing it,
 * and re-posts itself every 300 ms until then. buttonWidth is shared by the count-based sizing,
 * ButtonBounds and the expand animation, so updateButtonWidth runs before showLiked or
 * buildExpandAnimation read it.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.task.http.response.json.GetMookFavorite;
import com.taobao.reader.task.http.response.json.SetMookFavorite;

import java.util.HashMap;

public class MagazineLikeController {

    //动画总时间
    public final int expandDuration = 1000;
    /**
     * Rebuilt on each successful like submit; it widens likeBackground by buttonWidth over
     * expandDuration.
     */
    public AnimatorSet expandAnimation;
    /**
     * Collapsed left and right edges of likeBackground. It stays null until initBounds can read
     * them from the activity or from a finished layout, and every show call goes through it.
     */
    public ButtonBounds bounds;
    //点赞控件的宽
    private int buttonWidth = 50;

    /**
     * Holds the button's collapsed horizontal edges and switches the views between the liked and
     * unliked looks; both methods also re-enable clicks on the activity and set likedState.
     */
    public class ButtonBounds {
        int left;
        int right;

        public ButtonBounds(int buttonL, int buttonR) {
            left = buttonL;
            right = buttonR;
        }

        public ButtonBounds(ButtonBounds position) {
            this.left = position.left;
            this.right = position.right;
        }

        public void showLiked(){
            hollowHeart.setAlpha(0f);
            likedHeart.setVisibility(View.VISIBLE);
            hollowHeart.setVisibility(View.INVISIBLE);
            likeCount.setVisibility(View.VISIBLE);
            // The liked width is the collapsed width plus room for the count, e.g. left 100, right
            // 200 and buttonWidth 37 give 137.
            likeBackground.getLayoutParams().width = right + buttonWidth - left;
            likeBackground.requestLayout();
            activity.mClickable = true;
            likedState = 1;
        }

        public void showUnliked(){
            hollowHeart.setAlpha(1f);
            likedHeart.setVisibility(View.INVISIBLE);
            hollowHeart.setVisibility(View.VISIBLE);
            likeCount.setVisibility(View.INVISIBLE);
            // Back to the collapsed width, with the count hidden.
            likeBackground.getLayoutParams().width = right - left;
            likeBackground.requestLayout();
            activity.mClickable = true;
            likedState = 0;
        }
    }

    //ui引用获取
    private final View likeView;
    private final View likeBackground;
    private final ImageView likedHeart;
    private final ImageView hollowHeart;
    private final TextView likeCount;

    //状态变量
    public final int stateLiked = 1;
    /**
     * A stateLiked message applies the liked look; a stateCancel message only re-runs initBounds,
     * which keeps rescheduling itself every 300 ms while layout is not ready.
     */
    private final int stateCancel = 2;
    /**
     * 1 when this device has liked the current chapter, 0 otherwise; the favorite loader copies
     * the server's deviceCount into it unchanged.
     */
    public int likedState = 0;
    public Boolean liked = false;

    public String chapterKey;

    //只发送一次显示点赞按钮
    private Boolean canSendLike = true;

    /**
     * Runs on the main thread. For stateLiked, arg2 carries the like count truncated to int, and
     * arg1 == 1 asks the activity to show the like button afterward.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case stateLiked:
                    likeView.setVisibility(View.INVISIBLE);

                    if (!initBounds()) {
                        // The incoming message is recycled once handled, so a copy is re-posted;
                        // this repeats every 300 ms until initBounds succeeds.
                        handler.sendMessageDelayed(Message.obtain(msg), 300);
                        break;
                    }

                    //更新点赞数
                    if (AndroidUtil.isNetworkAvailable((Context) activity))
                    {
                        // The count and width are refreshed only with a network connection;
                        // offline, the previous text and buttonWidth stay.
                        updateButtonWidth(msg.arg2);
                        likeCount.setText(formatLikeCount(msg.arg2));
                    }

                    bounds.showLiked();

                    //显示点赞按钮动画
                    if (msg.arg1 == 1) {
                        activity.sendShowLikeButton();
                    }

                    break;
                case stateCancel:
                    // Polls for layout only; it never changes the liked look.
                    initBounds();
                    break;
            }
        }
    };

    //当前MagazineActivity
    private final MagazineActivity activity;

    //请求Callback
    private final FavoriteLoadCallback favoriteLoader;
    private final LikeSubmitCallback likeLoader;

    //本地缓冲
    public HashMap<String, GetMookFavorite> favoriteCache;

    public MagazineLikeController(MagazineActivity activity, long chapterId){
        this.activity = activity;
        chapterKey = Long.toString(chapterId);

        //初始化ui变量
        likeView = activity.findViewById(R.id.magazine_likeit);

        favoriteLoader = new FavoriteLoadCallback();
        likeLoader = new LikeSubmitCallback();

        likeBackground = this.activity.findViewById(R.id.magazine_like_background);
        likedHeart = (ImageView) this.activity.findViewById(R.id.magazine_liked_heart);
        hollowHeart = (ImageView) this.activity.findViewById(R.id.magazine_liked_hollow_heart);
        likeCount = (TextView) this.activity.findViewById(R.id.magazine_like_num);

        canSendLike = true;

        //初始化宽度
        //宽度的更新条件：1.网络连接更新 2.点赞之后
        favoriteCache = new HashMap<String, GetMookFavorite>();

        // Density is truncated to int, so densities below 3 (e.g. 2.0 or 2.75) shrink the width:
        // 50 becomes (25 / 2) + 25 = 37 in integer arithmetic.
        int density = (int)this.activity.getResources().getDisplayMetrics().density;
        if(density<3){
            buttonWidth = ((buttonWidth-25)/2) + 25;
        }
    }

    /**
     * With the cache nulled, later favorite results stop before touching the views, and pending
     * handler messages are dropped; getFavorite then returns null.
     */
    public void release(){
        favoriteCache = null;
        handler.removeMessages(stateLiked);
        handler.removeMessages(stateCancel);
    }

    /**
     * Returns null both after release and when the current chapterKey has no cached entry, which
     * refreshLikeState treats as a reason to load from the network.
     */
    public GetMookFavorite getFavorite(){
        return favoriteCache != null && favoriteCache.containsKey(chapterKey) ? favoriteCache.get(chapterKey):null;
    }

    //初始化点赞状态
    public void loadFavorite(){
        favoriteLoader.load();
    }

    //提交点赞请求
    public void submitLike(){
        likeLoader.load();
    }

    //更新章节key
    public void setChapterId(long id){
        chapterKey = Long.toString(id);
    }

    //友好化显示点赞数
    public String formatLikeCount(long num){
        // Negative counts give an empty string; up to 9999 the number is printed as is, after two
        // spaces.
        String text = "";
        if(num>=0){
            if(num<=9999){
                text = "  " + num;
            }else if(9999<num&&num<=999999){
                // Rounded to the nearest thousand, then split into ten-thousands and one decimal:
                // 12345 → 12000 → hi 1, lo 2 → "  1.2万"; 156789 → 157000 → hi 15 → "  15万" with
                // the decimal dropped; 99999 rounds to 100000 and prints "  10万".
                long lessNum = (int)(Math.rint(num/1000.0)) * 1000;
                int hi = (int)(lessNum/10000);
                int lo = (int)((lessNum-hi * 10000)/1000);
                text = hi<10?"  " + hi + "." + lo + "万":"  " + hi + "万";
            }else{
                // Anything above 999999 is capped to this fixed text.
                text = " 99万+";
            }
        }
        return text;
    }

    /**
     * Fetches the count and this device's like flag for chapterKey. The result is stored under
     * the chapterKey that the request was made for.
     */
    public class FavoriteLoadCallback implements DataLoader2.DataListener<GetMookFavorite> {

        /**
         * Last count received; -1 until the first result.
         */
        public long lastArticleCount = -1;
        /**
         * Chapter key captured when the request started, so a result arriving after setChapterId
         * is cached under the chapter it was asked for; it is null on the instance the constructor
         * creates.
         */
        private String requestKey;

        public DataLoader2<GetMookFavorite> createLoader() {
            return new FavoriteCountRequest(activity, chapterKey);
        }

        public void load() {
            DataLoader2<GetMookFavorite> loader = createLoader();
            // Each request gets a fresh listener carrying requestKey; the outer favoriteLoader
            // only starts requests and never receives results itself.
            FavoriteLoadCallback listener = new FavoriteLoadCallback();
            listener.requestKey = chapterKey;
            loader.setListener(listener);
            loader.load();
        }

        @Override
        public void onDataChange(GetMookFavorite data) {
            onFavoriteLoaded(data);
        }

        public void onFavoriteLoaded(GetMookFavorite data) {

            //1:点赞过
            lastArticleCount = data.articleCount;
            likedState = data.deviceCount;

            if (favoriteCache!=null) {
                GetMookFavorite favorite = new GetMookFavorite();
                favorite.articleCount = lastArticleCount;
                favorite.deviceCount = likedState;

                // Stored before the release check, but only while the cache still exists.
                favoriteCache.put(requestKey != null ? requestKey : chapterKey, favorite);
            }

            if (favoriteCache == null) {
                return;
            }

            // Any nonzero deviceCount counts as liked. Pending stateLiked messages are removed so
            // only the latest result is applied after 200 ms; arg1 stays 0, and showLikeOnce below
            // asks for the button instead.
            if(likedState != 0)
            {
                handler.removeMessages(stateLiked);

                Message msg = handler.obtainMessage(stateLiked);
                msg.arg2 = (int)lastArticleCount;
                handler.sendMessageDelayed(msg, 200);
            }else{
                if (bounds != null) {
                    bounds.showUnliked();
                }
            }

            showLikeOnce();
        }

        @Override
        public void onError(LoadError error) {
            // Width 0 means later show calls use the bare collapsed width with an empty count.
            buttonWidth = 0;
            likeCount.setText("");
            if (bounds != null) {
                bounds.showUnliked();
            }

            activity.mClickable = true;
            // Lets the activity show the button even though the count could not be loaded.
            activity.firstShowLikeButton();
        }

    }

    /**
     * Submits a like for the current chapterKey. Unlike the favorite loader it is its own
     * listener, so replies are cached under whatever chapterKey is current when they arrive.
     */
    class LikeSubmitCallback implements DataLoader2.DataListener<SetMookFavorite> {

        public long lastCount = -1;

        public DataLoader2<SetMookFavorite> createLoader() {
            return new SetFavoriteRequest(activity, chapterKey);
        }

        public void load() {
            DataLoader2<SetMookFavorite> loader = createLoader();
            loader.setListener(this);
            loader.load();
        }

        @Override
        public void onDataChange(SetMookFavorite data) {
            onLikeSaved(data);
        }

        public void onLikeSaved(SetMookFavorite data) {
            lastCount = data.count;

            if (favoriteCache!=null)
            {
                GetMookFavorite favorite = new GetMookFavorite();
                favorite.articleCount = lastCount;
                favorite.deviceCount = 1;

                favoriteCache.put(chapterKey, favorite);
            }

            likedState = 1;

            // Must precede buildExpandAnimation, which reads buttonWidth to compute the end edge.
            updateButtonWidth(lastCount);
            likeCount.setText(formatLikeCount(lastCount));

            // The 1000 ms widening and the 1500 ms count fade start together.
            expandAnimation = buildExpandAnimation();
            expandAnimation.start();
            showCountAnimation();
        }

        @Override
        public void onError(LoadError error) {

            if (favoriteCache!=null)
            {
                GetMookFavorite favorite = new GetMookFavorite();
                // On failure the like is still kept locally: the cached count is bumped by one (or
                // set to 1 when nothing was cached) and marked liked, so refreshLikeState later
                // shows it as liked.
                favorite.articleCount = favoriteCache!=null&&getFavorite()!=null?getFavorite().articleCount+1:1;
                favorite.deviceCount = 1;

                favoriteCache.put(chapterKey, favorite);
            }

            likedState = 1;

            // With width 0, no room is reserved for the count.
            buttonWidth = 0;
            likeCount.setText("");
        }
    }

    /**
     * Calls sendShowLikeButton at most once per controller; canSendLike is only cleared, never set
     * back.
     */
    public void showLikeOnce(){
        if(canSendLike){
            activity.sendShowLikeButton();
            canSendLike = false;
        }
    }

    /**
     * Animates the right edge from its current position to buttonWidth further right; only x
     * changes, and y is carried along unchanged.
     */
    public AnimatorSet buildExpandAnimation(){
        AnimatorSet aniSet = new AnimatorSet();

        float current_x = likeBackground.getRight();
        float current_y = likeBackground.getY();

        //点赞作用目的地
        float final_x = current_x + buttonWidth;
        float final_y = current_y;

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new SlideEvaluator(), new PointF(current_x, current_y), new PointF(final_x, final_y));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pt = (PointF)animation.getAnimatedValue();
                // Width is recomputed from the animated right edge minus the current left, so the
                // left edge stays put.
                likeBackground.getLayoutParams().width = (int) pt.x - likeBackground.getLeft();
                likeBackground.requestLayout();
            }
        });
        valueAnimator.setTarget(likeBackground);

        aniSet.playTogether(valueAnimator);
        aniSet.setDuration(expandDuration);

        return aniSet;
    }

    public void showCountAnimation(){
        likeCount.setVisibility(View.VISIBLE);
        //数字滑现动画
        ValueAnimator valueAnimator_number = ValueAnimator.ofObject(new LateSlideEvaluator(), new PointF(0, 0), new PointF(1, 0));
        valueAnimator_number.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the x component is used, as an alpha running from 0 to 1.
                float alp = ((PointF) animation.getAnimatedValue()).x;
                likeCount.setAlpha(alp);
            }
        });
        valueAnimator_number.setTarget(likeCount);
        // 1500 ms, so with LateSlideEvaluator the count stays invisible for the first 1125 ms and
        // fades in over the last 375 ms.
        valueAnimator_number.setDuration(expandDuration + 500);
        valueAnimator_number.start();
    }

    /**
     * Fades the filled heart in over 1400 ms while the hollow heart doubles in size around its
     * centre and fades out over 1000 ms; the visibility switches take effect at once.
     */
    public void playHeartAnimation(){
        AlphaAnimation aniAlp = new AlphaAnimation(0, 1);//显现
        ScaleAnimation aniScal = new ScaleAnimation(1, 2, 1, 2, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);//放大
        AlphaAnimation ainAlpHollow = new AlphaAnimation(1, 0);//消失

        aniAlp.setDuration(expandDuration+400);
        aniScal.setDuration(expandDuration);
        ainAlpHollow.setDuration(expandDuration);

        // false: each child keeps its own interpolator.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(aniScal);
        set.addAnimation(ainAlpHollow);

        likedHeart.startAnimation(aniAlp);
        hollowHeart.startAnimation(ainAlpHollow);
        hollowHeart.startAnimation(set);

        hollowHeart.setVisibility(View.INVISIBLE);
        likedHeart.setVisibility(View.VISIBLE);
    }

    /**
     * Delays the move: raw fraction × 1.6 stays at 0 until it passes 1.3 (raw 0.8125), then ramps
     * linearly to 1 at raw 1.0, so over 1000 ms the edge holds for about 812 ms and slides during
     * the last 188 ms.
     */
    class SlideEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return this.interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        public PointF interpolate(float fraction, PointF startValue, PointF endValue){
            fraction*=1.6f;

            fraction = fraction>1.3?(float)((fraction-1.3)/0.3):0;

            PointF point = new PointF();

            point.x = startValue.x + (endValue.x - startValue.x) * fraction;
            point.y = startValue.y;

            return point;
        }
    };

    /**
     * Same scheme with a 1.2 threshold (raw 0.75) and a 0.4 ramp, also reaching 1 at raw 1.0; y is
     * always 0.
     */
    class LateSlideEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return this.interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        public PointF interpolate(float fraction, PointF startValue, PointF endValue){
            fraction*=1.6f;

            fraction = fraction>1.2?(float)((fraction-1.2)/0.4):0;

            PointF point = new PointF();

            point.x = startValue.x + (endValue.x - startValue.x) * fraction;
            point.y = 0;

            return point;
        }
    };

    /**
     * Picks a width step by digit count: 0-9 → 50, 10-99 → 75, 100-999 → 100, 1000 and more → 115;
     * negative counts fall in the first step.
     */
    public final void updateButtonWidth(long count) {
        if (count <= 9) //点赞数：0-9
        {
            buttonWidth = 50;
        } else if (count <= 99) //点赞数：10-99
        {
            buttonWidth = 75;
        } else if (count <= 999)//点赞数：100-999
        {
            buttonWidth = 100;
        } else //点赞数：1000+
        {
            buttonWidth = 115;
        }

        // Same density reduction as the constructor; e.g. 115 becomes (90 / 2) + 25 = 70.
        int density = (int) activity.getResources().getDisplayMetrics().density;
        if (density < 3)
        {
            buttonWidth = ((buttonWidth - 25) / 2) + 25;
        }
    }

    /**
     * Returns true once bounds is available. A position saved on the activity replaces bounds on
     * every call; otherwise bounds is read once from likeBackground, and only after likeView has a
     * nonzero width and Y.
     */
    public Boolean initBounds(){
        //第一次本地保存按钮位置
        if (this.activity!=null&&this.activity.mLikedPosition!=null) {
            bounds = new ButtonBounds(this.activity.mLikedPosition);
        }

        if (bounds == null) {
            // Layout not finished yet: polls again later through a stateCancel message.
            if (!(likeView.getWidth() != 0 && likeView.getY() != 0)) {
                scheduleHide();
                return false;
            }else{
                bounds = new ButtonBounds(likeBackground.getLeft(), likeBackground.getRight());
            }
        }

        return true;
    }

    public void scheduleHide(){
        Message msg = handler.obtainMessage(stateCancel);

        // Clearing first keeps at most one stateCancel pending.
        handler.removeMessages(stateCancel);
        handler.sendMessageDelayed(msg, 300);
    }

    /**
     * Switches to the activity's current chapter and shows its like state from the cache, or loads
     * it when absent; duration delays the liked update, and showLike makes the handler ask for the
     * like button afterward.
     */
    public void refreshLikeState(int duration, Boolean showLike){
        setChapterId(activity.mCurrentChapterId);
        GetMookFavorite mFavInfo = getFavorite();

        if (mFavInfo==null) {
            loadFavorite();
        }else {
            if (mFavInfo.deviceCount != 0) {
                likedState = 1;

                //发送提交Message重新设置状态
                handler.removeMessages(stateLiked);
                Message msgInit = handler.obtainMessage(stateLiked);
                msgInit.arg2 = (int)mFavInfo.articleCount;
                if (showLike) msgInit.arg1 = 1;
                handler.sendMessageDelayed(msgInit, duration);
            }else{
                // Unliked is applied immediately; before bounds exists, nothing changes on screen.
                likedState = 0;
                if(bounds!=null) bounds.showUnliked();
            }
        }
    }
}
