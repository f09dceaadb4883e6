/*
 * Passes login and logout on to PushSettings, which turns push reception on or off for the whole
 * app.
 */
package unnamed;

import android.content.Context;

/**
 * 登录用户的消息推送：登录后开启推送，退出后关闭
 */
public class MessagePushHelper {

    /**
     * @param session 登录会话；推送开关不区分用户，这里只需要开启
     */
    public static void register(Context context, String session) {
        PushSettings.enable(context);
    }

    public static void unregister(Context context) {
        PushSettings.disable(context);
    }
}
