/*
 * Creates, on first use, one of two ListDataLogic instances for an order list, chosen by the
 * status given at construction. HISTORY_ORDERS builds an archive query with MtopDataSourceImpl and
 * OrderHistoryListParamBuilder. Any other status builds OrderDataSource with optional button
 * filtering and page/pageSize paging of 12 per page. Both need a non-empty sid from setSid before
 * the getter; otherwise the getter returns null. Once built, an instance is reused, so later
 * search keys or filter keys have no effect. Later setSid calls pass the new sid to any connector
 * helpers already built.
 */
package com.taobao.business.orderManage;

import android.app.Application;
import android.taobao.apirequest.ApiCacheGroup;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.MTOPListConnectorHelper;
import android.taobao.chardet.StringUtils;
import android.taobao.common.SDKConfig;
import android.taobao.datalogic.DataSource;
import android.taobao.datalogic.ListDataLogic;
import android.taobao.datalogic.MtopDataSourceImpl;
import android.taobao.datalogic.ParameterBuilder;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.util.Parameter;

import com.taobao.business.RemoteBusinessExt;

import unnamed.OrderStatus;
import unnamed.OrderQueryData;
import unnamed.ShopResponse;

/**
 * 订单列表
 */
public class OrderListBusiness extends RemoteBusinessExt {
    
    /**
     * Names of the page number and page size parameters, set on the default builder of the
     * non-history list.
     */
    public static final String CURRENT_PAGE_KEY = "page";
    public static final String PAGE_SIZE_KEY = "pageSize";
    
    /**
     * Tell the connector helpers which response fields hold the total count and the list of
     * orders.
     */
    public static final String TOTAL_NUM_KEY    = "total";
    public static final String RESULT_LIST_KEY  = "cell";
    
    public static final int PAGE_SIZE = 12;
    
    private String mSid;
    
    private ApiCacheGroup mApiCacheGroup = null;
    
    private OrderStatus mOrderStatusId;
    
    private String mSearchKey;
    
    private ListDataLogic mListDataLogic;
    
    private ListDataLogic mHistoryListDataLogic;
    
    private MTOPListConnectorHelper mOrderListConnectorHelper;
    private MTOPListConnectorHelper mHistoryOrderListConnectorHelper;
    
    public OrderListBusiness(Application application, OrderStatus orderStatusId, ApiCacheGroup apiCacheGroup){
        super(application);
        this.mOrderStatusId = orderStatusId;   
        this.mApiCacheGroup = apiCacheGroup;
    }

	/**
	 * This constructor leaves the cache group null, so getApiProperty returns null and the data
	 * sources get no group.
	 */
	public OrderListBusiness(Application application, OrderStatus orderStatusId,
			String searchKey) {
		super(application);
		this.mOrderStatusId = orderStatusId;
		this.mSearchKey = searchKey;
	}
    
	/**
	 * Helpers not yet built receive the sid when they are created, because the create methods read
	 * mSid.
	 */
	public void setSid(String sid) {
		this.mSid = sid;
		
		if (mOrderListConnectorHelper != null) {
			mOrderListConnectorHelper.updateSid(sid);
		}
		
		if (mHistoryOrderListConnectorHelper != null) {
			mHistoryOrderListConnectorHelper.updateSid(sid);
		}
	}
	
    /**
     * Uses the group key for every list request but, unlike the per-order requests, never calls
     * addApiCache.
     */
    private ApiProperty getApiProperty() {
        ApiProperty apiProperty = null;
        if(mApiCacheGroup != null) {
            apiProperty = new ApiProperty();
            apiProperty.setCachePolicy(8);
            apiProperty.setCacheKey(mApiCacheGroup.getGroupKey());
        }
        return apiProperty;
    }

	/**
	 * 返回订单列表的ListDataLogic
	 * @return
	 */
	public ListDataLogic getOrderListDataLogic() {
		createOrderListDataLogicIfNeed(null);
		return mListDataLogic;
	}
	
	/**
	 * 根据filterKey来过滤订单列表生成ListDataLogic
	 * @param filterKey
	 * @return
	 */
	public ListDataLogic getOrderListDataLogicWithFitlerKey(String[] filterKey){
	    // filterKey is used only if this call creates the logic; once the logic exists, the filter
	    // set at creation stays.
	    createOrderListDataLogicIfNeed(filterKey);
        return mListDataLogic;
	}
	
	private void createOrderListDataLogicIfNeed(String[] filterKey) {
	    // Skipped for history status or an empty sid, leaving mListDataLogic null.
	    if(mListDataLogic == null && mOrderStatusId != OrderStatus.HISTORY_ORDERS && !StringUtils.isEmpty(mSid)) {
            mOrderListConnectorHelper = new MTOPListConnectorHelper(ShopResponse.class,
                    SDKConfig.getInstance().getGlobalBaseUrl());
            OrderQueryData requestParm = new OrderQueryData();
            requestParm.setStatusId(mOrderStatusId.getValue());
            
            // The non-history list always queries unarchived orders; the history list sets archive
            // to true.
            requestParm.setArchive(false);
            if(!StringUtils.isEmpty(mSearchKey)) {
            	requestParm.setQuery(mSearchKey);
            }
            
            mOrderListConnectorHelper.setInputObj(requestParm);
            Parameter excludeParam = new Parameter();
            // The sid goes into the exclude-data parameter rather than into OrderQueryData, and
            // updateSid later changes it there.
            excludeParam.putParam("sid", mSid);
            mOrderListConnectorHelper.setExcludeDataParam(excludeParam);
            mOrderListConnectorHelper.setTotalNumKey(TOTAL_NUM_KEY);
            mOrderListConnectorHelper.setDataListKey(RESULT_LIST_KEY);

            OrderDataSource orderDataSource = new OrderDataSource(mOrderListConnectorHelper, mApplication, mApiCacheGroup, getApiProperty());
            orderDataSource.setFilterKey(filterKey);
            // The status id in the binder name gives each status list its own image pool name.
            ImagePoolBinder imageBinder = new ImagePoolBinder("mOrderListImageBinder"+requestParm.getStatusId(),
                    mApplication, 1, 2);
            mListDataLogic = new ListDataLogic(null, orderDataSource, 2, imageBinder);
            mListDataLogic.setPageSize(PAGE_SIZE);
            
            // Only the default builder gets these keys; the history list supplies its own
            // OrderHistoryListParamBuilder and pages by cursor instead.
            ParameterBuilder builder = mListDataLogic.getParameterBuilder();
            if(builder != null) {
                builder.setPageKey(CURRENT_PAGE_KEY);
                builder.setPageSizeKey(PAGE_SIZE_KEY);
            }
        }
	}
	
	/**
	 * 获取历史订单数据源
	 * @return
	 */
	public ListDataLogic getHistoryOrderListDataLogic() {
		createHistoryOrderListDataLogic();
		return mHistoryListDataLogic;
	}
	
	private void createHistoryOrderListDataLogic() {
	    // Built only for HISTORY_ORDERS with a non-empty sid; otherwise
	    // getHistoryOrderListDataLogic returns null.
	    if(mHistoryListDataLogic == null && mOrderStatusId == OrderStatus.HISTORY_ORDERS && !StringUtils.isEmpty(mSid)) {
			OrderQueryData requestParm = new OrderQueryData();
			requestParm.setStatusId(OrderStatus.HISTORY_ORDERS.getValue());
			requestParm.setArchive(true);
            if(!StringUtils.isEmpty(mSearchKey)) {
                requestParm.setQuery(mSearchKey);
            }
		
			mHistoryOrderListConnectorHelper = new MTOPListConnectorHelper(
					ShopResponse.class,
					SDKConfig.getInstance().getGlobalBaseUrl());
			mHistoryOrderListConnectorHelper.setInputObj(requestParm);
			Parameter excludeParam = new Parameter();
			excludeParam.putParam("sid", mSid);
			mHistoryOrderListConnectorHelper.setExcludeDataParam(excludeParam);
			mHistoryOrderListConnectorHelper.setTotalNumKey(TOTAL_NUM_KEY);
			mHistoryOrderListConnectorHelper.setDataListKey(RESULT_LIST_KEY);

			// Uses the plain MtopDataSourceImpl, so history pages skip the button filtering done
			// by OrderDataSource.
			DataSource dataSource = new MtopDataSourceImpl(mHistoryOrderListConnectorHelper, mApplication,
										mApiCacheGroup, getApiProperty());
			ImagePoolBinder imageBinder = new ImagePoolBinder("mHistoryOrderListImageBinder",
											mApplication, 1, 2);
			mHistoryListDataLogic = new ListDataLogic(null, dataSource, new OrderHistoryListParamBuilder(), imageBinder);
				
		}
	}
}
