/*
 * Holds the statistics for one network request as public mutable fields: connection type, host and
 * address, DNS, connection and transfer timings, sizes, and retry and timeout details.
 * toSummaryString formats them as comma-separated name=value pairs. toString caches that summary
 * in cachedToString when the field is blank. The class is Serializable, and its clone is a shallow
 * field copy.
 */
package unnamed;

import java.io.Serializable;

import mtopsdk.common.util.StringUtils;

/**
 * 统计数据
 */

public class StatisticData implements Serializable, Cloneable {

    private static final long serialVersionUID = -3538602124202475612L;

    /**
     * Defaults to HTTP, which PerformanceStatistics.record counts in its HTTP totals; any other
     * type is counted as SPDY.
     */
    public ConnectionType connType = ConnectionType.HTTP;
    /** 是否请求成功 */
    public boolean requestSuccess = false;
    public String host = "";
    /** 远程地址 */
    public String ipPort = "";
    /** 是否走SPDY连接 */
    public boolean spdy = false;
    /** 是否是SSL */
    public boolean isSSL = false;
    /** DNS解析时间 */
    public int dnsTime = 0;
    /** DNS解析是否超时 */
    public int dnsTimeout = 0;
    /** TCP连接耗时 */
    public long tcpLinkDate = 0;
    @Deprecated
    public long deprecatedTime1 = 0;
    /** ANet创建，初始化开销耗时 */
    public long oneWayTimeANet = 0;
    /** AEngine创建，初始化开销耗时 */
    public long oneWayTimeAEngine = 0;
    /** JNI or Spdy Lib 创建，初始化开销耗时 */
    public long oneWayTimeJni = 0;

    /** 请求发送的耗时 */
    public long postBodyTime = 0;
    /** 等待服务端响应的耗时*/
    public long waitTime = 0;
    /** 接收第一个包的耗时，等待服务端响应开始返回数据的耗时*/
    public long firstDataTime = 0;
    /** 接收数据完毕的耗时*/
    public long recDataTime = 0;
    @Deprecated
    public long deprecatedTime2 = 0;
    public long serverRT = 0;
    /** 整个请求耗时 */
    public long rtt = 0;
    @Deprecated
    public long deprecatedTime3 = 0;
    /** 请求的总数据量 */
    public long totalSize = 0;

    public long sendSize =0;

    /** 接收数据的速度 */
    public long dataSpeed = 0;

    /**
     * Filled lazily by toString. Fields changed later do not show up in toString until this is set
     * back to blank.
     */
    public String cachedToString;
    
    public int retryTime;
    /** 超时类型 */
    public String timeoutType = "";

    /**
     * @return the summaryString
     */
    public String toSummaryString() {
        StringBuilder sumBuilder = new StringBuilder();
        // The append order fixes the summary format; a fresh instance gives
        // isRequestSuccess=false,host=,ip_port=,spdy=false and so on. connType, sendSize and the
        // three deprecated times are left out.
        sumBuilder.append("isRequestSuccess=").append(requestSuccess);

        sumBuilder.append(",host=").append(host);
        sumBuilder.append(",ip_port=").append(ipPort);

            sumBuilder.append(",spdy=").append(spdy);
            sumBuilder.append(",isSSL=").append(isSSL);
            sumBuilder.append(",dnsTime=").append(dnsTime);
            sumBuilder.append(",isDNSTimeout=").append(dnsTimeout);
        sumBuilder.append(",tcpLinkDate=").append(tcpLinkDate);
        sumBuilder.append(",oneWayTime_ANet=").append(oneWayTimeANet);
        sumBuilder.append(",oneWayTime_AEngine=").append(oneWayTimeAEngine);
        sumBuilder.append(",oneWayTime_Jni=").append(oneWayTimeJni);
        sumBuilder.append(",postBodyTime=").append(postBodyTime);
            sumBuilder.append(",waitTime=").append(waitTime);
            sumBuilder.append(",firstDataTime=").append(firstDataTime);
            sumBuilder.append(",recDataTime=").append(recDataTime);
            sumBuilder.append(",serverRT=").append(serverRT);
            sumBuilder.append(",rtt=").append(rtt);
            sumBuilder.append(",totalSize=").append(totalSize);
            sumBuilder.append(",dataSpeed=").append(dataSpeed);
            sumBuilder.append(",retryTime=").append(retryTime);
        sumBuilder.append(",timeoutType=").append(timeoutType);
        return sumBuilder.toString();
    }

    @Override
    public String toString() {
        // The summary is built on the first call that finds cachedToString blank and is reused
        // after that.
        if (StringUtils.isBlank(cachedToString)) {
            cachedToString = toSummaryString();
        }
        return "StatisticData [" + cachedToString + "]";

    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field shallowly, so the copy keeps the same cachedToString
        // text.
        return super.clone();
    }

    

}
