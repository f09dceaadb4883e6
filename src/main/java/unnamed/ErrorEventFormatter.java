/*
 * Builds an error log line for event 1 (uncaught) or 2 (caught, count from arg3), with the page
 * name, arg1 as MD5 and arg2 as the exception; other ids give an empty string.
 */
package unnamed;

import com.taobao.statistic.core.EventNames;

public class ErrorEventFormatter {
	public static String formatEvent(int eventId, String curr_page,
			String arg1, String arg2, String arg3, String kvs) {
		String msg = "";
		switch (eventId) {
		case 1: {
			msg = String.format(
					"(ERROR_UNCAUGHTEXCEPTION){Page:%s,MD5:%s,Exception:%s",
					EventNames.pageName(curr_page), arg1, arg2);
		}
			break;
		case 2: {
			msg = String.format(
					"(ERROR_ONCAUGHTEXCEPTION){Page:%s,Md5:%s,Exception:%s,Count:%s",
					EventNames.pageName(curr_page), arg1, arg2, arg3);
		}
			break;
		}
		return msg;
	}
}
