// Stand-in for the SPDY library's request body source. No session connects here, so no body is
// sent.
package org.android.spdy;

public class SpdyDataProvider {

    public SpdyDataProvider(byte[] data) {
    }
}
