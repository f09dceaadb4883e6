/*
 * Contract for one time-based animation step on a PinchImageView.
 */
package com.taobao.reader.widget.animation;

import com.taobao.reader.widget.PinchImageView;

public interface PinchImageAnimation {
	public boolean update(PinchImageView view, long currentTime);
}
