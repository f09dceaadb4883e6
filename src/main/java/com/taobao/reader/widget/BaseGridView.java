/*
 * A GridView that releases the image references held by its child views as they are recycled or
 * removed. It installs its own recycler listener and hierarchy listener; each walks the view tree
 * and calls detachedFromWindow on every BaseImageView it finds. A recycler listener supplied from
 * outside is kept and called after that cleanup, and the measuring state is exposed through
 * isOnMeasure.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

public class BaseGridView extends GridView {
    
    /**
     * The listener a caller passed to setRecyclerListener, run after the internal cleanup.
     */
    private AbsListView.RecyclerListener mOuterRecyclerListener;

    private boolean mIsOnMeasure = false;

    public BaseGridView(Context context) {
        super(context);
        setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        // Field initializers run once super returns, so both listener fields are set here even
        // though they are declared further down. The override installs the internal listener and
        // records null as the outer one.
        setRecyclerListener(mRecyclerListener);
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        setRecyclerListener(mRecyclerListener);
    }

    public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        setRecyclerListener(mRecyclerListener);
    }

    private final android.widget.AbsListView.RecyclerListener mRecyclerListener = new android.widget.AbsListView.RecyclerListener() {

        @Override
        public void onMovedToScrapHeap(View view) {
            unbindDrawables(view);
            // The equals check keeps the internal listener from calling itself if it was passed
            // back in as the outer one.
            if (mOuterRecyclerListener != null && !mOuterRecyclerListener.equals(mRecyclerListener)) {
                mOuterRecyclerListener.onMovedToScrapHeap(view);
            }
        }
    };
    
    @Override
    public void setRecyclerListener(android.widget.AbsListView.RecyclerListener listener) {
        // The internal listener is always the one installed; the argument is only stored to be
        // chained.
        super.setRecyclerListener(mRecyclerListener);
        mOuterRecyclerListener = listener;
    }
    
    private void unbindDrawables(View view) {
        if (view != null) {
            // Groups are walked recursively, and only BaseImageView leaves are released; other
            // views are left alone.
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
		// Releases each current child's images before detaching all children from the grid.
		int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            unbindDrawables(child);
        }
        detachAllViewsFromParent();
    }

    public boolean isOnMeasure() {
        return mIsOnMeasure;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The flag is true only while super.onMeasure runs, so code reached during measurement can
        // tell through isOnMeasure.
        mIsOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mIsOnMeasure = false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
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
