/*
 * Shuts the app down: it stops TbReaderService unless the boolean preference
 * setting_switch_recieve_ps_msg is true, calls the runtime's exit(), and then requests garbage
 * collection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taobao.reader.ReaderApplication;
import com.taobao.reader.service.TbReaderService;

public class AppExitHelper {

    public static void exitApp() {
        ReaderRuntime globalRuntime = ReaderRuntime.getInstance();
        if (globalRuntime != null) {
            Context context = ReaderApplication.sContext;
            // 先停掉service
            SharedPreferences sharedPref = PreferenceUtils.getPreferences(context);
            if (sharedPref != null) {
            	// A missing key reads as false, so by default the service is stopped; the stop is
            	// skipped when the runtime instance is null.
            	if (!sharedPref.getBoolean("setting_switch_recieve_ps_msg", false)) {
            		if (context != null)
						context.stopService(new Intent(context, TbReaderService.class));
				}
            }
            globalRuntime.exit();
        }
        System.gc();
    }
}
