package com.taobao.business.interfaces;

/**
 * Told on the main thread when a coupon request has ended; tag is the caller's own value.
 */
public interface BonusRequestListener {

    void onResponseArrived(Object tag, Object data);

    void onError(String errCode, String errInfo, Object tag, Object data);
}
