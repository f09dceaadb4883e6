package com.ls.xreader.a;

import com.ls.xreader.views.HtmlPageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A native helper that a story page's script drives by commands: the page sends the addon's id,
 * its name, a command and its arguments, and the addon carries the command out.
 */
public abstract class JsAddon {

	public String id;
	public String cmd;
	protected final HtmlPageView page;

	protected JsAddon(HtmlPageView page) {
		this.page = page;
	}

	/** Carries out cmd with its arguments. */
	public abstract void execute(JSONObject args) throws JSONException;

	/** Stops what the addon keeps running when its page goes away. */
	public void release() {
	}

	/** A file named relative to the page's folder */
	protected File pageFile(String name) {
		return new File(new File(page.url).getParentFile(), name);
	}

	/** Runs a script the page gave with its command, if it gave one. */
	protected void runScript(JSONObject args, String key) {
		String script = args.optString(key, null);
		if (script != null && script.length() > 0) {
			page.enqueueJs(script);
		}
	}
}
