// Stand-in for the Umeng feedback SDK's conversation (com.umeng.fb.d): it keeps the replies in
// memory. With no feedback service, a sync hands the new user replies back as sent and brings no
// developer replies.
package com.umeng.fb.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {

    /** Told what a sync sent (a) and what it received from the developer (b). */
    public interface c_2 {
        void a(List<d_2> sentReplies);

        void b(List<com.umeng.fb.d.c_2> devReplies);
    }

    private final List<d_2> replies = new ArrayList<d_2>();

    private final List<d_2> unsent = new ArrayList<d_2>();

    /** Every reply of the conversation, oldest first. */
    public synchronized List<d_2> a() {
        return replies;
    }

    /** Adds a user reply; the next sync sends it. */
    public synchronized void a(String content) {
        d_2 reply = new d_2(content);
        replies.add(reply);
        unsent.add(reply);
    }

    public void a(c_2 listener) {
        List<d_2> sent;
        synchronized (this) {
            sent = new ArrayList<d_2>(unsent);
            unsent.clear();
        }
        if (listener != null) {
            listener.a(sent);
            listener.b(Collections.<com.umeng.fb.d.c_2>emptyList());
        }
    }
}
