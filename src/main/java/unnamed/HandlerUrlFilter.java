/*
 * Filters URLs by resolving them through UrlResolver and, when a match carries a positive code,
 * hands the UrlInfo to the listener on the main thread. accept may run on any thread because it
 * only posts a Message to a Handler bound to the main Looper. handleMessage, acting as that
 * Handler's callback, later delivers the UrlInfo with request type 0.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerUrlFilter extends UrlFilter implements Handler.Callback {

	private Application app;
	private FilterListener listener;
	private static final int HANDLER_CODE = 0x19a;
	private Handler handler;
	public HandlerUrlFilter(Context context, FilterListener listener) {
		app = (Application) context.getApplicationContext();
		this.listener = listener;
		this.handler = new Handler(Looper.getMainLooper(), this);
		init();
	}

	private void init() {

	}

	@Override
	public boolean accept(final String url) {
		if (LogUtils.isEnabled()) {
			LogUtils.verbose("TBUrlFilter", "doFilter: url=" + url);
		}
		boolean result = false;
		// Both the inherited enabled flag and a listener are required, otherwise every URL is
		// rejected without being resolved.
		if (enabled && listener != null) {
			UrlInfo urlinfo = findMatch(url);
			if (urlinfo != null && urlinfo.getCode() > 0) {
				if (LogUtils.isEnabled()) {
					LogUtils.verbose("TBUrlFilter",
							"doFilter success. url=" + urlinfo.getUrl()
									+ ";code=" + urlinfo.getCode());
				}
				dispatch(urlinfo);
				// True means a callback was queued, not that the listener has already run.
				result = true;
			}
		}
		return result;
	}

	public UrlInfo findMatch(String url) {
		UrlInfo result = url == null ? null : UrlResolver.resolve(url);
		return result;
	}

	protected void dispatch(UrlInfo urlinfo) {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = HANDLER_CODE;
			msg.obj = urlinfo;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_CODE:
			Object tmp = msg.obj;
			if(listener != null && tmp != null && tmp instanceof UrlInfo){
				listener.onFilterResult((UrlInfo)tmp, 0);
			}
			return true;
		}
		// Other message codes return false, so the Handler falls back to its own handling.
		return false;
	}
}
