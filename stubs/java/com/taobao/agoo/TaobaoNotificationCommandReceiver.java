// Stand-in for the Agoo push SDK's receiver of notification commands: the app's push notifications
// broadcast "<package>.intent.action.NOTIFY_COMMAND" when tapped ("message_readed") or swiped away
// ("message_deleted"), with the message's title, url and msg_id. The real SDK reports the message's
// state to the vendor's push servers, which can't be had; this one logs it. A tapped message opens
// the app with its url, which the app's start hands on to the page that the url names.
package com.taobao.agoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.android.agoo.log.AgooLog;

public class TaobaoNotificationCommandReceiver extends BroadcastReceiver {

    private static final String TAG = "Agoo.NotifyCommand";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        AgooLog.d(TAG, command, " msg_id=", intent.getStringExtra("msg_id"));
        if ("message_readed".equals(command)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.putExtra("title", intent.getStringExtra("title"));
                launch.putExtra("url", intent.getStringExtra("url"));
                context.startActivity(launch);
            }
        }
    }
}
