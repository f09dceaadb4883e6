package unnamed;

/**
 * 网络状态枚举
 * 
 *
 */
public enum NetType {

	/**
	 * Connectivity state kept by HttpDnsNetworkMonitor. Moving between values triggers a network-change
	 * lookup.
	 */
	HTTPDNS_NOTCONNECT, HTTPDNS_WIFI, HTTPDNS_MOBILE, HTTPDNS_CONNECTNOTYPE
}
