package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings. The default preferences hold the app-wide values; a named
 * preference file holds a group of settings: the user's id names the file of that user's settings,
 * and shared groups use their own names (for example "setting" or "taobao_reader_config").
 */
public class PreferenceUtils {

	private static final String KEY_PROTOCOL_AGREED = "protocol_agreed";
	private static final String KEY_FULL_SYNC_PENDING = "sync_order_full_pending";
	private static final String KEY_BOOK_INFO_SYNCED = "book_info_synced";
	private static final String KEY_FONT_FILE = "reader_font_file";
	private static final String KEY_FONT_NAME = "reader_font_name";
	private static final String KEY_FONT_LIST = "font_list";

	/** The app-wide default preferences. */
	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The preference file with the given name (a user id or a shared group). */
	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static int getInt(String name, Context context, String key, int defValue) {
		return getPreferences(context, name).getInt(key, defValue);
	}

	public static void putInt(String name, Context context, String key, int value) {
		getPreferences(context, name).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String name, Context context, String key, boolean defValue) {
		return getPreferences(context, name).getBoolean(key, defValue);
	}

	public static void putBoolean(String name, Context context, String key, boolean value) {
		getPreferences(context, name).edit().putBoolean(key, value).commit();
	}

	public static String getString(String name, Context context, String key, String defValue) {
		return getPreferences(context, name).getString(key, defValue);
	}

	public static void putString(String name, Context context, String key, String value) {
		getPreferences(context, name).edit().putString(key, value).commit();
	}

	public static long getLong(String name, Context context, String key, long defValue) {
		return getPreferences(context, name).getLong(key, defValue);
	}

	public static void putLong(String name, Context context, String key, long value) {
		getPreferences(context, name).edit().putLong(key, value).commit();
	}

	/** A string of the default preferences. */
	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** Whether the user agreed to the user agreement on the first start. */
	public static boolean isProtocolAgreed(Context context, boolean defValue) {
		return getPreferences(context).getBoolean(KEY_PROTOCOL_AGREED, defValue);
	}

	public static void setProtocolAgreed(Context context, boolean agreed) {
		getPreferences(context).edit().putBoolean(KEY_PROTOCOL_AGREED, agreed).commit();
	}

	/** Whether the user's next order sync asks for all orders. */
	public static boolean isFullSyncPending(Context context, String userId, boolean defValue) {
		return getBoolean(userId, context, KEY_FULL_SYNC_PENDING, defValue);
	}

	public static void setFullSyncPending(Context context, String userId, boolean pending) {
		putBoolean(userId, context, KEY_FULL_SYNC_PENDING, pending);
	}

	/** Whether the user's book infos were synced once. */
	public static boolean isBookInfoSynced(Context context, String userId, boolean defValue) {
		return getBoolean(userId, context, KEY_BOOK_INFO_SYNCED, defValue);
	}

	public static void setBookInfoSynced(Context context, String userId, boolean synced) {
		putBoolean(userId, context, KEY_BOOK_INFO_SYNCED, synced);
	}

	/**
	 * Saves the user's reader font: its file (relative to the font directory, or a system font's
	 * file name) and its name. Empty values reset the user's font.
	 */
	public static void saveFontSetting(Context context, String userId, String fileName, String fontName) {
		getPreferences(context, userId).edit().putString(KEY_FONT_FILE, fileName)
				.putString(KEY_FONT_NAME, fontName).commit();
	}

	/** The file of the user's reader font. */
	public static String getFontFile(Context context, String userId, String defValue) {
		return getString(userId, context, KEY_FONT_FILE, defValue);
	}

	/** The name of the user's reader font; null when only its file is stored. */
	public static String getFontName(Context context, String userId, String defValue) {
		SharedPreferences prefs = getPreferences(context, userId);
		if (!prefs.contains(KEY_FONT_NAME) && prefs.contains(KEY_FONT_FILE)) {
			return null;
		}
		return prefs.getString(KEY_FONT_NAME, defValue);
	}

	/** The server's font list, the font file names joined by "_". */
	public static String getFontList(Context context, String defValue) {
		return getString(context, KEY_FONT_LIST, defValue);
	}

	public static void saveFontList(Context context, String fontList) {
		putString(context, KEY_FONT_LIST, fontList);
	}
}
