/*
 * Loads MessageNumData from the message-count path and supplies no extra query parameters.
 */
package unnamed;

import android.app.Activity;

public class MessageNumLoader extends DataLoader<MessageNumData> {

    public MessageNumLoader(Activity activity) {
        super(activity);
    }

    @Override
    protected Class<MessageNumData> getDataClass() {
        return MessageNumData.class;
    }

    @Override
    protected String getPath() {
        return "/message/getMessageNum.do";
    }

    @Override
    protected String getQueryParams() {
        return null;
    }

}
