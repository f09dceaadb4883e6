/*
 * Stand-in for the vendor's old API layer device facts (android.taobao.util.PhoneInfo), read from
 * the platform; a fact the platform does not give to apps is "".
 */
package android.taobao.util;

import android.content.Context;
import android.provider.Settings;

public class PhoneInfo {

    /** Apps may not read the IMEI; none is given. */
    public static String getOriginalImei(Context context) {
        return "";
    }

    /** Apps may not read the IMSI; none is given. */
    public static String getOriginalImsi(Context context) {
        return "";
    }

    /** Apps may not read the MAC address; none is given. */
    public static String getLocalMacAddress(Context context) {
        return "";
    }

    public static String getSerialNum() {
        return android.os.Build.SERIAL;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
