package com.ls.xreader.views;
/* SKELETON-H5 */
public class ThumbnailBar extends android.widget.FrameLayout {
public ThumbnailBar(android.content.Context c){super(c);}
public ThumbnailBar(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
