/*
 * Builds the request that deletes a delivery address, sending deliverId as its only data parameter
 * next to what the base adds.
 */
package com.taobao.business.delivery.protocol;

/**
 * Request that deletes a delivery address.
 */
public class DeleteAddressConnectorHelper extends DeliveryConnectorHelper {

	public DeleteAddressConnectorHelper(String sid, String deliverId, String loginEcode) {
		super("mtop.deliver.deleteAddress", sid, loginEcode);
		addDataParam("deliverId", deliverId);
	}
}
