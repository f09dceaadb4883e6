package com.taobao.reader.config;

import unnamed.EnvironmentConfig;

/**
 * The pages of the mall browser's tabs, on the environment's web server.
 */
public class UrlConfig {

	private static String page(String name) {
		return EnvironmentConfig.getInstance().getWebServerUrl() + "/client/" + name + ".php";
	}

	public static String getIndexUrl() {
		return page("index");
	}

	public static String getSortUrl() {
		return page("sort");
	}

	public static String getSearchUrl() {
		return page("search");
	}

	public static String getFreeUrl() {
		return page("free");
	}

	public static String getTopUrl() {
		return page("top");
	}
}
