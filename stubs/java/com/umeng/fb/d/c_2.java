// Stand-in for the Umeng feedback SDK's developer reply (com.umeng.fb.d).
package com.umeng.fb.d;

public class c_2 extends d_2 {

    public c_2(String content) {
        super(content);
    }
}
