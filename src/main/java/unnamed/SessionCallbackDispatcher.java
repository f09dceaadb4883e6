/*
 * Receives SPDY session callbacks, wraps each one in a SpdySessionHolder tagged with its callback
 * type, and forwards it to every stream callback on that session that is a ResultCallback. Ping,
 * connect and failure events are forwarded, while the close callback does nothing. On a failure
 * event the session is closed before the holder is passed on.
 */
package unnamed;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SessionCb;
import org.android.spdy.SpdySession;
import org.android.spdy.SpdyStreamContext;
import org.android.spdy.Spdycb;
import org.android.spdy.SuperviseConnectInfo;

public class SessionCallbackDispatcher implements SessionCb {

	private static final String TAG = "ASessionCallbackDispatcher";
	
	public SessionCallbackDispatcher() {
	}
	
	@Override
	public void spdyPingRecvCallback(SpdySession session, long unique_id,
			Object sessionUserData) {
		TBSdkLog.i(TAG, "[spdyPingRecvCallback]");
		// The ping's unique id travels as connectId, along with the session user data.
		SpdySessionHolder param = new SpdySessionHolder();
		param.session = session;
		param.connectId = unique_id;
		param.userData = sessionUserData;
		param.callbackType = SpdySessionHolder.CallbackType.SPDYPINGRECVCALLBACK;
		dispatchCallback(session, param);
	}

	@Override
	public void spdySessionConnectCB(SpdySession session, SuperviseConnectInfo data) {
		TBSdkLog.i(TAG, "[spdySessionConnectCB]");
		SpdySessionHolder param = new SpdySessionHolder();
		param.session = session;
		param.connectInfo = data;
		param.callbackType = SpdySessionHolder.CallbackType.SPDYSESSIONCONNECTCB;
		dispatchCallback(session, param);
	}

	/**
	 * Only the error code is copied here; the session user data is not put into the holder.
	 */
	@Override
	public void spdySessionFailedError(SpdySession session, int errorCode, Object sessionUserData) {
		TBSdkLog.i(TAG, "[spdySessionFailedError]");
		SpdySessionHolder param = new SpdySessionHolder();
		param.session = session;
		param.errorCode = errorCode;
		param.callbackType = SpdySessionHolder.CallbackType.SPDYSESSIONFAILEDERROR;
		dispatchCallback(session, param);
		
	}

	/**
	 * Close events build no holder and reach no ResultCallback.
	 */
	@Override
	public void spdySessionCloseCallback(SpdySession session, Object userData,
			SuperviseConnectInfo connInfo) {

	}
	/**
	 * Needs a non-null session and holder; otherwise only an error is logged.
	 */
	private void dispatchCallback(SpdySession session, SpdySessionHolder param) {
		if(session != null && param != null) {
			// The stream callbacks are fetched before a failed session is closed, and the loop
			// below works on that fetched array.
			SpdyStreamContext[] cbs = session.getAllStreamCb();
			TBSdkLog.i(TAG, "[dispatcherCallBack] cb_size=" + (cbs == null ? 0 : cbs.length));
			if(SpdySessionHolder.CallbackType.SPDYSESSIONFAILEDERROR == param.callbackType) {
				try {
					session.close();
				} catch (Throwable e) {
					TBSdkLog.e(TAG, "session colse() error", e);
				}
			}
			if(cbs != null) { 
				for (int i = 0; i < cbs.length; i++) {
					Spdycb cb = cbs[i].callBack; 
					// 遍历同一个SpdySession中的所有StreamId的回调，调用对应回调传递回调结果
					if (cb != null && (cb instanceof ResultCallback)) {
						ResultCallback callback = (ResultCallback)cb;
						callback.onResult(param);
					}
				}
			} else {
				TBSdkLog.i(TAG, "cbs:" + cbs);
			}
		}else {
			TBSdkLog.e(TAG, "[dispatcherCallBack] session is null.");
		}
	}

}
