/*
 * Reads the system screen brightness and applies a brightness override to an activity's window,
 * either a chosen level or a return to the system setting. applyBrightnessSetting reads two
 * per-user preferences and picks one of those two paths.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import com.taobao.reader.dataobject.UserDO;

public class BrightnessUtil {

    public static int getScreenBrightness(final Activity activity) {
        int bri = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try {
            // If the setting can't be read, the exception is printed and 0 is returned.
            bri = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return bri;
    }

    public static void setScreenBrightness(final Activity activity, final int brightness) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Scales a 0–255 level to the window's 0–1 range: 255 gives about 1.0 and 128 gives about
        // 0.502.
        layoutParams.screenBrightness = 0.003921569F * Float.valueOf(brightness);
        activity.getWindow().setAttributes(layoutParams);
    }
    public static void applyBrightnessSetting(Activity activity) {
        // The saved level defaults to the current system brightness. Following the system
        // brightness is the default. Both are kept per user, as the reader's setting panel keeps them.
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        // With no logged-in user, a null key is passed to PreferenceUtils.
        String userKey = user == null ? null : user.getUserId();
        int brightness = PreferenceUtils.getInt(userKey, activity,
                "setting_reader_brightness_2", BrightnessUtil.getScreenBrightness(activity));
        boolean isSystemBrightness = PreferenceUtils.getBoolean(userKey, activity,
                "setting_is_follow_system_brightness", true);
        if (isSystemBrightness == false) {
            BrightnessUtil.setScreenBrightness(activity, brightness);
        } else {
            BrightnessUtil.resetBrightnessToSystem(activity);
        }

    }
    public static void resetBrightnessToSystem(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // A negative value removes the window override, so the system brightness applies again.
        params.screenBrightness = -1.0F;
        activity.getWindow().setAttributes(params);
    }
}
