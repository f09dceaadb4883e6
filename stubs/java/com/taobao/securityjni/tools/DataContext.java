// Stand-in for the security SDK's (securityjni) data context: which stored key a call is about
// (its index) and optional extra data.
package com.taobao.securityjni.tools;

public class DataContext {

    public int index;

    public byte[] extData;

    public DataContext(int index, byte[] extData) {
        this.index = index;
        this.extData = extData;
    }
}
