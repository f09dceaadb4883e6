/*
 * Declares both slide checks that SlidingPager splits across two filter interfaces.
 */
package com.taobao.reader.magazine.view;

public interface SlidingPagerFilter {
    boolean canCenterSlideDown();
    boolean canBottomSlidUp();
}
