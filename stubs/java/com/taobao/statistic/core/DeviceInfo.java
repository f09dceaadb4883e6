// Stand-in for the usertrack statistics SDK's device information reader. It reads what the
// platform gives without special permissions: IMEI and IMSI stay empty where the telephony
// service refuses them.
package com.taobao.statistic.core;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    public static Device getDevice(Context context) {
        String imei = "";
        String imsi = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            try {
                imei = nonNull(telephony.getDeviceId());
                imsi = nonNull(telephony.getSubscriberId());
            } catch (SecurityException e) {
                // Not allowed to this app: the parts stay empty.
            }
        }
        String androidId = nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return new Device(imei, imsi, androidId);
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
