// Stand-in for the SPDY library's session callback.
package org.android.spdy;

public interface SessionCb {

    void spdyPingRecvCallback(SpdySession session, long uniqueId, Object sessionUserData);

    void spdySessionConnectCB(SpdySession session, SuperviseConnectInfo connectInfo);

    void spdySessionFailedError(SpdySession session, int errorCode, Object sessionUserData);

    void spdySessionCloseCallback(SpdySession session, Object sessionUserData, SuperviseConnectInfo connectInfo);
}
