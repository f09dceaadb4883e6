/*
 * Tracks the device's connectivity type and, when an available network's type differs from the
 * last recorded one, notifies config and schedules a network-change lookup. init stores the
 * context, records the starting type and registers a connectivity broadcast receiver; release
 * unregisters it. getNetType and getNetInfoParams both read the active network through the stored
 * context, so before init they report no connection and -1 values.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获取网络状态并在网络变化时，启动新域名解析
 * 
 *
 */
public class HttpDnsNetworkMonitor {
	static class NetworkMonitorHolder{
		static HttpDnsNetworkMonitor instance = new HttpDnsNetworkMonitor();
	}
	
	public static HttpDnsNetworkMonitor getInstance(){
		return NetworkMonitorHolder.instance;
	}
	
	private HttpDnsNetworkMonitor(){
		
	}
	/**
	 * Set once by init and never cleared; its non-null value is what turns later init calls into
	 * no-ops.
	 */
	private Context appContext = null;

    private BroadcastReceiver receiver = null;

    /**
     * Last type seen; the receiver compares each new reading against it to detect a change.
     */
    private NetType netType = NetType.HTTPDNS_CONNECTNOTYPE;

    /**
     * 初始化
     * 
     * @param context 当前上下文
     */
    public synchronized void init(Context context) {
         // Only the first non-null context is used; later calls, even after release, register
         // nothing.
         if( context != null && appContext == null ){
        	 appContext = context;
        	 netType = getNetType();
        	 receiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					
					final String action = intent.getAction();
					HttpDnsLog.info("httpdns", "context onreceive :" + context );
					
					if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = connectivityManager.getActiveNetworkInfo();
						
						// Broadcasts with no active or available network are ignored, so going
						// offline does not update netType and the next connection is compared with
						// the pre-outage type.
						if (info != null && info.isAvailable()) {
	                        
							NetType now = getNetType();
							boolean changed = false;
							try{
								if(now != netType ){
									netType = now;
									changed = true; 
								}
							}finally{
								if(changed){
									HttpDnsLog.debug("httpdns", "httpdns network change");
									HttpDnsConfig.getInstance().onNetworkChanged();

									// The network-change type also makes the resolver re-query
									// every cached host, not just pending ones.
									RequestScheduler.getInstance().schedule(RequestType.HTTPDNSREQUEST_NETWORKCHANGE);
								}
							}
						}
					}
				}
        	 };
        	 
        	 
         	IntentFilter mFilter = new IntentFilter(); 
         	mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
          	context.registerReceiver(receiver, mFilter);
         }
    }

    /**
     * 释放
     * 
     */
    public void release() {
        if (appContext != null) {
            
        	HttpDnsLog.debug("httpdns", "httpdns manager close");
            
            try {
            	// An IllegalArgumentException from unregistering is logged and swallowed.
            	appContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
            	HttpDnsLog.debug("httpdns", "httpdns exception: " + ex.toString());
                
            }
            receiver = null;

        }
    }

    /**
     * 获取当前网络状态
     * 
     * @return HTTPDNS_NOTCONNECT 无网络 HTTPDNS_WIFI WIFI网络 HTTPDNS_MOBILE 移动网络
     *         HTTPDNS_CONNECTNOTYPE 当前有网网络，但类型未定义
     */
    public NetType getNetType() {

        NetType netType = NetType.HTTPDNS_NOTCONNECT;

        HttpDnsLog.info("httpdns", "context getNetWorkType :" + appContext);
       
        if (appContext != null) {
        	ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null){
                
            	int nType = networkInfo.getType();
                // Mobile and Wi-Fi are reported even when not available; any other type counts as
                // CONNECTNOTYPE only when available, otherwise NOTCONNECT.
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    
                	netType = NetType.HTTPDNS_MOBILE;
                    
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                  
                    netType = NetType.HTTPDNS_WIFI;
                }
                
                else if (networkInfo.isAvailable()){
                	netType = NetType.HTTPDNS_CONNECTNOTYPE;
                }

            }
        }

        return netType;
    }
    String getNetInfoParams(){

    	  int netType = -1;
    	  
    	  int subType = -1;
    	  
    	  if (appContext != null) {
    		  ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    		  if (connMgr != null) {
    			  NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    			  if (networkInfo != null) {
    				  netType = networkInfo.getType();
    				  subType = networkInfo.getSubtype();
    			  }
    		  }
    	  }
    	  
    	  // Example: with no context or no active network the result is "net=-1&info=-1";
    	  // otherwise the raw ConnectivityManager type and subtype numbers are used.
    	  String args = String.format("net=%d&info=%d",netType, subType);
    	  
    	  return args;
   }
    
}
