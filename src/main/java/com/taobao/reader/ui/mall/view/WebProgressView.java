/*
 * A thin progress bar view that fills the left part of its canvas with a fixed color in proportion
 * to a progress value from 0 to 100, and draws nothing at 100 or above.
 */
package com.taobao.reader.ui.mall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class WebProgressView extends View{
	private int progress;
	private Rect drawRect;
	

	public WebProgressView(Context context) {
		super(context);
		this.init(context);
	}
	public WebProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	public WebProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(this.progress<100){
			drawRect.setEmpty();
			canvas.getClipBounds(drawRect);
			// Width scales linearly: a 720 pixel canvas at progress 40 fills 288 pixels.
			int w = canvas.getWidth()*this.progress/100;
			int h = canvas.getHeight();
			
			canvas.save();
			canvas.clipRect(0, drawRect.top, w, drawRect.top+h);
			canvas.drawColor(0xffeb5c39);
			canvas.restore();
				
		}
		
		
	}
	
	private void init(Context context){
		this.drawRect = new Rect();
	}
	
	public void setProgress(int progress){
		this.progress = progress;
		// postInvalidate lets progress be set from a thread other than the UI thread.
		this.postInvalidate();
	}
	
	
}
