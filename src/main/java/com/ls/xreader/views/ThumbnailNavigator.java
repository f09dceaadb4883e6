package com.ls.xreader.views;
/* SKELETON-H5 */
public class ThumbnailNavigator extends android.widget.FrameLayout {
public ThumbnailNavigator(android.content.Context c){super(c);}
public ThumbnailNavigator(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
