// Stand-in for the SPDY library's agent, which opens and keeps SPDY sessions. The SPDY library and
// its servers can't be had: a session that the agent opens fails on a worker thread with the
// error of a refused connection, which the app's session callback turns into a fall-back to HTTP.
package org.android.spdy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpdyAgent {

    /** The error of a session whose connection failed. */
    private static final int SPDY_CONNECT_FAILED = -2004;

    private static final Map<SpdyVersion, SpdyAgent> agents = new HashMap<SpdyVersion, SpdyAgent>();

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Map<String, SpdySession> sessions = new HashMap<String, SpdySession>();

    public static synchronized SpdyAgent getInstance(SpdyVersion version, SpdySessionKind sessionKind) {
        SpdyAgent agent = agents.get(version);
        if (agent == null) {
            agent = new SpdyAgent();
            agents.put(version, agent);
        }
        return agent;
    }

    /** Tunes sessions to the network; no session connects here. */
    public void setSessionKind(SpdySessionKind sessionKind) {
    }

    /**
     * The open session to the request's host and port, or null.
     */
    public synchronized SpdySession getSession(SpdyRequest request) {
        return sessions.get(request.getAuthority());
    }

    /**
     * Opens a session for the request and puts the request on it; the session then fails.
     */
    public SpdySession submitRequest(SpdyRequest request, SpdyDataProvider dataProvider, final Object sessionUserData, Object streamUserData,
            Spdycb streamCallback, final SessionCb sessionCallback, SslCertcb certificateCallback) {
        final SpdySession session = new SpdySession(this, request.getAuthority());
        synchronized (this) {
            sessions.put(session.getAuthority(), session);
        }
        session.submitRequest(request, dataProvider, streamUserData, streamCallback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sessionCallback != null) {
                    sessionCallback.spdySessionFailedError(session, SPDY_CONNECT_FAILED, sessionUserData);
                } else {
                    session.close();
                }
            }
        });
        return session;
    }

    synchronized void removeSession(SpdySession session) {
        if (sessions.get(session.getAuthority()) == session) {
            sessions.remove(session.getAuthority());
        }
    }
}
