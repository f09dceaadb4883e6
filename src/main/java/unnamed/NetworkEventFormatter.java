/*
 * Turns a network event id into a one-line log string: 4005 search with a URL-decoded keyword,
 * 4006 web page, 4007 traffic in bytes, 4008 download, and 4002 to 4004 push arrive, display and
 * view. Each line carries the page name from EventNames.pageName; any other id gives an empty
 * string.
 */
package unnamed;

import com.taobao.statistic.core.EventNames;

import java.net.URLDecoder;

public class NetworkEventFormatter {
	public static String formatEvent(int eventId, String curr_page,
			String arg1, String arg2, String arg3, String kvs) {
		String msg = "";
		switch (eventId) {
		case 4005:// 如果arg2编码不对可能会异常，所以分开处理
		{
			String keyword = "";
			try {
				keyword = URLDecoder.decode(arg2);
			} catch (Exception e) {

			}
			// On a decode failure, including a null arg2, the keyword stays empty and the line is
			// still built; "a%20b" would decode to "a b".
			msg = String.format(
					"(NETWORK_SEARCH){Page:%s,Category:%s,Keyword:%s",
					EventNames.pageName(curr_page), arg1, keyword);
		}
			break;
		case 4006:
			msg = String.format("(NETWORK_WEBPAGE){Page:%s,Url:%s,Ref:%s",
					EventNames.pageName(curr_page), arg1, arg2);
			break;
		case 4007:
			msg = String.format(
					"(NETWORK_TRAFFIC){Page:%s,Total:%sB,Mobile:%sB,Wifi:%sB",
					EventNames.pageName(curr_page), arg1, arg2, arg3);
			break;
		case 4008:
			msg = String
					.format("(NETWORK_DOWNLOAD){Page:%s,ItemId:%s,Size:%sB,TimeConsume:%sms",
							EventNames.pageName(curr_page), arg1, arg2, arg3);
			break;
		case 4002:
			msg = String.format("(NETWORK_PUSH_ARRIVE){Page:%s,Category:%s",
					EventNames.pageName(curr_page), arg1);
			break;
		case 4003:
			msg = String.format("(NETWORK_PUSH_DISPLAY){Page:%s,Category:%s",
					EventNames.pageName(curr_page), arg1);
			break;
		case 4004:
			msg = String.format("(NETWORK_PUSH_VIEW){Page:%s,Category:%s",
					EventNames.pageName(curr_page), arg1);
			break;
		}
		return msg;
	}
}
