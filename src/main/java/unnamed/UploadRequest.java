package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A task that uploads a stream: it POSTs the stream's bytes to the URL, keeps the answer for
 * getResponse and hands it to handleResponse. A failed upload goes to onError.
 */
public class UploadRequest extends BaseTask {

	private InputStream uploadStream;
	private final String url;
	private String response;
	private HttpURLConnection connection;

	public UploadRequest(InputStream uploadStream, String url) {
		this.uploadStream = uploadStream;
		this.url = url;
	}

	@Override
	protected void doWork() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			try {
				copy(uploadStream, out);
			} finally {
				out.close();
				uploadStream.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			response = body.toString("UTF-8");
		} catch (IOException e) {
			errorCode = 1;
			onError(e);
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				uploadStream.close();
			} catch (IOException ignored) {
			}
		}
		if (!cancelled) {
			handleResponse();
		}
	}

	/** Called with the answer in getResponse once the upload succeeded. */
	protected void handleResponse() {
	}

	public String getResponse() {
		return response;
	}

	@Override
	public void cancelTask() {
		super.cancelTask();
		HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
