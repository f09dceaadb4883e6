/*
 * Sets up the main screen's pager, with a bookshelf page at position 0 followed by one page for
 * each MallTab value whose key resolves back through MallTab.fromKey, and keeps a title indicator
 * in step with it. The constructor finds the views, fills the fragment list and the tabNames map,
 * hands the fragments to the inner adapter, then builds TabInfo entries for the indicator. Page
 * callbacks turn pager positions into indicator indices and post DownloadEvent messages on
 * EventBus, while indicator taps go the other way through toPagerIndex. The indicator follows
 * paging only after showIndicator sets indicatorMode to 2.
 */
package com.taobao.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.taobao.reader.R;
import com.taobao.reader.task.http.response.json.MookCategorySet;
import com.taobao.reader.ui.bookshelf.fragment.BookshelfFragment;
import com.taobao.reader.widget.MainTitleIndicator;
import com.taobao.reader.widget.TabInfo;
import com.taobao.reader.widget.ViewFragmentPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import unnamed.DataLoader2;
import unnamed.DownloadEvent;
import unnamed.EventBus;
import unnamed.FieldSetter;
import unnamed.FileUtils3;
import unnamed.LoadError;
import unnamed.MallTab;
import unnamed.MeikeCategory;

public class MainManager implements ViewPager.OnPageChangeListener{

    /**
     * Pages in pager order. The adapter holds this same list, so clearing it through the adapter
     * in release also empties this field.
     */
    protected ArrayList<Fragment> fragments;

    protected MainPagerAdapter pagerAdapter;
    /**
     * Indicator entries rebuilt by initTabs. They hold separately created fragment instances and
     * have no bookshelf entry.
     */
    protected ArrayList<TabInfo> tabInfos;

    private MainTitleIndicator titleIndicator;
    private ViewPager viewPager;
    private TranslateAnimation showAnimation, hideAnimation;

    /**
     * Start page for both the pager and the indicator. It is not changed here, so it stays 0, the
     * bookshelf.
     */
    private int defaultTab = 0;
    /**
     * Maps pager position to tab name: 0 to bookshelf_main, then each added MallTab description.
     * indexOfTab searches it.
     */
    private SparseArray<String> tabNames;
    
    private View rootView;
    private FragmentActivity activity;
    /**
     * Guards initViews so the views and fragments are set up only once.
     */
    private boolean initialized = false;
    
    /**
     * Last position handled by onPageSelected. It is used to drop repeats and to detect entering
     * the mall range, and starts at 0, the bookshelf.
     */
    private int currentPosition = 0;

    private boolean loaded = false;
    private int spare = 0;
    
    /**
     * Stays -1 until showIndicator sets it to 2. Only in mode 2 do scroll and selection reach the
     * indicator, and tab taps are mapped with this same mode.
     */
    private int indicatorMode = -1;
    
    /**
     * The activity must already have its content view, since setup looks up its R.id views at
     * once.
     */
    public MainManager(FragmentActivity activity){
        this.activity = activity;
        initViews();
    }
    
    private void initViews(){
        if (!initialized) {
            rootView = activity.findViewById(R.id.mall_root_layout);
            setupViews();
            initialized = true;
        }
    }
    
    /**
     * The order matters: the adapter needs the fragments from initFragments, and refreshTabs needs
     * viewPager and titleIndicator assigned before it passes them to the indicator.
     */
    private void setupViews(){
        initFragments();
        viewPager = (ViewPager) activity.findViewById(R.id.vPager);
        viewPager.setAdapter(pagerAdapter);
        FieldSetter.setBooleanField(ViewPager.class.getName(), viewPager, "USE_CACHE", true);
        viewPager.setOnPageChangeListener(this);
        
        titleIndicator = (MainTitleIndicator) activity.findViewById(R.id.title_indicator);
        titleIndicator.setTabChangedListener(tabChangedListener);
        refreshTabs();
        viewPager.setCurrentItem(defaultTab);
    }

    /**
     * Positions advance only when a fragment is added, so tabNames keys run without gaps from 0.
     * The try wraps the whole loop, so an instantiation failure stops it there, and the adapter is
     * built with the fragments created so far.
     */
    protected void initFragments() {
        fragments = new ArrayList<Fragment>();
        int pos = 0;
        if (tabNames == null) {
            tabNames = new SparseArray<String>();
        }
        tabNames.clear();
        try {
            fragments.add(BookshelfFragment.class.newInstance());
            tabNames.put(pos, "bookshelf_main");
            pos++;
            for (MallTab tabEnum : MallTab.values()) {
                if (MallTab.fromKey(tabEnum.getKey()) != null) {
                    fragments.add((Fragment) tabEnum.getFragmentClass().newInstance());
                    tabNames.put(pos, tabEnum.getDescription());
                    pos++;
                }
            }
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        pagerAdapter = new MainPagerAdapter(activity, activity.getSupportFragmentManager(), fragments);
    }
    
    /**
     * Clears and reuses an existing list instead of allocating one. Each TabInfo takes the tab's
     * own getIndex rather than a counter. The try sits inside the loop, so a failed instantiation
     * skips only that tab.
     */
    protected void initTabs(){
        if(tabInfos != null){
            tabInfos.clear();
        }else{
            tabInfos = new ArrayList<TabInfo>();
        }
        for (MallTab tabEnum : MallTab.values()) {
            try {
                if(MallTab.fromKey(tabEnum.getKey()) != null){
                    tabInfos.add(new TabInfo(tabEnum.getIndex(), tabEnum.getDescription()
                            , (Fragment) tabEnum.getFragmentClass().newInstance()));
                }
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void hideIndicator(boolean anim){
        hideWithAnimation(titleIndicator, anim);
    }

    /**
     * Needs titleIndicator and viewPager already assigned, so it works only after setupViews.
     */
    public void refreshTabs() {
        initTabs();

        titleIndicator.setDefaultTab(defaultTab);
        titleIndicator.init(tabInfos, viewPager);
        
        titleIndicator.setBackgroundResource(R.drawable.top_tab_bg);
        
    }

    public void showIndicator(boolean anim) {
        if (!initialized) {
            initViews();
        }
        showWithAnimation(titleIndicator, anim);
        
        // Mode 2 makes onPageScrolled and onPageSelected update the indicator, and makes tab taps
        // skip one page for the bookshelf.
        indicatorMode = 2;
    }

    public void selectTab(int tab) {
        if (viewPager != null && titleIndicator != null) {
            viewPager.setCurrentItem(tab);
        }
    }

    /**
     * Does nothing when the indicator is already visible, so repeated calls do not restart the
     * animation. The slide runs from minus the indicator height to 0 over 150 ms. It is built
     * once, from the height at first use, and then reused.
     */
    private void showWithAnimation(MainTitleIndicator indicator, boolean anim) {
        if (indicator == null)
            return;
        if (indicator.getVisibility() != View.VISIBLE) {
            indicator.setVisibility(View.VISIBLE);
            if (anim) {
                if (showAnimation == null) {
                    int[] location = new int[2];
                    indicator.getLocationInWindow(location);
                    int height = indicator.getHeight();

                    showAnimation = new TranslateAnimation(0, 0, -height, 0);
                    showAnimation.setDuration(150);
                }
                indicator.startAnimation(showAnimation);
            }
        }
    }

    /**
     * Mirrors showWithAnimation. It acts only when the indicator is not already INVISIBLE, which
     * keeps its layout space, and it caches a 150 ms slide from 0 to minus the height.
     */
    private void hideWithAnimation(MainTitleIndicator indicator, boolean anim) {
        if (indicator == null)
            return;
        if ( indicator.getVisibility() != View.INVISIBLE ) {
            indicator.setVisibility(View.INVISIBLE);
            if (anim) {
                if (hideAnimation == null) {
                    int[] location = new int[2];
                    indicator.getLocationInWindow(location);
                    int height = titleIndicator.getHeight();

                    hideAnimation = new TranslateAnimation(0
                            , 0, 0, -height);
                    hideAnimation.setDuration(150);
                }
                indicator.startAnimation(hideAnimation);
            }
        }
    }
    
    /**
     * Turns a pager scroll into an indicator scroll offset and ignores bookshelf scrolling. For
     * mall pages the position is shifted down by one. Example: width 1080, margin 0, position 3,
     * offset 200 px gives index 2 and scroll 1080*2+200 = 2360.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (activity == null)
            return;
        if (viewPager == null)
            return;
        int index = position;
        int currIndex = viewPager.getCurrentItem();

        if (isBookshelfPosition(position)) {
            return;
        }
        if (isMallPosition(position)) {
           // 非当前模块的viewpager滑动时不去处理滚动
            if (!isMallPosition(currIndex)) {
                return;
            }
            
            index = toTabIndex(index, 2);
        }
        
        int scroll = (viewPager.getWidth() + viewPager.getPageMargin()) * index + positionOffsetPixels;
        if (indicatorMode == 2) {
            titleIndicator.onScroll(scroll);
        }
    }

    /**
     * Posts event_type_switch_bookshelf on position 0, and event_type_switch_mall only when
     * entering the mall range from outside it. It posts event_type_switch_tab on every change.
     * Repeats of currentPosition, or a missing indicator, stop it before any event is posted.
     */
    @Override
    public void onPageSelected(int position) {
        if (currentPosition == position){
            return;
        }
        if (titleIndicator == null) {
            return;
        }
        
        int indicatorIndex = position;
        if (isBookshelfPosition(position)) {
            DownloadEvent event = new DownloadEvent("event_type_switch_bookshelf");
            event.putInt("event_param_bookshelf_tab", position);
            event.putBoolean("event_param_from_viewpager", true);
            EventBus.getDefault().post(event);
        }
        
        if (isMallPosition(position)) {
            // Example: pager position 1 becomes indicator index 0.
            indicatorIndex = toTabIndex(position, 2);
            DownloadEvent event;
            if (!isMallPosition(currentPosition)){
                event = new DownloadEvent("event_type_switch_mall");
                event.putInt("event_param_bookshelf_tab", position);
                event.putBoolean("event_param_from_viewpager", true);
                EventBus.getDefault().post(event);
            }
        }
        
        // Must stay after the mall check above, which compares against the previous position.
        currentPosition = position;
        
        if (indicatorMode == 2) {
            titleIndicator.setCurrentPage(indicatorIndex, false);
        }
        
        
        DownloadEvent event = new DownloadEvent("event_type_switch_tab");
        event.putBoolean("event_param_from_viewpager", true);
        event.putInt("event_param_bookshelf_tab", position);
        EventBus.getDefault().post(event);
    }

    /**
     * Forwards each pager scroll state change as an event carrying the raw state value.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        DownloadEvent event = new DownloadEvent("event_type_scroll_state_change");
        event.putInt("event_param_state", state);
        EventBus.getDefault().post(event);
    }
    
    /**
     * Positions 1 through the number of MallTab values count as mall pages. With three values,
     * positions 1, 2 and 3 qualify.
     */
    public boolean isMallPosition(int position){
        int mallNum = MallTab.values().length;
        return (position >= 1 && position <= mallNum);
    }
    
    public boolean isBookshelfPosition(int position){
        return position == 0;
    }
    
    /**
     * Clears the tab list, empties the shared fragment list, detaches the adapter and drops the
     * activity. After this, onPageScrolled returns early and getTabsCachePath yields an empty
     * string.
     */
    public void release(){
        if(tabInfos != null){
            tabInfos.clear();
        }
        if(viewPager != null){
            pagerAdapter.clearFragments();
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
        }
        activity = null;
    }
    
    /**
     * Asks the fragment at position 0 to handle back only while the bookshelf page is current, and
     * returns false on any other page.
     */
    public boolean isBookshelfEditMode() {
        boolean processed = false;
        if (currentPosition == 0) {
            BookshelfFragment fragment = (BookshelfFragment)pagerAdapter.getFragment(0);
            processed = fragment.handleBackPressed();
        }
        return processed;
    }
    
    /**
     * Reapplies the visibility stored by saveState. The default -1 marks a missing key and leaves
     * visibility unchanged. savedInstanceState must not be null while titleIndicator exists.
     */
    public void restoreState(Bundle savedInstanceState){
        if(titleIndicator != null){
            int visibility = savedInstanceState.getInt("mall_indicator_visibility", -1);
            if(visibility != -1){
                titleIndicator.setVisibility(visibility);
            }
        }
    }
    
    public void saveState(Bundle outState){
        if(titleIndicator != null){
            outState.putInt("mall_indicator_visibility", titleIndicator.getVisibility());
        }
    }
    
    /**
     * Serves pages straight from the list it was given, so getCount follows any change to that
     * list.
     */
    class MainPagerAdapter extends ViewFragmentPagerAdapter {

        ArrayList<Fragment> fragments = null;

        Context context = null;

        public MainPagerAdapter(Context context, FragmentManager fm,
                ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
        
        public void clearFragments(){
            fragments.clear();
        }
    }

    /**
     * Cache file for category tabs. It is empty once release has cleared the activity.
     */
    private String getTabsCachePath(){
        return activity == null ? "" : activity.getCacheDir()+"/MeikeTab.properties";
    }
    
    /**
     * Saves each category update. Errors are ignored, so no file is written for them.
     */
    private DataLoader2.DataListener<MookCategorySet> categoryCallback = new DataLoader2.DataListener<MookCategorySet>() {

        @Override
        public void onDataChange(MookCategorySet data) {
            saveCategories(data);
        }

        @Override
        public void onError(LoadError error) {
        }
        
        // Writes categories with non-empty names as keys 0, 1, 2 and so on, each with the value
        // id:name. Skipped names use no index, so names A, empty, B give 0=idA:A and 1=idB:B.
        // Nothing is written when no entry results.
        public void saveCategories(MookCategorySet categories) {
            if (activity == null || categories == null || categories.categoryList == null) {
                return;
            }
            
            Properties tabsProperties = new Properties();
            
            int index = 0;
            for (MookCategorySet.MookCategory category : categories.categoryList) {
                if (!TextUtils.isEmpty(category.categoryName)) {
                    tabsProperties.setProperty(""+index, category.categoryID + ":" + category.categoryName);
                    index++;
                }
            }

            int size = tabsProperties.size();
            if (size > 0) {
                OutputStream os = null;
                try {
                    File file = FileUtils3.createFile(getTabsCachePath(), true);
                    os = new FileOutputStream(file);
                    if (os != null) {
                        tabsProperties.store(os, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes in finally so the stream is released even when store throws.
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
    };

    /**
     * Maps a tapped tab back to a pager position using the current indicatorMode. In mode 2, tab 0
     * becomes page 1, past the bookshelf.
     */
    private MainTitleIndicator.OnTabChangedListener tabChangedListener = new MainTitleIndicator.OnTabChangedListener() {

        @Override
        public void onTabChanged(int position) {
            int pos = toPagerIndex(position, indicatorMode);
            if (viewPager != null) {
                viewPager.setCurrentItem(pos);
            }
        }

    };
    
    /**
     * Looks the key up as a MallTab and as a MeikeCategory; the category description wins when
     * both match. It returns the first position in tabNames holding that description. Keys run
     * without gaps from 0, so i equals the pager position. An empty key or a missing map gives 0;
     * no match gives -1.
     */
    public int indexOfTab(String tab) {
        if (TextUtils.isEmpty(tab) || tabNames == null) {
            return 0;
        }
        int index = -1;
        String name = "";
        MallTab mall = MallTab.fromKey(tab);
        MeikeCategory category = MeikeCategory.fromKey(tab);
        if (mall != null) {
            name = mall.getDescription();
        }
        if (category != null) {
            name = category.getDescription();
        }
        for (int i = 0; i < tabNames.size(); i++) {
            int key = tabNames.keyAt(i);
            if (name.equals(tabNames.get(key))) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Inverse of toTabIndex for the same mode. Mode 2 adds one for the bookshelf, mode 1 adds the
     * MallTab count plus one, and any other mode leaves the index unchanged. Example with four
     * MallTab values: mode 1, tab 0 gives page 5.
     */
    public int toPagerIndex(int index, int mode) {
        int mallNum = MallTab.values().length;
        switch (mode) {
        case 2:
            index++;
            break;
        case 1:
            index += mallNum + 1;
            break;
        default:
            break;
        }
        return index;
    }
    
    /**
     * Examples: mode 2, page 3 gives tab 2. Mode 1 with four MallTab values, page 6 gives tab 1.
     */
    public int toTabIndex(int index, int mode) {
        int mallNum = MallTab.values().length;
        switch (mode) {
        case 2:
            index--;
            break;
        case 1:
            index -= (mallNum + 1);
            break;
        default:
            break;
        }
        return index;
    }
}
