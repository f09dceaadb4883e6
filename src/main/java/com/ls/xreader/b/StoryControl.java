package com.ls.xreader.b;

/**
 * Moves through the pages of a story.
 */
public interface StoryControl {

	public void gotoPage(int index);

	public void nextPage();

	public void prevPage();

	public int getCurrentPage();

	public int getPageCount();
}
