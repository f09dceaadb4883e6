/*
 * Lists the articles of one category in a pull-to-refresh list and labels the page with the
 * category name. newInstance stores the id, the name and any preloaded chapters in the arguments.
 * createAdapter puts preloaded chapters straight into the adapter and skips the first network
 * load. Otherwise the loader from createDataLoader gets the adapter and the category id and fills
 * the list itself. The adapter and list view are dropped with the view and rebuilt in
 * onActivityCreated.
 */
package com.taobao.reader.ui.mook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.task.http.response.json.MookCategorySet;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.ui.mook.widget.MookArticleListAdapter;

import unnamed.DataLoader2;
import unnamed.Labeled;
import unnamed.MookCategoryRequest;

/**
 * 分类文章列表类
 */
public class MookCategoryFragment extends
        BaseListMookFragment<MookCategorySet, MookManifest> implements Labeled {
    /**
     * Zero means not set; onCreate then reads the value from the arguments.
     */
    private long categoryId = 0L;
    private String categoryName = null;

    @Override
    public void onDataChange(MookCategorySet data) {
        // Goes through the public onCategoryDataChange, which hands the data to the list base
        // class.
        onCategoryDataChange(data);
    }

    public static MookCategoryFragment newInstance(MookCategorySet.MookCategory category) {
        MookCategoryFragment fragment = new MookCategoryFragment();
        fragment.categoryId = category.categoryID;
        fragment.categoryName = category.categoryName;
        if (category != null) {
            Bundle args = new Bundle();
            args.putLong("extra-id", category.categoryID);
            args.putString("extra_title", category.categoryName);
            // Preloaded chapters are handed over once. createAdapter consumes them and then removes
            // them from the arguments.
            args.putParcelableArray("extra-articles",
                    category.chapters);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The fields are only filled when the fragment was built by newInstance; after system
            // recreation they are read back from the arguments.
            if (categoryId == 0 ) {
                categoryId = getArguments().getLong("extra-id");
        	}
            if (categoryName == null) {
                categoryName = getArguments().getString("extra_title");
        	}
        }
    }

    public void onCategoryDataChange(MookCategorySet data) {
        super.onDataChange(data);
    }

    @Override
    public DataLoader2<MookCategorySet> createDataLoader() {
        // The loader receives the adapter itself, so it can add rows while onDataChange only
        // notifies the list.
        return new MookCategoryRequest(getActivity(), adapter, categoryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view from the parent classes is discarded and the category layout is returned
        // instead; createListView looks up the list in it.
        return inflater.inflate(R.layout.mook_category_fragment,
                null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The adapter and list view belong to the old view. Clearing them lets onActivityCreated
        // build new ones for the next view.
        if(adapter instanceof MookArticleListAdapter){
            ((MookArticleListAdapter)adapter).onDestory();
        }
        adapter = null;
        listView = null;
        super.onDestroyView();
    }

    @Override
    public String getLabel() {
        return categoryName != null ? categoryName : "";
    }

    @Override
    protected ArrayAdapter<MookManifest> createAdapter() {
        MookArticleListAdapter adapter = new MookArticleListAdapter(getActivity(),
                R.layout.mook_article_item);
        // Needs arguments, as set by newInstance. With preloaded chapters no network load is made,
        // and removing them from arguments makes a recreated view load from the server instead of showing
        // the same chapters again.
        MookManifest[] articles = (MookManifest[]) getArguments()
                .getParcelableArray("extra-articles");
        if (articles != null) {
            int len = articles.length;
            for (int i = 0; i < len; i++) {
                adapter.add(articles[i]);
            }
            // Clearing the flag stops the base classes from starting a load for data that is
            // already shown.
            needsInitialLoad = false;
            getArguments().remove("extra-articles");
        }
        return adapter;
    }
    
    @Override
    protected PullToRefreshListView createListView() {
        // Returns null until the view exists, and the base class then skips the list setup.
        return getView() == null ? null : (PullToRefreshListView) getView().findViewById(R.id.lv_mook_category);
    }

	@Override
	protected String getPageName() {
		// The category id makes each category's page name distinct; category 12, for example,
		// gives a name ending in _12.
		return getClass().getName() + "_" + String.valueOf(categoryId);
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter may already be null here, because onDestroyView clears it.
		if(adapter != null && adapter instanceof MookArticleListAdapter){
		    ((MookArticleListAdapter)adapter).onDestory();
		}
	}
	@Override
	protected int getErrorViewParentId() {
		return R.id.rl_mook_content_layout;
	}
    @Override
	protected int getLoadingViewId() {
		return R.id.loading_progress;
	}

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        
    }

}
