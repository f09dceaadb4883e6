/*
 * Shows a category set as swipeable pages: a home page, one page per category and a closing
 * selection web page, with a title indicator that follows the pager. onCreate reads the target
 * category id from the intent and wires the adapter, pager and indicator together. The data comes
 * from the loader returned by createLoader. onDataChange rebuilds the adapter's fragment list and
 * moves the pager and the indicator to the page for that id. The adapter returns POSITION_NONE for
 * every fragment, so a rebuilt list replaces the old pages instead of keeping them.
 */
package com.taobao.reader.ui.mook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.taobao.reader.R;
import com.taobao.reader.task.http.response.json.MookCategorySet;
import com.taobao.reader.ui.mook.fragment.MookAllWebFragment;
import com.taobao.reader.ui.mook.fragment.MookCategoryFragment;
import com.taobao.reader.ui.mook.fragment.MookHomePageFragment;
import com.taobao.reader.ui.mook.widget.TitlePageIndicator;

import java.util.ArrayList;

import unnamed.AndroidUtil;
import unnamed.DataLoader2;
import unnamed.Labeled;
import unnamed.MookCategoryRequest;

/**
 * 分类集合
 *
 */
public class MookCategorySetActivity extends SimpleMookFragmentActivity<MookCategorySet> {

    /**
     * Created in onCreate only when the activity has an intent; onDataChange calls it without a
     * null check.
     */
    private MookCategoryPagerAdapter mPagerAdapter;

    private ViewPager mPager;

    /**
     * Category whose page is shown first; 0 when the extra is missing.
     */
    private long mCategoryId;

    private TitlePageIndicator mIndicator;

    public MookCategorySetActivity() {
        mPagerAdapter = null;
    }

    /**
     * Only the id is passed; the title comes from a string resource in onCreate, not from the
     * intent.
     */
    public static final void startCategorySetActivity(Context ctx,
                                                      long id) {
        Intent intent = new Intent(ctx, MookCategorySetActivity.class);

        intent.putExtra(EXTRA_ID, id);

        AndroidUtil.startActivity(ctx, intent, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mook_category_set);
        setTitle(getString(R.string.mook_category_set_title));

        Intent intent = getIntent();

        if (intent != null) {
            mCategoryId = intent.getLongExtra(EXTRA_ID, 0);
            mPagerAdapter = new MookCategoryPagerAdapter(this,
                    getSupportFragmentManager());
            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setOffscreenPageLimit(0);
            mPager.setAdapter(mPagerAdapter);
            mIndicator = (TitlePageIndicator) findViewById(R.id.tab_indicator);
            mIndicator.setViewPager(mPager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the indicator's titles each time the activity returns to the foreground.
        mIndicator.notifyDataSetChanged();
    }

    @Override
    public void onDataChange(MookCategorySet data) {
        super.onDataChange(data);

        // A null result or a missing list leaves the current pages unchanged.
        if (data != null && data.categoryList != null) {
            // Example: ids [5, 9, 12] with mCategoryId 9 give the pages home, 5, 9, 12 and
            // selection, and index 2.
            int index = mPagerAdapter.addFragmentsAndFindIndex(
                    data.categoryList, mCategoryId);

            // The adapter is notified before setCurrentItem so that the pager already knows the
            // new page count when it moves to index.
            mPagerAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(index);
            mIndicator.setCurrentItem(index);
            mIndicator.notifyDataSetChanged();

            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public DataLoader2<MookCategorySet> createLoader() {
        // The loader does not receive mCategoryId; the page for the opened category is chosen
        // later in onDataChange.
        return new MookCategoryRequest(this, null,
                -1L);
    }

    /**
     * Pages live in a public list that is rebuilt in place, so getItem, getCount and getPageTitle
     * always reflect the latest rebuild.
     */
    static class MookCategoryPagerAdapter extends FragmentPagerAdapter {

        public final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        private Context context;

        public MookCategoryPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        public int addFragmentsAndFindIndex(MookCategorySet.MookCategory[] categoryList,
                                            long categoryId) {
            // Stays -1 when no category matches or the list is null.
            int index = -1;
            if (categoryList != null) {
                // Clearing first keeps repeated loads from adding a second set of pages.
                fragments.clear();

                // 添加第一个首页的fragment
                fragments.add(new MookHomePageFragment());

                int len = categoryList.length;

                for (int i = 0; i < len; i++) {
                    // There is no break here, so with duplicate ids the last match wins. The
                    // category's page comes after the home page.
                    if (categoryList[i].categoryID == categoryId) {
                        index = i + 1;
                    }
                    fragments.add(MookCategoryFragment
                            .newInstance(categoryList[i]));
                }

                // 分类集合页的最后一个fragment显示精选集
                fragments.add(MookAllWebFragment.newInstance(context
                        .getString(R.string.mook_selection_title)));
            }

            // With no match, the last page is chosen. For 3 categories there are 5 fragments, so
            // the index is 4, the selection page. With a null list the fragments are left as they
            // were, and the result is their size minus one.
            if (index < 0) {
                index = fragments.size() - 1;
            }
            return index;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from fragments that implement Labeled; all other fragments fall back to
            // the default page title.
            Fragment fragment = fragments.get(position);

            return (fragment instanceof Labeled) ? ((Labeled) fragment)
                    .getLabel() : super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * 当数据集变化时，调用该方法将回调 Fragment 的 {@link #getItemPosition(Object)}
         * 方法，以获取 该Fragment 在新的数据集中的位置索引，默认方法的返回值为
         * {@link android.support.v4.view.PagerAdapter#POSITION_UNCHANGED}，
         * 即获取的 Fragment 位置都跟其原来的位置一样
         * ，使得没有刷新产品列表数据，所以要重载此类来重载该方法
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            // Any exception from the superclass notification is logged with an empty tag and not
            // rethrown.
            try {
                super.notifyDataSetChanged();
            } catch (Exception e) {
                Log.w("", e);
            }
        }
    }
}
