/*
 * Shows a short toast, or hands a URL to whatever activity handles ACTION_VIEW for it.
 */
package com.ls.xreader.a;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ls.xreader.views.HtmlPageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small services for the page: "toast" (text), "open" (url, shown by the browser).
 */
public class UtilsAddon extends JsAddon {

	public UtilsAddon(HtmlPageView page) {
		super(page);
	}

	@Override
	public void execute(JSONObject args) throws JSONException {
		if ("toast".equals(cmd)) {
			Toast.makeText(page.getContext(), args.getString("text"), Toast.LENGTH_SHORT).show();
		} else if ("open".equals(cmd)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString("url")));
			// NEW_TASK lets startActivity work even when the page's context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				page.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// When no app can open the URL, the URL itself is shown as a toast instead.
				Toast.makeText(page.getContext(), args.getString("url"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
