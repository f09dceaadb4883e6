/*
 * Keeps one loading view and one empty view as full-size overlays added to the target view's
 * parent. Each overlay is created on first show unless a custom view was set earlier. Both
 * overlays are added hidden, raised with bringToFront when shown and set to GONE when hidden, so
 * the target stays in the layout underneath. Only the loading overlay is gated by the enable
 * switch; the empty view works without it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

/**
 * 用于对主目标View + 缺省页 + 对应Loading页面进行管理
 */
public class LoadingOverlayManager {

    private View targetView; // 主目标View
    /**
     * Starts false, so showLoading and hideLoading do nothing until enableLoading is called; no
     * method here turns it off again.
     */
    private boolean enabled = false; // 是否启用LoadingView开关
    private View loadingView; // 等待页面
    private View emptyView; // 缺省页
    private Context context;

    public LoadingOverlayManager(Context context, View targetView) {
        this.context = context;
        this.targetView = targetView;
    }

    /**
     * 启用LoadingView
     */
    public void enableLoading() {
        this.enabled = true;
    }

    /**
     * 显示LoadingView
     */
    public void showLoading() {
        if (this.enabled) {
            if (this.loadingView == null) {
                View loadingView = new LoadingView(context);
                setLoadingView(loadingView);
            }
            // Moves the overlay to the end of the parent's child list, so it draws above siblings
            // that were added after it.
            loadingView.bringToFront();
            if (this.loadingView.getVisibility() != View.VISIBLE) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏LoadingView
     */
    public void hideLoading() {
        if (this.enabled && this.loadingView != null && this.loadingView.getVisibility() != View.GONE) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置自定义的LoadingView
     *
     * @param loadingView 如果传null，不覆盖当前LoadingView
     */
    public void setLoadingView(View loadingView) {
        // A null argument keeps the current view; a non-null one takes over the field and is what
        // later show and hide calls act on.
        if (loadingView != null) {
            this.loadingView = loadingView;
            // Added hidden, so setting a view never shows it; only the show method makes it
            // visible.
            this.loadingView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            relParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            // When the target has no parent yet, the view is only stored and is not added to any
            // layout.
            ViewParent parent = targetView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).addView(this.loadingView, relParams);
            }
        }
    }

    /**
     * 显示EmptyView
     */
    public void showEmptyView() {
        // Unlike showLoading, this ignores the enabled flag and builds the default empty view on
        // first use.
        if (emptyView == null) {
            View emptyView = new EmptyView(context);
            setEmptyView(emptyView);
        }
        emptyView.bringToFront();
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏EmptyView
     */
    public void hideEmptyView() {
        // Calling this before any show does nothing, since emptyView is still null.
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置自定义的EmptyView
     *
     * @param emptyView 如果传null, 不覆盖当前EmptyView
     */
    public void setEmptyView(View emptyView) {
        if (emptyView != null) {
            this.emptyView = emptyView;
            this.emptyView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            relParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            ViewParent parent = targetView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).addView(this.emptyView, relParams);
            }
        }
    }
}
