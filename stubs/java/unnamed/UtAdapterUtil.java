// Stand-in for the ANet network SDK's user-track adapter: hands the SDK's events to the app's
// statistics (TBS) as one event with its arguments and "key=value" pairs.
package unnamed;

import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UtAdapterUtil {

    public static void commitEvent(String pageName, int eventId, Object arg1, Object arg2, Object arg3, Map<String, String> args) {
        TBS.Ext.trackEventFull(pageName, eventId, arg1, arg2, arg3, toPairs(args));
    }

    /**
     * The event as one line of text, for the log.
     */
    public static String buildEventDescription(int eventId, Object arg1, Object arg2, Object arg3, Map<String, String> args) {
        StringBuilder description = new StringBuilder();
        description.append("eventId=").append(eventId).append(", arg1=").append(arg1).append(", arg2=").append(arg2)
                .append(", arg3=").append(arg3);
        for (String pair : toPairs(args)) {
            description.append(", ").append(pair);
        }
        return description.toString();
    }

    private static String[] toPairs(Map<String, String> args) {
        List<String> pairs = new ArrayList<String>();
        if (args != null) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                pairs.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        return pairs.toArray(new String[pairs.size()]);
    }
}
