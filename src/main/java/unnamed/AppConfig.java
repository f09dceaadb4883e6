package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Build constants that the application fills in at start from its resources and assets.
 */
public class AppConfig {

	/** The channel id from the resources; ttid adds the client and version to it. */
	public static String baseTtid = "";

	public static String ttid = "";

	/** Host and port of the server (the setting R.string.server_host), read at start. */
	public static String serverHost = "localhost";

	/** The key and secret that the statistics client is started with, read at start. */
	public static String appKey = "";

	public static String appSecret = "";

	/** The group and name under which the update check asks for new versions. */
	public static final String GROUP = "reader";

	public static final String NAME = "com.taobao.reader";

	/**
	 * Domains whose pages get the common parameters and the native calls; a leading dot also
	 * takes in the subdomains. The application adds its server's host at start.
	 */
	public static final List<String> whitelistHosts = new ArrayList<String>();

	/** When set, page bitmaps take the screen's density. */
	public static boolean densityAware = false;
}
