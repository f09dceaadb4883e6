package unnamed;

import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text helpers: empty and blank checks, splitting and joining, and text prepared for display.
 */
public class StringUtils2 {

	/** True for null or "". */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence text) {
		return !isEmpty(text);
	}

	/** True for null, "" or whitespace only. */
	public static boolean isBlank(CharSequence text) {
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (!Character.isWhitespace(text.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence text) {
		return !isBlank(text);
	}

	/** Null-safe equality: two nulls are the same. */
	public static boolean isSameString(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	/** Only digits, at least one. */
	public static boolean isNumeric(String text) {
		if (isEmpty(text)) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** A search needs some text besides whitespace. */
	public static boolean isValidSearchText(String text) {
		return isNotBlank(text);
	}

	/** A book or chapter key is usable when it holds some text. */
	public static boolean isValidKey(String key) {
		return isNotBlank(key);
	}

	/** An http or https address. */
	public static boolean isWebUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/** The text before the first separator; the whole text when there is none. */
	public static String substringBefore(String text, String separator) {
		if (isEmpty(text) || separator == null) {
			return text;
		}
		int pos = text.indexOf(separator);
		return pos < 0 ? text : text.substring(0, pos);
	}

	/** Splits at any of the separator characters, dropping empty parts; null for null. */
	public static String[] split(String text, String separatorChars) {
		if (text == null) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || separatorChars.indexOf(text.charAt(i)) >= 0) {
				if (i > start) {
					parts.add(text.substring(start, i));
				}
				start = i + 1;
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	/** Joins the parts with the separator; null for null. */
	public static String join(Object[] parts, char separator) {
		if (parts == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			if (parts[i] != null) {
				sb.append(parts[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads "key:value" entries, e.g. "a:1;b:2" with entrySeparator ";" and keySeparator ":".
	 * Null for empty text; an entry without the key separator is skipped.
	 */
	public static Map<String, String> splitToMap(String text, String entrySeparator, String keySeparator) {
		if (isEmpty(text)) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String entry : text.split(java.util.regex.Pattern.quote(entrySeparator))) {
			int pos = entry.indexOf(keySeparator);
			if (pos > 0) {
				map.put(entry.substring(0, pos), entry.substring(pos + keySeparator.length()));
			}
		}
		return map;
	}

	/** Plain text (a book name, an author) encoded for Html.fromHtml; "" for null. */
	public static String toHtml(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	/** Text from the server for a plain text view: entities decoded, trimmed; "" for null. */
	public static String toDisplay(String text) {
		return text == null ? "" : Html.fromHtml(text).toString().trim();
	}
}
