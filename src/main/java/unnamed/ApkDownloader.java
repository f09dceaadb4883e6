package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an installation package to a file.
 */
public class ApkDownloader {

	/**
	 * True when the server answered 200 and the whole body was written to the file at path.
	 */
	public boolean download(Context context, String url, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			long written = FileUtils3.writeStreamToFile(in, path, true);
			long expected = connection.getContentLength();
			return written >= 0 && (expected < 0 || written == expected);
		} finally {
			connection.disconnect();
		}
	}
}
