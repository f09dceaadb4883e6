package unnamed;

import android.util.Log;

public class LogUtil2
{

	private static boolean enabled = true;

	public LogUtil2()
	{
	}

	/**
	 * Every method logs nothing when the tag or message is null, or when enabled is false.
	 */
	public static void d2(String s, String s1)
	{
		if (s != null && s1 != null && enabled)
			Log.d(s, s1);
	}

	public static void e2(String s, String s1)
	{
		if (s != null && s1 != null && enabled)
			Log.e(s, s1);
	}

	public static void i(String s, String s1)
	{
		if (s != null && s1 != null && enabled)
			Log.i(s, s1);
	}

	public static void v(String s, String s1)
	{
		if (s != null && s1 != null && enabled)
			Log.v(s, s1);
	}
	
	public static void w(String s, String s1)
	{
		if (s != null && s1 != null && enabled)
			Log.w(s, s1);
	}
}
