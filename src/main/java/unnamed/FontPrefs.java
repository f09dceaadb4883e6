/*
 * Stores per-book boolean flags in one private preferences file, keyed as bookId, underscore, key,
 * so key "guide" for book 42 becomes "42_guide". putBoolean writes synchronously through commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept for each book, such as whether a guide was shown for it.
 */
public class FontPrefs {

	private static final String PREFERENCES_NAME = "book_setting";

	public static boolean getBoolean(String bookId, Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(bookId + "_" + key, defaultValue);
	}

	public static void putBoolean(String bookId, Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(bookId + "_" + key, value).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
