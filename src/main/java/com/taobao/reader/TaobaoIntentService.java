/*
 * Turns incoming push messages into status-bar notifications. The push base service calls
 * onUserMessage with an intent whose "body" extra holds JSON. Gson parses that JSON into an
 * AgooMessage, which is stamped with the intent's "id" and passed to the short onNotification.
 * That method packs title, url and msg_id into a Bundle for the long onNotification. The long
 * version builds two ACTION_NOTIFY_COMMOND broadcasts back to this app, with command
 * "message_readed" for a tap and "message_deleted" for a dismiss, and posts the notification under
 * a random id.
 */
package com.taobao.reader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.agoo.TaobaoNotificationBaseIntentService;
import com.taobao.reader.ui.SplashActivity;
import com.taobao.statistic.TBS;

import java.util.Properties;
import java.util.Random;

import unnamed.GsonProvider;

public class TaobaoIntentService extends TaobaoNotificationBaseIntentService {

    private final static String TAG = "TaobaoIntentService";
    /**
     * Created once in the static block and shared, so every notification draws its id and request
     * codes from the same generator.
     */
    private static Random notificationRandom;
    /**
     * Both pending broadcasts use this one action, so a receiver tells tap from dismiss only by
     * the "command" extra.
     */
    public final static String ACTION_NOTIFY_COMMOND = "com.taobao.reader.intent.action.NOTIFY_COMMAND";
    
    static {
        notificationRandom = new Random();
    }
    
    @Override
    protected void onUserMessage(Context context, Intent intent) {
        Log.d(TAG, "onUserMessage()[" + intent.toString() + "]");
        String msgId = intent.getStringExtra("id");
        String msgBody = intent.getStringExtra("body");
        String msgSource = intent.getStringExtra("message_source");
        Log.d(TAG, "onMessage():[" + msgBody + "]Channel:" + msgSource);
        // A null or empty body skips parsing entirely: no notification is posted and no tracking
        // call is made.
        if(!TextUtils.isEmpty(msgBody)){
            //根据服务端约定的消息格式，json2Object
            AgooMessage agooMessage= GsonProvider.getInstance().getGson().fromJson(msgBody, AgooMessage.class);
            // Gson returns null for a body of literal JSON null, which this check skips; malformed
            // JSON makes fromJson throw JsonSyntaxException, which is not caught in this method.
            if(agooMessage!=null){
                // Overwrites whatever the JSON held for this field, so the id always comes from
                // the intent's "id" extra.
                agooMessage.msgId = msgId;
                onNotification(context, agooMessage);

                // Runs even when onNotification returned early for lack of an icon, since that
                // path returns without throwing.
                Properties prop = new Properties();
                prop.put("pushMsgId", msgId);
                TBS.Ext.trackEventProperties("24006", prop);
            }
        }
    }

	/**
	 * Gson target for the message body: the JSON key "text" lands in content, and msgId has no key
	 * mapping because it is filled in afterwards from the intent.
	 */
	class AgooMessage{
        @Expose @SerializedName("title") public String title;
        @Expose @SerializedName("text") public String content;
        @Expose @SerializedName("ticker") public String ticker;
        @Expose @SerializedName("url") public String url;
        public String msgId;
    };
    
    /**
     * Only title, url and msgId go into the extras, under "title", "url" and "msg_id"; content and
     * ticker reach only the visible notification text.
     */
    private final void onNotification(Context context, AgooMessage agooMsg){
    	Bundle extras = new Bundle();
    	extras.putString("title", agooMsg.title);
    	extras.putString("url", agooMsg.url);
    	extras.putString("msg_id", agooMsg.msgId);
    	onNotification(context,extras, agooMsg.ticker, agooMsg.title, agooMsg.content, 0);
    }
    
    private final void onNotification(Context context, Bundle extras, String tickerText, String title, String content, int notifyId) {
        
        // One random value drives the notification id and both request codes, tying the pair of
        // broadcasts to this notification.
        int rnd = notificationRandom.nextInt();;
        
        
        Intent messageReadIntent = new Intent();
        messageReadIntent.setAction(ACTION_NOTIFY_COMMOND);
        // Restricting the package means only receivers inside this app get the broadcast.
        messageReadIntent.setPackage(context.getPackageName());
        messageReadIntent.putExtra("command", "message_readed");
        messageReadIntent.putExtras(extras);
        
        // PendingIntent matching ignores extras, so the two broadcasts need different request
        // codes, or FLAG_UPDATE_CURRENT would let one overwrite the other's extras. For rnd = 7
        // the codes are 8 and 9; for rnd = Integer.MAX_VALUE they wrap to MIN_VALUE and MIN_VALUE
        // + 1, still distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, rnd+1, messageReadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        
        Intent messageDeletIntent = new Intent();
        messageDeletIntent.setAction(ACTION_NOTIFY_COMMOND);
        messageDeletIntent.setPackage(context.getPackageName());
        messageDeletIntent.putExtras(extras);
        messageDeletIntent.putExtra("command", "message_deleted");
        PendingIntent messageDeletPendingIntent = PendingIntent.getBroadcast(context, rnd+2, messageDeletIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
        int iconDrawableId = R.drawable.icon;
        // Falls back to the app's own icon from its PackageInfo; any exception is swallowed and
        // leaves the value unchanged.
        if(iconDrawableId < 0){
            try {
                iconDrawableId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.icon;
            } catch (Exception e) {
            }
        }
        // Without a usable icon nothing is posted, and the broadcasts built above are never
        // attached.
        if(iconDrawableId < 0) {
            Log.e(TAG, "cann't find icon ic_launcher which is also used for notification.");
            return;
        }

        // A tap fires the read broadcast and clears the notification through auto-cancel; a swipe
        // away fires the delete broadcast.
        builder.setContentIntent(pendingIntent)
                .setDeleteIntent(messageDeletPendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(tickerText)
                .setSmallIcon(iconDrawableId)
                .setAutoCancel(true);

        
        // The flags are OR-ed, so the notification both vibrates and plays the default sound.
        int defaults = 0;
        if(true) defaults |= Notification.DEFAULT_VIBRATE;
        if(true) defaults |= Notification.DEFAULT_SOUND;
        
        builder.setDefaults(defaults);
        Notification notification = builder.getNotification();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is random, each message gets its own entry instead of replacing the
        // previous one.
        nm.notify(rnd, notification);

    }
    
    
    /**
     * Builds a notification that opens SplashActivity with the title and url. Request code 0 with
     * FLAG_UPDATE_CURRENT means a later call replaces the extras of an earlier intent that is
     * still pending.
     */
    private void notify(Context context,AgooMessage agooMsg) {
        // 点击通知后直接消失
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Random random=new Random();
        Intent intent=new Intent();
        intent.setClass(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", agooMsg.title);
        intent.putExtra("url", agooMsg.url);
        PendingIntent pi=PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n=getNotification(agooMsg.title);
        n.setLatestEventInfo(context, agooMsg.title, agooMsg.content, pi);
        manager.notify(random.nextInt(), n);
    }
    
    private Notification getNotification(String title) {
        Notification n=new Notification(R.drawable.icon, title, System.currentTimeMillis());
        // Plain assignment resets flags before auto-cancel is OR-ed in below; swapping the two
        // steps would lose FLAG_AUTO_CANCEL.
        n.flags = Notification.FLAG_SHOW_LIGHTS;
        // Green LED blinking two seconds on and two seconds off.
        n.ledARGB = Color.GREEN;
        n.ledOnMS = 2000;
        n.ledOffMS = 2000;

        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;//默认通知铃声
        return n;
    }
    
    
    @Override
    protected void onError(Context context, String errorId) {

        Log.d(TAG, "onError()[" + errorId + "]");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "onRegistered()[" + registrationId + "]");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, "onUnregistered()[" + registrationId + "]");
        //unregister后，直接杀掉进程
        android.os.Process.killProcess(android.os.Process.myPid());

    }
}
