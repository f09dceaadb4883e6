/*
 * Plain holder for one SPDY session callback: session, connection id and info, error code, user
 * data and which callback kind fired.
 */
package unnamed;

import org.android.spdy.SpdySession;
import org.android.spdy.SuperviseConnectInfo;

public class SpdySessionHolder{
    SpdySession session;
    long connectId;
    Object userData = null;
    SuperviseConnectInfo connectInfo;
    int errorCode;
    CallbackType callbackType;
    
    public enum CallbackType{
        SPDYPINGRECVCALLBACK, SPDYSESSIONCONNECTCB, SPDYSESSIONFAILEDERROR
    }
}
