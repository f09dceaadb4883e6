package com.taobao.business.shop.dataobject;

import android.taobao.apirequest.ApiResponse;

/**
 * A shop API answer: the answer as read (orginData), the data parsed from it, and whether reading
 * it failed.
 */
public class ResponseObject {
    public ApiResponse orginData;
    public Object parsedData;
    public boolean hasException;
}
