// Stand-in for the SPDY library's certificate callback.
package org.android.spdy;

public interface SslCertcb {

    int putCertificate(SpdySession session, byte[] certificate, int seqnum);

    void getPerformance(SpdySession session, SslPermData performance);

    SslPublickey getPublicKey(SpdySession session);
}
