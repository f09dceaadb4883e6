package com.ls.xreader.b;

/**
 * Told when a story page has finished loading.
 */
public interface PageLoadListener {

	public void onPageLoaded();
}
