/*
 * Static entry point that wires network monitoring together once: start sets up the shared
 * listener hub, which creates the speed meter, and then starts status tracking, whose updates come
 * back through notifyStatus. Until start has run, addListener and notifyStatus do nothing.
 */
package unnamed;

import android.content.Context;

public class NetworkMonitor {
    static NetworkListenerHub monitor;
    private static SpeedStats  httpStats = new SpeedStats(ConnectionType.HTTP);
    private static SpeedStats  spdyStats = new SpeedStats(ConnectionType.SPDY);

    public static synchronized void start(Context context) {
        if (monitor == null) {
            // monitor is assigned before attachContext because the speed meter's constructor
            // registers its listener through addListener, which would be dropped while monitor is
            // null; status tracking starts afterwards so its first notification reaches that
            // listener.
            monitor = NetworkListenerHub.getInstance();
            monitor.attachContext(context);

            NetworkStatusHelper.init(context);
        }
    }

    /**
     * 添加网络监听变化事件
     *
     * @param listener
     */
    public static void addListener(NetworkStatusListener listener) {
        if (monitor != null) {
            monitor.addListener(listener);
        }
    }

    public static void notifyStatus(NetworkStatusHelper.NetworkType networkStatus) {
        if(monitor!=null){
            monitor.notifyListeners(networkStatus);
        }
    }


    /**
     * Per-protocol counters; minTime starts at Long.MAX_VALUE so the first recorded time always
     * becomes the minimum, and toString renders every counter on one labelled line.
     */
    static class SpeedStats {
        /**
         * 连接类型
         */
        ConnectionType protocol;
        /**
         * 连接总次数
         */
        public long    callCount;

        /**
         * 连接成功数
         */
        public long    successCount;

        /**
         * 连接失败数
         */
        public long    failCount;



        /**
         * 连接的最短时间
         */
        public long    minTime = Long.MAX_VALUE;

        /**
         * 连接的最长时间
         */
        public long    maxTime = 0;
        /**
         * 平均速度
         */
        public long    avgSpeed;

        public SpeedStats(ConnectionType connType) {
            protocol = connType;
        }

        @Override
        public String toString() {
            return ("\u534f\u8bae :" + protocol + "  \u8c03\u7528\u6570  :" + callCount
                    + "  \u6210\u529f\u6570  :" + successCount + "  \u5931\u8d25\u6570  :" + failCount
                    + "  \u6700\u77ed\u65f6\u95f4=" + minTime + "  \u6700\u957f\u65f6\u95f4  :"
                    + maxTime + "  \u5e73\u5747\u901f\u5ea6:" + avgSpeed);
        }

    }
}
