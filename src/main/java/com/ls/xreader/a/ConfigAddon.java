package com.ls.xreader.a;

import com.ls.xreader.b.StoryControl;
import com.ls.xreader.views.HtmlPageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the page where it stands in the story: "get" calls the page's function named by callback
 * with {pageCount, currentPage, pageInfo}.
 */
public class ConfigAddon extends JsAddon {

	private final StoryControl control;

	public ConfigAddon(HtmlPageView page, StoryControl control) {
		super(page);
		this.control = control;
	}

	@Override
	public void execute(JSONObject args) throws JSONException {
		if ("get".equals(cmd)) {
			JSONObject config = new JSONObject();
			if (control != null) {
				config.put("pageCount", control.getPageCount());
				config.put("currentPage", control.getCurrentPage());
			}
			config.put("pageInfo", page.getPageInfo());
			page.enqueueJs(args.getString("callback") + "(" + config.toString() + ");");
		}
	}
}
