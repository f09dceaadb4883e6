// Stand-in for the SPDY library's connection figures of a session.
package org.android.spdy;

public class SuperviseConnectInfo {

    /** Milliseconds the connection took. */
    public int connectTime;
}
