/*
 * Pull-to-refresh wrapper around a vertical LinearLayout whose first child is expected to be a web
 * view container. Pulling down can start only when that web view is scrolled to its top, and
 * pulling up never starts.
 */
package com.taobao.reader.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;

import unnamed.WebViewContainer;

public class PullToRefreshLinearLayoutView extends PullToRefreshBase<LinearLayout> {

	public PullToRefreshLinearLayoutView(Context context) {
		super(context);
	}

	public PullToRefreshLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public PullToRefreshLinearLayoutView(Context context, Mode mode) {
		super(context, mode);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected LinearLayout createRefreshableView(Context context, AttributeSet attrs) {

		return new LinearLayout(context,attrs);

	}

    @Override
    protected boolean isReadyForPullEnd() {
        return false;
    }

    @Override
	protected boolean isReadyForPullStart() {
		return isFirstItemVisible();
	}

	/**
	 * Only a first child that is a WebViewContainer can allow a pull; any other child, or no
	 * child, returns false. A scrollY of 0 or less counts as at the top.
	 */
	private boolean isFirstItemVisible() {
		boolean result = false;

		View topView = getRefreshableView().getChildAt(0);

		if(topView instanceof WebViewContainer){
			WebView webView =  ((WebViewContainer) topView).getWebView();

			int topHeight = webView.getScrollY();

			result = topHeight <= 0;
		}

		return result;
	}

	/**
	 * Compares the last child's bottom with the layout's bottom; with no child it returns false.
	 */
	private boolean isLastItemVisible() {
		boolean result = false;
		View bottomView = getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1);

		if (bottomView != null) {
			return bottomView.getBottom() <= getRefreshableView().getBottom();
		}

		return result;

	}

}
