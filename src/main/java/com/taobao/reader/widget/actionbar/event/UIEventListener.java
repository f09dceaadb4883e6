package com.taobao.reader.widget.actionbar.event;

/*
 * Listener that receives triggered UI events.
 */
public interface UIEventListener {
	/**
	 * Called with an event id and an object, and returns a UIEventResult.
	 */
	public UIEventResult onTrigger(int eventId, Object object);
}
