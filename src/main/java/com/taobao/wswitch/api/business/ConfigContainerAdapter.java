/*
 * Singleton over a config-center service that is created lazily through ServiceFactory on an
 * AsyncTask background thread and kept in a static field, next to the Android context.
 * init(Context) must come first, because both service creation and receiver registration need the
 * context. The init that takes an app key then records the production flag, registers an update
 * broadcast receiver and initializes the service. Each query forwards to the service and logs and
 * swallows its exceptions; while the service is still null, a query only schedules its creation
 * and returns the caller's default or null. Registered observers are notified when the matching
 * update broadcast arrives.
 */
package com.taobao.wswitch.api.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.wswitch.api.model.Config;
import com.taobao.wswitch.api.service.IConfigCenterService;
import com.taobao.wswitch.api.util.LogUtil;
import com.taobao.wswitch.api.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import unnamed.ServiceFactory;

public class ConfigContainerAdapter extends Observable{
	
	/**
	 * Shared by every instance and set only by init(Context); service creation, receiver
	 * registration and CdnResourceUtil's network client all read it.
	 */
	private static Context context;
	
    /**
     * Stays null until a background task from one of the init paths creates it; no method waits
     * for it, each falls back instead.
     */
    private static IConfigCenterService configCenterService;
    
    private static ConfigContainerAdapter instance = new ConfigContainerAdapter();

    /**
     * Set by the init that takes an app key; CdnResourceUtil reads it through isPrd to choose the
     * production or daily host pattern.
     */
    private boolean isPrd;

    /**
     * Kept so that a later registration can unregister the previous receiver first.
     */
    private BroadcastReceiver defaultReceiver;
    
    /**
     * The instance is created eagerly, so the null check is only a fallback; synchronized stops
     * concurrent callers from each building one.
     */
    public static synchronized ConfigContainerAdapter getInstance(){
        if(instance == null){
        	instance = new ConfigContainerAdapter();
        }
        return instance;
    }
    
    /**
     * Stores the context only when no service exists yet. Creation runs off the caller's thread,
     * so the service stays null until the task finishes, and queries made before then return
     * defaults.
     */
    public void init(Context ctx){
       	if(ctx!= null && configCenterService == null){
       		context = ctx;
       		AsyncTask<Object,Object,Boolean> task = new AsyncTask<Object,Object,Boolean>(){

                    @Override
                    protected Boolean doInBackground(Object... args) {        
                        // Checked again inside the task because another init path may have created
                        // the service after this task was scheduled.
                        if(configCenterService == null){
                            configCenterService = ServiceFactory.createService(context,IConfigCenterService.class);
                        }
                    	return true;
                    }
                    
                };
                task.execute(new Object());
       	}	
    }
    
    /**
     * Retry path used by the query methods: with a stored context and no service it schedules the
     * same background creation, and without a context it does nothing.
     */
    private void init(){
    	if(context!= null && configCenterService == null){
    		AsyncTask<Object,Object,Boolean> task = new AsyncTask<Object,Object,Boolean>(){

                    @Override
                    protected Boolean doInBackground(Object... args) {        
                        if(configCenterService == null){
                            configCenterService = ServiceFactory.createService(context,IConfigCenterService.class);
                        }
                    	return true;
                    }
                    
                };
                task.execute(new Object());
    	}	
     }
    
    public Context getContext() {
        return context;
    }

    public boolean isPrd() {
        return isPrd;
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged has marked the object as changed,
     * so the flag is set first; notifying clears it again.
     */
    private void notifyRegisteredObservers() {
        setChanged();
        notifyObservers();
      }
    

    /**
     * 
     * @param appKey 标识app唯一key
     * @param groupNames 除了默认group 外需要初始化的分组
     */
    public void init(String appKey,String deviceId,String appVersion,boolean isPrd,String[] groupNames){
    	LogUtil.Loge("ConfigContainer", "ConfigContainerAdapter init entry");
    	this.isPrd = isPrd;
    	// Registered before the service check so that updates are received even while the service
    	// is being created; without a context from init(Context) nothing is registered.
    	registerDefaultBoradcastReceiver(appKey);  
    	if(configCenterService == null){
            // Schedules creation; the task below then either finds the service or creates it
            // itself, and calls its init with final copies of the arguments that the anonymous
            // task can capture.
            init();
            if(context != null){
                final String fAppKey = appKey, fDeviceId = deviceId, fAppVersion = appVersion;
                final boolean fIsPrd = isPrd;
                final String[] fGroupNames = groupNames;
                new AsyncTask<Object,Object,Boolean>(){

                    @Override
                    protected Boolean doInBackground(Object... args) {
                        if(configCenterService == null){
                            configCenterService = ServiceFactory.createService(context,IConfigCenterService.class);
                        }
                        if(configCenterService != null){
                            try {
                                // Service exceptions are logged with the app key and swallowed, so
                                // the task still returns true.
                                configCenterService.init(fAppKey,fDeviceId,fAppVersion,fIsPrd,fGroupNames);
                            }catch (Exception e) {
                                LogUtil.Loge("ConfigContainer", "configCenterService init exception,appKey:"+fAppKey
                                        + ",detail:"+e.getMessage());
                            }
                        }
                        return true;
                    }

                }.execute(new Object());
            }
    		LogUtil.Loge("ConfigContainer", "ConfigContainerAdapter init fail! service is null!");
    	}else{
    		LogUtil.Loge("ConfigContainer", "ConfigContainerAdapter init start:"+System.currentTimeMillis());
        	try { 
                // With a ready service, initialization runs synchronously on the caller's thread,
                // with start and stop timestamps logged around it.
                configCenterService.init(appKey,deviceId,appVersion,isPrd,groupNames);
            }catch (Exception e) {
          	  LogUtil.Loge("ConfigContainer", "configCenterService init exception,appKey:"+appKey
             		 +",deviceId:"+deviceId+",appVersion:"+appVersion+",groupNames:"+groupNames+",isPrd"+isPrd
		          + ",detail:"+e.getMessage());
            }
        	LogUtil.Loge("ConfigContainer", "ConfigContainerAdapter init stop:"+System.currentTimeMillis());
    	}
    }
    
    public void addExtraGroup(String appKey,String groupName,boolean isAllowedDelay){
    	// With no service the group is not queued; the call only schedules service creation, and
    	// this group is not added.
    	if(configCenterService == null){
            init();
    	}else{
    		try{
    		  configCenterService.addExtraGroup(appKey,groupName,isAllowedDelay);
    		}catch(Exception e){
    			LogUtil.Loge("ConfigContainer", "configCenterService addExtraGroup exception,appKey:"+appKey+",groupName"+groupName
    	   		          + ",detail:"+e.getMessage());
    		}
    	}
    }
    
    /**
     * Returns defaultVal unchanged when the service is missing or throws, and otherwise the value
     * from getConfigRecommend; for example, a default of "30" for key "timeout" is returned as
     * "30" until the service is ready.
     */
    public String getConfig(String appKey,String groupName,String key,String defaultVal){
    	if(configCenterService == null){
            init();
    	}else{
    		try{
    		   defaultVal = configCenterService.getConfigRecommend(appKey,groupName,key,defaultVal);
    		}catch(Exception e){
    			LogUtil.Loge("ConfigContainer", "configCenterService getConfig exception,appKey:"+appKey+",groupName"+groupName+",key:"+key
    	   		          + ",detail:"+e.getMessage());
    		}	
    	}
    	return defaultVal;
    }
    
    @Deprecated
    public String getConfig(String groupName,String key,String defaultVal){
    	if(configCenterService == null){
            init();
    	}else{
    		try{
    		   defaultVal = configCenterService.getConfig(groupName,key,defaultVal);
    		}catch(Exception e){
    			LogUtil.Loge("ConfigContainer", "configCenterService getConfig exception,groupName:"+groupName+",key:"+key
    	   		          + ",detail:"+e.getMessage());
    		}	
    	}
    	return defaultVal;
    }
    
    /**
     * Returns null while the service is absent, when the fetched content is blank, or when the
     * content fails to parse as JSON into a Config; a service exception leaves contents null and
     * so also ends in null.
     */
    public Config getConfigContent(String groupName){
    	Config config = null;
    	String contents = null;
       	if(configCenterService == null){
            init();
    	}else{
    		try{
    			contents = configCenterService.getConfigContent(groupName);		
    		}catch(Exception e){
    			LogUtil.Loge("ConfigContainer", "configCenterService getConfig exception,groupName:"+groupName
    	   		          + ",detail:"+e.getMessage());
    		}	
    		if (StringUtils.isBlank(contents)) {
    			return null;
    		} else {
    			try {
    				config = JSON.parseObject(contents, Config.class);
    			} catch (Exception e) {
    				LogUtil.Loge("ConfigContainer", "JSON.parseObject exception,contents:"+contents
          			          + ",detail:"+e.getMessage());
    				config = null;
    			}		
    		} 	
    	}
    	return config;
    }
    
    /**
     * Same flow as getConfigContent(groupName), fetching through getConfigContentRecommand with
     * the app key.
     */
    public Config getConfigContent(String appKey,String groupName){
    	Config config = null;
    	String contents = null;
       	if(configCenterService == null){
            init();
    	}else{
    		try{
    			contents = configCenterService.getConfigContentRecommand(appKey,groupName);		
    		}catch(Exception e){
    			LogUtil.Loge("ConfigContainer", "configCenterService getConfig exception,appKey:"+appKey+",groupName:"+groupName
    	   		          + ",detail:"+e.getMessage());
    		}	
    		if (StringUtils.isBlank(contents)) {
    			return null;
    		} else {
    			try {
    				config = JSON.parseObject(contents, Config.class);
    			} catch (Exception e) {
    				LogUtil.Loge("ConfigContainer", "JSON.parseObject exception,contents:"+contents
          			          + ",detail:"+e.getMessage());
    				config = null;
    			}		
    		} 	
    	}
    	return config;
    }
    
    /**
     * 注册默认的barocastReceiver
     * @param appKey
     */
    private void registerDefaultBoradcastReceiver(String appKey) {	
		// Without a context there is nothing to register with, so the call does nothing.
		if (context != null) {
			String iActionName = getDefaultIActionName(appKey);
			IntentFilter myIntentFilter = new IntentFilter();
			ConfigContainertDefaultReceiver mBroadcastReceiver = new ConfigContainertDefaultReceiver(
					iActionName);
			myIntentFilter.addAction(iActionName);
			// Unregistering the previous receiver keeps repeated init calls from leaving several
			// receivers listening.
			if (defaultReceiver != null) {
				context.unregisterReceiver(defaultReceiver);
			}
			context.registerReceiver(mBroadcastReceiver, myIntentFilter);
			defaultReceiver = mBroadcastReceiver;
		}
	}
    
    
    /**
     * Caches the action name built from the first non-blank app key.
     */
    private String defaultIActionName = null;
    
    /**
     * A blank key is mapped to the generic action name on each call. A non-blank key is resolved
     * once and cached, so later calls with a different non-blank key still get the name built from
     * the first one.
     */
    private String getDefaultIActionName(String appKey){
        String iActionName = null;
    	if (StringUtils.isBlank(appKey)) {
            iActionName = getIActionNameByAppKey(appKey);
		} else {
			if(StringUtils.isBlank(defaultIActionName)){
				defaultIActionName = getIActionNameByAppKey(appKey);
			}
			iActionName = defaultIActionName;
		}
    	return iActionName;
    }
    
    /**
     * A non-blank key is appended after an underscore, so key "abc" gives the notify action name
     * ending in "_abc"; a blank key gives the name with no suffix.
     */
    private static String getIActionNameByAppKey(String appKey) {
	   if (StringUtils.isBlank(appKey)) {
           return "com.taobao.taobao.config.update.notify";
		} else {
			return "com.taobao.taobao.config.update.notify_" + appKey;
		}
    }
    
	/**
	 * Broadcast Receiver 广播接收者，用于接收com.taobao.taobao.config.update.notify
	 * 并通知注册的observer，配置中心对应的字段发生改变
	 */
	class ConfigContainertDefaultReceiver extends BroadcastReceiver {

		private String iActionName = null;

		public ConfigContainertDefaultReceiver(String iActionName) {
			this.iActionName = iActionName;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.Loge("ConfigContainer", "remotebusiness ConfigContainerReceiver onReceive");
			if (intent != null) {
				String action = intent.getAction();
				LogUtil.Loge("ConfigContainer", "action : " + action);
				// Ignores intents with a blank action and compares case-insensitively; it notifies
				// the observers of the singleton, not necessarily those of the enclosing instance.
				if (!StringUtils.isBlank(action) && action.equalsIgnoreCase(iActionName)) {
					// notify the observer that the config center has been
					// updated.
					ConfigContainerAdapter.getInstance().notifyRegisteredObservers();
				}
			}
		}
	}
	
	
    
    /**
     * Reads the value through getConfig and parses it as a JSON string array, so ["a","b"] gives
     * [a, b]; a blank value or a parse failure gives an empty list. While the service is absent,
     * the default value itself is parsed.
     */
    public List<String> getConfigListByKey(String appKey,String groupName,String key,String defaultVal){
    	String jsonContent = getConfig(appKey,groupName,key,defaultVal);
    	List<String> result = null;
    	if(StringUtils.isBlank(jsonContent)){
    		result = new ArrayList<String>();	
    	}else{
    		try{
    			result = JSON.parseObject(jsonContent,new TypeReference<List<String>>() {});
    		}catch(Exception e){
    			result = new ArrayList<String>();
    			LogUtil.Loge("ConfigContainer", "string value to list action fail! content:"+jsonContent
      			          + ",detail:"+e.getMessage());
    		}
    	}
    	return result;
    }
    
    /**
     * Same as getConfigListByKey but parses a JSON object into a string map, so {"a":"1"} gives
     * a=1; a blank or unparsable value gives an empty map.
     */
    public Map<String,String> getConfigMapByKey(String appKey,String groupName,String key,String defaultVal){
    	String jsonContent = getConfig(appKey,groupName,key,defaultVal);
    	Map<String,String> result = null;
    	if(StringUtils.isBlank(jsonContent)){
    		result = new HashMap<String,String>();	
    	}else{
    		try{
    			result = JSON.parseObject(jsonContent,new TypeReference<Map<String,String>>() {});
    		}catch(Exception e){
    			result = new HashMap<String,String>();
    			LogUtil.Loge("ConfigContainer", "string value to map action fail! content:"+jsonContent
      			          + ",detail:"+e.getMessage());
    		}
    	}
    	return result;	
    }
    
    
    public void addIntentActionGroupNames(String[] groupNames) {
		// A null or empty array is ignored without scheduling service creation.
		if (groupNames != null && groupNames.length > 0) {
			if (configCenterService == null) {
				init();
			} else {
				try {
					configCenterService.addIntentActionGroupNames(groupNames);
				} catch (Exception e) {
					LogUtil.Loge("ConfigContainer",
							"configCenterService addIntentActionGroupNames exception,groupNames:" + groupNames
									+ ",detail:" + e.getMessage());
				}
			}
		}
	}
    
    /**
     * Returns null for a blank group name, while the service is absent, or when the service
     * throws.
     */
    public String getIntentActionNameByGroupName(String groupName) {
		String iActionName = null;
		if (!StringUtils.isBlank(groupName)) {
            if(configCenterService == null){
            	init();
            }else{
            	try {
				  iActionName = configCenterService.getIntentActionNameByGroupName(groupName);
				} catch (Exception e) {
					LogUtil.Loge("ConfigContainer",
							"configCenterService getIntentActionNameByGroupName exception,groupName:" + groupName
									+ ",detail:" + e.getMessage());
				}
            }
		}
		return iActionName;
	}

}
