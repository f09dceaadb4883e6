/*
 * A TitleIndicator with no blank slots, a cursor height from the user_vip_tab_cursor_height
 * dimension and its own paint color, which also sends statistics events on tab clicks. With blank
 * count 0 the cursor width is the view width divided by the tab count.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.UserVipPage;

public class UserVipTitleIndicator extends TitleIndicator{


    public UserVipTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs in the constructor, before the first draw reads the blank count and cursor height.
        init();
    }
    
    public void init(){
        setBlankCount(0);
        setCursorHeight(getResources().getDimensionPixelSize(R.dimen.user_vip_tab_cursor_height) );
    }
    
    @Override
    protected void setPaintARGB(Paint paint){
        paint.setARGB(255, 255, 0x35, 0);
    }
    
    @Override
    public void onClick(View v) {
        // Sent on every click, before the view is checked for null.
        TBS.Adv.trackControl(CT.Button, "uservipbuy");
        int key = 0;
        if (v != null) {
            key = v.getId() + mCurrentTab - (mCurrentTab%mTotalTabs);
            setCurrentPage(key);
            // The new index is compared with the UserVipPage indexes to send one extra event for
            // the page chosen.
            if(UserVipPage.UserVipBuy.getIndex() == key){
                TBS.Adv.trackControl(CT.Button, "uservipbuyclick");
            }else if(UserVipPage.UserVipExplain.getIndex() == key){
                TBS.Adv.trackControl(CT.Button, "uservipexplainclick");
            }else if(UserVipPage.UserVipFreeGet.getIndex() == key){
                TBS.Adv.trackControl(CT.Button, "uservipfreeclick");
            }
        }
    }
}
