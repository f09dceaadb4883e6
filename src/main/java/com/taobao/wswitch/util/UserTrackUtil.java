/*
 * Thin wrappers that forward tracking events to TBS.Ext: the six-argument form calls
 * trackEventFull and the four-argument form calls trackEventArg2.
 */
package com.taobao.wswitch.util;

import com.taobao.statistic.TBS;

public class UserTrackUtil {
	public static void log(String pageName,int evnetId,String arg1,Object args,Object argsbak,String state){
	   TBS.Ext.trackEventFull(pageName, evnetId, arg1,args,argsbak,state);
	}
	
	public static void log(String pageName,int evnetId,String arg1,String state){
		   TBS.Ext.trackEventArg2(pageName, evnetId, arg1,state);
	}
}
