/*
 * ListView with the same image release scheme as BaseGridView. A private recycler listener is
 * always registered; it recycles each BaseImageView in a scrapped view tree and then forwards the
 * event to the caller's listener. Views removed from the list are released the same way. Only the
 * two-argument constructor exists.
 */
package com.taobao.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class BaseListView extends ListView {

    AbsListView.RecyclerListener recyclerListener;

    private final RecyclerListener internalRecyclerListener = new RecyclerListener() {

        @Override
        public void onMovedToScrapHeap(View view) {
            releaseImages(view);
            // The constructor stores the private listener itself in recyclerListener, so this
            // check keeps it from calling itself recursively.
            if (recyclerListener != null && !recyclerListener.equals(internalRecyclerListener)) {
                recyclerListener.onMovedToScrapHeap(view);
            }
        }
    };

    private final OnHierarchyChangeListener hierarchyChangeListener = new OnHierarchyChangeListener() {

        @Override
        public void onChildViewAdded(View parent, View child) {
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            releaseImages(child);
        }
    };

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnHierarchyChangeListener(hierarchyChangeListener);
        setRecyclerListener(internalRecyclerListener);
    }

    /**
     * Recurses into ViewGroups and recycles only BaseImageView leaves, so images nested at any
     * depth in a row are released.
     */
    private void releaseImages(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    releaseImages(viewGroup.getChildAt(i));
                }
            } else if (view instanceof BaseImageView) {
                BaseImageView baseImageView = (BaseImageView) view;
                baseImageView.recycle();
            }
        }
    }

    @Override
    public void setRecyclerListener(RecyclerListener listener) {
        super.setRecyclerListener(internalRecyclerListener);
        this.recyclerListener = listener;
    }
}
