/*
 * Runs one Apache HttpClient request to a fixed URL, either reading the whole body as a string
 * (execute) or opening a stream that can resume from a byte offset (openStream). Each call creates
 * a new DefaultHttpClient with equal connect and socket timeouts, builds a GET or a form-encoded
 * POST through buildRequest, and runs it through executeRequest, which aborts the request on
 * IOException and rethrows. cancel() only sets a flag that is checked between these steps. abort()
 * interrupts the request in flight, and close() shuts down the client's connection manager. Apart
 * from I/O errors, failures return null rather than throw.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.statistic.TBS;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequester {

    private DefaultHttpClient client;

    private HttpRequestBase request;

    /**
     * Byte offset for openStream's Range header; 0 requests the whole resource.
     */
    private long rangeStart = 0;

    /**
     * HTTP status from the last openStream call; it starts at 200, and execute does not set it.
     */
    private int statusCode = 200;

    /**
     * volatile, so a cancel() made on another thread is seen by the thread running execute or
     * openStream.
     */
    private volatile boolean cancelled = false;

    /**
     * Entity length reported for the last response; HttpEntity gives a negative value when the
     * length is unknown.
     */
    private long contentLength = 0;

    private final String url;

    private String charset;

    private int timeout;

    private final Map<String, String> postData;

    private final Map<String, String> headers;

    public HttpRequester(String url, Map<String, String> postdata, Map<String, String> customizedHeader, String charset, int timeout) {
        this.url = url;
        this.postData = postdata;
        this.headers = customizedHeader;
        this.charset = charset;
        this.timeout = timeout;
    }

    /**
     * 执行请求
     */
    public String execute(int requestMethod) throws IOException {
        // A timeout of zero or less falls back to 8000 ms, which is used both for connecting and
        // for reading.
        if (timeout <= 0) {
            timeout = 1000 * 8; // 8 seconds
        }
        client = createClient(timeout);

        // Cancellation is checked after each setup step and again after the response and the
        // entity arrive, returning null instead of continuing.
        if (cancelled) {
            return null;
        }

        request = buildRequest(url, postData, headers, requestMethod);

        if (cancelled) {
            return null;
        }

        String content = null;
        HttpEntity httpEntity = null;
        try {
            HttpResponse httpResponse = executeRequest(client, request);
            if (httpResponse == null || cancelled) {
                return null;
            }

            httpEntity = httpResponse.getEntity();

            if (httpEntity == null || cancelled) {
                return null;
            } else {
                contentLength = httpEntity.getContentLength();
            }

            // Only status 200 yields content; any other status returns null, the same as a
            // cancelled request.
            if (200 == httpResponse.getStatusLine().getStatusCode()) {
                content = EntityUtils.toString(httpEntity);
            }

        } finally {
            // The entity is consumed whenever it was obtained, so its connection is released even
            // when reading the string failed.
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }

    /**
     * 设置断点续传的起始点
     */
    public void setRangeStart(long start) {
        rangeStart = start;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 打开输入流
     */
    public InputStream openStream(int requestMethod) throws IOException {
        // Unlike execute, the entity is left open and its stream is returned, so the connection
        // stays in use until the caller closes the stream.
        InputStream is = null;
        if (timeout <= 0) {
            timeout = 1000 * 8; // 8 seconds
        }
        client = createClient(timeout);

        if (cancelled) {
            // Each failure path reports a tracking event with a detail string naming the cause and
            // then returns null.
            Properties pt = new Properties();
            String detail = "isCancel";
            pt.put("bookDownloadSubError2", "doHTTPRequestWithStream detail：" + detail);
            TBS.Ext.trackEventProperties("24014", pt);
            return is;
        }

        request = buildRequest(url, postData, headers, requestMethod);

        if (cancelled) {
            Properties pt = new Properties();
            String detail = "isCancel";
            pt.put("bookDownloadSubError2", "doHTTPRequestWithStream detail：" + detail);
            TBS.Ext.trackEventProperties("24014", pt);
            return is;
        }

        // For example, a rangeStart of 1024 sends "Range: bytes=1024-", asking for everything from
        // that byte on.
        if (rangeStart > 0) {
            request.addHeader("Range", "bytes=" + rangeStart + "-");
        }

        HttpResponse httpResponse = executeRequest(client, request);
        if (httpResponse == null || cancelled) {
            Properties pt = new Properties();
            String detail = "httpResponse is null";
            if (cancelled) {
                detail = "isCancel";
            }
            pt.put("bookDownloadSubError2", "doHTTPRequestWithStream detail：" + detail);
            TBS.Ext.trackEventProperties("24014", pt);
            return is;
        }

        HttpEntity httpEntity = httpResponse.getEntity();

        if (httpEntity == null || cancelled) {
            Properties pt = new Properties();
            String detail = "httpEntity is null";
            if (cancelled) {
                detail = "isCancel";
            }
            pt.put("bookDownloadSubError2", "doHTTPRequestWithStream detail：" + detail);
            TBS.Ext.trackEventProperties("24014", pt);
            return is;
        } else {
            contentLength = httpEntity.getContentLength();
        }

        statusCode = httpResponse.getStatusLine().getStatusCode();

        // 206 Partial Content is accepted alongside 200 because a Range request is answered with
        // it.
        if ((200 != statusCode) && (206 != statusCode)) {
            Properties pt = new Properties();
            String detail = "getStatusCode:" + statusCode;
            pt.put("bookDownloadSubError2", "doHTTPRequestWithStream detail：" + detail);
            TBS.Ext.trackEventProperties("24014", pt);
            return is;
        }

        is = httpEntity.getContent();

        if (is == null) {
            Properties pt = new Properties();
            String detail = "httpEntity.getContent() is null";
            pt.put("bookDownloadSubError2", "doHTTPRequestWithStream detail：" + detail);
            TBS.Ext.trackEventProperties("24014", pt);
        }

        return is;
    }

    /**
     * Aborts the request, interrupting it if it is running, and then clears the field.
     */
    public void abort() {
        try {
            if (request != null) {
                request.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        request = null;
    }

    /**
     * A requestMethod of 2 builds a GET that carries headers only and ignores data; any other
     * value builds a form-encoded POST. A non-GET with an empty URL returns null, which
     * executeRequest turns into a null response.
     */
    public HttpRequestBase buildRequest(String urlString, Map<String, String> data, Map<String, String> customizedHeader, int requestMethod) {
        HttpRequestBase httpRequest = null;

        // 2 means GET, anything else is sent as POST
        if (2 == requestMethod) {
            HttpGet httpRequestGet = new HttpGet(urlString);

            if (customizedHeader != null) {
                for (Map.Entry<String, String> item : customizedHeader.entrySet()) {
                    Header header = new BasicHeader(item.getKey(), item.getValue());
                    httpRequestGet.addHeader(header);
                }
            }

            httpRequest = httpRequestGet;

        } else if (!TextUtils.isEmpty(urlString)) {
            HttpPost httpRequestPost = new HttpPost(urlString);

            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            if (data != null) {
                for (Map.Entry<String, String> item : data.entrySet()) {
                    NameValuePair pair = new BasicNameValuePair(item.getKey(), item.getValue());
                    formParams.add(pair);
                }
            }

            if (customizedHeader != null) {
                for (Map.Entry<String, String> item : customizedHeader.entrySet()) {
                    Header header = new BasicHeader(item.getKey(), item.getValue());
                    httpRequestPost.addHeader(header);
                }
            }

            try {
                // A null charset defaults to UTF-8, and the default is stored in the field for
                // later calls.
                if (charset == null) {
                    charset = "UTF-8";
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, charset);

                httpRequestPost.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name surfaces as an IllegalArgumentException rather than
                // an IOException.
                throw new IllegalArgumentException("Unable to encode http parameters.");
            }
            httpRequest = httpRequestPost;
        }

        return httpRequest;
    }

    /**
     * Returns null when either the client or the request is null; on IOException the request is
     * aborted before the exception is rethrown.
     */
    public HttpResponse executeRequest(HttpClient httpClient, HttpRequestBase httpRequest) throws IOException {
        try {
            if (httpClient != null && httpRequest != null) {
                return httpClient.execute(httpRequest);
            }
            return null;
        } catch (IOException e) {
            try {
                // 异常机制，抛出异常，直接abort连接
                httpRequest.abort();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            throw e;
        }
    }

    private DefaultHttpClient createClient(int timeout) {
        DefaultHttpClient client = new DefaultHttpClient();

        HttpParams params = createParams(client, timeout);
        if (params != null) {
            client.setParams(params);
        }
        return client;
    }

    public HttpParams createParams(HttpClient client, int timeout) {
        HttpParams params = null;
        if (client == null) {
            return params;
        }

        params = client.getParams();

        // Stale-connection checking is turned off, and the same timeout applies to connecting and
        // to each socket read, for example 8000 ms for both by default.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);

        return params;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * 取消http请求
     */
    public void cancel() {
        // Only sets the flag, so a request already executing runs on until the next check; abort()
        // is what stops it mid-transfer.
        cancelled = true;
    }

    public void close() {
        // Shuts down the connection manager of the client created by the last execute or
        // openStream call.
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }
}
