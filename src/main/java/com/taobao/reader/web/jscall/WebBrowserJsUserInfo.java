package com.taobao.reader.web.jscall;

import com.taobao.reader.g.a_2;

public class WebBrowserJsUserInfo {

	public String getDeviceId(){
		// Returns the helper's value unchanged, including null.
		String deviceId=com.taobao.reader.utils.a_2.i(a_2.a().b());
		return deviceId;
	}
}
