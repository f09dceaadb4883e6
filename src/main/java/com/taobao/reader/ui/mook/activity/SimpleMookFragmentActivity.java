/*
 * Base activity that loads one object of type D and switches between a loading indicator, the
 * content and error layouts. Subclasses supply the loader through createLoader. loadData cancels
 * any running request, creates the loader once, registers this activity as its listener and starts
 * it. Loading runs from onPostCreate, from onNewIntent and from a refresh click. onDataChange
 * hides the loading view and removes any error view, while onError maps status and error codes to
 * one of three error layouts added into a RelativeLayout parent. Broadcast 4 reloads only while an
 * error is flagged, and the loader is destroyed in onDestroy.
 */
package com.taobao.reader.ui.mook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.taobao.reader.R;

import unnamed.AndroidUtil;
import unnamed.DataLoader2;
import unnamed.LoadError;

/**
 * 负责加载数据并显示加载状态与错误页的Activity基类
 */
public class SimpleMookFragmentActivity<D> extends BaseMookFragmentActivity
        implements DataLoader2.DataListener<D> {

    /**
     * 数据加载器
     */
    protected DataLoader2<D> mDataLoader;

    /**
     * 在onPostCreate中加载过数据后为true，
     * 用于忽略此后收到的第一个广播
     */
    private boolean mIsLoadInOnCreate = false;

    /**
     * Set by onError and showErrorView and cleared by onDataChange; it gates the reload on
     * broadcast 4.
     */
    private boolean mIsErrorOccur = false;

    /**
     * At most one error view is attached at a time: showErrorView replaces the previous one and
     * removeErrorView detaches it.
     */
    protected ViewGroup mErrorView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // This runs after the subclass onCreate has set the content view, so the loading and error
        // views can be found by id.
        loadData();

        mIsLoadInOnCreate = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDataLoader != null) {
            mDataLoader.destroy();
        }
    }

    /**
     * Returning null, as here, makes loadData do nothing.
     */
    public DataLoader2<D> createLoader() {
        return null;
    }

    /**
     * 加载数据
     */
    public void loadData() {

        // Cancelling first keeps an earlier request from delivering its result after the new one
        // starts.
        if (mDataLoader != null) {
            mDataLoader.cancelRequest();
        }

        // The loader is created only once and is reused by later calls.
        if (mDataLoader == null) {
            mDataLoader = createLoader();
        }

        if (mDataLoader != null) {
            mDataLoader.setListener(this);
            mDataLoader.load();
        }

    }

    @Override
    protected void onReceiveBroadcast(int broadCastId, Intent intent) {

        // The first broadcast after the initial load is dropped whatever its id, and after that
        // the flag stays false.
        if (mIsLoadInOnCreate) {
            mIsLoadInOnCreate = false;
            return;
        }

        switch (broadCastId) {

            case 4:
                // After a successful load, broadcast 4 is ignored and is not passed on to super.
                if (mIsErrorOccur) {
                    loadData();
                }
                break;

            default:
                super.onReceiveBroadcast(broadCastId, intent);

        }
    }

    protected int regesterBroadcast() {
        return 4;
    }

    @Override
    public void onDataChange(D data) {
        hideLoadingView();
        removeErrorView();
        mIsErrorOccur = false;
    }

    /**
     * 加载数据出错
     */
    @Override
    public void onError(LoadError error) {
        mIsErrorOccur = true;
        hideLoadingView();

        // When both status and errorCode pick a layout, the errorCode layout is shown last and
        // replaces the first, because showErrorView removes the previous error view; for example,
        // status 5 with errorCode 10 ends on the no-data layout.
        int parentViewId = getParentIdForErrorView();

        // 网络连接错误的具体错误码
        if (error.status != 0) {
            if (error.status == 5) {
                // 网络未连接
                showErrorView(parentViewId, R.layout.mook_error_network);
            } else {
                // 网络连接出错
                showErrorView(parentViewId,
                        R.layout.mook_error_server);
            }
        }

        // http请求网络数据错误的具体错误码
        if (error.errorCode != 1) {
            // Codes other than 2, 3, 4, 7 and 10 add no layout here, so status 0 with such a code
            // shows no error view, although mIsErrorOccur is still set.
            if (error.errorCode == 3
                    || error.errorCode == 2
                    || error.errorCode == 4
                    || error.errorCode == 7) {
                showErrorView(parentViewId, R.layout.mook_error_server);

            } else if (error.errorCode == 10) {
                showErrorView(parentViewId, R.layout.mook_error_no_data);

            }
        }
    }

    public void removeErrorView() {
        if (mErrorView != null) {
            ViewParent parent = mErrorView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mErrorView);
            }
            mErrorView = null;
        }
    }

    protected void showErrorView(final int parentId, final int errViewId) {
        // The flag is set even when no view can be shown, so broadcast 4 still triggers a reload.
        mIsErrorOccur = true;

        // A negative parent id lets a subclass turn off error views.
        if (parentId < 0) {
            return;
        }

        ViewGroup parentViewGroup = (ViewGroup) findViewById(parentId);

        // Only a RelativeLayout parent is used, because the view is added with match-parent
        // RelativeLayout params so that it covers the content.
        if (parentViewGroup == null
                || !(parentViewGroup instanceof RelativeLayout)) {
            return;
        }

        if (mErrorView != null) {
            parentViewGroup.removeView(mErrorView);
            mErrorView = null;
        }

        // Inflated without a parent, so the root's own layout params are replaced by the ones
        // built below.
        mErrorView = (ViewGroup) LayoutInflater.from(SimpleMookFragmentActivity.this)
                .inflate(errViewId, null);

        if (mErrorView != null) {
            // An error layout may hold a network-settings link and a refresh link, and either may
            // be absent.
            View view = mErrorView.findViewById(R.id.tv_mook_network_set);
            if (view != null) {
                view.setOnClickListener(mClickListener);
            }
            view = mErrorView.findViewById(R.id.tv_refresh);
            if (view != null) {
                view.setOnClickListener(mClickListener);
            }

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    -1, -1);
            parentViewGroup.addView(mErrorView, param);
        }
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_mook_network_set:
                    AndroidUtil.openWifiSettings(SimpleMookFragmentActivity.this);
                    break;

                case R.id.tv_refresh:
                    // Shows progress and removes the error view before reloading; the result then
                    // reaches onDataChange or onError.
                    showLoadingView();
                    removeErrorView();
                    loadData();
                    break;

                default:
                    break;
            }

        }
    };

    protected int getParentIdForErrorView() {
        return R.id.rl_mook_content_layout;
    }

    protected int getIdForLoadingView() {
        return R.id.loading_progress;
    }

    private void showLoadingView() {
        // An id of 0 or less turns off both showing and hiding of the loading view.
        if (getIdForLoadingView() > 0) {
            View loadingBar = findViewById(getIdForLoadingView());
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideLoadingView() {
        if (getIdForLoadingView() > 0) {
            View loadingBar = findViewById(getIdForLoadingView());
            if (loadingBar != null) {
                // INVISIBLE keeps the bar's layout space, so the surrounding views do not shift.
                loadingBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
