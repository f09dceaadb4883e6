/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.domain.MtopResponse): the answer of an MTOP call,
 * its HTTP status, its raw JSON bytes and the code and message of its "ret" (see Mtop for the
 * codes).
 */
package mtopsdk.mtop.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class MtopResponse {

    /** The client could not reach the gateway or read its answer. */
    public static final String NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    /** The gateway's answer is no MTOP JSON. */
    public static final String PARSE_ERROR = "ANDROID_SYS_JSONDATA_PARSE_ERROR";

    private String api;
    private String v;
    private String retCode;
    private String retMsg;
    private int responseCode;
    private byte[] bytedata;
    private JSONObject dataJsonObject;

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    /**
     * Takes the gateway's answer: reads api, v, ret ("CODE::message") and data from the JSON.
     */
    public void parse(int responseCode, byte[] bytedata) {
        this.responseCode = responseCode;
        this.bytedata = bytedata;
        try {
            JSONObject json = new JSONObject(new String(bytedata, "UTF-8"));
            api = json.optString("api", api);
            v = json.optString("v", v);
            JSONArray ret = json.optJSONArray("ret");
            String first = ret != null && ret.length() > 0 ? ret.getString(0) : "";
            int split = first.indexOf("::");
            retCode = split < 0 ? first : first.substring(0, split);
            retMsg = split < 0 ? "" : first.substring(split + 2);
            dataJsonObject = json.optJSONObject("data");
        } catch (Exception e) {
            retCode = PARSE_ERROR;
            retMsg = e.toString();
        }
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public boolean isApiSuccess() {
        return responseCode == 200 && "SUCCESS".equals(retCode);
    }

    public boolean isSessionInvalid() {
        return "FAIL_SYS_SESSION_EXPIRED".equals(retCode) || "ERR_SID_INVALID".equals(retCode);
    }

    public boolean isExpiredRequest() {
        return "FAIL_SYS_REQUEST_EXPIRED".equals(retCode);
    }

    public boolean isApiLockedResult() {
        return responseCode == 420 || "FAIL_SYS_API_LOCKED".equals(retCode);
    }

    public boolean is41XResult() {
        return responseCode >= 410 && responseCode < 420;
    }

    public boolean isSystemError() {
        return retCode != null && retCode.startsWith("FAIL_SYS_") && !isSessionInvalid() && !isExpiredRequest()
                && !isApiLockedResult();
    }

    public boolean isNetworkError() {
        return NETWORK_ERROR.equals(retCode);
    }

    public boolean isMtopSdkError() {
        return retCode != null && retCode.startsWith("ANDROID_SYS_") && !isNetworkError();
    }

    @Override
    public String toString() {
        String body = null;
        try {
            body = bytedata == null ? null : new String(bytedata, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
        }
        return "MtopResponse[api=" + api + ", v=" + v + ", retCode=" + retCode + ", retMsg=" + retMsg
                + ", responseCode=" + responseCode + ", body=" + body + "]";
    }
}
