package com.taobao.reader.server;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The small HTTP server of the Wi-Fi transfer. A browser on the same network gets the index page
 * and the files beside it from the asset directory, and uploads a book or a font with
 * "POST /upload?name=FILE_NAME", the file's bytes as the body. The file is saved into the initial
 * directory and handed to the listener.
 */
public class WebServer implements Runnable {

	/** The error given to onError when the port can't be opened. */
	public static final int ERROR_START = 1;

	/** Told when the server starts, stops, fails and receives a file. */
	public interface OnWebServListener {
		void onStarted();

		void onStopped();

		void onError(int msgid);

		void onFileUpload(File targetFile);
	}

	/** Where the server serves from, where uploads go and its port. */
	public static class WebServerConfig implements Parcelable {
		public String assetDir;
		public String indexPage;
		public String initialDir;
		public int port;

		public WebServerConfig() {
		}

		private WebServerConfig(Parcel in) {
			assetDir = in.readString();
			indexPage = in.readString();
			initialDir = in.readString();
			port = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(assetDir);
			dest.writeString(indexPage);
			dest.writeString(initialDir);
			dest.writeInt(port);
		}

		public static final Parcelable.Creator<WebServerConfig> CREATOR = new Parcelable.Creator<WebServerConfig>() {
			@Override
			public WebServerConfig createFromParcel(Parcel in) {
				return new WebServerConfig(in);
			}

			@Override
			public WebServerConfig[] newArray(int size) {
				return new WebServerConfig[size];
			}
		};
	}

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		MIME_TYPES.put("html", "text/html; charset=utf-8");
		MIME_TYPES.put("htm", "text/html; charset=utf-8");
		MIME_TYPES.put("css", "text/css");
		MIME_TYPES.put("js", "application/javascript");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("gif", "image/gif");
	}

	private final WebServerConfig config;
	private final OnWebServListener listener;
	private ServerSocket serverSocket;
	private Thread thread;
	private volatile boolean running;

	public WebServer(WebServerConfig config, OnWebServListener listener) {
		this.config = config;
		this.listener = listener;
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this, "WebServer");
			thread.start();
		}
	}

	public synchronized void stop() {
		running = false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
		}
		thread = null;
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		ServerSocket socket;
		try {
			socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(config.port));
		} catch (IOException e) {
			thread = null;
			listener.onError(ERROR_START);
			return;
		}
		synchronized (this) {
			if (thread != Thread.currentThread()) {
				try {
					socket.close();
				} catch (IOException e) {
				}
				return;
			}
			serverSocket = socket;
			running = true;
		}
		listener.onStarted();
		while (running) {
			Socket client;
			try {
				client = socket.accept();
			} catch (IOException e) {
				break;
			}
			try {
				handle(client);
			} catch (IOException e) {
				// the browser went away; the next one is served
			} catch (IllegalArgumentException e) {
				// a malformed request; the next one is served
			} finally {
				try {
					client.close();
				} catch (IOException e) {
				}
			}
		}
		running = false;
		listener.onStopped();
	}

	private void handle(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		OutputStream out = new BufferedOutputStream(client.getOutputStream());
		String requestLine = readLine(in);
		if (requestLine == null) {
			return;
		}
		long contentLength = 0;
		String line;
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0 && "content-length".equalsIgnoreCase(line.substring(0, colon).trim())) {
				contentLength = Long.parseLong(line.substring(colon + 1).trim());
			}
		}
		String[] parts = requestLine.split(" ");
		String method = parts[0];
		String target = parts.length > 1 ? parts[1] : "/";
		String query = null;
		int q = target.indexOf('?');
		if (q >= 0) {
			query = target.substring(q + 1);
			target = target.substring(0, q);
		}
		String path = URLDecoder.decode(target, "UTF-8");

		if ("POST".equals(method) && "/upload".equals(path)) {
			String name = queryParam(query, "name");
			if (name == null || new File(name).getName().length() == 0) {
				respond(out, "400 Bad Request", "text/plain", "no file name".getBytes("UTF-8"));
				return;
			}
			File dir = new File(config.initialDir);
			dir.mkdirs();
			File uploaded = new File(dir, new File(name).getName());
			File temp = File.createTempFile("upload", ".part", dir);
			try {
				FileOutputStream file = new FileOutputStream(temp);
				try {
					copy(in, file, contentLength);
				} finally {
					file.close();
				}
			} catch (IOException e) {
				temp.delete();
				throw e;
			}
			if (!temp.renameTo(uploaded)) {
				temp.delete();
				throw new IOException("cannot save " + uploaded.getName());
			}
			respond(out, "200 OK", "text/plain", "ok".getBytes("UTF-8"));
			listener.onFileUpload(uploaded);
		} else if ("GET".equals(method)) {
			String name = "/".equals(path) ? config.indexPage : new File(path).getName();
			File file = new File(config.assetDir, name);
			if (!file.isFile()) {
				respond(out, "404 Not Found", "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			FileInputStream fileIn = new FileInputStream(file);
			try {
				copy(fileIn, body, file.length());
			} finally {
				fileIn.close();
			}
			String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
			String type = MIME_TYPES.get(ext);
			respond(out, "200 OK", type != null ? type : "application/octet-stream", body.toByteArray());
		} else {
			respond(out, "405 Method Not Allowed", "text/plain", "not allowed".getBytes("UTF-8"));
		}
	}

	private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}

	private static String queryParam(String query, String key) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && key.equals(pair.substring(0, eq))) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static void copy(InputStream in, OutputStream out, long length) throws IOException {
		byte[] buffer = new byte[8192];
		long left = length;
		while (left > 0) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			if (n < 0) {
				throw new IOException("body ends early");
			}
			out.write(buffer, 0, n);
			left -= n;
		}
	}

	/** A header line in ISO-8859-1, without its CRLF; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				int end = sb.length();
				if (end > 0 && sb.charAt(end - 1) == '\r') {
					sb.setLength(end - 1);
				}
				return sb.toString();
			}
			sb.append((char) c);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
