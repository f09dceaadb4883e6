/*
 * Gson data model of a comment-message list response. The array under the JSON key comment holds
 * items that add to the shared message fields: the comment text, the commenter's nick and id,
 * content and item ids, the replied-to content and a flag. getItems hands that array to code
 * working on MessageListBase.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentMsgListData extends MessageListBase {
    @Expose
    @SerializedName("comment")
    public CommentMsgItem[] comments;

    @Override
    public MessageItem[] getItems() {
        return comments;
    }

    public static class CommentMsgItem extends MessageItem {
        @Expose
        @SerializedName("content")
        public String content;

        @Expose
        @SerializedName("proUserNick")
        public String proUserNick;

        @Expose
        @SerializedName("proUserId")
        public long proUserId;

        @Expose
        @SerializedName("contentId")
        public long contentId;

        @Expose
        @SerializedName("itemId")
        public long itemId;

        @Expose
        @SerializedName("recUserContent")
        public String recUserContent;

        @Expose
        @SerializedName("mookFlag")
        public int mookFlag;
    }
}
