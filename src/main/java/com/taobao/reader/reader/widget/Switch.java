/*
 * A platform Switch that also reads the app's own Switch attributes after construction and passes
 * each one present through its setter: thumb and track drawables, on and off text, paddings,
 * minimum width and text appearance. Attributes that are missing leave the platform values as they
 * are.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.taobao.reader.R;

/**
 * 开关按钮。布局中用本应用的 Switch 属性（thumb、track、textOn、textOff ……）给出外观。
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch);
		Drawable thumb = a.getDrawable(R.styleable.Switch_thumb);
		if (thumb != null) {
			setThumbDrawable(thumb);
		}
		Drawable track = a.getDrawable(R.styleable.Switch_track);
		if (track != null) {
			setTrackDrawable(track);
		}
		CharSequence textOn = a.getText(R.styleable.Switch_textOn);
		if (textOn != null) {
			setTextOn(textOn);
		}
		CharSequence textOff = a.getText(R.styleable.Switch_textOff);
		if (textOff != null) {
			setTextOff(textOff);
		}
		// The hasValue check keeps a missing dimension from resetting the value to the default 0.
		if (a.hasValue(R.styleable.Switch_thumbTextPadding)) {
			setThumbTextPadding(a.getDimensionPixelSize(R.styleable.Switch_thumbTextPadding, 0));
		}
		if (a.hasValue(R.styleable.Switch_switchMinWidth)) {
			setSwitchMinWidth(a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0));
		}
		if (a.hasValue(R.styleable.Switch_switchPadding)) {
			setSwitchPadding(a.getDimensionPixelSize(R.styleable.Switch_switchPadding, 0));
		}
		// An id of 0 means no text appearance was given.
		int appearance = a.getResourceId(R.styleable.Switch_switchTextAppearance, 0);
		if (appearance != 0) {
			setSwitchTextAppearance(context, appearance);
		}
		// The TypedArray is recycled once every attribute has been read, because it must not be
		// used after that.
		a.recycle();
	}
}
