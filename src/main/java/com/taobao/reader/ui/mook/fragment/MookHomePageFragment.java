/*
 * Shows a pull-to-refresh list of articles under a banner header, with a footer of magazine tiles
 * and extra banners, all rebuilt from each loaded MookHomePageData. onActivityCreated builds the
 * adapter and the list, and starts the first load when needsInitialLoad is set and the page is
 * visible; pulling down calls loadData(false). Results arrive through onDataChange and go to
 * showHomeData. It swaps the footer, creates the header on the first result (attaching the adapter
 * only then) or refreshes its banners later, refills the rows and ends the refresh. Visibility
 * changes start or stop banner auto-scroll, and onDestroyView drops every view reference so a
 * recreated view starts over.
 */
package com.taobao.reader.ui.mook.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.task.http.response.json.MookHomePageData;
import com.taobao.reader.task.http.response.json.MookHomePageMiddleBanner;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.ui.mook.manager.MookHomePageHeaderMgr;
import com.taobao.reader.ui.mook.widget.MookHomePageArticleListAdapter;
import com.taobao.reader.widget.BaseImageView;

import unnamed.AndroidUtil;
import unnamed.DataLoader2;
import unnamed.LoadError;
import unnamed.MookHomeRequest;

public class MookHomePageFragment extends BaseMookFragment {

    // header
    private View                    headerView;
    private MookHomePageHeaderMgr   headerMgr;
    // footer
    private View                    footerView;
    private MookHomePageArticleListAdapter articleAdapter;
    
    // list
    private PullToRefreshListView     listView;
    /**
     * Only pull-down reloads. The pull-up callback is empty, and the mode set in onActivityCreated
     * allows pulling from the start only.
     */
    private final PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(false);
        }
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {             
        }

    };

    @Override
    public void onDataChange(Object data) {
        // The cast assumes the loader from createDataLoader delivered a MookHomePageData; any
        // other object throws ClassCastException.
        showHomeData((MookHomePageData) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here but attached to the list only when the first data arrives,
        // after the header has been added.
        articleAdapter = new MookHomePageArticleListAdapter(this,R.layout.mook_home_page_article_item);
        // Automatic notification is off so that the clear and each add in showHomeData do not
        // redraw the list; a single notifyDataSetChanged follows the refill.
        articleAdapter.setNotifyOnChange(false);
  
        // 列表控件
        listView = (PullToRefreshListView) getView().findViewById(R.id.lv_mook_home_page);
        listView.setOnRefreshListener(refreshListener);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 初始化数据
        if (needsInitialLoad && getUserVisibleHint()) {
            // The flag is cleared after the load so a repeated onActivityCreated does not load
            // again.
            loadData(true);
            needsInitialLoad = false;
        }
    }

    public void showHomeData(MookHomePageData data) {
        // Results that arrive after the fragment is detached or its view is destroyed are dropped
        // here, before the base class sees them.
        if (getActivity() == null || getView() == null) {
            return;
        }
        super.onDataChange(data);
        // 刷新头、底部和列表项
        if (listView == null || articleAdapter == null) {
            // Both are null before onActivityCreated and after onDestroyView.
            return;
        }

        // 更新底部
        if(footerView != null){
            // The previous footer is removed first so repeated refreshes do not stack footers;
            // createFooterView stores the new one in footerView for the next call.
            listView.removeFooterView(footerView);
        }
        listView.addFooterView(createFooterView(data));

        // 更新headerview
        if (headerMgr == null) {
            // On the first data for this view the header is built and added before the adapter is
            // set, and this is the only place the adapter is attached to the list.
            headerMgr = new MookHomePageHeaderMgr(MookHomePageFragment.this, data.topBanners);
            headerView = headerMgr.getHeaderView();
            listView.addHeadView(headerView);
            listView.setAdapter(articleAdapter);
        } else {
            // Later refreshes reuse the header and only swap its banners.
            headerMgr.refreshBanners(data.topBanners);
        }

        // 更新列表项
        MookManifest[] articles = data.chapters;
        // When chapters is null the old rows stay as they were.
        if (articles != null) {
            articleAdapter.clear();
            for (int i = 0; i < articles.length; i++) {
                articleAdapter.add(articles[i]);

                if (data.bottomBanners != null) {
                    // bottomBanners[0] is inserted after the fifth article and bottomBanners[1]
                    // after the fifteenth, each only if it is present with a non-empty picUrl;
                    // entries from index 2 go to the footer instead. Example: 20 articles and two
                    // valid banners give 22 rows, in the order articles 1–5, banner, articles
                    // 6–15, banner, articles 16–20. With 4 articles no banner appears.
                    if (i == 4 && data.bottomBanners.length > 0 && data.bottomBanners[0] != null
                            && !TextUtils.isEmpty(data.bottomBanners[0].picUrl)) {
                        MookHomePageData.MookBottomBannerInfo info = data.bottomBanners[0];
                        // The banner info is copied into a MookHomePageMiddleBanner before it is
                        // added as a row.
                        MookHomePageMiddleBanner banner = new MookHomePageMiddleBanner();
                        banner.setPicUrl(info.picUrl);
                        banner.setDescription(info.description);
                        banner.setLink(info.link);
                        banner.setName(info.name);

                        articleAdapter.add(banner);
                    }
                    if (i == 14 && data.bottomBanners.length > 1 && data.bottomBanners[1] != null
                            && !TextUtils.isEmpty(data.bottomBanners[1].picUrl)) {
                        MookHomePageData.MookBottomBannerInfo info = data.bottomBanners[1];
                        MookHomePageMiddleBanner banner = new MookHomePageMiddleBanner();
                        banner.setPicUrl(info.picUrl);
                        banner.setDescription(info.description);
                        banner.setLink(info.link);
                        banner.setName(info.name);

                        articleAdapter.add(banner);
                    }
                }

            }
            articleAdapter.notifyDataSetChanged();

        }

        // This runs whether or not chapters was present, so the pull indicator always finishes
        // once data arrives.
        listView.onRefreshComplete();
        if(headerMgr != null){
            headerMgr.startAutoScroll();
        }
    }

    @Override
    public void onError(LoadError error) {
        // Ending the refresh on error as well keeps the pull indicator from hanging.
        super.onError(error);
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public DataLoader2<MookHomePageData> createDataLoader() {
        return new MookHomeRequest(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so the root layout's own layout_ attributes
        // are not applied here.
        return inflater.inflate(R.layout.mook_home_page_fragment, null);
    }

    /**
     * Used by the footer banners. It reads the tag that createBannerItemView stores under the
     * mook_home_page_footer_mook_topic_tag key and opens that banner's link with its name.
     */
    private final View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag(R.string.mook_home_page_footer_mook_topic_tag);
            if (object != null && object instanceof MookHomePageData.MookBottomBannerInfo) {
                MookHomePageData.MookBottomBannerInfo bannerInfo = (MookHomePageData.MookBottomBannerInfo) object;
                //打开
                openUrl(bannerInfo.link,bannerInfo.name);
            }
        }
    };

    /**
     * Used by the footer magazine tiles. The tag set in createMookItemView supplies the magazine,
     * and its menu opens only when auctionId is positive.
     */
    private final View.OnClickListener  mookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof MookManifest) {
                MookManifest mook = (MookManifest) object;
                if (mook.auctionId > 0) {
                    MookMenuActivity.startMookMenuActivity(MookHomePageFragment.this.getActivity(), mook.auctionId);
                }
            }
        }
    };

    /**
     * Builds a fresh footer on each call and returns null for null data. Each magazine tile gets
     * weight 1 so the tiles share the row width equally. Then bottomBanners indices 2 to 4 are
     * appended as banner rows 82dp high with a 10dp top margin. Example: 6 banners give rows for
     * indices 2, 3 and 4, while 3 banners give only index 2.
     */
    private View createFooterView(MookHomePageData data) {
        LinearLayout footerView = null;
        if (data != null) {

            footerView = (LinearLayout) getLayoutInflater(null).inflate(R.layout.mook_home_page_footer, null);

            // 主题
            LinearLayout mooksContainer = (LinearLayout) footerView.findViewById(R.id.ll_mook_home_page_footer_mooks);
            // Clears any children the inflated layout already holds before the tiles are added.
            mooksContainer.removeAllViews();
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.weight = 1;
            if (data.mooks != null) {
                for (MookManifest mook : data.mooks) {
                    mooksContainer.addView(createMookItemView(mook), lp1);
                }
            }
            // 底部
            if (data.bottomBanners != null && data.bottomBanners.length > 2) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AndroidUtil
                        .dipToPx(getActivity(), 82), 1);
                lp.topMargin = AndroidUtil.dipToPx(getActivity(), 10);
                for (int i = 2; i < data.bottomBanners.length && i < 5; i++) {
                    footerView.addView(createBannerItemView(data.bottomBanners[i]), lp);
                }
            }

            // Kept so the next showHomeData can remove this footer from the list.
            this.footerView = footerView;
        }
        return footerView;
    }

    /**
     * The tile shows a placeholder drawable first, and loadImage replaces it only when picUrl is
     * non-empty. The read count is formatted into a string resource.
     */
    private View createMookItemView(MookManifest mook) {
        View viewItem = getLayoutInflater(null).inflate(R.layout.mook_home_page_footer_mook, null);
        viewItem.setTag(mook);
        viewItem.setOnClickListener(mookClickListener);
        
        BaseImageView iv = (BaseImageView) viewItem.findViewById(R.id.iv_mook_pic);
        iv.setDetachFromWindow(false);
        iv.setUnDrawBgWhenForegroundExists(true);
        iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mook_magazine));
        
        if (iv != null && !TextUtils.isEmpty(mook.picUrl)) {
            loadImage(mook.picUrl, iv);
        }
        TextView tv = (TextView) viewItem.findViewById(R.id.tv_mook_name);
        if (tv != null) {
            tv.setText(mook.itemName);
        }
        tv = (TextView) viewItem.findViewById(R.id.tv_mook_read_count);
        if (tv != null) {
            tv.setText(getString(R.string.mook_home_page_footer_mook_read_count, mook.readerCount));
        }
        return viewItem;
    }

    /**
     * Clicks are taken on the image itself, which carries the banner info as a keyed tag. The
     * placeholder drawable shows until loadImage fills in picUrl.
     */
    private View createBannerItemView(MookHomePageData.MookBottomBannerInfo bannerInfo) {
        View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.mook_home_page_middle_banner, null);
        BaseImageView iv = (BaseImageView)viewItem.findViewById(R.id.iv_middle_banner);
        if (iv != null) {
            iv.setUnDrawBgWhenForegroundExists(true);
        }
        iv.setOnClickListener(bannerClickListener);
        iv.setTag(R.string.mook_home_page_footer_mook_topic_tag, bannerInfo);
        iv.setDetachFromWindow(false);
        iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mook_article2));
        loadImage(bannerInfo.picUrl, iv);
        return viewItem;
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected int getErrorViewParentId() {
        return R.id.rl_mook_content_layout;
    }

    @Override
    protected int getLoadingViewId() {
        // Once the list has rows this returns -1 instead of the progress view id, so a reload with
        // content on screen does not ask for the full loading view.
        if (articleAdapter != null && articleAdapter.getCount() > 0) {
            return -1;
        } else {
            return R.id.loading_progress;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before the view exists, when headerMgr is still null and nothing
        // happens. Otherwise banner scrolling runs only while the page is visible.
        if (headerMgr != null) {
            if (isVisibleToUser) {
                headerMgr.startAutoScroll();
            } else {
                headerMgr.stopAutoScroll();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (articleAdapter != null) {
            // The adapter gets its own cleanup call before every reference is dropped. Because
            // headerMgr is then null, the next showHomeData rebuilds the header and attaches the
            // adapter to the new list.
            articleAdapter.onDestory();
        }
        articleAdapter = null;
        listView = null;

        headerView = null;
        footerView = null;

        headerMgr = null;

        super.onDestroyView();
    }

}
