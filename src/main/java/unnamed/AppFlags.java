package unnamed;

import android.util.DisplayMetrics;

/**
 * Switches of this build: the server environment and the screen and feature flags that the
 * application sets at start.
 */
public class AppFlags {

	/**
	 * The server environment; each has its own EnvironmentSettings.
	 */
	public enum ServerEnvironment {
		PRE, RELEASE, TEST
	}

	/** Read by EnvironmentConfig when it is first used, so it must be set before. */
	public static ServerEnvironment environment = ServerEnvironment.RELEASE;

	public static boolean debugMode = false;

	public static boolean isLargeScreen = false;

	public static boolean isHideAppShare = false;

	public static boolean isHideShortCut = false;

	public static boolean showDataUsageDialog = false;

	/** When set, the reader's pages start at the top of the screen instead of below the status bar. */
	public static boolean hideStatusBar = false;

	/** When set, the magazine's pages start at the top of the screen. */
	public static boolean hasNotch = false;

	/** When set, the main top bar is not extended under the status bar. */
	public static boolean noTranslucentTopbar = false;

	/** When set, ReaderUtils.adjustDisplayDensity raises the density of large low-density screens. */
	public static boolean adjustDensity = false;

	/** The metrics that adjustDisplayDensity worked out first; later calls copy them. */
	public static DisplayMetrics cachedDisplayMetrics;
}
