// Stand-in for the security SDK's (securityjni) self-check interface.
package com.taobao.securityjni.intelface;

import android.content.ContextWrapper;

public interface ISESecurity {

    void SOInitCheck();

    boolean SOValidateSha256(String name);

    boolean SOCredibleCheck(ContextWrapper context);
}
