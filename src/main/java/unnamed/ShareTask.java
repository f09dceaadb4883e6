package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.reader.R;

import java.io.IOException;

/**
 * Runs one share: on a worker thread the preparer makes the message for the sender and the sender
 * builds its own from it; then, on the main thread, the sender sends it. The listener hears the
 * start, a failed preparation and a cancel; the sender reports the rest.
 */
public class ShareTask {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private ShareSender sender;
	private SharePreparer preparer;
	private ShareController.ShareListener listener;
	private volatile boolean cancelled;
	private boolean running;

	public ShareTask(Context context, ShareSender sender) {
		this.context = context;
		this.sender = sender;
	}

	public void setSender(ShareSender sender) {
		this.sender = sender;
	}

	public void setPreparer(SharePreparer preparer) {
		this.preparer = preparer;
	}

	public void setListener(ShareController.ShareListener listener) {
		this.listener = listener;
		if (sender != null) {
			sender.setListener(listener);
		}
	}

	public void start() {
		final ShareSender shareSender = sender;
		final SharePreparer sharePreparer = preparer;
		if (shareSender == null || sharePreparer == null) {
			return;
		}
		shareSender.setListener(listener);
		cancelled = false;
		running = true;
		if (listener != null) {
			listener.onStart();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int errorCode = 0;
				int errorText = 0;
				try {
					ShareFlags message = sharePreparer.prepare(shareSender);
					if (message == null) {
						errorCode = 3;
						errorText = R.string.select_share_component_args_error;
					} else if (!cancelled) {
						shareSender.buildMessage(message);
					}
				} catch (SharePreparer.AuthException e) {
					errorCode = 1;
					errorText = R.string.select_share_component_auth_error;
				} catch (IOException e) {
					errorCode = 2;
					errorText = R.string.select_share_component_net_error;
				}
				final int code = errorCode;
				final int text = errorText;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled) {
							return;
						}
						running = false;
						if (code == 0) {
							shareSender.send();
						} else if (listener != null) {
							listener.onError(code, context == null ? null : context.getString(text));
						}
					}
				});
			}
		}, "ShareTask").start();
	}

	/** Stops a share that is still being prepared. */
	public void cancel() {
		if (running) {
			cancelled = true;
			running = false;
			if (listener != null) {
				listener.onCancel();
			}
		}
	}

	public void release() {
		cancel();
		context = null;
		sender = null;
		preparer = null;
		listener = null;
	}
}
