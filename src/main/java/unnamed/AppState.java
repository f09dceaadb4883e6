package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import mtopsdk.mtop.intf.Mtop;

/**
 * What the network layer asks about the app: whether it runs in the background, and which user
 * is signed in to the API gateway.
 */
public class AppState {

	private static volatile Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * True when no screen of the app is in the foreground.
	 */
	public static boolean isBackground() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * The user id registered with the API gateway; null before init or when nobody signed in.
	 */
	public static String getUserId() {
		Context context = appContext;
		return context == null ? null : Mtop.instance(context).getUserId();
	}
}
