/*
 * The ListView counterpart of BaseGridView, releasing BaseImageView references as children are
 * recycled or removed and chaining a recycler listener set from outside. Its clearAllViews also
 * releases the header and footer views that the HeaderViewListAdapter provides.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

public class BaseListView extends ListView {

    public BaseListView(Context context) {
        super(context);
        setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        // Field initializers have already run, so mRecyclerListener exists here; the override
        // installs it and records null as the outer listener.
        setRecyclerListener(mRecyclerListener);

    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        setRecyclerListener(mRecyclerListener);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        setRecyclerListener(mRecyclerListener);
    }

    /**************************************************/
    /** {@link android.widget.AbsListView} **/
    /**************************************************/

    AbsListView.RecyclerListener mOuterRecyclerListener; 

    private final android.widget.AbsListView.RecyclerListener mRecyclerListener = new android.widget.AbsListView.RecyclerListener() {

        @Override
        public void onMovedToScrapHeap(View view) {
            unbindDrawables(view);
            // The equals check keeps the internal listener from calling itself if it was passed
            // back in.
            if (mOuterRecyclerListener != null && !mOuterRecyclerListener.equals(mRecyclerListener)) {
                mOuterRecyclerListener.onMovedToScrapHeap(view);
            }
        }
    };

    private void unbindDrawables(View view) {
        if (view != null) {
            // Recurses into groups and releases only BaseImageView leaves.
            if (view instanceof ViewGroup) {
                ViewGroup vGroup = ((ViewGroup) view);
                for (int i = 0; i < vGroup.getChildCount(); i++) {
    				unbindDrawables(vGroup.getChildAt(i));
                }
            } else if (view instanceof BaseImageView) {
                BaseImageView imageView = (BaseImageView) view;
                imageView.detachedFromWindow();
            }
        }
    }

    public void clearAllViews() {
        // The visible children are released first.
        int childCount = this.getChildCount();
        int i = 0;
        for (; i < childCount; i++) {
            View child = getChildAt(i);
            unbindDrawables(child);
        }

        // header
        int headerViewCount = getHeaderViewsCount();
        int footerViewCount = getFooterViewsCount();
        int count = getCount();
        // Header and footer views may not be among the current children, for example when scrolled
        // away, so they are fetched from the adapter.
        if (headerViewCount > 0 || footerViewCount > 0) {
            if (getAdapter() != null && getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) getAdapter();
                if (adapter != null) {
                    if (headerViewCount > 0) {
                        for (i = 0; i < headerViewCount; i++) {
                            // Positions below the header count return the header views themselves.
                            View view = adapter.getView(i, null, null);
                            unbindDrawables(view);
                        }
                    }
                    if (footerViewCount > 0) {
                        // Footers fill the last positions of getCount, which counts headers and
                        // footers too: a count of 10 with 2 footers visits positions 9 and 8.
                        for (i = count - 1; i >= count - footerViewCount; i--) {
                            View view = adapter.getView(i, null, null);
                            unbindDrawables(view);
                        }

                    }
                }
            }
        }

        // Children are detached only after their images have been released.
        detachAllViewsFromParent();
    }

    @Override
    public void setRecyclerListener(android.widget.AbsListView.RecyclerListener listener) {
        // The internal listener is always installed; the argument is only stored to be chained.
        super.setRecyclerListener(mRecyclerListener);
        mOuterRecyclerListener = listener;
    }

    private final ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {

        @Override
        public void onChildViewAdded(View parent, View child) {
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // A removed child has the images in its subtree released.
            unbindDrawables(child);
        }
    };


}
