/*
 * Stand-in for the vendor MTOP SDK's call (mtopsdk.mtop.MtopProxy): sends one MtopRequest over
 * HTTP to the gateway (wire format: see mtopsdk.mtop.intf.Mtop) and gives the answer, at once
 * (syncApiCall) or to the listener on the SDK's thread pool (asyncApiCall).
 */
package mtopsdk.mtop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

public class MtopProxy {

    private static final String TAG = "mtopsdk.MtopProxy";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    private final MtopRequest mtopRequest;
    private final MtopNetworkProp property;
    private final Object context;
    private final MtopCallback.MtopFinishListener listener;

    public MtopProxy(MtopRequest mtopRequest, MtopNetworkProp property, Object context,
                     MtopCallback.MtopFinishListener listener) {
        this.mtopRequest = mtopRequest;
        this.property = property == null ? new MtopNetworkProp() : property;
        this.context = context;
        this.listener = listener;
    }

    public MtopRequest getMtopRequest() {
        return mtopRequest;
    }

    public MtopNetworkProp getProperty() {
        return property;
    }

    /**
     * The returned ApiID keeps no hold of the submitted task, so unlike the SDK's ApiID it can
     * neither cancel nor retry the call; the listener is still told on the pool thread.
     */
    public ApiID asyncApiCall() {
        MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor().submit(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = syncApiCall();
                if (listener != null) {
                    listener.onFinished(new MtopFinishEvent(response), context);
                }
            }
        });
        return new ApiID();
    }

    public MtopResponse syncApiCall() {
        String api = mtopRequest.getApiName();
        String version = mtopRequest.getVersion();
        String gateway = Mtop.gateway();
        if (StringUtils.isBlank(gateway) || StringUtils.isBlank(api) || StringUtils.isBlank(version)) {
            return new MtopResponse(api, version, MtopResponse.NETWORK_ERROR,
                    "no gateway (" + Mtop.HOST_SETTING + ") or no API name / version");
        }
        HttpURLConnection connection = null;
        try {
            String query = encodeParams(mtopRequest.getDataParams());
            boolean post = property.method == MethodEnum.POST;
            StringBuilder url = new StringBuilder(gateway.endsWith("/") ? gateway : gateway + "/");
            url.append(URLEncoder.encode(api, "UTF-8")).append('/').append(URLEncoder.encode(version, "UTF-8")).append('/');
            if (!post && query.length() > 0) {
                url.append('?').append(query);
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(property.method.getMethod());
            // Only plain headers are set here; unlike the SDK, no app key header and no request
            // signature are sent with the call.
            addHeaders(connection);
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            MtopResponse response = new MtopResponse(api, version, null, null);
            response.parse(responseCode, readAll(in));
            return response;
        } catch (IOException e) {
            TBSdkLog.e(TAG, "call " + api + " failed", e);
            return new MtopResponse(api, version, MtopResponse.NETWORK_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void addHeaders(HttpURLConnection connection) {
        Mtop mtop = Mtop.instance(null);
        setHeader(connection, "x-ttid", property.ttid != null ? property.ttid : mtop.getTtid());
        setHeader(connection, "x-devid", mtop.getDeviceId());
        setHeader(connection, "x-t", String.valueOf(System.currentTimeMillis() / 1000));
        if (mtopRequest.isNeedSession()) {
            setHeader(connection, "x-sid", mtop.getSid());
            setHeader(connection, "x-uid", mtop.getUserId());
        }
        if (mtopRequest.isNeedEcode()) {
            setHeader(connection, "x-ecode", mtop.getEcode());
        }
    }

    private static void setHeader(HttpURLConnection connection, String name, String value) {
        if (value != null) {
            connection.setRequestProperty(name, value);
        }
    }

    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
