/*
 * Runs one blocking HTTP or HTTPS exchange for a RequestConfig and packs the outcome into a
 * RequestResult. performRequest picks the IP or original URL and opens the connection through
 * openConnection, which adds TLS setup and request headers. It then sends any POST body and reads
 * the status and headers, storing cookies into the WebView CookieManager. Finally it either
 * records a redirect target in the config or streams the body to the Repeater chunk by chunk.
 * Timing milestones reach RequestStatistics in call order, and the config is changed here (IP
 * flag, URL), so the caller's retry loop relies on those changes between calls.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Holds no fields; every method works only on its arguments and on shared singletons such as
 * DnsCacheManager, CookieManager and NetworkStatusHelper.
 */
public class ConnectionHelper
{

        /**
         * Exceptions from the exchange are caught and turned into codes rather than thrown.
         * Negative codes are local: -6 for no URL, and -1 for no network or for an exception
         * before any status arrived. The result asks for a retry after a socket or connect
         * timeout, or after a 500 in IP mode. It asks for a redirect once the config's URL has
         * been replaced. Data stays null for redirects and failures.
         */
        public static RequestResult performRequest(RequestConfig config, Repeater forward, RequestStatistics statistcs)
        {
            int responseCode = 0;
            Map<String, List<String>> heads = null;
            byte out[] = null;
            boolean isNeedRetry = false;
            RequestResult result = new RequestResult();
            URL url;
            // IP mode is kept only for a gateway host or one the DNS cache knows; any other host
            // falls back to the original URL.
            if (config.isIpRequest() && (isGatewayHost(config.getHost()) || DnsCacheManager.isKnownHost(config.getHost())))
            {
                url = config.getUrl();
            } else
            {
                url = config.getOriginalUrl();
                // Clearing the flag here also stops the 500 handling and the failure reporting
                // below from treating this request as IP-direct.
                config.setIpRequest(false);
            }
            TBSdkLog.i("ANet.ConnectionHelper", (new StringBuilder()).append("REQUEST_URL:").append(url).toString());
            if (url == null)
            {
                // No URL means nothing is opened and no statistics callbacks fire.
                responseCode = -6;
            } else
            if (NetworkStatusHelper.getNetworkType() == NetworkStatusHelper.NetworkType.NO)
            {
                // Offline requests are not attempted and are not marked for retry.
                responseCode = -1;
            } else
            {
                HttpURLConnection conn = null;
                try
                {
                    statistcs.onRequestStart();
                    conn = (HttpURLConnection)openConnection(config, url);
                    if (conn != null)
                    {
                        statistcs.onConnectStart();
                        // Connect, body upload and getResponseCode run in this order so each
                        // statistics milestone brackets one phase; getResponseCode waits until the
                        // body has been sent.
                        conn.connect();
                        statistcs.onConnected();
                        postData(conn, config);
                        statistcs.onDataSent();
                        responseCode = conn.getResponseCode();
                        // A 500 from an IP-direct request reports the IP as failed, then drops IP
                        // mode and asks for a retry, so the next attempt goes to the original URL.
                        if (responseCode == 500 && config.isIpRequest())
                        {
                            // The failure is reported while the IP flag is still true; clearing it
                            // first would make syncSessionCookies skip the report.
                            syncSessionCookies(config);
                            config.setIpRequest(false);
                            isNeedRetry = true;
                        }
                        // Headers are read on every status, including the 500 retry case, so
                        // cookies from any response are stored.
                        heads = readResponseHeads(conn);
                        statistcs.onResponseHeaders(responseCode, heads);
                        forward.onResponseCode(responseCode, heads);
                        TBSdkLog.i("ANet.ConnectionHelper", (new StringBuilder()).append("url:").append(url).append(" response code:").append(responseCode).append(" response header:").append(heads).toString());
                        // When redirects are not allowed, a 3xx body is read as ordinary content.
                        if (isRedirect(responseCode) && config.isRedirectAllowed())
                        {
                            String location = conn.getHeaderField("Location");
                            TBSdkLog.i("ANet.ConnectionHelper", (new StringBuilder()).append("location: ").append(location).toString());
                            if (location != null)
                            {
                                URL u;
                                if (location.startsWith("http"))
                                    u = new URL(location);
                                else
                                    u = new URL(url, location);
                                // The redirect is not followed here; the new URL waits in the
                                // config for the caller's next performRequest call.
                                config.setUrl(u);
                                result.setNeedRedirect(true);
                            }
                        } else
                        {
                            // Only non-redirect responses have their body read, so data is null
                            // whenever needRedirect is set.
                            out = readResponseContent(conn, forward, statistcs);
                        }
                    }
                }
                catch (SocketTimeoutException e)
                {
                    isNeedRetry = true;
                    // A timeout while reading the body keeps the real status: a 200 followed by a
                    // stalled read yields code 200 with needRetry true and null data.
                    if (responseCode == 0)
                        responseCode = -1;
                    // Only socket timeouts report the host as failed in IP mode; connect timeouts
                    // below do not.
                    syncSessionCookies(config);
                    statistcs.onSocketTimeout(url);
                    TBSdkLog.e("ANet.ConnectionHelper", (new StringBuilder()).append("SocketTimeout url=").append(url).toString(), e);
                }
                catch (ConnectTimeoutException e)
                {
                    isNeedRetry = true;
                    if (responseCode == 0)
                        responseCode = -1;
                    statistcs.onConnectTimeout(url);
                    TBSdkLog.e("ANet.ConnectionHelper", (new StringBuilder()).append("ConnectTimeout url=").append(url).toString(), e);
                }
                catch (Exception e)
                {
                    // Other exceptions, such as a malformed Location URL, give no retry.
                    if (responseCode == 0)
                        responseCode = -1;
                    statistcs.onException(e.toString());
                    TBSdkLog.e("ANet.ConnectionHelper", (new StringBuilder()).append("Exception occur url=").append(url).toString(), e);
                }
                finally
                {
                    // The connection is released on every path, and a failure during disconnect is
                    // logged so it cannot replace the result.
                    if (conn != null)
                        try
                        {
                            conn.disconnect();
                        }
                        catch (Throwable t)
                        {
                            TBSdkLog.e("ANet.ConnectionHelper", "http disconnect Exception.", t);
                        }
                }
            }
            // The result is filled the same way on every path, so heads and data may be null while
            // the code is set.
            result.setResponseCode(responseCode);
            result.setData(out);
            result.setNeedRetry(isNeedRetry);
            result.setHeaders(heads);
            return result;
        }

        /**
         * Reports the host and redirect host to DnsCacheManager as failed, but only for a non-null
         * config that is still in IP mode; otherwise it does nothing.
         */
        private static void syncSessionCookies(RequestConfig config)
        {
            if (config != null && config.isIpRequest())
                DnsCacheManager.reportFailure(config.getHost(), config.getRedirectHost());
        }

        /**
         * 302 counts as a redirect, while 304 (not modified, no new location) and 200 do not.
         */
        private static boolean isRedirect(int respCode)
        {
            return respCode >= 300 && respCode < 400 && respCode != 304;
        }

        /**
         * Does nothing for methods other than POST. Write errors are printed and not rethrown, so
         * performRequest still goes on to read the response code. The stream is flushed and closed
         * in finally even after a partial write.
         */
        private static void postData(HttpURLConnection connection, RequestConfig config)
        {
            TBSdkLog.i("ANet.ConnectionHelper", "[postData]");
            if (!("POST".equalsIgnoreCase(config.getMethod())))
                return;
            OutputStream oStream = null;
            try
            {
                oStream = connection.getOutputStream();
                config.writeToStream(oStream);
                TBSdkLog.d("ANet.ConnectionHelper", "isCompleted=true");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (oStream != null)
                    try
                    {
                        oStream.flush();
                        oStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }
        }

        /**
         * Returns the whole decoded body and, along the way, passes each chunk to the Repeater as
         * it arrives. A null result means no stream was available or reading failed partway.
         */
        private static byte[] readResponseContent(HttpURLConnection connection, Repeater forward, RequestStatistics statistcs)
            throws IOException
        {
            byte out[] = null;
            InputStream tmp = null;
            try
            {
                // HttpURLConnection throws FileNotFoundException from getInputStream for error
                // statuses such as 404; the error body is then taken from getErrorStream.
                tmp = connection.getInputStream();
            }
            catch (FileNotFoundException e)
            {
                try
                {
                    tmp = connection.getErrorStream();
                }
                catch (Exception e1)
                {
                    TBSdkLog.e("ANet.ConnectionHelper", "getErrorStream error", e);
                }
                TBSdkLog.e("ANet.ConnectionHelper", "getInputStream error", e);
            }
            if (tmp == null)
            {
                // Returning here skips onResponseSize, so statistics get no size for a response
                // without a readable stream.
                return null;
            }
            String contentEncode = connection.getContentEncoding();
            GZIPInputStream zipStream = null;
            DataInputStream iStream;
            // The match is exact and case-sensitive, so only a Content-Encoding of exactly "gzip"
            // is decompressed; anything else is passed on raw.
            if (contentEncode == null || "gzip".compareTo(contentEncode) != 0)
            {
                iStream = new DataInputStream(tmp);
            } else
            {
                zipStream = new GZIPInputStream(tmp);
                iStream = new DataInputStream(zipStream);
            }
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            // getContentLength is -1 when the server sends no length, and the Repeater then
            // receives -1 as the total.
            long totoal = connection.getContentLength();
            boolean isFirst = true;
            int index = 0;
            byte b[] = new byte[2048];
            ByteArrayOutputStream currentByteStream = null;
            try
            {
                while (true)
                {
                    // A read may return fewer than 2048 bytes, so chunk sizes vary; only -1 ends
                    // the loop.
                    int ch = iStream.read(b, 0, 2048);
                    if (ch == -1)
                    {
                        // out is set only at end of stream; an exception partway leaves it null
                        // even though earlier chunks were already forwarded.
                        out = bytestream.toByteArray();
                        break;
                    }
                    currentByteStream = new ByteArrayOutputStream();
                    bytestream.write(b, 0, ch);
                    currentByteStream.write(b, 0, ch);
                    if (isFirst)
                    {
                        statistcs.onFirstData();
                        isFirst = false;
                    }
                    index++;
                    // index is 1-based: a 5000-byte body read in full chunks arrives as calls (1,
                    // 2048), (2, 2048), (3, 904), each with its own copy of the bytes.
                    forward.onDataReceive(index, ch, (int)totoal, currentByteStream.toByteArray());
                    currentByteStream.close();
                }
            }
            catch (Exception e)
            {
                // The error is logged and not rethrown, so streams are still closed and a size of
                // 0 is reported.
                TBSdkLog.e("TAG", "readResponseContent error", e);
            }
            finally
            {
                if (currentByteStream != null)
                    currentByteStream.close();
                if (iStream != null)
                    iStream.close();
                if (zipStream != null)
                    zipStream.close();
                if (tmp != null)
                    tmp.close();
            }
            statistcs.onResponseSize(out == null ? 0L : out.length);
            return out;
        }

        public static Map<String, List<String>> readResponseHeads(HttpURLConnection connection)
            throws URISyntaxException
        {
            // HttpURLConnection lists the status line under a null key, which storeCookies skips.
            Map<String, List<String>> heads = connection.getHeaderFields();
            TBSdkLog.i("ANet.ConnectionHelper", (new StringBuilder()).append("[readResponseHeads]").append(connection.getURL().toString()).append(" header").append(heads).toString());
            // Cookies are stored under the connection's URL rather than the caller's original URL.
            storeCookies(connection.getURL().toString(), heads);
            return heads;
        }

        public static void storeCookies(String url, Map<String, List<String>> heads)
        {
            // Null input is ignored so header reading never fails on missing data.
            if (url == null || heads == null)
                return;
            try
            {
                for (Map.Entry<String, List<String>> entry : heads.entrySet())
                {
                    String key = entry.getKey();
                    // Both cookie header names match case-insensitively, so "set-cookie" and
                    // "Set-Cookie" are both handled.
                    if (key != null && (key.equalsIgnoreCase("Set-cookie") || key.equalsIgnoreCase("Set-cookie2")))
                    {
                        for (String cookieStr : entry.getValue())
                        {
                            try
                            {
                                // One header value can hold several cookies; a value that fails to
                                // parse is logged and the rest still go through.
                                for (HttpCookie cookie : HttpCookie.parse(cookieStr))
                                {
                                    TBSdkLog.d("ANet.ConnectionHelper", (new StringBuilder()).append("store cookie:").append(cookie.toString()).toString());
                                    CookieManager.getInstance().setCookie(url, cookie.toString());
                                }
                            }
                            catch (Exception e)
                            {
                                TBSdkLog.e("ANet.ConnectionHelper", "store cookies error", e);
                            }
                        }
                        // The sync runs once per matching header, after its values are stored.
                        CookieSyncManager.getInstance().sync();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @SuppressLint("DefaultLocale")
        private static boolean isGatewayHost(String host)
        {
            // Blank hosts are never gateway hosts; the match ignores case and accepts the name
            // anywhere in the host.
            return !StringUtils.isBlank(host) && host.toLowerCase().contains("gateway.example");
        }

        public static URLConnection openConnection(RequestConfig config, URL url)
            throws IOException
        {
            // The cast assumes an http or https URL. TLS is set up before the common parameters,
            // and nothing is connected yet.
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            if ("https".equalsIgnoreCase(url.getProtocol()))
                setupHttps(conn, config);
            applyRequestParams(conn, config);
            return conn;
        }

        /**
         * A factory supplied by the config takes precedence. Otherwise a TLS context with the
         * platform's default key and trust managers is built. When the network reports a proxy,
         * that factory is wrapped in a TunnelSocketFactory that goes through the proxy host and
         * port with the config's user agent.
         */
        private static void setupHttps(HttpURLConnection connection, RequestConfig config)
        {
            // Below SDK level 8 the connection keeps its default socket factory.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8)
            {
                TBSdkLog.i("ANet.ConnectionHelper", "Froyo \u4ee5\u4e0b\u7248\u672c\u4e0d\u652f\u6301https");
                return;
            }
            HttpsURLConnection connection2 = (HttpsURLConnection)connection;
            SSLSocketFactory factory = config.getSslSocketFactory();
            if (factory == null)
            {
                SSLSocketFactory defaultfactory = null;
                try
                {
                    // default trust managers verify the server certificate chain
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // Passing null for key and trust managers makes SSLContext use the platform
                    // defaults.
                    sc.init(null, null, new SecureRandom());
                    defaultfactory = sc.getSocketFactory();
                }
                catch (Exception e)
                {
                    TBSdkLog.e("ANet.ConnectionHelper", "[https]: supportHttps - https certificate error.", e);
                    // Setup failures are logged and sent as an analytics event rather than thrown,
                    // leaving defaultfactory null.
                    UtAdapterUtil.commitEvent("Page_Net_Exception", 65114, 205, "", config.getHost(), ErrorFormatter.format("[https]: https certificate error.", e));
                }
                TunnelSocketFactory tunnelFactory = null;
                org.apache.http.HttpHost proxy = NetworkStatusHelper.getProxy();
                if (proxy != null)
                {
                    tunnelFactory = new TunnelSocketFactory(proxy.getHostName(), proxy.getPort(), defaultfactory, config.getUserAgent());
                }
                if (tunnelFactory != null)
                    connection2.setSSLSocketFactory(tunnelFactory);
                else
                    connection2.setSSLSocketFactory(defaultfactory);
            } else
            {
                connection2.setSSLSocketFactory(factory);
            }
        }

        /**
         * The connect timeout comes from getConnectTimeout and the read timeout from
         * getReadTimeout, both in milliseconds.
         */
        private static void applyRequestParams(HttpURLConnection conn, RequestConfig config)
        {
            if (conn == null)
                return;
            int connTimeOut = config.getConnectTimeout();
            conn.setConnectTimeout(connTimeOut);
            TBSdkLog.d("ANet.ConnectionHelper", (new StringBuilder()).append("set setConnectTimeout=").append(connTimeOut).toString());
            int readTimeOut = config.getReadTimeout();
            conn.setReadTimeout(readTimeOut);
            TBSdkLog.d("ANet.ConnectionHelper", (new StringBuilder()).append("set setReadTimeout=").append(readTimeOut).toString());
            URL url = conn.getURL();
            if (url != null)
            {
                String hostStr = url.getHost();
                int port = url.getPort();
                if (port != -1)
                    hostStr = (new StringBuilder()).append(hostStr).append(":").append(port).toString();
                conn.setRequestProperty("Host", hostStr);
            }
            conn.setRequestProperty("User-Agent", config.getUserAgent());
            conn.setRequestProperty("TB-UA", config.getFallbackUserAgent());
            conn.setRequestProperty("Accept-Encoding", config.getAcceptEncoding());
            conn.setRequestProperty("Connection", "keep-alive");
            List<Header> headers = config.getHeaders();
            if (headers != null && headers.size() > 0)
                synchronized (headers)
                {
                    // The loop runs while holding the list's own lock, so any code that changes
                    // the list under that lock cannot change it during iteration. Headers set here
                    // replace earlier values of the same name, so config headers override the
                    // defaults above.
                    for (int j = 0; j < headers.size(); j++)
                    {
                        Header header = headers.get(j);
                        if (header != null)
                            conn.setRequestProperty(header.getName(), header.getValue());
                    }

                }
            TBSdkLog.i("ANet.ConnectionHelper", (new StringBuilder()).append("REQUEST_HEADER:").append(headers).append("  url:").append(url).toString());
            // Automatic redirects are disabled so performRequest can see 3xx codes and apply its
            // own redirect limit.
            conn.setInstanceFollowRedirects(false);
            try
            {
                conn.setRequestMethod(config.getMethod());
                TBSdkLog.i("ANet.ConnectionHelper", (new StringBuilder()).append("REQUEST_METHOD:").append(config.getMethod()).toString());
            }
            catch (ProtocolException e)
            {
                // If the method is rejected, the connection keeps HttpURLConnection's default of
                // GET.
                TBSdkLog.e("ANet.ConnectionHelper", "conn.setRequestMethod error.", e);
            }
            if ("POST".equalsIgnoreCase(config.getMethod()))
            {
                // setDoOutput must be true before postData calls getOutputStream.
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            // Below SDK level 8, keep-alive is turned off process-wide through a system property.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8)
                System.setProperty("http.keepAlive", "false");
        }

}
