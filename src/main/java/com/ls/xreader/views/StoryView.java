package com.ls.xreader.views;
/* SKELETON-H5 */
public class StoryView extends android.widget.FrameLayout {
public StoryView(android.content.Context c){super(c);}
public StoryView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
