package com.taobao.reader.purchase.manager;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 购买相关的接口回调
 */
public interface IPurchaseRequestListener {
    /**
     * 请求成功
     */
    public void onSuccess(int requestType, MtopResponse result);

    /**
     * 请求失败
     */
    public void onError(int requestType, MtopResponse result);
}
