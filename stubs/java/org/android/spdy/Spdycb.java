// Stand-in for the SPDY library's stream callback.
package org.android.spdy;

import java.util.List;
import java.util.Map;

public interface Spdycb {

    void spdyDataSendCallback(SpdySession session, boolean finished, long streamId, int length, Object streamUserData);

    void spdyOnStreamResponse(SpdySession session, long streamId, Map<String, List<String>> headers, Object streamUserData);

    void spdyDataChunkRecvCB(SpdySession session, boolean finished, long streamId, byte[] data, int length, Object streamUserData);

    void spdyRequestRecvCallback(SpdySession session, long streamId, Object streamUserData);

    void spdyDataRecvCallback(SpdySession session, boolean finished, long streamId, int length, Object streamUserData);

    void spdyStreamCloseCallback(SpdySession session, long streamId, SpdyStatusCode statusCode, Object streamUserData, SuperviseData superviseData);
}
