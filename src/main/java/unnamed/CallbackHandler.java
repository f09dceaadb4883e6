package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands its messages to a callback until release, which also drops the messages
 * still waiting.
 */
public class CallbackHandler extends Handler {

	private Handler.Callback callback;

	public CallbackHandler(Handler.Callback callback) {
		this.callback = callback;
	}

	public CallbackHandler(Looper looper, Handler.Callback callback) {
		super(looper);
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		Handler.Callback target = callback;
		if (target != null) {
			target.handleMessage(msg);
		}
	}

	public void release() {
		removeCallbacksAndMessages(null);
		callback = null;
	}
}
