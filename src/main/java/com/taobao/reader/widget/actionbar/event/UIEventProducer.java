package com.taobao.reader.widget.actionbar.event;

/* 
 * Implemented by components that report UI events to a listener.
 */
public interface UIEventProducer {
	/**
	 * Sets the listener that this producer reports its UI events to.
	 */
	public void setEventListener(UIEventListener eventListener);
}
