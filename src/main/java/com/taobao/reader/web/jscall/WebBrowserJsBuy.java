/*
 * Keeps an activity and an optional purchase dialog; destroy releases the dialog and drops both
 * references.
 */
package com.taobao.reader.web.jscall;

import android.app.Activity;

import unnamed.BuyBookDialog;

public class WebBrowserJsBuy {	
	private Activity mActivity;
	private BuyBookDialog mBeforeBuyLogin;
	
	public WebBrowserJsBuy(Activity activity) {		
		mActivity=activity;
	}
	
	public void buy(final String bid){

	}

	/**
	 * The fields are nulled, so a second call does nothing more.
	 */
	public void destroy(){
		if (mBeforeBuyLogin !=null) {
			mBeforeBuyLogin.release();
			mBeforeBuyLogin = null;
		}
		mActivity = null;
	}
}
