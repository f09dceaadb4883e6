package com.taobao.reader.web.jscall;

import android.app.Activity;

import com.taobao.reader.i.b.b_2;

public class WebBrowserJsBuy {	
	private Activity mActivity;
	private b_2 mBeforeBuyLogin;
	
	public WebBrowserJsBuy(Activity activity) {		
		mActivity=activity;
	}
	
	public void buy(final String bid){

	}

	public void destroy(){
		// Released once and nulled, so a second destroy() skips it. The activity reference is
		// dropped too.
		if (mBeforeBuyLogin !=null) {
			mBeforeBuyLogin.a();
			mBeforeBuyLogin = null;
		}
		mActivity = null;
	}
}
