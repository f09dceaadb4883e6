/*
 * GridView that recycles every BaseImageView inside views the grid moves to its scrap heap or
 * removes from itself, walking each view tree through releaseImages. A private recycler listener
 * is always the one registered with the framework. setRecyclerListener keeps the caller's listener
 * in a field, and the private listener forwards scrap events to it after releasing images. The
 * measuring flag marks calls made while super.onMeasure runs.
 */
package com.taobao.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class BaseGridView extends GridView {

    private boolean measuring = false;

    private RecyclerListener recyclerListener;

    private final RecyclerListener internalRecyclerListener = new RecyclerListener() {

        @Override
        public void onMovedToScrapHeap(View view) {
            releaseImages(view);
            // The constructors register the private listener through the override, so the field
            // can hold that same listener; this check stops it from forwarding to itself
            // endlessly.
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

    public BaseGridView(Context context) {
        super(context);
        this.setOnHierarchyChangeListener(hierarchyChangeListener);
        setRecyclerListener(internalRecyclerListener);
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnHierarchyChangeListener(hierarchyChangeListener);
        setRecyclerListener(internalRecyclerListener);
    }

    public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnHierarchyChangeListener(hierarchyChangeListener);
        setRecyclerListener(internalRecyclerListener);
    }

    @Override
    public void setRecyclerListener(RecyclerListener listener) {
        // Re-registers the private listener every time, so a caller cannot replace image release;
        // passing null only drops forwarding.
        super.setRecyclerListener(internalRecyclerListener);
        this.recyclerListener = listener;
    }

    /**
     * Depth-first walk: groups are visited child by child, BaseImageView leaves are recycled, and
     * null or other views are ignored.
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

    /**
     * True only between the two assignments in onMeasure, so code called back from super.onMeasure
     * can tell it is running inside measurement.
     */
    public boolean isMeasuring() {
        return measuring;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuring = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


}
