package com.taobao.reader.helper;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.PreferenceUtils;

/**
 * Keeps, per user, whether feedback messages are waiting unread. Server and local messages are
 * kept under separate keys.
 */
public class MessageStatusHelper {

	private static final String KEY_NEW_MESSAGE = "feedback_new_message_";

	private static String buildKey(String userId, boolean local) {
		return KEY_NEW_MESSAGE + (local ? "local_" : "server_") + userId;
	}

	/**
	 * Whether the user has unread messages; false when nothing was stored.
	 */
	public static boolean hasNewMessage(Context context, String userId, boolean local) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		return preferences != null && preferences.getBoolean(buildKey(userId, local), false);
	}

	/**
	 * Marks the user's messages as read.
	 */
	public static void markRead(Context context, String userId, boolean local) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		if (preferences != null) {
			preferences.edit().putBoolean(buildKey(userId, local), false).commit();
		}
	}
}
