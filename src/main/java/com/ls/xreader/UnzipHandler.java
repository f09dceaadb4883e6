package com.ls.xreader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the end of unpacking a story to the activity, on the looper given.
 */
public class UnzipHandler extends Handler {

	private static final int MSG_UNZIP_FINISHED = 1;

	private final XReaderActivity activity;
	private final String destPath;

	public UnzipHandler(Looper looper, XReaderActivity activity, String destPath) {
		super(looper);
		this.activity = activity;
		this.destPath = destPath;
	}

	public void sendUnzipFinished() {
		sendEmptyMessage(MSG_UNZIP_FINISHED);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_UNZIP_FINISHED && !activity.isFinishing()) {
			activity.unzipSuccessfully(destPath);
		}
	}
}
