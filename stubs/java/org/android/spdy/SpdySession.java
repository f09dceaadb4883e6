// Stand-in for the SPDY library's session. No SPDY server can be reached here, so a session never
// connects: its agent fails it right after opening it, and a failed session is closed.
package org.android.spdy;

import java.util.ArrayList;
import java.util.List;

public class SpdySession {

    private final SpdyAgent agent;

    private final String authority;

    private final List<SpdyStreamContext> streams = new ArrayList<SpdyStreamContext>();

    private long nextStreamId = 1;

    private boolean closed = false;

    SpdySession(SpdyAgent agent, String authority) {
        this.agent = agent;
        this.authority = authority;
    }

    String getAuthority() {
        return authority;
    }

    /**
     * Returns the new stream's id. Throws when the session is closed, as every session here soon is.
     */
    public synchronized int submitRequest(SpdyRequest request, SpdyDataProvider dataProvider, Object streamUserData, Spdycb callback) {
        if (closed) {
            throw new IllegalStateException("SPDY session " + authority + " is closed");
        }
        int streamId = (int) nextStreamId;
        nextStreamId += 2;
        streams.add(new SpdyStreamContext(streamId, callback, streamUserData));
        return streamId;
    }

    public synchronized SpdyStreamContext[] getAllStreamCb() {
        return streams.isEmpty() ? null : streams.toArray(new SpdyStreamContext[streams.size()]);
    }

    /**
     * Closes the stream and tells its callback with the given status.
     */
    public void streamReset(long streamId, SpdyStatusCode statusCode) {
        SpdyStreamContext reset = null;
        synchronized (this) {
            for (SpdyStreamContext stream : streams) {
                if (stream.streamId == streamId) {
                    reset = stream;
                }
            }
            streams.remove(reset);
        }
        if (reset != null && reset.callBack != null) {
            reset.callBack.spdyStreamCloseCallback(this, streamId, statusCode, reset.streamContext, new SuperviseData());
        }
    }

    public synchronized void submitPing() {
        if (closed) {
            throw new IllegalStateException("SPDY session " + authority + " is closed");
        }
    }

    public void close() {
        synchronized (this) {
            closed = true;
        }
        agent.removeSession(this);
    }
}
