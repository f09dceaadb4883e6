/*
 * Manages the reading panel's three tabs (table of contents, bookmarks, notes) as pages of a
 * ViewPager. The constructor creates the TocView and the note and bookmark adapters, keyed by user
 * id and the book's raw item id. initialize() must run once the activity layout holds the panel
 * views: it inflates the three list layouts, binds each list to its controller, fills the title
 * and author, and installs the pager adapter. Tab clicks go through selectTab to move the pager,
 * and page changes call highlightTab to mark the matching tab text. release() releases the
 * controllers and drops the views and the activity.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 管理目录，书签，笔记三个tab的展示
 *
 */
public class ReaderPanel {

    private ViewPager viewPager;
    /**
     * Holds the three pages in the order toc, bookmark, note. PanelPagerAdapter uses this same
     * list.
     */
    private List<View> panelViews;
    private PanelPagerAdapter adapter;

    private ListView noteList, bookmarkList, tocList;
    private TocView tocController;
    private BookNoteAdapter noteController;
    private BookMarkAdapter bookmarkController;
    private final BookInfo book;

    public ReaderPanel(ReadBookActivity activity, String userId, BookInfo book) {
        this.activity = activity;
        this.book = book;
        // 初始化ListView的数据与显示
        tocController = new TocView(activity);
        // A null book gives an empty item id. The note adapter also gets the TocView.
        noteController = new BookNoteAdapter(activity, userId, this.book == null ? "" : this.book.getRawItemId(),tocController);
        bookmarkController = new BookMarkAdapter(activity, userId, this.book == null ? "" : this.book.getRawItemId());

    }

    public TocView getTocController(ReadBookActivity activity) {
        // Recreates the TocView if release() has cleared it.
        if (tocController == null) {
            tocController = new TocView(activity);
        }
        return tocController;
    }

    public void initialize() {
        setupPanel();
    }

    private void setupPanel() {
        // setupPanel needs the activity, because findView and getInflater both read it.
        viewPager = (ViewPager) findView(R.id.panel_view_pager);

        panelViews = new ArrayList<View>();
        // 3个listview
        View viewToc = getInflater().inflate(R.layout.reader_toc_list, null);
        ListView listViewToc = (ListView) viewToc.findViewById(R.id.listview_toc);
        // ListView shows the empty view whenever its adapter has no rows.
        listViewToc.setEmptyView(viewToc.findViewById(R.id.relative_toc_empty));
        tocList = listViewToc;

        View viewBookMark = getInflater().inflate(R.layout.reader_bookmark_list, null);
        ListView listViewBookMark = (ListView) viewBookMark.findViewById(R.id.listview_bookmark);
        listViewBookMark.setEmptyView(viewBookMark.findViewById(R.id.relativew_bookmark_empty));
        bookmarkList = listViewBookMark;

        View viewBookNote = getInflater().inflate(R.layout.reader_booknote_list, null);
        ListView listViewBookNote = (ListView) viewBookNote.findViewById(R.id.listview_booknote);
        listViewBookNote.setEmptyView(viewBookNote.findViewById(R.id.relative_booknote_empty));
        noteList = listViewBookNote;

        if (book != null) {
            TextView view = (TextView) findView(R.id.reader_panel_title);
            if (view != null) {
                // The name is parsed as HTML, and a null name becomes empty text.
                view.setText(Html.fromHtml(book.getName() == null ? "" : book.getName()));


            }
            TextView authorView = (TextView) findView(R.id.reader_panel_title_author);
            // The author line is set only when an author is present; otherwise the layout's own
            // text stays.
            if(authorView != null && !TextUtils.isEmpty(book.getAuthor())){
                authorView.setText(Html.fromHtml(activity.getString(R.string.reader_book_author, book.getAuthor())));
            }
        }
        if (tocController != null) {

            tocController.setListView(listViewToc);
        }

        if (bookmarkController != null) {
            bookmarkController.bindListView(listViewBookMark);
        }

        if (noteController != null) {
            noteController.bindListView(listViewBookNote);
        }

        // The order added here fixes the page indexes 0, 1 and 2 that selectTab and highlightTab
        // rely on.
        panelViews.add(viewToc);
        panelViews.add(viewBookMark);
        panelViews.add(viewBookNote);

        adapter = new PanelPagerAdapter(panelViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // The pager starts on page 0, so the TOC tab is marked at setup.
        highlightTab(0);
    }

    public void refreshLists() {
        if (noteList != null) {
            // invalidateViews redraws the visible rows without changing any adapter data.
            noteList.invalidateViews();
        }

        if (bookmarkList != null) {
            bookmarkList.invalidateViews();
        }

        if (tocList != null) {
            tocList.invalidateViews();
        }
    }

    /**
     * Select tab.
     * 
     * @param selectedId the seleected tab id
     */
    public void selectTab(int selectedId) {
        // The layout id and the text id of a tab lead to the same page. An unknown id shows the
        // TOC without sending a tracking event. This needs initialize() to have set viewPager.
        if (selectedId == R.id.linearlayout_tab_toc || selectedId == R.id.textview_panel_tab_toc) {
            TBS.Adv.trackControl(CT.Button, "showtoc");
            viewPager.setCurrentItem(0);
        } else if (selectedId == R.id.linearlayout_tab_mark || selectedId == R.id.textview_panel_tab_mark) {
            TBS.Adv.trackControl(CT.Button, "showbookmark");
            viewPager.setCurrentItem(1);
        } else if (selectedId == R.id.linearlayout_tab_note || selectedId == R.id.textview_panel_tab_note) {
            TBS.Adv.trackControl(CT.Button, "showbooknote");
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * 页面切换事件
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            highlightTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * viewpager 切换到不同的view
     */
    static class PanelPagerAdapter extends PagerAdapter {
        /**
         * The list comes from ReaderPanel, so clearing it in release() makes the count 0.
         */
        private final List<View> views;

        PanelPagerAdapter(List<View> list) {
            views = list;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // A position past the list returns null and adds nothing.
            if (position >= views.size()) {
                return null;
            } else {
                ((ViewPager) container).addView(views.get(position));
                // The same View instance is returned every time. destroyItem only detaches it, so
                // its state is kept.
                return views.get(position);
            }

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (position < views.size()) {
                ((ViewPager) container).removeView(views.get(position));
            }
        }
    }

    /***
     * LayoutInflater.
     * 
     * @return inflater
     */
    private LayoutInflater getInflater() {
        return activity.getLayoutInflater();
    }

    /***
     * 根据id 查找activity范围内的view.
     * 
     * @param id
     * @return the view
     */
    private View findView(int id) {
        // Returns null after release() has cleared the activity.
        return activity == null ? null : activity.findViewById(id);
    }

    public void jumpToPage(int position) {
        if (tocController != null) {
            // Passes the position to the TOC list.
            tocController.scrollToPage(position);
        }
    }

    private void highlightTab(int index) {
       
        if (activity != null) {
            // Indexes 0 to 2 select exactly one tab text. Any other index leaves the selection as
            // it is. This needs the three tab views to exist in the activity layout.
            switch (index) {
            case 0:
                findView(R.id.textview_panel_tab_toc).setSelected(true);
                findView(R.id.textview_panel_tab_mark).setSelected(false);
                findView(R.id.textview_panel_tab_note).setSelected(false);
                break;
            case 1:
                findView(R.id.textview_panel_tab_toc).setSelected(false);
                findView(R.id.textview_panel_tab_mark).setSelected(true);
                findView(R.id.textview_panel_tab_note).setSelected(false);
                break;
            case 2:
                findView(R.id.textview_panel_tab_toc).setSelected(false);
                findView(R.id.textview_panel_tab_mark).setSelected(false);
                findView(R.id.textview_panel_tab_note).setSelected(true);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Set in the constructor and cleared by release(). findView and highlightTab check it for
     * null.
     */
    private ReadBookActivity activity;

    public void release() {

        // Each controller is released and nulled, so a second call skips it.
        if (tocController != null) {
            tocController.release();
            tocController = null;
        }

        if (noteController != null) {
            noteController.release();
            noteController = null;
        }

        if (bookmarkController != null) {
            bookmarkController.release();
            bookmarkController = null;
        }

        activity = null;

        viewPager = null;
        if (panelViews != null) {
            // The list is cleared before the notify, so the adapter reports a count of 0 to
            // anything still observing it.
            panelViews.clear();
            panelViews = null;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter = null;
            }
        }

    }

}
