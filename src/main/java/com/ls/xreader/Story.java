package com.ls.xreader;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A story package unpacked in a folder: its HTML pages in reading order and a thumbnail for each.
 * The order comes from story.json in the folder ({"pages":[{"page":"p1.html","thumb":"t1.jpg"},
 * ...]}); without it, the folder's .html files in name order, each with the image of the same name
 * (.jpg or .png) as its thumbnail.
 */
public class Story {

	private static final String MANIFEST = "story.json";

	private final ArrayList<String> pages = new ArrayList<String>();
	private final ArrayList<String> thumbs = new ArrayList<String>();

	public Story(String path) {
		File dir = new File(path);
		File manifest = new File(dir, MANIFEST);
		if (manifest.isFile()) {
			readManifest(dir, manifest);
		} else {
			listPages(dir);
		}
	}

	private void readManifest(File dir, File manifest) {
		InputStream in = null;
		try {
			in = new FileInputStream(manifest);
			byte[] data = new byte[(int) manifest.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			JSONArray array = new JSONObject(new String(data, 0, read, "UTF-8")).getJSONArray("pages");
			for (int i = 0; i < array.length(); i++) {
				JSONObject page = array.getJSONObject(i);
				pages.add(new File(dir, page.getString("page")).getPath());
				String thumb = page.optString("thumb", null);
				thumbs.add(thumb == null ? null : new File(dir, thumb).getPath());
			}
		} catch (IOException e) {
			Log.e("Story", "read " + manifest, e);
		} catch (JSONException e) {
			Log.e("Story", "parse " + manifest, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void listPages(File dir) {
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		Arrays.sort(names);
		for (String name : names) {
			if (name.toLowerCase().endsWith(".html")) {
				pages.add(new File(dir, name).getPath());
				String base = name.substring(0, name.length() - ".html".length());
				String thumb = null;
				for (String suffix : new String[] { ".jpg", ".png" }) {
					File file = new File(dir, base + suffix);
					if (file.isFile()) {
						thumb = file.getPath();
						break;
					}
				}
				thumbs.add(thumb);
			}
		}
	}

	public int getPageCount() {
		return pages.size();
	}

	/** The file of page index */
	public String getPageUrl(int index) {
		return pages.get(index);
	}

	/** The thumbnail file of each page, null where a page has none */
	public ArrayList<String> getThumbImageUrls() {
		return new ArrayList<String>(thumbs);
	}

	public void release() {
		pages.clear();
		thumbs.clear();
	}
}
