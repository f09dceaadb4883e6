/*
 * Request kinds; DnsRequestTask resolves hosts for the first four and ignores the rest.
 */
package unnamed;

/**
 * 请求的类型
 * 
 *
 */
public enum RequestType {
	HTTPDNSREQUEST_INIT,
	HTTPDNSREQUEST_NEWADD,
	HTTPDNSREQUEST_TIMEOUT,
	HTTPDNSREQUEST_NETWORKCHANGE,//网络类型变化时调用
	HTTPDNSFILE_READ,
	HTTPDNSFILE_WRITE,
	SYSTEMDNSTEST,
	SYSTEMHTTPTEST
}
