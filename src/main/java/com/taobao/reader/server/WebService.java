package com.taobao.reader.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;

/**
 * Runs the Wi-Fi transfer's WebServer while a screen is bound to it. The binding intent carries
 * the server's WebServer.WebServerConfig as "web-server-config"; the server's events reach the
 * listener on the main thread.
 */
public class WebService extends Service implements WebServer.OnWebServListener {

	/** Hands the bound screen this service. */
	public class LocalBinder extends Binder {
		public WebService getService() {
			return WebService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private WebServer server;
	private WebServer.OnWebServListener listener;

	@Override
	public IBinder onBind(Intent intent) {
		WebServer.WebServerConfig config = intent.getParcelableExtra("web-server-config");
		if (server == null && config != null) {
			server = new WebServer(config, this);
			server.start();
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		stopServer();
		return false;
	}

	@Override
	public void onDestroy() {
		stopServer();
		super.onDestroy();
	}

	private void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public boolean isRunning() {
		return server != null && server.isRunning();
	}

	public void setOnWebServListener(WebServer.OnWebServListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStarted() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStarted();
				}
			}
		});
	}

	@Override
	public void onStopped() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStopped();
				}
			}
		});
	}

	@Override
	public void onError(final int msgid) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(msgid);
				}
			}
		});
	}

	@Override
	public void onFileUpload(final File targetFile) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFileUpload(targetFile);
				}
			}
		});
	}
}
