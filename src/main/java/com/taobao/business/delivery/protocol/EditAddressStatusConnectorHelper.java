package com.taobao.business.delivery.protocol;

/**
 * Request that makes a delivery address the default.
 */
public class EditAddressStatusConnectorHelper extends DeliveryConnectorHelper {

	public EditAddressStatusConnectorHelper(String sid, String deliverId, String loginEcode) {
		super("mtop.deliver.setDefaultAddress", sid, loginEcode);
		addDataParam("deliverId", deliverId);
	}
}
