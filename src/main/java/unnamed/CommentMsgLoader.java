/*
 * Plugs comment messages into MessageTypeLoader: it names the request path and the Gson class,
 * reports a total of 0, and prepares the parsed items.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import unnamed.CommentMsgListData.CommentMsgItem;

public class CommentMsgLoader extends MessageTypeLoader<CommentMsgListData, CommentMsgItem> {

    public CommentMsgLoader(Activity activity, ArrayAdapter<CommentMsgItem> itemAdapter, long type) {
        super(activity, itemAdapter, type);
    }

    @Override
    protected int parseTotal(CommentMsgListData data) {
        return 0;
    }

    @Override
    protected CommentMsgItem[] parseItems(CommentMsgListData data) {
        CommentMsgItem[] msgs = data.comments;

        // A successful response with no comments yields null. Otherwise any items, even on a
        // failed response, have content and recUserContent run through EmojiUtils.convertContent
        // in place.
        if (data.isSuccess() && ((msgs == null) || (msgs.length == 0))) {
            msgs = null;
        } else if (msgs != null) {
            for (CommentMsgItem comment : msgs) {
                comment.recUserContent = EmojiUtils.convertContent(comment.recUserContent);
                comment.content = EmojiUtils.convertContent(comment.content);
            }
        }

        return msgs;
    }

    @Override
    protected Class<CommentMsgListData> getDataClass() {
        return CommentMsgListData.class;
    }

    @Override
    protected String getPath() {
        return "/message/GetCommentMsg.do";
    }
}
