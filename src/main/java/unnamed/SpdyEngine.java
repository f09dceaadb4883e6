/*
 * Sends requests over SPDY through SpdyAgent instances created on demand and kept in a static map
 * keyed by protocol major version and SSL mode, guarded by a read-write lock. send first makes
 * sure a persistent session for the host exists when the app is in the foreground. submitRequest
 * then builds the SpdyRequest, reuses or opens a session and resets that host's heartbeat.
 * updateSessionKind maps the network type to a session kind, pushes it to every existing agent and
 * leaves it for agents created later.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdyAgent;
import org.android.spdy.SpdyDataProvider;
import org.android.spdy.SpdyRequest;
import org.android.spdy.SpdySession;
import org.android.spdy.SpdySessionKind;
import org.android.spdy.SpdyVersion;

public class SpdyEngine {
    /**
     * Shared by all threads; lookups take readLock and insertions take writeLock.
     */
    private static Map<String, SpdyAgent> agentMap = new HashMap<String, SpdyAgent>();
    /**
     * New agents are created with the last kind chosen by updateSessionKind.
     */
    private static SpdySessionKind sessionKind = SpdySessionKind.NONE_SESSION;
    private static ReadWriteLock lock = new ReentrantReadWriteLock();
    private static Lock readLock = lock.readLock();
    private static Lock writeLock = lock.writeLock();

    public static AsyncNetResult send(RequestConfig requestConfig, AsyncNetResult asyncNetResult) {
        // In the background no persistent session is created, but the request is still submitted.
        if (!AppState.isBackground()){
            SpdySession session = PersistentEngine.getSession(requestConfig.getOriginalUrl().getHost());
            if (session == null){
                PersistentEngine.getOrCreateSession(requestConfig.getOriginalUrl().getHost());
            }else{
                TBSdkLog.i("ANet.AEngine", "main stream has created");
            }
        }else{
            TBSdkLog.i("ANet.AEngine", "app is background");
        }
        return submitRequest(requestConfig, asyncNetResult);
    }

    public static AsyncNetResult submitRequest(RequestConfig requestConfig,
                                               AsyncNetResult asyncNetResult) {
        SpdyRequest request;
        SpdySession session = null;
        // create spdy agent
        SpdyAgent agent = getOrCreateAgent(requestConfig);
        String uri;
        if(requestConfig.getUrl() == null) {
            uri = "";
        } else {
            uri = requestConfig.getUrl().toString();
        }
        // Anything but POST, in any letter case, is sent as GET; for example "put" becomes GET and
        // "post" becomes POST.
        String method = normalizeMethod(requestConfig.getMethod());
        request = new SpdyRequest(requestConfig.getUrl(), method);

        // set HTTP Header
        Map<String, String> headers = HeaderConverter.convert(requestConfig.getHeaders());
        request.addHeaders(headers);

        // HTTP POST body
        byte[] body = requestConfig.readBody();
        SpdyDataProvider dataProvider = new SpdyDataProvider(body);
        try{
            // send spdy request
            asyncNetResult.startTime = System.currentTimeMillis();
            asyncNetResult.startTimeout();
            session = agent.getSession(request);
            // An open session of the agent is reused; otherwise the agent submits the request and
            // returns the session it opened.
            if (session != null){
                session.submitRequest(request, dataProvider, uri, asyncNetResult);
            }else{
                session = agent.submitRequest(request, dataProvider, null,
                        uri,
                        asyncNetResult,
                        new SessionCallbackDispatcher(),
                        requestConfig.createCallbackContext(asyncNetResult));
            }
        }catch (Throwable e){
            // Errors, including a null agent from a failed getOrCreateAgent, are logged and
            // reported as an event instead of being thrown. session then stays null or holds what
            // was set before the failure, and asyncNetResult is still returned.
            TBSdkLog.e("ANet.AEngine", "SpdyEngine.submitRequest() error ", e);
            UtAdapterUtil.commitEvent("Page_Net_Exception", 65114, 221,
                    "", requestConfig.getPageName(),
                    ErrorFormatter.format("SpdyEngine.submitRequest() error.", e));
        }
        asyncNetResult.setSession(session);

        // The persistent session is looked up by the original URL's host, as in send.
        SpdySession globalSession = PersistentEngine.getSession(requestConfig.getOriginalUrl().getHost());
        if (null != globalSession){
            // reset heartbeat
            PersistentEngine.resetHeartbeat(globalSession);
        }

        // Logging converts the headers again and decodes the body with the platform charset; it is
        // wrapped so that a logging failure cannot affect the request.
        if (TBSdkLog.isPrintLog()) {
            try {
                TBSdkLog.i("ANet.AEngine", "REQUEST_URL:" + uri);
                TBSdkLog.i("ANet.AEngine", "REQUEST_METHOD:" + method);
                TBSdkLog.i("ANet.AEngine", "REQUEST_HEADER:" + HeaderConverter.convert(requestConfig.getHeaders()));
                TBSdkLog.i("ANet.AEngine", "REQUEST_BODY:" + (body == null ? "" : new String(body)));
                TBSdkLog.i("ANet.AEngine", "REQUEST_SSLMODE:" + requestConfig.getSslMode());
                TBSdkLog.i("ANet.AEngine", "[send socket] FINISH THREAD NAME: " + Thread.currentThread().getName() + " session :" + session);
            } catch (Throwable ignore) {
            }
        }
        return asyncNetResult;
    }

    public static void updateSessionKind(NetworkStatusHelper.NetworkType networkType) {
        switch (networkType) {
            case GPRS:
            case CDMA:
            case EDGE:
                sessionKind = SpdySessionKind.TWO_G_SESSION;
                break;
            case G3:
            case G4:
                sessionKind = SpdySessionKind.THREE_G_SESSION;
                break;
            case NO:
            case NONE:
                sessionKind = SpdySessionKind.NONE_SESSION;
                break;
            // Other network types keep the previous kind.
            default:
                break;
        }
        // Only the read lock is needed because the map itself is not changed; each existing agent
        // receives the new kind.
        readLock.lock();
        try {
            for (SpdyAgent agent : agentMap.values()) {
                agent.setSessionKind(sessionKind);
            }
        } finally {
            readLock.unlock();
        }
    }

    private static SpdyAgent getOrCreateAgent(RequestConfig requestConfig) {
        SpdyAgent agent = null;
        int protocolVersion = requestConfig.getProtocolVersion().getMajor();
        // For example, major version 3 and SSL mode m give the key "3" followed by m's string
        // form.
        String key = String.valueOf(protocolVersion) + requestConfig.getSslMode();
        readLock.lock();
        try {
            if (agentMap.containsKey(key)) {
                agent = agentMap.get(key);
            }
        } finally {
            readLock.unlock();
        }
        if (agent == null) {
            writeLock.lock();
            // Re-read under the write lock because another thread may have created the agent
            // between the two locks.
            agent = agentMap.get(key);
            try {
                if (agent == null) {
                    try {
                        agent = SpdyAgent.getInstance(toSpdyVersion(protocolVersion), sessionKind);
                        agentMap.put(key, agent);
                    } catch (Throwable e) {
                        TBSdkLog.e("ANet.AEngine", "new agent failed", e);
                    }
                }
            } finally {
                writeLock.unlock();
            }
        }
        return agent;
    }

    private static SpdyVersion toSpdyVersion(int protocolVersion) {
        // Only 2 maps to SPDY2; any other major version, such as 1 or 3, uses SPDY3.
        return protocolVersion == 2 ? SpdyVersion.SPDY2 : SpdyVersion.SPDY3;
    }

    private static String normalizeMethod(String method) {
        return "POST".equalsIgnoreCase(method) ? "POST" : "GET";
    }

}
