/*
 * Thin wrappers over android.util.Log at five levels that drop a message whenever the tag or
 * message is null or the static enabled flag is false.
 */
package unnamed;

import android.util.Log;

public class LogUtil2
{

	/**
	 * Shared by every level; while false, all calls do nothing.
	 */
	private static boolean enabled = true;

	public LogUtil2()
	{
	}

	public static void d(String tag, String msg)
	{
		if (tag != null && msg != null && enabled)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		if (tag != null && msg != null && enabled)
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		if (tag != null && msg != null && enabled)
			Log.i(tag, msg);
	}

	public static void v(String tag, String msg)
	{
		if (tag != null && msg != null && enabled)
			Log.v(tag, msg);
	}
	
	public static void w(String tag, String msg)
	{
		if (tag != null && msg != null && enabled)
			Log.w(tag, msg);
	}
}
