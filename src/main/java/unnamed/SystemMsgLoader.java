/*
 * Plugs system messages into MessageTypeLoader with its own path and Gson class, and reports a
 * total of 0.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import unnamed.SystemMsgListData.SystemMsgItem;

public class SystemMsgLoader extends MessageTypeLoader<SystemMsgListData, SystemMsgItem> {

    public SystemMsgLoader(Activity activity, ArrayAdapter<SystemMsgItem> itemAdapter, long type) {
        super(activity, itemAdapter, type);
    }

    @Override
    protected int parseTotal(SystemMsgListData data) {
        return 0;
    }

    @Override
    protected SystemMsgItem[] parseItems(SystemMsgListData data) {
        SystemMsgItem[] msgs = data.mesInfo;

        // A successful response with no items becomes null. Items pass through unchanged, unlike
        // comment messages, whose text is emoji-converted.
        if (data.isSuccess() && ((msgs == null) || (msgs.length == 0))) {
            msgs = null;
        }

        return msgs;
    }

    @Override
    protected Class<SystemMsgListData> getDataClass() {
        return SystemMsgListData.class;
    }

    @Override
    protected String getPath() {
        return "/message/getMessage.do";
    }
}
