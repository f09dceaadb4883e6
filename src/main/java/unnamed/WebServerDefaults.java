package unnamed;

import android.os.Environment;

/**
 * Default settings of the Wi-Fi transfer's web server.
 */
public class WebServerDefaults {

	public static class Defaults {
		/** Where the server's pages (the "wifi" assets) are copied and served from. */
		public static final String ASSET_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/tbReader/wifi/";
		/** Where uploaded books go when the screen names no directory. */
		public static final String INITIAL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/tbReader/upload/";
		public static final int PORT = 8080;
	}
}
