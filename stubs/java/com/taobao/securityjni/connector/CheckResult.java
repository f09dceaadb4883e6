// Stand-in for the security SDK's (securityjni) result of a security protocol check: its code
// (0 is success) and the data the vendor's server sent back.
package com.taobao.securityjni.connector;

public class CheckResult {

    public final int code;

    public final byte[] data;

    public CheckResult(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }
}
