/*
 * Turns push reception on or off by enabling or disabling the TaobaoIntentService component. Both
 * enable and disable go through one helper.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.taobao.reader.TaobaoIntentService;

/**
 * 消息推送开关：开启或关闭接收推送消息的服务
 */
public class PushSettings {

    public static void enable(Context context) {
        setReceiving(context, true);
    }

    public static void disable(Context context) {
        setReceiving(context, false);
    }

    private static void setReceiving(Context context, boolean on) {
        ComponentName service = new ComponentName(context, TaobaoIntentService.class);
        // DONT_KILL_APP keeps the running app alive while the component state changes. The new
        // state stays in place until it is set again.
        context.getPackageManager().setComponentEnabledSetting(service,
                on ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
