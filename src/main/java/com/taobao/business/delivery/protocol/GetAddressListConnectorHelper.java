/*
 * Builds the request for the session's address list, with sellerId as its only data parameter next
 * to what the base adds.
 */
package com.taobao.business.delivery.protocol;

/**
 * Request for the user's delivery addresses.
 */
public class GetAddressListConnectorHelper extends DeliveryConnectorHelper {

	public GetAddressListConnectorHelper(String sid, String sellerId, String loginEcode) {
		super("mtop.deliver.getAddressList", sid, loginEcode);
		addDataParam("sellerId", sellerId);
	}
}
