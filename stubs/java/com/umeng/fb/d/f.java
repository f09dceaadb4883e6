// Stand-in for the Umeng feedback SDK's user info (com.umeng.fb.d): the user's contact entries.
package com.umeng.fb.d;

import java.util.HashMap;
import java.util.Map;

public class f {

    private Map<String, String> contact = new HashMap<String, String>();

    public Map<String, String> b() {
        return contact;
    }

    public void a(Map<String, String> contact) {
        this.contact = contact;
    }
}
