// Stand-in for the security SDK's (securityjni) encryption helper. The app only creates it.
package com.taobao.securityjni;

import android.content.ContextWrapper;

public class UtilWX {

    public UtilWX(ContextWrapper context) {
    }
}
