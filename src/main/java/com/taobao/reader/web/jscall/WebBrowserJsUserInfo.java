/*
 * Returns a device identifier from AndroidUtil, using the application-wide context.
 */
package com.taobao.reader.web.jscall;

import com.taobao.reader.ReaderApplication;

import unnamed.AndroidUtil;

public class WebBrowserJsUserInfo {

	public String getDeviceId(){
		return AndroidUtil.getDeviceId2(ReaderApplication.sContext);
	}
}
