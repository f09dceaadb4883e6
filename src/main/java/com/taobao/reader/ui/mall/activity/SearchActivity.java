/*
 * Search screen with two modes chosen once in onCreate. With a keyword from EXTRA_SEARCH_KEY, it
 * shows the result list and starts MallSearchController; otherwise it shows the recommendation
 * grid and starts BookGridController. Both controllers are created either way, but only one starts
 * loading. Touching the recommendation area clears focus from the search box and hides the soft
 * keyboard.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.BaseActivity;

import unnamed.AndroidUtil;
import unnamed.BookGridController;
import unnamed.MallSearchListAdapter;
import unnamed.MallSearchController;
import unnamed.VipBookAdapter;

public class SearchActivity extends BaseActivity{

    private MallSearchController mSearchMgr;
    /**
     * The keyword is read only in onCreate, which also picks the mode from it.
     */
    public static final String EXTRA_SEARCH_KEY = "extra-key-word";
    
    private BookGridController mSearchRecommendMgr;
    
    /**
     * Looked up on the first touch and then reused.
     */
    private EditText mEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bookmall_search);
        
        PullToRefreshListView mCurrentView = (PullToRefreshListView)findViewById(R.id.lv_mall_search);
        
        Intent intent = getIntent();
        String keyword = null;
        if (intent != null){
            keyword = intent.getStringExtra(EXTRA_SEARCH_KEY);
        }
        View headView = View.inflate(this, R.layout.bookmall_search_list_header, null);
        // The header is added to the list before the search controller is built around that list.
        mCurrentView.addHeadView(headView, null, false);
        mSearchMgr = new MallSearchController(this, new MallSearchListAdapter(this, R.layout.bookmall_book_search_item, 540, true), mCurrentView, 0, keyword, 0L);
        
        GridView mSearchRecommendView = (GridView)findViewById(R.id.layout_mall_search_recommend);
        mSearchRecommendMgr = new BookGridController(this, mSearchRecommendView, new VipBookAdapter(this, R.layout.bookmall_search_recommend_item, 550, true));
        //• 点击下面的空白区域时，隐藏键盘
        findViewById(R.id.layout_mall_search_recommend_container).setOnTouchListener(mOnTouchListener);
        // A null or empty keyword selects recommendation mode.
        if (!TextUtils.isEmpty(keyword)) {
            findViewById(R.id.layout_mall_search_contianer).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_mall_search_recommend_container).setVisibility(View.GONE);
            mSearchMgr.startLoading();
        } else {
            findViewById(R.id.layout_mall_search_contianer).setVisibility(View.GONE);
            findViewById(R.id.layout_mall_search_recommend_container).setVisibility(View.VISIBLE);
            mSearchRecommendMgr.startLoading();
        }

    }
    
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mEditText == null) {
                mEditText = (EditText) SearchActivity.this.findViewById(R.id.et_mall_search);
            }
            
            if (mEditText != null) {
                mEditText.clearFocus();
                AndroidUtil.hideSoftKeyboard(mEditText);
            }
            // Returning false leaves the touch unconsumed, so the container's normal touch
            // handling still runs.
            return false;
        }
    };

}
