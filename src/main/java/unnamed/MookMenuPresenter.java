/*
 * Builds the magazine menu screen: an article list under a header and a small action bar, filled
 * from a manifest delivered through onDataChange. The constructor finds the views and adds one
 * header and the adapter. On Ice Cream Sandwich or later in portrait, the header collapses while
 * scrolling: the scroll listener moves it, and animateHeader morphs the large logo and name toward
 * the action bar's icon. Otherwise the header shrinks to the action bar's height and the logo,
 * rotator and name are hidden. bindManifest later fills titles, logo, rows and rotating images,
 * and keeps the manifest that the add-to-bookshelf click needs.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;
import com.taobao.reader.magazine.util.MookShelfUtil;
import com.taobao.reader.magazine.view.ImageRotatorView;
import com.taobao.reader.magazine.view.MookMenuListAdapter;
import com.taobao.reader.magazine.view.ScrollDeltaOnScrollListener;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class MookMenuPresenter implements DataLoader2.DataListener<MookManifest>{

    private View headerView;
    private View actionBar;
    private ListView menuList;
    private ImageView logoView;
    private TextView nameView;

    private ImageRotatorView rotatorView;
    private View editHeader;

    /**
     * Lowest translation the header can reach: action bar height minus the header's maximum
     * height; set only in collapsing mode, 0 otherwise.
     */
    private int headerOffset = 0 ;
    //actionbar group
    private ImageView smallIconView;

    private TextView titleView;
    private ImageView backView;
    private ImageView addShelfView;

    private Activity activity;
    private ArrayAdapter<MookManifest> menuAdapter;
    private MookManifest manifest;
    private String itemId;

    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Chosen once in initViews; it decides the header layout, the scroll listener, where the logo
     * image goes and whether the rotator is fed.
     */
    private boolean useCollapsingHeader = false;

    @Override
    public void onDataChange(MookManifest data) {
        bindManifest(data);
    }

    @Override
    public void onError(LoadError error) {

    }

    public MookMenuPresenter(Activity activity, String itemId){
        this.activity = activity;
        this.itemId = itemId;
        initViews();
    }

    public void refresh(){
        updateBookshelfButton();
    }

    private void initViews(){
        if(activity != null){
            menuList = (ListView) activity.findViewById(R.id.lv_mook_menu_listview);
            logoView = (ImageView)activity.findViewById(R.id.iv_mook_menu_logo);
            rotatorView = (ImageRotatorView) activity.findViewById(R.id.iv_mook_menu_rotate_img);
            nameView = (TextView)activity.findViewById(R.id.tv_mook_name);

            editHeader = activity.findViewById(R.id.fl_mook_menu_edit_header);

            smallIconView = (ImageView)activity.findViewById(R.id.mook_actionbar_icon);
            titleView = (TextView)activity.findViewById(R.id.mook_actionbar_title);
            backView = (ImageView)activity.findViewById(R.id.mook_actionbar_back);
            addShelfView = (ImageView)activity.findViewById(R.id.mook_actionbar_add_bookshelf);

            actionBar = activity.findViewById(R.id.mook_menu_actionbar);
            backView.setOnClickListener(clickListener);

            actionBar.setOnClickListener(clickListener);

            useCollapsingHeader = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && AndroidUtil.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT;

            int headerCount = menuList.getHeaderViewsCount();

            if(useCollapsingHeader){
                // A header is added only when the list has none, so repeated setup keeps exactly
                // one; headerView then stays null.
                if(headerCount == 0){
                    headerView = LayoutInflater.from(activity).inflate(R.layout.mook_menu_list_header, null);
                    menuList.addHeaderView(headerView);
                }
                menuList.setOnScrollListener(scrollListener);

                headerOffset = activity.getResources().getDimensionPixelSize(R.dimen.mook_menu_actionbar_height) -
                        activity.getResources().getDimensionPixelSize(R.dimen.mook_menu_header_max_height);
            }else{
                if(headerCount == 0){
                    headerView = LayoutInflater.from(activity).inflate(R.layout.mook_menu_list_header_compat, null);
                    menuList.addHeaderView(headerView);
                }
            }

            //在setAdapter之前调用addHeaderView
            menuAdapter = new MookMenuListAdapter(activity, itemId);
            menuList.setAdapter(menuAdapter);
            // Does nothing in collapsing mode; there the bar starts transparent with the title
            // hidden, and both come in as the header collapses.
            hideHeaderForCompat();
            if(useCollapsingHeader){
                applyTransparentBar();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyTransparentBar(){
        if(useCollapsingHeader){
            actionBar.setBackgroundColor(activity.getResources().getColor(R.color.mook_color_trasparant));
            titleView.setAlpha(0);
        }
    }

    /**
     * 不使用折叠头部时，隐藏原整个编辑部分
     */
    private void hideHeaderForCompat() {
        if (!useCollapsingHeader) {
            // The edit header is cut to the action bar's height, so only the bar row remains.
            final int actionBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.mook_menu_actionbar_height);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    actionBarHeight);
            editHeader.setLayoutParams(params);
            logoView.setVisibility(View.GONE);
            rotatorView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
        }
    }

    public void release(){
    }

    private final View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(activity != null){
                int id = v.getId();
                if(id == R.id.mook_actionbar_back){
                    TBS.Adv.trackControl(CT.Button, "back");
                    activity.onBackPressed();
                }else if(id == R.id.mook_actionbar_add_bookshelf){
                    TBS.Adv.trackControl(CT.Button, "mookMenuAddBookShelf");
                    // Needs a bound manifest; the icon changes only when adding succeeds.
                    if(manifest != null && MookShelfUtil.addToBookShelf(activity, manifest)){
                        addShelfView.setImageDrawable(activity.getResources().getDrawable(R.drawable.mook_at_bookshelf));
                    }
                }
            }
        }

    };

    /**
     * A positive scrollY pushes the header up, never past headerOffset and only when that moves it
     * further. Other scrolls pull it back toward 0, but only while the first item is visible with
     * its top below headerOffset.
     */
    ScrollDeltaOnScrollListener scrollListener = new ScrollDeltaOnScrollListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void scrolledBy(int firstVisibleItem, int firstVisibleItemTop, int scrollY) {
            boolean headerTransForm = false;
            if (scrollY > 0){
                float delt = editHeader.getTranslationY();
                // Example: headerOffset -200, translation -50, scrollY 30 gives max(-200, -80) =
                // -80.
                delt = Math.max(headerOffset, delt - scrollY);
                if (delt < editHeader.getTranslationY()) {
                    editHeader.setTranslationY(delt);
                    headerTransForm = true;
                }

            }else{
                if(firstVisibleItem == 0 && firstVisibleItemTop > headerOffset){

                    float delt = editHeader.getTranslationY();
                    delt = Math.min(0, delt - scrollY);
                    editHeader.setTranslationY(delt);

                    headerTransForm = true;
                }
            }

            if(headerTransForm){

                // t is the collapse fraction, 0 fully open and 1 fully collapsed; e.g. -80 / -200
                // = 0.4.
                float t = PinchGeometry.clamp(editHeader.getTranslationY() / headerOffset, 0.0f, 1.0f);
                // The rotator shifts down by up to a quarter of its height, so it moves more
                // slowly than the header around it.
                float offset = 0.25f * t * rotatorView.getHeight();

                rotatorView.setTranslationY(offset);

                interpolator.getInterpolation(t);
                animateHeader(t);
                titleView.setAlpha(t);
            }
        }
    };


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateHeader(float t){
        if(logoView != null && smallIconView != null){
            RectF f = AndroidUtil.getAbsoluteRect(logoView);
            RectF rectSmall = AndroidUtil.getAbsoluteRect(smallIconView);

            float scaleX = 1 + (rectSmall.width() / f.width() - 1) * t;
            float scaleY = 1 + (rectSmall.height() / f.height() - 1) * t;

            float offsetX = 0.5f * t * (rectSmall.left + rectSmall.right - f.left - f.right);
            float offsetY = 0.5f * t * (rectSmall.top + rectSmall.bottom - f.top - f.bottom);

            logoView.setTranslationX(offsetX);
            logoView.setTranslationY(offsetY);
            logoView.setScaleX(scaleX);
            logoView.setScaleY(scaleY);

            nameView.setTranslationX(offsetX);
            // The name gets the same shift, plus a vertical term that grows as scaleY drops,
            // scaled by the height difference between logo and icon.
            nameView.setTranslationY(offsetY - (1 - scaleY) * (f.height() - rectSmall.height()));
            nameView.setScaleX(scaleX);
            nameView.setScaleY(scaleY);

            // 0.6 × (1 − t) is snapped: it becomes 1 only at t = 0 and 0 once it falls to 0.5 (t ≥
            // about 0.17), so it is kept as computed only between those points.
            float alpha = (0.6f) * (1 - t);
            if (alpha <= 0.5f) {
                alpha = 0;
            }
            if (alpha >= 0.6f) {
                alpha = 1.0f;
            }

            nameView.setAlpha(alpha);
        }
    }

    public void bindManifest(MookManifest manifest){
        if(manifest != null){
            String mookName = manifest.itemName;
            titleView.setText(mookName);
            nameView.setText(mookName);

            // The item id, as text, is the image cache key.
            String auctionId = manifest.itemId + "";
            String logoUrl = "";
            if (!TextUtils.isEmpty(manifest.picUrl)) {
                logoUrl = manifest.picUrl;
            }

            //需要显示列表
            List<MookManifest> articleList = manifest.children;

            ImageCache icm = ReaderRuntime.getInstance().getDownloader();
            if(icm != null && logoView != null){

                String url = ImageSizeHelper.appendSizeSuffix(logoView, logoUrl);
                // Large logo in collapsing mode; in compact mode that logo is hidden, so the image
                // goes into the action bar icon. Either way it is saved in this item's directory
                // under a name taken from the logo URL.
                if (useCollapsingHeader) {
                    icm.loadBitmapByUrl(auctionId, 200, url,
                            StoragePaths.getInstance().getMookDir(itemId) + MookUri.getFileName(logoUrl), logoView);
                } else {
                    icm.loadBitmapByUrl(auctionId, 200, url,
                            StoragePaths.getInstance().getMookDir(itemId) + MookUri.getFileName(logoUrl), smallIconView);
                }
            }
            final List<ImageRotatorView.RotateImageInfo> rotateImages = new ArrayList<ImageRotatorView.RotateImageInfo>();
            if(menuAdapter != null && articleList != null){
                // Change notifications are off while refilling, so the list refreshes once, at the
                // end.
                menuAdapter.setNotifyOnChange(false);
                menuAdapter.clear();
                for (final MookManifest article : articleList) {
                    menuAdapter.add(article);
                    // Articles without a picture are still listed but left out of the rotator.
                    if (TextUtils.isEmpty(article.picUrl)) {
                        continue;
                    }
                    ImageRotatorView.RotateImageInfo rotateImageInfo = new ImageRotatorView.RotateImageInfo();
                    rotateImageInfo.id = article.itemId;
                    rotateImageInfo.url = article.picUrl + MookUri.appendDimmenSuffix(article.picUrl).toString();
                    rotateImages.add(rotateImageInfo);
                }
                menuAdapter.notifyDataSetChanged();
            }

            // The rotator is hidden in compact mode, so it is fed only with the collapsing header.
            if(rotatorView != null && useCollapsingHeader){
                rotatorView.setImageList(rotateImages);
                rotatorView.setItemId(manifest.auctionId);
                rotatorView.startRefresh();
            }
            // Kept for the add-to-bookshelf click, which does nothing while this is null.
            this.manifest = manifest;
            updateBookshelfButton();
        }
    }

    private void updateBookshelfButton(){
        // Checks the shelf by the itemId given to the constructor; only the shelf state changes
        // the icon, and both branches attach the click listener.
        if(MookShelfUtil.isInBookShelf(activity, NumberUtil.parseLong(itemId))){
            addShelfView.setImageDrawable(activity.getResources().getDrawable(R.drawable.mook_at_bookshelf));
            addShelfView.setOnClickListener(clickListener);
        }else{
            addShelfView.setOnClickListener(clickListener);
        }
    }
}
