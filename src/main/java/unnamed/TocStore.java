package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chapter lists of the books read while the app runs, by book id and user id, so a book
 * does not parse its toc file again; the file stays the lasting copy. Cleared when the app exits.
 */
public class TocStore {

	private static final Map<String, List<Chapter>> TOCS = new HashMap<String, List<Chapter>>();

	private static String key(long bookId, String userId) {
		return bookId + "_" + userId;
	}

	public static void save(long bookId, String userId, List<Chapter> tocList) {
		synchronized (TOCS) {
			TOCS.put(key(bookId, userId), tocList);
		}
	}

	/** The book's chapters, or null when none are kept. */
	public static List<Chapter> load(long bookId, String userId) {
		synchronized (TOCS) {
			return TOCS.get(key(bookId, userId));
		}
	}

	public static void clear() {
		synchronized (TOCS) {
			TOCS.clear();
		}
	}
}
