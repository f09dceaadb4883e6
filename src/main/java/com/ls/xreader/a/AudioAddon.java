/*
 * Keeps at most one MediaPlayer for the page in player and drives it by the command in cmd. A
 * "play" with a src always releases the old player and builds a new one, while "pause" and "stop"
 * act only on the player already there.
 */
package com.ls.xreader.a;

import android.media.MediaPlayer;
import android.util.Log;

import com.ls.xreader.views.HtmlPageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Plays a sound of the page: "play" (src, loop, oncomplete), "pause", "stop".
 */
public class AudioAddon extends JsAddon {

	private MediaPlayer player;

	public AudioAddon(HtmlPageView page) {
		super(page);
	}

	@Override
	public void execute(final JSONObject args) throws JSONException {
		if ("play".equals(cmd)) {
			// A "play" without src resumes the current player, for example after "pause". With no
			// player yet, it falls through and getString("src") throws JSONException.
			if (player != null && args.optString("src", null) == null) {
				player.start();
				return;
			}
			// Releasing first makes a new src replace the sound already playing instead of playing
			// over it.
			release();
			String src = args.getString("src");
			player = new MediaPlayer();
			try {
				player.setDataSource(pageFile(src).getPath());
				player.setLooping(args.optBoolean("loop", false));
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						runScript(args, "oncomplete");
					}
				});
				// prepare loads the file synchronously. An IOException from setDataSource or
				// prepare releases the player, so player is null again.
				player.prepare();
				player.start();
			} catch (IOException e) {
				Log.e("AudioAddon", "play", e);
				release();
			}
		} else if ("pause".equals(cmd)) {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		} else if ("stop".equals(cmd)) {
			release();
		}
	}

	@Override
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
