package com.taobao.business.interfaces;

/**
 * Told on the main thread when a business request has ended.
 */
public interface RequestListener {

    void onResponseArrived();

    void onError(String errCode, String errInfo);
}
