// Stand-in for the security SDK's (securityjni) self-check interface.
package com.taobao.securityjni.intelface;

public interface ISESecurity {
}
