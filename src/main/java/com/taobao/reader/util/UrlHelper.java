package com.taobao.reader.util;

import android.content.Context;
import android.text.TextUtils;

import unnamed.PreferenceUtils;
import unnamed.ReaderUtils;

/**
 * URLs of the mall browser: the app's common parameters are added to each page it loads, and the
 * last page loaded is remembered.
 */
public class UrlHelper {

	private static final String KEY_LAST_URL = "mall_last_url";

	/** The URL with the common parameters; an empty URL stays as it is. */
	public static String buildUrl(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return ReaderUtils.appendCommonParams(context, url);
	}

	public static void saveUrl(Context context, String url) {
		PreferenceUtils.putString(context, KEY_LAST_URL, url);
	}
}
