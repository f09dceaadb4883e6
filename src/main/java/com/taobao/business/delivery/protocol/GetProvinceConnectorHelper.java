/*
 * Builds the province request, which carries no data parameters beyond what the base adds.
 */
package com.taobao.business.delivery.protocol;

/**
 * Request for the provinces.
 */
public class GetProvinceConnectorHelper extends DeliveryConnectorHelper {

	public GetProvinceConnectorHelper(String sid, String loginEcode) {
		super("mtop.deliver.getProvince", sid, loginEcode);
	}
}
