package unnamed;

/**
 * Null-or-empty checks for the network log.
 */
public class EmptyChecks {

	public static boolean isEmpty(byte[] data) {
		return data == null || data.length == 0;
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
