/*
 * Formats any event as an empty string; every argument is ignored.
 */
package unnamed;

public class EmptyEventFormatter {
	public static String formatEvent(int eventId, String curr_page,
			String arg1, String arg2, String arg3, String kvs) {
		return "";
	}
}
