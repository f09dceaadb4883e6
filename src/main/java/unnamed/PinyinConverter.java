package unnamed;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Converts book names and authors to pinyin for the shelf search. init prepares the converter at
 * start and cleanUp releases it when the app exits; before init, or after cleanUp, nothing is
 * converted.
 */
public class PinyinConverter {

	/** The pinyin of a text and the initials of its syllables, both in lower case. */
	public static class PinyinParam {
		public String pinYin;
		public String pyInitial;
	}

	private static Transliterator hanToLatin;

	public static synchronized void init(Context context) {
		if (hanToLatin == null) {
			hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
	}

	public static synchronized void cleanUp() {
		hanToLatin = null;
	}

	/**
	 * Appends the pinyin of text to param.pinYin and the initials to param.pyInitial. Chinese
	 * characters give a syllable each, letters and digits are taken as they are, and other
	 * characters are left out.
	 */
	public static synchronized void fillPinyin(String text, PinyinParam param) {
		if (text == null || param == null || hanToLatin == null) {
			return;
		}
		StringBuilder pinYin = new StringBuilder(param.pinYin == null ? "" : param.pinYin);
		StringBuilder initials = new StringBuilder(param.pyInitial == null ? "" : param.pyInitial);
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// A run of Chinese characters is converted at once, so that a character with
				// several readings takes the one its neighbours call for.
				int end = i;
				while (end < text.length()
						&& Character.UnicodeScript.of(text.charAt(end)) == Character.UnicodeScript.HAN) {
					end++;
				}
				for (String syllable : hanToLatin.transliterate(text.substring(i, end)).split("\\s+")) {
					if (syllable.length() > 0) {
						pinYin.append(syllable);
						initials.append(syllable.charAt(0));
					}
				}
				i = end;
				continue;
			}
			if (Character.isLetterOrDigit(c)) {
				char lower = Character.toLowerCase(c);
				pinYin.append(lower);
				initials.append(lower);
			}
			i++;
		}
		param.pinYin = pinYin.toString();
		param.pyInitial = initials.toString();
	}
}
