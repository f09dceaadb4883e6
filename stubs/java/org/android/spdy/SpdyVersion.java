// Stand-in for the SPDY library's protocol version.
package org.android.spdy;

public enum SpdyVersion {
    SPDY2,
    SPDY3
}
