// Stand-in for the Agoo push SDK's intent helper: tells the app's push side the token that
// another push channel (YunOS Cmns is type "3") gave this device.
package org.android.agoo.intent;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {

    public static final String ACTION_OTHER_CHANNEL = "org.android.agoo.intent.action.OTHER_CHANNEL";

    public static void sendOtherChannel(Context context, String token, String channelType) {
        Intent intent = new Intent(ACTION_OTHER_CHANNEL);
        intent.setPackage(context.getPackageName());
        intent.putExtra("token", token);
        intent.putExtra("channel_type", channelType);
        context.sendBroadcast(intent);
    }
}
