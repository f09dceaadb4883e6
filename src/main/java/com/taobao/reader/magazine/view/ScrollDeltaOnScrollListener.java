/*
 * Turns AbsListView scroll callbacks into a pixel distance. The listener remembers the first
 * visible row's index, top and bottom from the previous callback and compares them with the
 * current ones. It then calls scrolledBy with the difference, or notScrolled when the difference
 * is zero. Subclasses must implement scrolledBy.
 */
package com.taobao.reader.magazine.view;

import android.view.View;
import android.widget.AbsListView;

public abstract class ScrollDeltaOnScrollListener extends StateTrackOnScrollListener {

    private int mPreFirstVisibleItem = 0;
    private int mPreFirstVisibleItemTop = 0;
    private int mPreFirstVisibleItemBottom = 0;
    private int mPreCount = 0;
    
    @Override
    public void onScroll(final AbsListView listview, final int firstVisibleItem, 
    		final int visibleItemCount, final int totalItemCount) {
    	
        View listTopView = listview.getChildAt(0);  
        if (listTopView == null) { return; }
        int top = listTopView.getTop(), bottom = listTopView.getBottom();
        int deltaY = 0;  
        
        // Moved forward: the new first row used to start where the old one ended, so old bottom 20
        // and new top -30 give 50.
        if (firstVisibleItem > mPreFirstVisibleItem) {  
        	deltaY = mPreFirstVisibleItemBottom - top;  
        } else if (firstVisibleItem < mPreFirstVisibleItem) {  
        	// Moved back: old top minus new bottom, then minus each row lying between the new and
        	// old first rows.
        	deltaY = mPreFirstVisibleItemTop - bottom; 
        	
        	// sum up heights of current screen queue view
        	for (int i = firstVisibleItem + 1; i < mPreFirstVisibleItem && i - firstVisibleItem < visibleItemCount; i++) {
        		View child = listview.getChildAt(i - firstVisibleItem);
        		deltaY -= child.getHeight();
        	}
        	
        } else {  
        	deltaY = mPreFirstVisibleItemTop - top;  
        }  
          
        // The new row state is saved before the callbacks run, so the next event measures from
        // here.
        mPreFirstVisibleItem = firstVisibleItem;  
        mPreCount = totalItemCount;  
        mPreFirstVisibleItemTop = top;  
        mPreFirstVisibleItemBottom = bottom;
        

        if (deltaY != 0) {
        	scrolledBy(firstVisibleItem, top, deltaY);
        } else {
        	notScrolled(firstVisibleItem, top);
        }
    }
    
    public abstract void scrolledBy(int firstVisibleItem, int firstVisibleItemTop, int deltaY);
    public void notScrolled(int firstVisibleItem, int firstVisibleItemTop) {
    	// do nothing, optional
    }
}
