/*
 * Passes a context and folder name to the shared CacheManager, with a fixed 10 as the third
 * argument.
 */
package unnamed;

import android.content.Context;

public class CacheInit {

	public static void initCache(Context context, String folder){
		
		CacheManager.getInstance().init(context, folder, 10);
	}
}
