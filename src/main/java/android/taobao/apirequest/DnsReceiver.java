/*
 * Receives a DNS broadcast and fills DnsCache with the addresses it carries. onReceive only wraps
 * the Intent in a DnsTask and hands it to TaskExecutor. DnsTask checks the action and gets a list
 * of domain/IP entries from AppStateManager.ParserDomainIP. For each named domain it turns every
 * raw byte address into text through resolveAddress. It then stores the list under the domain name
 * and records a tracking event.
 */
package android.taobao.apirequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.taobao.i.TaskExecutor;
import android.taobao.util.TaoLog;

import com.taobao.securityjni.bcast.AppStateManager;
import com.taobao.securityjni.bcast.AppStateManager.DoaminIP;
import com.taobao.statistic.TBS;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DnsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Parsing, address conversion and caching all happen in DnsTask, not in onReceive itself.
		new TaskExecutor(new DnsTask(intent), 2).execute();
	}
	
	class DnsTask implements Runnable {

		private Intent intent;
		
		DnsTask(Intent intent){
			this.intent = intent;
		}
		
		@Override
		public void run() {
			String action = intent.getAction();
        	// A null action or any other action string ends the task before any parsing.
        	if (action == null || !action.equals("setaobao.bbox.DNS")) return;
        	ArrayList<DoaminIP> ret = AppStateManager.ParserDomainIP(intent);

        	if (ret == null) return;
			TaoLog.log("DnsReceiver", "ret :" + ret.toString());
        	for (int i = 0; i < ret.size(); i++) {
	            Object the = ret.get(i);
	            // Null entries and entries that are not DoaminIP are skipped, so one bad element
	            // does not stop the rest of the list.
	            if( the == null || !(the instanceof DoaminIP) ){
	                continue; 
	            }

	            DoaminIP dipobjet = (DoaminIP)the;
	            String name = dipobjet.name;
	            byte[][] ip = dipobjet.ip;
	            String ip_str = null;
	            ArrayList<String> ips = null;

	            if (name != null && ip != null) {

	            		int ipLen = ip.length;
	            		ips = new ArrayList<String>();
	                for (int ip_i = 0; ip_i < ipLen; ip_i++) {
	                		// Null byte arrays are skipped; a null result from resolveAddress is
	                		// still added to ips.
	                		if (ip[ip_i] != null) {
			                		ip_str = resolveAddress(ip[ip_i], name);
			        					ips.add(ip_str);
			        					TaoLog.log("TAG", "ip str:" + ip_str);
	                		}
	                }
	            }
	            
	            // The cache is written only when at least one address was collected, so a domain
	            // with no usable addresses keeps whatever DnsCache already held.
	            if (name != null && ips != null && ips.size() > 0) {
	            		DnsCache.put(name, ips);
	            		TBS.Ext.trackPageExtend(29011, "tag2,DNS Receiver:" + name + "," + ips.toString());
	            }
	        }
			
		}
	}
	
	private String resolveAddress(byte[] ip, String name) {
	    	String ip_str = null;
	    	if (ip != null && name != null) {
	    		try {
				ip_str = InetAddress.getByAddress(ip).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
	    	}
	    	return ip_str;
	}
	
}
