// Stand-in for the Agoo push SDK's base intent service. The real SDK receives pushes from the
// vendor's push servers; this one takes the intents that reach it (a push message, a registration
// result, an unregistration or an error) and hands each to the app's service the way the real one
// does: a message goes through onMessage to onUserMessage with its id, body and source extras.
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class TaobaoNotificationBaseIntentService extends IntentService {

    /** A push message: extras "id", "body" and "message_source". */
    public static final String ACTION_MESSAGE = "org.android.agoo.intent.action.RECEIVE";

    /** A registration change: extra "registration_id", "unregistered" or "error". */
    public static final String ACTION_REGISTRATION = "org.android.agoo.intent.action.REGISTRATION";

    public TaobaoNotificationBaseIntentService() {
        super("TaobaoNotificationBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra("error") != null) {
                onError(context, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else if (intent.getStringExtra("registration_id") != null) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        }
    }

    protected void onMessage(Context context, Intent intent) {
        onUserMessage(context, intent);
    }

    protected abstract void onUserMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
