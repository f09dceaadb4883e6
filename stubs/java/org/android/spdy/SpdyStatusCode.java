// Stand-in for the SPDY library's stream status codes.
package org.android.spdy;

public enum SpdyStatusCode {
    SPDY_OK,
    SPDY_CANCEL
}
