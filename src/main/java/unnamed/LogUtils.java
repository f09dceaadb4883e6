package unnamed;

/**
 * Utils for log util!
 * 
 */
public final class LogUtils {
	/**
	 * Off by default. Every method does nothing until setEnabled(true) and skips a null tag or
	 * message.
	 */
	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		LogUtils.enabled = enabled;
	}
	
	/**
	 * show print log by level!
	 */
	public static void verbose(String tag, String info) {
    	if (enabled && tag != null && info != null) {
        	LogUtil2.v(tag, info);
        }
    }
	
	/**
	 * show print log by level!
	 */
	public static void debug(String tag, String info) {
        if (enabled && tag != null && info != null) {
        	LogUtil2.d(tag, info);
        }
    }
	
	/**
	 * show print log by level!
	 */
	public static void info(String tag, String info) {
        if (enabled && tag != null && info != null) {
        	LogUtil2.i(tag, info);
        }
    }
	
	/**
	 * show print log by level!
	 */
	public static void warn(String tag, String info) {
        if (enabled && tag != null && info != null) {
        	LogUtil2.w(tag, info);
        }
    }
	
	/**
	 * show print log by level!
	 */
	public static void error(String tag, String info) {
        if (enabled && tag != null && info != null) {
        	LogUtil2.e(tag, info);
        }
    }
}
