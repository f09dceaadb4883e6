/*
 * Returns a device identifier to page script, read through ActivityNavigator with the
 * application-wide context, so it does not depend on any activity.
 */
package com.taobao.reader.ui.mall.manager;

import android.content.Context;

import com.taobao.common.util.ActivityNavigator;
import com.taobao.reader.app.AppContext;

/**
 * 获取用户信息
 * 
 */
public class WebBrowserJsUserInfo {
	
	public WebBrowserJsUserInfo() {
	}
	
	/**
	 * 获取设备ID
	 * @return 设备ID
	 */
	public String getDeviceId() {
		Context context = AppContext.getInstance().getAppContext();
		String strDeviceId = ActivityNavigator.getDeviceId(context);
		return strDeviceId;
	}
	
}
