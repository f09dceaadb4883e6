/*
 * Builds paging parameters for a cursor-based list. Each loaded page's response yields a cursor
 * string, which is stored in paramMap under a 1-based page index. The next request sends the
 * cursor for the current index under mLastIndexKey, plus mOffsetRow under mOffsetRowKey.
 * putLstPage advances the index when a page arrives, getPrePageParam and putFstPage step it back,
 * and clearState resets it. Jumping to the first or last page and removing pages are not
 * supported: those methods return null or false.
 */
package com.taobao.business.orderManage;

import android.taobao.common.dataobject.PageDataObject;
import android.taobao.datalogic.ParameterBuilder;
import android.taobao.util.Parameter;
import android.taobao.util.StringUtils;
import android.text.TextUtils;

import java.util.HashMap;

import unnamed.ShopInfo;
import unnamed.ShopResponse;

/**
 * 历史订单的参数构造器
 */
public class OrderHistoryListParamBuilder extends ParameterBuilder {
    
    /**
     * Default parameter names; setLastIndexKey and setOffsetRowKey can replace them.
     */
    public static final String LAST_INDEX_KEY = "lastStartRow";
    public static final String OFFSET_ROW_KEY = "offsetRow";
    
    /**
     * 0 means no page has been loaded yet. Index 0 has no cursor, so the first request, and one
     * after going back to it, carries only the offset row.
     */
    private int mCurrentPageIndex = 0;
    
    /**
     * Sent as a decimal string on every request; it defaults to 0.
     */
    private int mOffsetRow;
    
    private String mLastIndexKey = LAST_INDEX_KEY;
    private String mOffsetRowKey = OFFSET_ROW_KEY;
    
    public void setLastIndexKey(String key) {
    	mLastIndexKey = key;
    }
    
    public void setOffsetRowKey(String key) {
    	mOffsetRowKey = key;
    }
    
    public void setOffsetRow(int offset) {
        mOffsetRow = offset;
    }

    /**
     * Maps a page index to the cursor read from that page's ShopInfo.getShopName().
     */
    private HashMap<Integer,String> paramMap = new HashMap<Integer,String>();

    @Override
    public Parameter getNxtPageParam() {
        // Returns null once putLstPage has marked the list finished.
        if (isFinished) {
            return null;
        }
        // When param is null, this returns null without adding anything.
        if (param != null) {
            String key = paramMap.get(mCurrentPageIndex);
            if (!StringUtils.isEmpty(key)) {
                param.putParam(mLastIndexKey, key);
            }
            param.putParam(mOffsetRowKey, Integer.toString(mOffsetRow));
        }
        return param;
    }

    // 去前一页
    @Override
    protected Parameter getPrePageParam() {
        // Page 0 has nothing before it. Otherwise, stepping back from index 2 moves to 1 and sends
        // paramMap.get(1).
        if (mCurrentPageIndex<=0) {
            return null;
        }
        --mCurrentPageIndex;
        String key = paramMap.get(mCurrentPageIndex);
        if (!StringUtils.isEmpty(key)) {
            param.putParam(mLastIndexKey, key);
        } else {
            // Removing the cursor makes the request for index 0 carry only the offset row.
            param.getParams().remove(mLastIndexKey);
        }
        param.putParam(mOffsetRowKey, Integer.toString(mOffsetRow));
        return param;
    }

    @Override
    protected Parameter getFstPageParam() {
        return null;
    }

    @Override
    protected Parameter getLstPageParam() {
        return null;
    }
    
    @Override
    protected Parameter getOriginPageParam() {
        param.putParam(mOffsetRowKey, Integer.toString(mOffsetRow));
    	return param;
    }

    @Override
    protected boolean putFstPage(PageDataObject pageInfo) {
        // Only moves the index back, and refuses to go below 0.
        if (mCurrentPageIndex <= 0) {
            return false;
        }
        --mCurrentPageIndex;
        return true;
    }

    @Override
    public boolean putLstPage(PageDataObject pageInfo) {
        // Expects result.data to be a ShopResponse wrapping a ShopInfo. Otherwise it returns false
        // and the index stays the same. For example, a first page with cursor "abc" and shop id
        // "false" leaves index 1, paramMap {1:"abc"}, and isFinished false, so the next request
        // sends lastStartRow=abc. Any other shop id marks the list finished. An empty cursor
        // leaves isFinished as it was.
        if (pageInfo==null || pageInfo.result==null) {
            return false;
        }
        ShopResponse respDo = (ShopResponse)pageInfo.result.data;
        if (respDo != null) {
            ShopInfo shopInfo = (ShopInfo)respDo.getData();
            if (shopInfo != null) {
            	++mCurrentPageIndex;
                paramMap.put(mCurrentPageIndex, shopInfo.getShopName());
                totalNum = pageInfo.totalnum;
                if (!TextUtils.isEmpty(shopInfo.getShopName())) {
                   isFinished = shopInfo.getShopId().equalsIgnoreCase("false") ? false : true;
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected boolean removeFstPage(PageDataObject pageInfo) {
        return false;
    }
    
    @Override
    protected boolean removeLstPage(PageDataObject pageInfo) {
        return false;
    }

    @Override
    protected void clearState() {
        // Returns to the state before the first page, so the next request carries no cursor.
        paramMap.clear();
        mCurrentPageIndex = 0;
    }

}
