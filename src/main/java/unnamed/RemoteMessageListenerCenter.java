/*
 * Keeps a registry of message listeners keyed by upper-cased command name, where the command ALL
 * stands for every command. Subscribing to ALL first removes the listener from every list.
 * Subscribing to any other command is skipped while the listener is already in the ALL list. Every
 * read and write locks the shared map.
 */
package unnamed;

import android.os.RemoteException;

import anetwork.channel.aidl.ParcelableMsgListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mtopsdk.common.util.TBSdkLog;

/**
 * @desc: 接入方注册监听事件的类
 */
public class RemoteMessageListenerCenter {
	
	/**
	 * Map<Command,List<ParcelableMsgListener>>
	 * Command表示ParcelableMsgListener订阅的命令的名字
	 */
	static HashMap<String, ArrayList<ParcelableMsgListener>> listenersByCommand = new HashMap<String, ArrayList<ParcelableMsgListener>>();
	
	/**
	 * command表示订阅的名字
	 */
	public static void addListener(ParcelableMsgListener l, String command){
		if(command == null || l == null){
			return;
		}
		
		// toUpperCase uses the default locale, and getListeners does the same, so both sides build
		// the same key.
		command = command.toUpperCase();
		if("ALL".equalsIgnoreCase(command)){
			//删除原来注册的所有监听器,包括ALL和其他订阅的
			removeListener(l);
		} else {
			//检查是否已经订阅了ALL事件
			synchronized (listenersByCommand) {
				// This ALL check uses contains, which compares with equals, while removeListener
				// matches entries with isSameListener.
				ArrayList<ParcelableMsgListener> list = listenersByCommand.get("ALL");
				if(list != null && list.contains(l)){
					return;
				}
            }
		}
		
		synchronized (listenersByCommand) {
			ArrayList<ParcelableMsgListener> list = listenersByCommand.get(command);
			if(list == null){
				list = new ArrayList<ParcelableMsgListener>();
			}
			// Duplicates are detected with equals, so adding the same listener twice leaves one
			// entry.
			if(!list.contains(l)){
				list.add(l);
			}
			listenersByCommand.put(command, list);
		}
		
		TBSdkLog.i("ANet.RemoteMessageListenerCenter", "[addListener] listenerMap:" + listenersByCommand);
	}
	
	/**
	 * Returns null for a null command or when nobody subscribed. Otherwise it returns the list
	 * object stored in the map, not a copy, so callers see later additions and removals.
	 */
	public static ArrayList<ParcelableMsgListener> getListeners(String command){
		
		if(command == null){
			return null;
		}
		
		//命令转大写
		command = command.toUpperCase();
		synchronized (listenersByCommand) {
			return listenersByCommand.get(command);
		}
	}
	
	/**
	 * @desc:删除Listener
	 */
	public static void removeListener(ParcelableMsgListener listener) {
		if(listener == null){
			return;
		}else{
			
			synchronized (listenersByCommand) {
				// Scans every command's list, ALL included, and tests each stored entry against
				// the given listener.
				Iterator<String> ite = listenersByCommand.keySet().iterator();
				while(ite.hasNext()){
					String command = ite.next();
					ArrayList<ParcelableMsgListener> listeners = listenersByCommand.get(command);
					
					//已经订阅列表
					if(listeners != null){
						Iterator<ParcelableMsgListener> iteListener = listeners.iterator();
						while(iteListener.hasNext()){
							ParcelableMsgListener currentListener = iteListener.next();
							try {
								// An entry is dropped when currentListener.isSameListener(listener) returns
								// true. A RemoteException leaves it in place. Emptied lists stay
								// in the map.
								if(currentListener.isSameListener(listener)){
									TBSdkLog.e("ANet.RemoteMessageListenerCenter", currentListener + "删除listener:" + listener);
									iteListener.remove();
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
					if(listeners != null){
						TBSdkLog.i("ANet.RemoteMessageListenerCenter", command + "  " + "前listeners" + listeners.size());
						TBSdkLog.i("ANet.RemoteMessageListenerCenter", "后listeners" + listeners.size());
					}
					TBSdkLog.i("ANet.RemoteMessageListenerCenter", "[removeListener]" + listenersByCommand);
				}
			}
		}
	}
	
}
