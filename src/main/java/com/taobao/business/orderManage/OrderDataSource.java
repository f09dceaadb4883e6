/*
 * A list data source that post-processes every page returned by MtopDataSourceImpl. Before the
 * page is handed on, getRemoteData removes orders whose buttons all fail the filter-name test. An
 * order is kept when at least one button name is in the list set by setFilterKey, when its item or
 * button list is null, or, with no filter list set, whenever it has at least one button. An order
 * with an empty button list is always dropped. Each dropped order lowers the page's totalnum by
 * one.
 */
package com.taobao.business.orderManage;

import android.app.Application;
import android.taobao.apirequest.ApiCacheGroup;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.MTOPListConnectorHelper;
import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.datalogic.MtopDataSourceImpl;
import android.taobao.util.Parameter;

import java.util.ArrayList;

import unnamed.OrderItemList;
import unnamed.OrderButton;

/**
 * 我的订单数据源
 */

public class OrderDataSource extends MtopDataSourceImpl{
    
    /**
     * Button names that keep an order; null means any button keeps it.
     */
    private String[] mFilterKey;
    
    public OrderDataSource(MTOPListConnectorHelper connectorHelper,
            Application application, ApiCacheGroup apiCacheGroup, ApiProperty defaultApiProperty) {
        super(connectorHelper, application, apiCacheGroup, defaultApiProperty);
    }
    
    public void setFilterKey(String[] filterKey) {
        mFilterKey = filterKey;
    }

    /**
     * A null result from the parent is returned unchanged without filtering.
     */
    @Override
    protected Object getRemoteData(Parameter parame) {
        Object object = super.getRemoteData(parame);
        if(object != null){
            object = filterDataWithoutLogistic(object);
        }
        return object;
    }
    
    /**
     * Returns true for a null key, for a null filter list, or when the key equals one of the
     * filter names; it returns false only when a non-null key is absent from a non-null list.
     */
    private boolean shouldFilter(String key) {
        boolean ret = true;
        if(key != null && mFilterKey != null){
            int i = 0;
            for(;i < mFilterKey.length; ++i) {
                if(mFilterKey[i].equals(key)) {
                    break;
                }
            }
            if(i == mFilterKey.length) {
                ret = false;
            }
        } 
        return ret;
    }

    /**
     * 移除不应该有物流跟踪的订单
     * 
     * @param object
     * @return
     */
    private Object filterDataWithoutLogistic(Object object) {
        
        // Assumes the parent returns a PageDataObject whose items each hold an OrderItemList.
        PageDataObject pageDataObject = (PageDataObject) object;
        if (pageDataObject != null) {
            ItemDataObject[] itemList = pageDataObject.data;
            if(itemList != null) {
                ArrayList<ItemDataObject> newItemList = new ArrayList<ItemDataObject>(itemList.length);
                for (int i = 0; i < itemList.length; i++) {
                    boolean filterThis = false;
                    OrderItemList item = (OrderItemList) itemList[i].getData();
                    if (item != null) {
                        ArrayList<OrderButton> orderBtns = item.getItems();
                        if(orderBtns != null) {
                            int j = 0;
                            while(j<orderBtns.size()&& !shouldFilter(orderBtns.get(j).getName())) ++j;
                            if(j == orderBtns.size()) {
                                filterThis = true;
                            }
                        }
                    }
                    
                    if (!filterThis) {
                        newItemList.add(itemList[i]);
                    } else {
                        pageDataObject.totalnum -= 1;
                    }
                }
                // Replaces the page's array with the kept items, in their original order.
                pageDataObject.data = newItemList.toArray(new ItemDataObject[newItemList.size()]);
            }
        }
        return pageDataObject;
    }
	
}
