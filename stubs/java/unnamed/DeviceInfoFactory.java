// Stand-in for the UUID SDK's device reader: fills a DeviceInfo from what the platform gives
// without special permissions. Parts the platform refuses (IMEI, MAC addresses) stay empty, and
// without a context only the build's own values are filled.
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.taobao.statistic.core.Device;

public class DeviceInfoFactory {

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.model = Build.MODEL;
        info.os = "Android " + Build.VERSION.RELEASE;
        info.cpu = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        info.serial = Build.SERIAL;
        info.sd = Environment.getExternalStorageState();
        StatFs data = new StatFs(Environment.getDataDirectory().getPath());
        info.storage = String.valueOf(data.getTotalBytes());
        if (context == null) {
            return info;
        }
        Device device = com.taobao.statistic.core.DeviceInfo.getDevice(context);
        info.imei = device.getImei();
        info.imsi = device.getImsi();
        info.aid = device.getAndroidId();
        info.utdid = device.getAndroidId();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memory);
            info.ram = String.valueOf(memory.totalMem);
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            info.sim = String.valueOf(telephony.getSimOperator());
        }
        return info;
    }
}
