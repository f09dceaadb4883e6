package com.taobao.reader.reader.widget;

/**
 * 给 {@link ViewPager} 提供页面的适配器，即 support 库的 PagerAdapter。
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
