/*
 * Shows book pages in a JazzyViewPager whose adapter takes its page count and page views from the
 * BookPageAdapter base class, and it forwards page selection back to that base class through
 * onPageChanged. selectPage sets the transition effect and the page margin that goes with it.
 * onLayoutChanged and scrollToPage push base-class changes into the pager. release() nulls the
 * pager and adapter before the base release runs, and after that the guarded methods do nothing.
 */
package unnamed;

import android.os.Parcelable;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.reader.widget.JazzyViewPager;
import com.taobao.reader.reader.widget.JazzyViewPager.TransitionEffect;
import com.taobao.reader.reader.widget.PagerAdapter;
import com.taobao.reader.reader.widget.ViewPager;

public class ReaderPageView extends BookPageAdapter {
    private JazzyViewPager pagerView;
    private PageAdapter pageAdapter;

    public ReaderPageView(ReadBookActivity activity, BookInfo book, Athena athena) {
        super(activity, book, athena);

        // The cast needs this id to be a JazzyViewPager in the activity's current layout.
        pagerView = (JazzyViewPager) activity.findViewById(R.id.viewpager_bookpage);
        pageAdapter = new PageAdapter();
        pagerView.setAdapter(pageAdapter);
        // pageChangeListener is declared further down but is a field initializer, so it is already
        // set when the constructor body runs.
        pagerView.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void selectPage(int id) {
        if (pagerView != null && activity != null) {
            int transitionId = id;

            TransitionEffect effect = TransitionEffect.getTransitionEffect(transitionId);
            pagerView.setTransitionEffect(effect);
            pagerView.setDrawableShadowId(R.drawable.reader_page_right_shadow);

            // Margin stays 0 for ALPHA, SHIFT, STANDARD and NONE, so those pages sit edge to edge.
            // Any other effect gets the page_spacing dimension in pixels.
            int margin = 0;
            if (effect != TransitionEffect.ALPHA && effect != TransitionEffect.SHIFT
                && effect != TransitionEffect.STANDARD && effect != TransitionEffect.NONE) {
                margin = activity.getResources().getDimensionPixelSize(R.dimen.page_spacing);
            }
            pagerView.setPageMargin(margin);
        }

    }

    @Override
    public void release() {
        pagerView = null;
        pageAdapter = null;
        super.release();
    }

    @Override
    protected void onLayoutChanged() {
        if (pageAdapter != null) {
            // This makes the pager query getCount again, which reads getDisplayPageCount() from
            // the base class.
            pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void scrollToPage(int index, boolean smooth) {
        if (pagerView != null) {
            pagerView.setCurrentItem(index, smooth);
        }
    }

    class PageAdapter extends PagerAdapter {
        private PageAdapter() {
        }

        @Override
        public int getCount() {
            return getDisplayPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The view goes back to the base class for reuse before it is detached and its
            // position entry is cleared in the pager.
            View view = recyclePageView(container, position);
            ((JazzyViewPager) container).removeView(view);
            ((JazzyViewPager) container).removeObjectForPosition(position);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A null second argument asks the base class for a page view without a view to reuse.
            // The position mapping lets the jazzy pager find the view for each position.
            View view = getPageView(container, null, position);
            ((JazzyViewPager) container).addView(view);
            ((JazzyViewPager) container).setObjectForPosition(view, position);
            return view;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no adapter state.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    @Override
    protected int getChildCount() {
        // Reports 0 after release() has nulled the pager.
        return pagerView == null ? 0 : pagerView.getChildCount();
    }

    @Override
    protected View getChildAt(int pos) {
        return pagerView.getChildAt(pos);
    }

    @Override
    public boolean onOrientationChanged(int orientation) {
        boolean changed = super.onOrientationChanged(orientation);
        return changed;
    }


    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the scroll state becomes 1, the base class resets its media views.
            if (state == 1) {
                resetMediaViews();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Forwards the selection so the base class can track the current page.
            ReaderPageView.this.onPageChanged(position);
        }
    };

}
