/*
 * Formats event 5001 as a weibo-share line with arg1 as the type and arg2 URL-decoded as content;
 * a decode failure leaves content empty, and other ids give an empty string.
 */
package unnamed;

import com.taobao.statistic.core.EventNames;

import java.net.URLDecoder;

public class ShareEventFormatter {
	public static String formatEvent(int eventId, String curr_page,
			String arg1, String arg2, String arg3, String kvs) {
		String msg = "";
		switch (eventId) {
			case 5001: {
				String content = "";
				try {
					content = URLDecoder.decode(arg2);
				} catch (Exception e) {

				}
				msg = String.format(
						"(SHARE_WEIBO){Page:%s,Type:%s,Content:%s",
						EventNames.pageName(curr_page), arg1, content);
			}
				break;
		}
		return msg;
	}
}
