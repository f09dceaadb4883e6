package com.ls.xreader.a;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ls.xreader.views.HtmlPageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a video of the page in the device's video player: "play" (src).
 */
public class VideoAddon extends JsAddon {

	public VideoAddon(HtmlPageView page) {
		super(page);
	}

	@Override
	public void execute(JSONObject args) throws JSONException {
		if ("play".equals(cmd)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(pageFile(args.getString("src"))), "video/*");
			// NEW_TASK lets startActivity work even when the page's context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				page.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("VideoAddon", "no video player", e);
			}
		}
	}
}
