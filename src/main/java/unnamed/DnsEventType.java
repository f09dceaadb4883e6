package unnamed;

/**
 * Kind carried by a DnsEvent. DNSNONE is the starting type before a failure type is set.
 */
public enum DnsEventType {
	
	DNSFAIL, //Dns解析失败
	DNSTIME,
	IPERROR,  //IP错误
	RESLOVERROR,//服务返回错误
	DNSNONE
}
