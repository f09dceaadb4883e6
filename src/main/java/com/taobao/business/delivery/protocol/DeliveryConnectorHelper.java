/*
 * Base of the delivery address requests. A subclass constructor passes its API name, session id
 * and ecode, then adds its own data parameters. getApiUrl builds the URL from all of them against
 * the global base URL, and syncPaser turns the answer bytes into a Result.
 */
package com.taobao.business.delivery.protocol;

import android.taobao.apirequest.ApiCallback;
import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.common.SDKConfig;

import com.taobao.business.delivery.dataobject.Result;

/**
 * A delivery address API request with the user's session; the answer becomes a Result.
 */
public abstract class DeliveryConnectorHelper implements ApiCallback {
	private final TaoApiRequest request = new TaoApiRequest();

	protected DeliveryConnectorHelper(String api, String sid, String loginEcode) {
		request.addParams("api", api);
		request.addParams("v", "1.0");
		request.addParams("sid", sid);
		request.addParams("ecode", loginEcode);
	}

	protected void addDataParam(String key, String value) {
		request.addDataParam(key, value);
	}

	@Override
	public String getApiUrl() {
		return request.generalRequestUrl(SDKConfig.getInstance().getGlobalBaseUrl());
	}

	@Override
	public Object syncPaser(byte[] data) {
		try {
			ApiResponse response = new ApiResponse();
			response.parseResult(new String(data, "UTF-8"));
			// A successful answer gives a Result with a null errCode; a failed one carries the
			// server's error code.
			return new Result(response.success ? null : response.errCode);
		} catch (Exception e) {
			// Any failure to decode or parse becomes DATA_INVALID, so callers get a Result rather
			// than an exception.
			return new Result("DATA_INVALID");
		}
	}
}
