package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import unnamed.CommentListData2.CommentItem2;

public class CommentMsgLoader extends MessageTypeLoader<CommentListData2, CommentItem2> {

    public CommentMsgLoader(Activity activity, ArrayAdapter<CommentItem2> itemAdapter, long type) {
        super(activity, itemAdapter, type);
    }

    @Override
    protected int parseTotal(CommentListData2 data) {
        return 0;
    }

    @Override
    protected CommentItem2[] parseItems(CommentListData2 data) {
        CommentItem2[] msgs = data.comments;

        // A successful response with a null or empty list yields null. Any other non-null list,
        // even from a failed response, has both text fields run through EmojiUtils in place.
        if (data.isSuccess() && ((msgs == null) || (msgs.length == 0))) {
            msgs = null;
        } else if (msgs != null) {
            for (CommentItem2 comment : msgs) {
                comment.recUserContent = EmojiUtils.convertContent(comment.recUserContent);
                comment.content = EmojiUtils.convertContent(comment.content);
            }
        }

        return msgs;
    }

    @Override
    protected Class<CommentListData2> getDataClass() {
        return CommentListData2.class;
    }

    @Override
    protected String getPath() {
        return "/message/GetCommentMsg.do";
    }
}
