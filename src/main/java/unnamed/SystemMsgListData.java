/*
 * Gson model of the system-message list. Items under mesInfo add to the shared message fields a
 * title, content, an action and action link, a message id and a sequence string, and getItems
 * returns that array.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 系统消息列表数据
 * 
 */
public class SystemMsgListData extends MessageListBase {
    @Expose
    @SerializedName("mesInfo")
    public SystemMsgItem[] mesInfo;

    @Override
    public MessageItem[] getItems() {
        return mesInfo;
    }

    public static class SystemMsgItem extends MessageItem {
        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("content")
        public String content;

        @Expose
        @SerializedName("actionLink")
        public String actionLink;

        @Expose
        @SerializedName("action")
        public String action;

        @Expose
        @SerializedName("msgId")
        public long msgId;

        /** Told apart with msgId in the click statistic ("userNotifyMsgId" is msgId then seq). */
        @Expose
        @SerializedName("seq")
        public String seq;
    }
}
