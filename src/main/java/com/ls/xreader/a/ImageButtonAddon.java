/*
 * Keeps at most one ImageButton on the page and places it by hand at a pixel rectangle taken from
 * the command. Each "show" builds the button again from its arguments.
 */
package com.ls.xreader.a;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;

import com.ls.xreader.views.HtmlPageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native image button over the page: "show" (src, x, y, w, h in pixels of the page, onclick: a
 * script to run when tapped), "hide".
 */
public class ImageButtonAddon extends JsAddon {

	private ImageButton button;

	public ImageButtonAddon(HtmlPageView page) {
		super(page);
	}

	@Override
	public void execute(final JSONObject args) throws JSONException {
		if ("show".equals(cmd)) {
			// Dropping the old button first means a second "show" replaces it instead of stacking
			// a second button.
			release();
			button = new ImageButton(page.getContext());
			// A null background leaves only the bitmap visible, without the platform's default
			// button frame.
			button.setBackgroundDrawable(null);
			// decodeFile returns null for a file it cannot read, which leaves the button with no
			// image.
			button.setImageBitmap(BitmapFactory.decodeFile(pageFile(args.getString("src")).getPath()));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runScript(args, "onclick");
				}
			});
			int x = args.getInt("x");
			int y = args.getInt("y");
			int w = args.getInt("w");
			int h = args.getInt("h");
			// Size and position are fixed directly. For example x=10, y=20, w=100, h=50 gives the
			// bounds left 10, top 20, right 110, bottom 70.
			button.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			button.layout(x, y, x + w, y + h);
			page.addView(button);
		} else if ("hide".equals(cmd)) {
			release();
		}
	}

	@Override
	public void release() {
		if (button != null) {
			page.removeView(button);
			button = null;
		}
	}
}
