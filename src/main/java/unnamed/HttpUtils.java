/*
 * Fetches a URL's body as text with a plain GET over HttpURLConnection, using 5-second connect and
 * read timeouts and returning null on any failure.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {
    /**
     * Apache client whose socket and connection timeouts are set to 5000 ms once, when the class
     * loads.
     */
    private static DefaultHttpClient httpClient = new DefaultHttpClient();
    static {
        httpClient.getParams().setParameter("http.socket.timeout", 5000);
        httpClient.getParams().setParameter("http.connection.timeout", 5000);
    }
    
    public static String fetchText(String urlStr) {
        InputStream inStream = null;
        HttpURLConnection conn = null;
        ByteArrayOutputStream outStream = null;

        // Any exception, including a bad URL, a timeout or the IOException thrown for an error
        // status, gives null, as does an empty body; the finally block still closes both streams
        // and disconnects.
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            inStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            outStream = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] retData = outStream.toByteArray();

            String xmlText = null;
            if (retData == null || retData.length == 0)
                return null;
            // The body is decoded as UTF-8 whatever charset the response declares.
            xmlText = new String(retData, "UTF-8");
            return xmlText;
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils3.closeQuietly(inStream);
            FileUtils3.closeQuietly(outStream);
            if (conn != null)
                conn.disconnect();
        }


    }
}
