/*
 * Stand-in for the vendor MTOP client (mtopsdk.mtop.intf.Mtop): the entry of the MTOP SDK. It
 * keeps the app's ttid, app key index, device id and session, and builds calls from request
 * objects; the calls go over HTTP to the backend stand-in.
 *
 * Wire format (the backend stand-in answers it):
 * - Gateway: http://<host>/gw, where <host> is the app's host setting, its string resource
 *   server_host (the start and the tests point it at the stand-in server on this machine).
 *   Without it every call answers ANDROID_SYS_NETWORK_ERROR.
 * - Request: GET or POST <gateway>/<api>/<version>/ , e.g. .../gw/mtop.sys.newDeviceId/1.0/
 *   (name and version URL-encoded; "*" is a version too). The parameters are the request
 *   object's instance fields except API_NAME, VERSION, NEED_ECODE and NEED_SESSION, null ones
 *   left out: strings, numbers and booleans as text, other values as JSON. GET sends them in the
 *   query string, POST as an application/x-www-form-urlencoded UTF-8 body.
 * - Headers: x-ttid, x-devid (device id registered), x-t (client time in seconds); when the
 *   request's NEED_SESSION is true also x-sid and x-uid (session registered at sign-in), when its
 *   NEED_ECODE is true also x-ecode. A header whose value is unknown is left out.
 * - The old API layer (android.taobao.*, com.taobao.business.*) calls the same
 *   <gateway>/<api>/<version>/ URL, mostly by GET, with no headers; it sends the session, where
 *   needed, as the parameters sid and ecode.
 * - Answer: JSON in UTF-8, HTTP 200 unless the call is refused at the HTTP level:
 *   {"api":"<api>","v":"<version>","ret":["<CODE>::<message>"],"data":{...}}
 *   CODE is SUCCESS on success; FAIL_SYS_SESSION_EXPIRED or ERR_SID_INVALID when the session is
 *   missing or invalid; FAIL_SYS_REQUEST_EXPIRED, FAIL_SYS_API_LOCKED (or HTTP 420), other
 *   FAIL_SYS_* codes for system errors; any other code (e.g. NO_ADDRESS) is an API error whose
 *   message the app shows. HTTP 41x counts as is41XResult. "data" holds the fields of the
 *   API's *ResponseData class.
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.IMTOPDataObject;

public class Mtop {

    /** The name of the app's string resource that holds the host of the gateway. */
    public static final String HOST_SETTING = "server_host";

    private static volatile Mtop instance;
    private static int onlineAppKeyIndex;
    private static int testAppKeyIndex;

    private volatile Context context;
    private volatile String gateway;
    private volatile String ttid;
    private volatile int appKeyIndex;
    private volatile String deviceId;
    private volatile String sid;
    private volatile String ecode;
    private volatile String userId;

    private Mtop() {
        appKeyIndex = onlineAppKeyIndex;
    }

    /**
     * Sets which key of the security store is the app key online and in the test environment.
     */
    public static void setAppKeyIndex(int onlineIndex, int testIndex) {
        onlineAppKeyIndex = onlineIndex;
        testAppKeyIndex = testIndex;
    }

    /**
     * The gateway URL, from the app's host setting; null before the SDK has a context.
     */
    public static String gateway() {
        return instance != null ? instance.gateway : null;
    }

    public static Mtop instance(Context context) {
        return instance(context, null);
    }

    public static synchronized Mtop instance(Context context, String ttid) {
        if (instance == null) {
            instance = new Mtop();
        }
        if (context != null && instance.context == null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            int id = context.getResources().getIdentifier(HOST_SETTING, "string", context.getPackageName());
            instance.gateway = id == 0 ? null : "http://" + context.getString(id) + "/gw";
        }
        if (ttid != null) {
            instance.ttid = ttid;
        }
        return instance;
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        appKeyIndex = envMode == EnvModeEnum.TEST ? testAppKeyIndex : onlineAppKeyIndex;
        return this;
    }

    public Mtop registerDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public Mtop registerSessionInfo(String sid, String ecode, String userId) {
        this.sid = sid;
        this.ecode = ecode;
        this.userId = userId;
        return this;
    }

    /**
     * Releases the instance; the next instance() call makes a new one.
     */
    public void unInit() {
        synchronized (Mtop.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public MtopBuilder build(IMTOPDataObject request, String ttid) {
        return new MtopBuilder(request, ttid);
    }

    public Context getContext() {
        return context;
    }

    public String getTtid() {
        return ttid;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSid() {
        return sid;
    }

    public String getEcode() {
        return ecode;
    }

    public String getUserId() {
        return userId;
    }
}
