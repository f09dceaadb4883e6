/*
 * Builds the request that adds a delivery address; the base sets the API name, version, session
 * and ecode, and the five address fields go in as data parameters.
 */
package com.taobao.business.delivery.protocol;

/**
 * Request that adds a delivery address.
 */
public class CreateAddressConnectorHelper extends DeliveryConnectorHelper {

	public CreateAddressConnectorHelper(String sid, String fullName, String mobile, String post, String divisionCode,
			String addressDetail, String loginEcode) {
		super("mtop.deliver.createAddress", sid, loginEcode);
		addDataParam("fullName", fullName);
		addDataParam("mobile", mobile);
		addDataParam("post", post);
		addDataParam("divisionCode", divisionCode);
		addDataParam("addressDetail", addressDetail);
	}
}
