/*
 * Builds the request for a division's children; the parent's code goes under the key divisionCode,
 * the same key the address requests use.
 */
package com.taobao.business.delivery.protocol;

/**
 * Request for the divisions within a division.
 */
public class GetDivisionChildConnectorHelper extends DeliveryConnectorHelper {

	public GetDivisionChildConnectorHelper(String sid, String divisionCodeOfParent, String loginEcode) {
		super("mtop.deliver.getDivisionChild", sid, loginEcode);
		addDataParam("divisionCode", divisionCodeOfParent);
	}
}
