package com.taobao.reader.util;

import android.net.Uri;

import unnamed.EnvironmentConfig;

/**
 * The hosts whose pages belong to the mall: the web server's, and the main server's.
 */
public class WebConstants {

	/** The host of the environment's web server. */
	public static String getMallHost() {
		return String.valueOf(Uri.parse(EnvironmentConfig.getInstance().getWebServerUrl()).getHost());
	}

	/** The host of the environment's main server, after the given prefix (e.g. a subdomain). */
	public static String getHostKeyword(String prefix) {
		return prefix + Uri.parse(EnvironmentConfig.getInstance().getServerUrl()).getHost();
	}
}
