package unnamed;

import com.taobao.statistic.core.EventNames;

public class PageEventFormatter {
	public static String formatEvent(int eventId, String curr_page,
			String arg1, String arg2, String arg3, String kvs) {
		String msg = "";
		// Control names pass through EventNames.controlName. Item-selected takes its index from arg3, and arg2 is
		// unused there. Other ids give an empty string.
		switch (eventId) {
		case 2001:
			msg = String.format("(PAGE){Page:%s,From:%s,By:%s,Duration:%s",
					EventNames.pageName(curr_page), arg1, arg2, arg3);
			break;
		case 2101: {
			String ctrlName = EventNames.controlName(arg1);
			msg = String.format("(PAGE_CTL_CLICKED){Page:%s,ControlName:%s",
					EventNames.pageName(curr_page), ctrlName);
		}
			break;
		case 2103: {
			String ctrlName = EventNames.controlName(arg1);
			msg = String.format(
					"(PAGE_CTL_LONG_CLICKED){Page:%s,ControlName:%s",
					EventNames.pageName(curr_page), ctrlName);
		}
			break;
		case 2102: {
			String ctrlName = EventNames.controlName(arg1);
			msg = String
					.format("(PAGE_CTL_ITEM_SELECTED){Page:%s,ControlName:%s,Index:%s",
							EventNames.pageName(curr_page), ctrlName, arg3);
		}
			break;
		}
		return msg;
	}
}
