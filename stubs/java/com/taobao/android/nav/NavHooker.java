// Stand-in for the navigation library's hooker: something that may take over a navigation.
// Nav only keeps them; no member is called.
package com.taobao.android.nav;

public interface NavHooker {
}
