// Stand-in for the SPDY library's session kind, which tunes a session to the network it runs on.
package org.android.spdy;

public enum SpdySessionKind {
    NONE_SESSION,
    TWO_G_SESSION,
    THREE_G_SESSION
}
