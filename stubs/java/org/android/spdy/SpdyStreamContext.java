// Stand-in for the SPDY library's stream record: a stream's callback and user data.
package org.android.spdy;

public class SpdyStreamContext {

    public final long streamId;

    public final Spdycb callBack;

    public final Object streamContext;

    SpdyStreamContext(long streamId, Spdycb callBack, Object streamContext) {
        this.streamId = streamId;
        this.callBack = callBack;
        this.streamContext = streamContext;
    }
}
