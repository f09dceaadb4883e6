// Stand-in for the Agoo push SDK's MTOP request helper: turns a request into signed URL
// parameters. The signature is an HMAC-MD5, keyed with the app secret, of the app key, API,
// version, time and data.
package org.android.agoo.net.mtop;

import android.content.Context;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.android.agoo.net.async.RequestParams;

public class MtopRequestHelper {

    public static void checkAppKeyAndAppSecret(MtopRequest request, String appKey, String appSecret) {
        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("appKey is empty");
        }
        if (appSecret == null || appSecret.length() == 0) {
            throw new IllegalArgumentException("appSecret is empty");
        }
        request.setAppKey(appKey);
        request.setAppSecret(appSecret);
    }

    public static RequestParams getUrlWithRequestParams(Context context, MtopRequest request) throws GeneralSecurityException {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String data = new Gson().toJson(request.getParams());
        RequestParams params = new RequestParams();
        params.put("api", request.getApi());
        params.put("v", request.getV());
        params.put("appKey", request.getAppKey());
        params.put("ttid", request.getTtId());
        params.put("deviceId", request.getDeviceId());
        params.put("t", time);
        params.put("data", data);
        String signed = request.getAppKey() + "&" + request.getApi() + "&" + request.getV() + "&" + time + "&" + data;
        params.put("sign", hmacMd5(request.getAppSecret(), signed));
        return params;
    }

    private static String hmacMd5(String key, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
