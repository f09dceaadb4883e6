/*
 * Starts one kind of remote request for the signed-in user's session id and can tie its response
 * into a shared cache group. The one-argument getMyTaoInfoR builds a SidRequestData from the sid
 * stored by setSid and passes it to the three-argument form. That form adds cache settings when a
 * group was supplied and starts a parallel request. If setSid has not been called, the request
 * carries a null sid.
 */
package com.taobao.business.mytaobao;

import android.app.Application;
import android.taobao.apirequest.ApiCacheGroup;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProperty;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.RemoteBusinessExt;

import unnamed.ItemResponse;
import unnamed.SidRequestData;

public class MyTaoBaoBusiness extends RemoteBusinessExt {
    
    public static final int REQ_TYPE_GET_MY_TAOBAO_INFO = 0;
    
    /**
     * Optional shared cache group; when null, requests start without an ApiProperty.
     */
    private ApiCacheGroup mApiCacheGroup = null;
    
    private String mSid;

    public MyTaoBaoBusiness(Application application, ApiCacheGroup apiCacheGroup) {
        super(application);

        this.mApiCacheGroup = apiCacheGroup;
    }
    
    /**
     * Returns null and starts nothing when dataObject is null. With a group present, every call
     * uses the group's own key as its cache key, so repeated calls share one cache entry rather
     * than one entry per request.
     */
    public ApiID getMyTaoInfoR(SidRequestData dataObject, Class<?> clazz, Object listener) {
        ApiID apiID = null;
        
        if(dataObject != null) {
            ApiProperty apiProperty = null;
            
            if(mApiCacheGroup != null) {
                apiProperty = new ApiProperty();
                apiProperty.setCachePolicy(8);
                apiProperty.setCacheKey(mApiCacheGroup.getGroupKey());
                
                mApiCacheGroup.addApiCache(mApiCacheGroup.getGroupKey());
            }
            
            apiID = startRequest(BASE_URL, apiProperty, listener, REQ_TYPE_GET_MY_TAOBAO_INFO, dataObject,
                    clazz, BaseRemoteBusiness.RequestMode.PARALLEL);
        }
        
        return apiID;
    }
    
    public void setSid(String sid) {
        this.mSid = sid;
    }
    
    /**
     * 获取淘宝信息，加入缓存
     * 
     * @param listener
     * @return
     */
    public ApiID getMyTaoInfoR(Object listener) {
        SidRequestData data = new SidRequestData();
        data.setSid(mSid);
        return getMyTaoInfoR(data, ItemResponse.class, listener);
    }
}
