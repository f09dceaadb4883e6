package com.taobao.reader.widget.actionbar.event;

/**
 * What a {@link UIEventListener} answers to a triggered UI event; null when it has nothing to say.
 */
public class UIEventResult {
}
