// Stand-in for the SPDY library's request body source.
package org.android.spdy;

public class SpdyDataProvider {

    private final byte[] data;

    public SpdyDataProvider(byte[] data) {
        this.data = data;
    }
}
