// Stand-in for the navigation library's preprocessor: something that may look at or change a
// navigation intent before it is started. Nav only keeps them; no member is called.
package com.taobao.android.nav;

public interface NavPreprocessor {
}
