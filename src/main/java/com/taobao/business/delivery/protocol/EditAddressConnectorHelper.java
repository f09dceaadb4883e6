/*
 * Builds the request that edits a delivery address: deliverId picks the address and the five
 * fields carry its new values, while the base adds API name, version, session and ecode.
 */
package com.taobao.business.delivery.protocol;

/**
 * Request that changes a delivery address.
 */
public class EditAddressConnectorHelper extends DeliveryConnectorHelper {

	public EditAddressConnectorHelper(String sid, String deliverId, String fullName, String mobile, String post,
			String divisionCode, String addressDetail, String loginEcode) {
		super("mtop.deliver.editAddress", sid, loginEcode);
		addDataParam("deliverId", deliverId);
		addDataParam("fullName", fullName);
		addDataParam("mobile", mobile);
		addDataParam("post", post);
		addDataParam("divisionCode", divisionCode);
		addDataParam("addressDetail", addressDetail);
	}
}
