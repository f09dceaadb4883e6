package com.ls.xreader.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings work for a page onto the main thread: a script to run (arg1 102), or a command the page's
 * script sent (a JSON string) for the page's addons.
 */
public class JsMessageHandler extends Handler {

	private static final int RUN_JS = 102;

	private final HtmlPageView page;

	public JsMessageHandler(HtmlPageView page) {
		super(Looper.getMainLooper());
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!(msg.obj instanceof String) || page.webView == null) {
			return;
		}
		if (msg.arg1 == RUN_JS) {
			page.runJs((String) msg.obj);
		} else {
			try {
				page.handleCommand(new JSONObject((String) msg.obj));
			} catch (JSONException e) {
				Log.e("JsMessageHandler", "bad command " + msg.obj, e);
			}
		}
	}
}
