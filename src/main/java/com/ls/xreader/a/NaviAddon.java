/*
 * Forwards page-turn commands to the StoryControl, and every command is ignored when no control
 * was given.
 */
package com.ls.xreader.a;

import com.ls.xreader.b.StoryControl;
import com.ls.xreader.views.HtmlPageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the story's pages for the page: "next", "prev", "goto" (page, counted from 0).
 */
public class NaviAddon extends JsAddon {

	private final StoryControl control;

	public NaviAddon(HtmlPageView page, StoryControl control) {
		super(page);
		this.control = control;
	}

	@Override
	public void execute(JSONObject args) throws JSONException {
		if (control == null) {
			return;
		}
		if ("next".equals(cmd)) {
			control.nextPage();
		} else if ("prev".equals(cmd)) {
			control.prevPage();
		} else if ("goto".equals(cmd)) {
			// Range checks are left to the control. A missing "page" argument throws
			// JSONException.
			control.gotoPage(args.getInt("page"));
		}
	}
}
