package com.ls.xreader.views;
/* SKELETON-H5 */
public class CoverView extends android.widget.FrameLayout {
public CoverView(android.content.Context c){super(c);}
public CoverView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
