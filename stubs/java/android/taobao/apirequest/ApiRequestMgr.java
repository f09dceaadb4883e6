/*
 * Stand-in for the vendor's old API layer request manager (android.taobao.apirequest.ApiRequestMgr):
 * sends a request to the URL it names over HTTP and hands the answer's bytes to its parser.
 */
package android.taobao.apirequest;

import android.taobao.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiRequestMgr {

    private static final String TAG = "ApiRequestMgr";

    private static final ApiRequestMgr instance = new ApiRequestMgr();

    private ApiRequestMgr() {
    }

    public static ApiRequestMgr getInstance() {
        return instance;
    }

    /**
     * Blocks until the answer is parsed; null when the request could not be sent or answered.
     */
    public Object syncConnect(ApiCallback callback, ApiProperty property) {
        String url = callback.getApiUrl();
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(15 * 1000);
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    data.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            return callback.syncPaser(data.toByteArray());
        } catch (Exception e) {
            TaoLog.Loge(TAG, "request " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
