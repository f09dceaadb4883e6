/*
 * Keeps at most one long-lived connection per host:port key. addTask records settings in
 * linkWrappers without connecting. getOrCreateSession later resolves the one supported host to a
 * stored key and creates the session through createMainStream, and bindSession then records it
 * both on the link and in sessionCallbacks, keyed by session, so heartbeats can be restarted. When
 * a stream fails, scheduleRetry unbinds the session and reconnects after a random delay. Each map
 * is guarded by locking on itself, and session creation also holds the class lock and then the
 * link's config.
 */
package unnamed;

import android.text.TextUtils;

import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelablePersistentRetryHandler;
import anetwork.channel.aidl.adapter.ParcelableNetworkListenerWrapper;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;

/**
 * 长链接管理中心,执行保活,建链等功能
 */
public class PersistentEngine {
    private static final String TAG = "ANet.PersistentEngine";
    /**
     * 绑定的session和对应的result,用来执行重试和超时
     */
    private final static HashMap<SpdySession, PersistentResult> sessionCallbacks = new HashMap<SpdySession, PersistentResult>();


    /**
     * 保存下来的链接列表
     */
    private final static HashMap<String, ConnectionLink> linkWrappers = new HashMap<String, ConnectionLink>();

    /**
     * 新增长链接请求信息,只是本地缓存,会在获取session的时候,才全而获取并下发到内核
     */
    public static void addTask(RequestConfig config) {
        TBSdkLog.i(TAG, "[addTask]");
        String ipStr = config.getHost();
        String portStr = config.getPortString();
        String mainKey = buildKey(ipStr, portStr);

        if (!TextUtils.isEmpty(mainKey)) {
            synchronized (linkWrappers) {
            	ConnectionLink reqListener = null;
                // For a key already stored, only the new config's request is copied into the
                // existing config. The later config object itself is dropped, and the first
                // listener and session are kept.
                if (linkWrappers.get(mainKey) != null) {
                    reqListener = linkWrappers.get(mainKey);
                    reqListener.getConfig().setRequest(config.getRequest());
                    TBSdkLog.i(TAG, "current heartbeat:" + reqListener.getConfig().getHeartbeatInterval());                	
                } else {
                	reqListener = new ConnectionLink();
                    reqListener.setConfig(config);
                    // The listener is created once per key and is reused for every session that
                    // key gets later.
                    ParcelableNetworkListener l = new ParcelableNetworkListenerWrapper(new MessageDispatcher(), null, null);
                    reqListener.setListener(l);
                }
                linkWrappers.put(mainKey, reqListener);
            }
        } else {
            TBSdkLog.i(TAG, "key is empty");
        }
    }

    /**
     * Class-locked. Returns null when host is not the supported name or no valid key is stored;
     * otherwise returns the existing or newly built session for that key.
     */
    public synchronized static SpdySession getOrCreateSession(String host) {
        HostPort hostPort = parseHostPort(host);
        if (hostPort == null) {
            return null;
        }
        return createMainStream(hostPort.host, hostPort.port);
    }

    /*一个ip+port当前只创建一条长链接*/
    private static synchronized SpdySession createMainStream(String ipStr, String portStr) {
        //是否后台
        if (AppState.isBackground()) {
            TBSdkLog.i(TAG, "app is background ,not need create MainStream");
            return null;
        }
        TBSdkLog.i(TAG, "app is foreground,create MainStream");
        String mainKey = buildKey(ipStr, portStr);
        if (TextUtils.isEmpty(mainKey)) {
            return null;
        }
        RequestConfig config = getConfig(mainKey);
        if (config == null) {
            TBSdkLog.i(TAG, "Not found persistent request ip:prot=" + mainKey);
            return null;
        }
        // Locking the config serialises creation for each link, so two callers cannot both find no
        // session and connect twice.
        synchronized (config) {
        	
            SpdySession mSession = getMainStreamSession(ipStr, portStr);
            if (mSession != null) {//session已经链接了
                TBSdkLog.d(TAG, "Persistent Link has Created, Return");
                return mSession;
            }

            //不允许重试时,距上次建链不足一天则不再建链
            if (!config.shouldRetry()) {
            	long nowTime = System.currentTimeMillis();
            	long lastCreatedDate = LocalStorage.getLong("LAST_PERSISTENT_DATE");
                // When shouldRetry is false, a new connection is refused until a full day has
                // passed since the last creation time kept in LocalStorage. A day is 24*60*60*1000
                // = 86,400,000 ms, and abs makes a stored time in the future count as recent too.
                // Once the day has passed, the retry count is reset and creation goes on.
                long dValues = Math.abs(nowTime - lastCreatedDate);
                if(dValues <= 24 * 60 * 60 * 1000){
                	TBSdkLog.i(TAG, "main stream has created more than max times");
                    return null;
                }
            	config.resetRetryTimes();
            }
            
            //查找本地是否配置新的url
            ParcelablePersistentRetryHandler callback = config.getRetryHandler();
            // A retry handler, when set, must supply a non-empty URL, which replaces the config's
            // URL. An empty answer or any exception, including a malformed URL, stops creation.
            if (null != callback) {
                try {
                    String url = callback.getRetryInfo();
                    if( TextUtils.isEmpty( url ) ) {
                    	TBSdkLog.i(TAG, "retry url is null or blank");
                    	return null;
                    }
                    config.setUrl(new URL(url));
                } catch (Exception e) {
                    TBSdkLog.e(TAG, "getRetry error", e);
                    return null;
                }
            }
            
            ParcelableNetworkListener listener = getListener(mainKey);
            if (listener == null) {
                TBSdkLog.i(TAG, "main stream's listener is null,return");
                return null;
            }
            
            // The session comes from the new result. bindSession skips storing it if the result is
            // already cancelled or done, but the session is still returned, and the creation time
            // and retry count are updated either way.
            long startCreateTime = System.currentTimeMillis();
            PersistentResult result = new PersistentRequest(config, null, null, listener).createPersistentResult();
            mSession = result.getSession();
            bindSession(ipStr, portStr, mSession, result);            
            LocalStorage.putLong("LAST_PERSISTENT_DATE", System.currentTimeMillis());
            config.setRetryTimes(config.getRetryTimes()+1);
            TBSdkLog.i(TAG, "retry time:" + config.getRetryTimes() + " consume:" + (System.currentTimeMillis() - startCreateTime));
            return mSession;
        }
    }
    
    /**
     * Restarts the heartbeat of the result bound to this session. A session that was never bound,
     * or was unbound by scheduleRetry, is only logged.
     */
    public static void resetHeartbeat(SpdySession mSession) {
        synchronized (sessionCallbacks) {
            PersistentResult mPersistentResult = sessionCallbacks.get(mSession);
            if (mPersistentResult != null) {
                mPersistentResult.restartHeartbeat();//开始获取定时器
            } else {
                TBSdkLog.i(TAG, "cannot found main stream callback");
            }
        }
    }

    /**
     * Lookup only, it never connects: the host is resolved the same way as in getOrCreateSession,
     * then the session stored on that link, or null, is returned.
     */
    public static SpdySession getSession(String host) {
        HostPort hostPort = parseHostPort(host);
        if(hostPort == null){
           return null;
        }
        return getMainStreamSession(hostPort.host, hostPort.port);
    }

    /*获取ip对应的session,没有则返回null*/
    private static SpdySession getMainStreamSession(String ipStr, String portStr) {
        // The link's session field is null before the first bind and after scheduleRetry clears
        // it.
        synchronized (linkWrappers) {
            SpdySession mSession = null;
            ConnectionLink connection = linkWrappers.get(buildKey(ipStr, portStr));
            if (connection != null) {
                mSession = connection.session;
            }
            TBSdkLog.i(TAG, "[getMainStreamSession] session:" + mSession);
            return mSession;
        }
    }

    /**
     * The cancelled/done test and both map writes all run under the result's lock. A null session
     * clears the link's session but adds no callback entry.
     */
    private static void bindSession(String ipStr, String portStr, SpdySession mSession, PersistentResult callback) {
        if (callback != null) {
            synchronized (callback) {
                if (!callback.isCancelled() && !callback.isDone()) {
                    //更新请求列表中当前ip的session信息
                    synchronized (linkWrappers) {
                    	ConnectionLink connection = linkWrappers.get(buildKey(ipStr, portStr));
                        if (connection != null) {
                            connection.session = mSession;
                        }
                    }

                    //绑定session和对应的result
                    synchronized (sessionCallbacks) {
                        if (mSession != null) {
                            sessionCallbacks.put(mSession, callback);
                        }
                    }
                } else {
                    TBSdkLog.i(TAG, "persistener request has finished or be canceled");
                }    
            }
        }
    }

   private static ParcelableNetworkListener getListener(String mainKey) {
        synchronized (linkWrappers) {
        	ParcelableNetworkListener listener = null;
            if (!TextUtils.isEmpty(mainKey) && linkWrappers.containsKey(mainKey)) {
            	ConnectionLink reqListener = linkWrappers.get(mainKey);
                if (reqListener != null) {
                    listener = reqListener.getListener();
                }
            }
            return listener;
        }
    }
    
    /**
     * Null for an empty or unknown key. The returned config is the object stored in the link, so
     * changes made to it apply to that link.
     */
    private static RequestConfig getConfig(String mainKey) {
        synchronized (linkWrappers) {
        	RequestConfig config = null;
            if (!TextUtils.isEmpty(mainKey) && linkWrappers.containsKey(mainKey)) {
                ConnectionLink reqListener = linkWrappers.get(mainKey);
                config = reqListener.getConfig();
            }

            return config;
        }
    }

    /*重试调度,外部传入ip和端口,会先解除对应的session绑定,并在随机延时后重新建链*/
    public static void scheduleRetry(String ip, String port) {
        String mainKey = buildKey(ip, port);
        if (TextUtils.isEmpty(mainKey)) {
            return;
        }

        // The session is unbound from sessionCallbacks before the link forgets it, so
        // resetHeartbeat can no longer reach the old result.
        SpdySession session = getMainStreamSession(ip, port);
        if(session != null){
	        synchronized(sessionCallbacks){
	            sessionCallbacks.remove(session);
	        }
        }
        synchronized (linkWrappers) {
        	ConnectionLink connection = linkWrappers.get(buildKey(ip, port));
            if (connection != null) {
                connection.session = null;
            }
        }

		ScheduledTask retryTask = new ScheduledTask(new Runnable() {
			@Override
			public void run() {
				retry(ip, port);
			}
		});
		// The delay is a whole number of seconds from 0 to 29: Math.random() * 30 is truncated to
		// an int and multiplied by 1000. For example, a draw of 0.57 gives 17, which is 17000 ms.
		long delayMSec= (((int)(Math.random() * 30))*1000);
		TaskScheduler.schedule(retryTask, delayMSec);
	    TBSdkLog.i(TAG, "延时多少毫秒:" + delayMSec);
    }
    
    /**
     * Goes through createMainStream, so every check applies again: background state, a missing
     * config, the one-day limit and the retry handler.
     */
    private static void retry(String host, String port) {
        TBSdkLog.i(TAG, "try to retry()");
        createMainStream(host, port);
    }

    private static String buildKey(String ip, String port) {
        // port + "" turns a null port into "null", so only an empty ip or an empty port string
        // gives null. For example, "host" and "443" give "host:443".
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty((port + ""))) {
            return null;
        }
        return ip + ":" + port;
    }

    /**
     * 只支持单一的合并域名,返回第一个有效的已保存长链接的ip和port
     */
    private static HostPort parseHostPort(String url){
        HostPort hostPort = null;

        // Only the one fixed host name, compared without regard to case, is accepted; any other
        // value returns null.
        if(TextUtils.isEmpty(url) || !"api.mobile.example".equalsIgnoreCase(url)){
        	return null;
        }
        // If no stored key splits into exactly two parts on ':', the returned HostPort has null
        // fields, and buildKey later turns those into a null key. Keys are scanned in HashMap
        // order, so with several links the chosen one is not fixed. A host that contains colons of
        // its own, as in IPv6, is skipped.
        hostPort = new HostPort();
        synchronized (linkWrappers) {
        if(linkWrappers.size() > 0){
        	Iterator<String> ite = linkWrappers.keySet().iterator();
        	while(ite.hasNext()){
        		String key = ite.next();
        		if(!TextUtils.isEmpty(key)){
		            String[] kv = key.split(":");
		            if (kv == null || kv.length != 2) {
		            	TBSdkLog.i(TAG, "kv == null or lenght !=2");
		            	continue;
		            }
		            hostPort.host = kv[0];
		            hostPort.port = kv[1];
		            break;
        		}else {
        			TBSdkLog.i(key, "persister config key is empty");
        		}
        	}
        }
        }
        return hostPort;
    }

    /**
     * Carries the host and port split out of a stored key.
     */
    static class HostPort {
        public String host;
        public String port;
    }

}
