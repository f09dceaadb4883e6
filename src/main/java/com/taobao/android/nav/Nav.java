/*
 * Declares the static state of a general navigator: two ordered lists of NavPreprocessor, a
 * SparseArray of NavHooker keyed by int, and a handler reference that starts as the shared
 * DefaultNavHandler instance.
 */
package com.taobao.android.nav;

import android.content.Intent;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个通用的导航器
 */
public class Nav {
    
    private static final List<NavPreprocessor> preprocessors = new ArrayList<NavPreprocessor>();
    private static final List<NavPreprocessor> postprocessors = new ArrayList<NavPreprocessor>();
    private static final SparseArray<NavHooker> hookers = new SparseArray<NavHooker>();
    
    private static final NavHandler defaultHandler = new DefaultNavHandler();
    /**
     * Volatile, so a handler swapped in on one thread is seen by reads on any other thread.
     */
    private static volatile NavHandler handler = defaultHandler;
    
    public interface NavHandler {
    }

	/**
	 * The private constructor limits creation to code inside Nav, which builds the single
	 * defaultHandler instance.
	 */
	static final class DefaultNavHandler implements NavHandler {

		private DefaultNavHandler() {
		}
	}
    
    static class NavHookIntent extends Intent {

        private NavHookIntent() {
        }
    }
}
