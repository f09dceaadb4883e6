/*
 * Builds and starts remote requests about one order: lookups (snapshot, detail, cancel info,
 * logistics, rate info) and actions (cancel, notify delivery, pay, help-pay, confirm receipt,
 * rate). Most methods fill a request data object from the order id given at construction and the
 * sid stored by setSid, then call startRequest with a REQ_TYPE constant that identifies the call
 * to the listener. getApiProperty adds per-order cache settings only when a cache group and a
 * non-empty order id exist. Cancel and notify-delivery use the startRequest overload without
 * properties, and rating uses a POST property instead, so those three are never cached. Call
 * setSid before any method that reads mSid.
 */
package com.taobao.business.orderManage;

import android.app.Application;
import android.taobao.apirequest.ApiCacheGroup;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProperty;
import android.taobao.util.StringUtils;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.RemoteBusinessExt;

import unnamed.ReceiveRequestData;
import unnamed.CartResponse;
import unnamed.PayRequestData;
import unnamed.PayResponse;
import unnamed.CancelRequestData;
import unnamed.CancelResponse;
import unnamed.PayAction;
import unnamed.RefundRequestData;
import unnamed.RefundResponse;
import unnamed.ArchiveRequestData;
import unnamed.PayloadOutDo;
import unnamed.OrderRateInfo;
import unnamed.ObjectOutDo;
import unnamed.OrderSessionData;
import unnamed.NullOutDo;
import unnamed.RefundRequestData2;
import unnamed.EmptyDataOutDo;
import unnamed.ArchiveOrderData;
import unnamed.EmptyResultOutDo;

public class OrderDataBusiness extends RemoteBusinessExt {
    
    /**
     * Request types passed to startRequest; requestTypeToString also turns them into the type part
     * of the cache key.
     */
    public static final int REQ_TYPE_GET_ITEM_DETAIL_SNAPSHOT 	= 0;
    public static final int REQ_TYPE_GET_RATE_INFO_ORDER 		= 1;
    public static final int REQ_TYPE_GET_ORDER_DETAIL			= 2;
    public static final int REQ_TYPE_GET_CANCEL_ORDER_INFO      = 3;
    public static final int REQ_TYPE_GET_LOGISTIC_BY_ORDER_ID   = 4;
    public static final int REQ_TYPE_DO_RATE                    = 5;
    public static final int REQ_TYPE_CANCEL_ORDER               = 6;
    public static final int REQ_TYPE_NOTIFY_DELIVERY            = 7;

    public static final int REQ_TYPE_DO_PAY_ORDER               = 8;
    public static final int REQ_TYPE_DO_HELP_PAY_ORDER          = 9;
    public static final int REQ_TYPE_DO_CONFIRM_GOOD_ORDER      = 10;
    
    private String mSid;
    private String mOrderId;

    /**
     * Forwarded into the snapshot and detail requests only.
     */
    private boolean mArchive = false;
    
    /**
     * Optional cache group; when null, getApiProperty returns null and nothing is cached.
     */
    private ApiCacheGroup mApiCacheGroup = null;
    public OrderDataBusiness(Application application, String orderId, boolean archive, ApiCacheGroup apiCacheGroup) {
		super(application);
		this.mOrderId = orderId;
		this.mApiCacheGroup = apiCacheGroup;
		mArchive = archive;
	}

    /**
     * Same as the four-argument constructor with archive set to false.
     */
    public OrderDataBusiness(Application application, String orderId, ApiCacheGroup apiCacheGroup) {
        this(application, orderId, false, apiCacheGroup);
    }
	
	public void setSid(String sid) {
		this.mSid = sid;
	}
	
	/**
	 * Passes a null key; this only matters for the snapshot type, whose key would then read
	 * "subOrderId:null" through string concatenation.
	 */
	private ApiProperty getApiProperty(int requestType) {
	    return getApiProperty(requestType, null);
	}
	
    /**
     * Returns null when there is no group or the order id is empty. Otherwise the key combines
     * mOrderId with the type name. For example, order "123" and type detail give "orderId:123
     * type:detail", and a snapshot with key "456" gives "orderId:123 subOrderId:456
     * type:snapshot". Each call passes the key to addApiCache.
     */
    private ApiProperty getApiProperty(int requestType, String key) {
        ApiProperty apiProperty = null;
        if (mApiCacheGroup != null && !StringUtils.isEmpty(mOrderId)) {
            apiProperty = new ApiProperty();
            apiProperty.setCachePolicy(8);
            String cacheKey;
            if(requestType == REQ_TYPE_GET_ITEM_DETAIL_SNAPSHOT) {
                cacheKey = "orderId:"+mOrderId+" subOrderId:"+key +" type:" + this.requestTypeToString(requestType);
            } else {
                cacheKey = "orderId:"+mOrderId+" type:" + this.requestTypeToString(requestType);
            }
            apiProperty.setCacheKey(cacheKey);
            mApiCacheGroup.addApiCache(cacheKey);
        }
        return apiProperty;
    }
    
    /**
     * Only the types that go through getApiProperty have a name. Any other value falls back to its
     * decimal form, so 5 becomes "5".
     */
    private String requestTypeToString(int requestType) {
        String ret = null;
        switch(requestType) {
        case REQ_TYPE_GET_ITEM_DETAIL_SNAPSHOT:
            ret = "snapshot";
            break;
        case REQ_TYPE_GET_RATE_INFO_ORDER:
            ret = "rateInfo";
            break;
        case REQ_TYPE_GET_ORDER_DETAIL:
            ret = "detail";
            break;
        case REQ_TYPE_GET_CANCEL_ORDER_INFO:
            ret = "cancelOrderInfo";
            break;
        case REQ_TYPE_GET_LOGISTIC_BY_ORDER_ID:
            ret = "logisticDetail";
            break;
        case REQ_TYPE_DO_PAY_ORDER:
            ret = "doPay";
            break;
        case REQ_TYPE_DO_HELP_PAY_ORDER:
            ret = "doHelpPay";
            break;
        case REQ_TYPE_DO_CONFIRM_GOOD_ORDER:
            ret = "doConfirmGood";
            break;
        }
        if(ret == null) {
            ret = Integer.toString(requestType);
        }
        return ret;
    }
	
	/**
	 * 商品详情快照 
	 * @param orderId
	 * @param listener
	 * @return
	 */
	public ApiID getItemDetailSnapshotR(String orderId, Object listener) {
		// The orderId argument becomes both the request's order id and the subOrderId part of the
		// cache key, while the orderId part of the key still comes from the constructor.
		ArchiveOrderData data = new ArchiveOrderData();
		data.setOrderId(orderId);
		data.setArchive(mArchive);
		return startRequest(BASE_URL,
								getApiProperty(REQ_TYPE_GET_ITEM_DETAIL_SNAPSHOT, orderId),
								listener,
								REQ_TYPE_GET_ITEM_DETAIL_SNAPSHOT,
								data,
								EmptyResultOutDo.class,
								BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	/**
	 * 获取订单详情
	 * @param listener
	 * @return
	 */
	public ApiID getOrderDetailR(Object listener) {
		ArchiveRequestData data = new ArchiveRequestData();
		data.setArchive(false);
		data.setSid(this.mSid);
        // This later call decides the archive flag that is actually sent.
        data.setArchive(mArchive);
		// The detail request sends the order id as a long parsed from mOrderId, while cancel-info,
		// logistics and notify-delivery send the raw string.
		data.setOrderId(StringUtils.parserLong(this.mOrderId));
		return startRequest(BASE_URL,
							getApiProperty(REQ_TYPE_GET_ORDER_DETAIL),
							listener,
							REQ_TYPE_GET_ORDER_DETAIL,
							data,
							PayloadOutDo.class,
							BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	public ApiID getCancelOrderInfoR(Object listener) {
		// The response is read as RefundResponse and cached under the cancelOrderInfo type.
		RefundRequestData data = new RefundRequestData();
		data.setOrderId(mOrderId);
		data.setSid(mSid);
		return startRequest(BASE_URL,
						    getApiProperty(REQ_TYPE_GET_CANCEL_ORDER_INFO),
						    listener,
						    REQ_TYPE_GET_CANCEL_ORDER_INFO,
						    data,
						    RefundResponse.class,
						    BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	public ApiID getLogisticR(Object listener) {
		// The response is read as CartResponse and cached under the logisticDetail type.
		ReceiveRequestData data = new ReceiveRequestData();
		data.setOrderId(mOrderId);
		data.setSid(mSid);
		return startRequest(BASE_URL,
							getApiProperty(REQ_TYPE_GET_LOGISTIC_BY_ORDER_ID),
							listener,
							REQ_TYPE_GET_LOGISTIC_BY_ORDER_ID,
							data,
							CartResponse.class,
							BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	/**
	 * Starts the request with a null listener. Returns null without starting anything when
	 * dataObject is null. The cache key uses mOrderId, not the order id inside dataObject.
	 */
	public ApiID getRateInfoR(CancelRequestData dataObject, Class<?> clazz) {
        ApiID apiID = null;
        if(dataObject != null) {
            apiID = startRequest(BASE_URL, getApiProperty(REQ_TYPE_GET_RATE_INFO_ORDER), null, REQ_TYPE_GET_RATE_INFO_ORDER, dataObject,
                    clazz, BaseRemoteBusiness.RequestMode.PARALLEL);
        }
        return apiID;
    }
	
	/**
	 * Uses the given orderId and sid instead of the fields, and reads the response as
	 * CancelResponse.
	 */
	public ApiID getRateInfoR(String orderId, String sid) {
	    CancelRequestData requestData = new CancelRequestData();
	    requestData.setOrderId(orderId);
	    requestData.setSid(sid);
	    return getRateInfoR(requestData, CancelResponse.class);
	}
	
	/**
	 * 取消订单
	 * @param reason
	 * @param listener
	 * @return
	 */
	public ApiID cancelOrderR(String reason, Object listener) {
	    // The reason string is parsed to an int reason id and the type is fixed at 0. No cache
	    // property is passed, so a repeated cancel always reaches the server.
	    RefundRequestData2 data = new RefundRequestData2();
        data.setSid(this.mSid);
        
        data.setReasonId(StringUtils.parserInt(reason));
        data.setType(0);
        data.setBizOrderId(StringUtils.parserLong(this.mOrderId));
        
        return startRequest(BASE_URL,
                            listener,
                            REQ_TYPE_CANCEL_ORDER,
                            data,
                            EmptyDataOutDo.class,
                            BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	/**
	 * 通知卖家发货
	 * @param listener
	 * @return
	 */
	public ApiID noitifyDeliveryR(Object listener) {
	    // Sends the order id and sid; the response is read as NullOutDo and never cached.
	    OrderSessionData data = new OrderSessionData();
	    data.setOrderId(mOrderId);
	    data.setSid(mSid);
        return startRequest(BASE_URL,
                            listener,
                            REQ_TYPE_NOTIFY_DELIVERY,
                            data,
                            NullOutDo.class,
                            BaseRemoteBusiness.RequestMode.PARALLEL);
	}

    /**
     * 订单支付 
     * @param listener
     * @return
     */
    public ApiID doPayR(Object listener) {
        // doPayR, doHelpPayR and confirmReceiveR build the same PayRequestData and differ only in
        // the PayAction value and the request type, which also keeps their cache keys apart.
        PayRequestData payRequestData = new PayRequestData();
        payRequestData.setSid(this.mSid);
        payRequestData.setOrderId(StringUtils.parserLong(this.mOrderId));
        payRequestData.setPayType(PayAction.PAY.getValue());
        return startRequest(BASE_URL,
                            getApiProperty(REQ_TYPE_DO_PAY_ORDER),
                            listener,
                            REQ_TYPE_DO_PAY_ORDER,
                            payRequestData,
                            PayResponse.class,
                            BaseRemoteBusiness.RequestMode.PARALLEL);
    }
    
    /**
     * 好友代付
     * @param listener
     * @return
     */
    public ApiID doHelpPayR(Object listener) {
        PayRequestData payRequestData = new PayRequestData();
        payRequestData.setSid(this.mSid);
        payRequestData.setOrderId(StringUtils.parserLong(this.mOrderId));
        payRequestData.setPayType(PayAction.FRIEND_HELP_PAY.getValue());
        return startRequest(BASE_URL,
                            getApiProperty(REQ_TYPE_DO_HELP_PAY_ORDER),
                            listener,
                            REQ_TYPE_DO_HELP_PAY_ORDER,
                            payRequestData,
                            PayResponse.class,
                            BaseRemoteBusiness.RequestMode.PARALLEL);
    }
    
    /**
     * 确认收货，用于收到货时
     * @param listener
     * @return
     */
    public ApiID confirmReceiveR(Object listener) {
        PayRequestData payRequestData = new PayRequestData();
        payRequestData.setSid(this.mSid);
        payRequestData.setOrderId(StringUtils.parserLong(this.mOrderId));
        payRequestData.setPayType(PayAction.CONFIRM_RECEIVE.getValue());
        return startRequest(BASE_URL,
                            getApiProperty(REQ_TYPE_DO_CONFIRM_GOOD_ORDER),
                            listener,
                            REQ_TYPE_DO_CONFIRM_GOOD_ORDER,
                            payRequestData,
                            PayResponse.class,
                            BaseRemoteBusiness.RequestMode.PARALLEL);
    }
    
    /**
     * 评价订单，并返回结果
     * @param requestData
     * @param clazz
     * @return
     */
    public ApiID doRateR(OrderRateInfo requestData, Class<?> clazz) {
        // Returns null when requestData is null. Otherwise it starts a POST request with a null
        // base URL, listener and request mode, and without caching.
        ApiID apiID = null;
        if(requestData != null) {
            ApiProperty apiProperty = new ApiProperty();
            apiProperty.setPost(true);
            apiID = startRequest(null, apiProperty, null, REQ_TYPE_DO_RATE, requestData,
                    clazz, null);
        }
        return apiID;
    }
    
    /**
     * 评价订单，并返回结果
     * @param orderId
     * @param sid
     * @param mainOrderRateInfo
     * @param subOrderRateInfo
     * @return
     */
    public ApiID doRateR(String orderId, String sid, String mainOrderRateInfo, String subOrderRateInfo){
        // Copies the four strings into an OrderRateInfo and reads the result as ObjectOutDo.
        OrderRateInfo orderRateInfo = new OrderRateInfo();
        orderRateInfo.setOrderId(orderId);
        orderRateInfo.setSid(sid);
        orderRateInfo.setMainOrderRateInfo(mainOrderRateInfo);
        orderRateInfo.setSubOrderRateInfo(subOrderRateInfo);
        return doRateR(orderRateInfo, ObjectOutDo.class);
    }
}
