/*
 * Gathers five device identifiers from the platform's telephony, Wi-Fi, build and settings
 * services, each as a static call that returns a non-null string. Only the three service lookups
 * catch RuntimeException, which includes the SecurityException raised when a permission is
 * missing. The serial and Android ID reads have no such guard. Every result passes through
 * valueOf.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's identifiers as the platform gives them to the app. Where the platform refuses one
 * (no permission, no such hardware), the value is "".
 */
public class DeviceIdentifiers {

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return valueOf(tm.getDeviceId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return valueOf(tm.getSubscriberId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			// getConnectionInfo may give null, which is checked before the MAC address is read.
			return info == null ? "" : valueOf(info.getMacAddress());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getSerialNumber() {
		// Needs no context and no service lookup, so there is no try block here.
		return valueOf(Build.SERIAL);
	}

	public static String getAndroidId(Context context) {
		return valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * Turns null into "" and returns any other value unchanged, so callers never need a null
	 * check.
	 */
	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
