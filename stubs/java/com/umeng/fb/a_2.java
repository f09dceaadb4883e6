// Stand-in for the Umeng feedback SDK's agent (com.umeng.fb): it hands out the default
// conversation and keeps the user's contact info. There is no feedback service behind it.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.d.f;

public class a_2 {

    /** One conversation per process, so a reopened feedback screen shows what was sent before. */
    private static com.umeng.fb.d.a_2 sDefaultConversation;

    private static f sUserInfo;

    public a_2(Context context) {
    }

    /** The default conversation between the user and the developer. */
    public com.umeng.fb.d.a_2 b() {
        synchronized (a_2.class) {
            if (sDefaultConversation == null) {
                sDefaultConversation = new com.umeng.fb.d.a_2();
            }
            return sDefaultConversation;
        }
    }

    /** The stored contact info, or null when none was set. */
    public f c() {
        return sUserInfo;
    }

    public void a(f userInfo) {
        sUserInfo = userInfo;
    }
}
