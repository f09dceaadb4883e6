package unnamed;

import android.content.Context;

/**
 * One share target (Laiwang, Weibo, WeChat ...): it says which message types it takes, builds its
 * own message from the prepared one and sends it, telling the listener how the share went.
 */
public abstract class ShareSender implements SharePlatform {

	protected ShareController.ShareListener listener;
	/** Names the share in the statistics; none when empty. */
	protected String tag;

	public ShareSender(Context context) {
	}

	public void setListener(ShareController.ShareListener listener) {
		this.listener = listener;
	}

	/** Builds the target's own message; runs off the main thread. */
	protected abstract void buildMessage(ShareFlags message);

	/** Sends the built message; runs on the main thread. */
	protected abstract void send();

	public void release() {
	}
}
