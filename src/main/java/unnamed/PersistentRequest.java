/*
 * Builds the persistent-connection form of a request. createPersistentResult wraps the inherited
 * config, forwarder and statistics in a PersistentResult, submits it to SpdyEngine and starts its
 * heartbeat right after submission.
 */
package unnamed;

import android.os.Handler;

import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

/**
 * 持久会话的长链接请求
 */
public class PersistentRequest extends RequestSession {

    public PersistentRequest(RequestConfig config, ParcelableObject context, Handler handler, ParcelableNetworkListener listener) {
        super(config, context, handler, listener);
    }

    public PersistentResult createPersistentResult() {
        PersistentResult result = new PersistentResult(config, this.forward, statistics);
        // create http2 connection
        SpdyEngine.submitRequest(config, result);
        result.startHeartbeat();
        return result;
    }
}
