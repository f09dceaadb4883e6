package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the arguments of a network error event for the statistics: the message and the
 * exception that caused it.
 */
public class ErrorFormatter {

	public static Map<String, String> format(String message, Throwable error) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("message", message);
		if (error != null) {
			args.put("exception", error.toString());
		}
		return args;
	}
}
