// Stand-in for the Umeng feedback SDK's reply (com.umeng.fb.d): the text and the time it was made.
package com.umeng.fb.d;

import java.util.Date;

public class d_2 {

    private final String content;

    private final Date date;

    public d_2(String content) {
        this.content = content;
        this.date = new Date();
    }

    /** The reply text. */
    public String b() {
        return content;
    }

    /** When the reply was made. */
    public Date c() {
        return date;
    }
}
