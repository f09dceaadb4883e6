/*
 * Binds comment-reply messages to list rows and lets the user answer one by tapping its row.
 * getView fills in the reply line, the original content and the time, and shows the unread icon
 * for status 0. Each row carries its item as the view tag, which replyClickListener reads to open
 * a CommentInputPopup aimed at that item's author and comment. A single popup is created on first
 * use and gets a new listener on every tap. That listener shares waitingDialog with
 * cancelListener: it shows the dialog when sending starts and dismisses it on success or error.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ui.user.activity.UserMessageActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class ReplyMessageAdapter extends ArrayAdapter<CommentMsgListData.CommentMsgItem> {

	private LayoutInflater inflater;
	private Activity activity;
	private CommentInputPopup replyPresenter;
    private Dialog waitingDialog;

	public ReplyMessageAdapter(Activity context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
		activity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused, so each text field below is set on both branches to overwrite
		// old values.
		if (view == null) {
			view = inflater.inflate(R.layout.user_message_commentreply_listitem, parent, false);
		}
		CommentMsgListData.CommentMsgItem msgInfo = getItem(position);
		if (msgInfo != null) {
			Resources res = this.getContext().getResources();

			ImageView ivReplyIcon = (ImageView) view.findViewById(R.id.iv_usermsg_reply_icon);
			TextView tvReplyContent = (TextView) view.findViewById(R.id.tv_usermsg_reply_content);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_usermsg_content);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_usermsg_time);

			long time = msgInfo.time;
			String content = msgInfo.recUserContent;
			String reply = ((msgInfo.content == null) ? "" : msgInfo.content);
			// The nick gets a colon suffix, e.g. "abc" becomes "abc:". Nick and reply are then
			// formatted into user_msg_reply_content and parsed as HTML.
			String replyNick = ((msgInfo.proUserNick == null) ? "" : (msgInfo.proUserNick + ":"));

			int status = msgInfo.status;

			if (!TextUtils.isEmpty(reply)) {
				tvReplyContent.setText(Html.fromHtml(res.getString(R.string.user_msg_reply_content, replyNick, reply)));
			} else {
				tvReplyContent.setText("");
			}

			if (!TextUtils.isEmpty(content)) {
				tvContent.setText(content);
			} else {
				tvContent.setText("");
			}

			// Status 1 hides the icon and uses the left1 margin, while status 0 shows it with the
			// other left margin. Any other value leaves the recycled view's icon and margins
			// unchanged.
			if (status == 1) {
				ivReplyIcon.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tvReplyContent.getLayoutParams();
				if (lParams != null) {
					lParams.setMargins(res.getDimensionPixelSize(R.dimen.usermsg_replymsg_margin_left1),
							res.getDimensionPixelSize(R.dimen.usermsg_replymsg_margin_top),
							res.getDimensionPixelSize(R.dimen.usermsg_replymsg_margin_right), 0);
					tvReplyContent.setLayoutParams(lParams);
				}
			} else if (status == 0) {
				// 显示小红点
				ivReplyIcon.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tvReplyContent.getLayoutParams();
				if (lParams != null) {
					lParams.setMargins(res.getDimensionPixelSize(R.dimen.usermsg_replymsg_margin_left),
							res.getDimensionPixelSize(R.dimen.usermsg_replymsg_margin_top),
							res.getDimensionPixelSize(R.dimen.usermsg_replymsg_margin_right), 0);
					tvReplyContent.setLayoutParams(lParams);
				}
			}

			if (time > 0) {
				tvTime.setText(DateFormatter.formatModifyTime(this.getContext(), time));
			} else {
				tvTime.setText("");
			}

			// The tag ties the shared click listener to whichever item this view currently shows.
			view.setTag(msgInfo);
			view.setOnClickListener(replyClickListener);
		}

		return view;
	}

	private View.OnClickListener replyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

            TBS.Adv.trackControl(CT.Button, "replymsgaciton");

			CommentMsgListData.CommentMsgItem msgInfo = (CommentMsgListData.CommentMsgItem) v.getTag();
			if (msgInfo != null) {
				long recUserId = msgInfo.proUserId;
				long recCommentId = msgInfo.contentId;
				String recUserNick = msgInfo.proUserNick;
				long bookItemId = msgInfo.itemId;
				int mookFlag = msgInfo.mookFlag;
				sendReply(bookItemId, recUserNick, recUserId, recCommentId, mookFlag);

				// Marks the item read only in memory and redraws so the unread icon is hidden.
				if (msgInfo.status == 0) {
					msgInfo.status = 1;
					notifyDataSetChanged();
				}
			}
		}
	};

	private void sendReply(long bookItemId, String recUserNick, long recUserId, long recCommentId, int mookFlag) {
		// The popup is created on first use and kept for later replies.
		if (replyPresenter == null) {
			replyPresenter = new CommentInputPopup(activity);
		}

		replyPresenter.setListener(new BookCommentInput.InputListener() {

            @Override
            public void onSendRequested(long recId) {
                // Stored in the shared field so the publish callbacks and cancelListener can
                // dismiss it; the field is null when the activity is finishing.
                waitingDialog = createWaitingDialog();
                if (null != replyPresenter)
                    replyPresenter.dismiss2();
            }

            @Override
			public void onPublished(long recId) {

                TBS.Adv.trackControl(CT.Button, "replymsgsuccess");

				// Success feedback, the first-page reload and dismissal of the dialog happen only
				// when the host is UserMessageActivity.
				if(activity instanceof UserMessageActivity){
					AndroidUtil.showToast(activity, R.string.user_msg_reply_success, Toast.LENGTH_SHORT);

                    ((UserMessageActivity)activity).loadCommentReplyFirstPage();

                    AndroidUtil.dismissDialog(waitingDialog);
				}

			}

			@Override
			public void onPublishError(long recId) {
				if (activity != null) {
					AndroidUtil.showToast(activity, R.string.user_msg_reply_fail, Toast.LENGTH_SHORT);

					AndroidUtil.dismissDialog(waitingDialog);
				}
			}

			@Override
			public void onInputFocusChanged(View view, boolean isFocused, long recId) {
			}

			@Override
			public void onDraftChanged(String comment, long recId) {
			}

			@Override
			public String getDraft(long recId) {
				return null;
			}
		});
		// Any flag other than 1 is sent as -1, e.g. 0 and 2 both become -1.
		int mookFlagIntent = -1;
		if (mookFlag == 1) {
			mookFlagIntent = 1;
		}
		replyPresenter.setReplyTarget(bookItemId, mookFlagIntent, recUserNick, recUserId, recCommentId);
		replyPresenter.show();
	}

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){
        @Override
        public void onCancel(DialogInterface dialog) {
            AndroidUtil.dismissDialog(waitingDialog);
        }
    };

    public Dialog createWaitingDialog() {
        Dialog dlg = null;
        // No dialog is shown for a finishing activity. Otherwise the current waitingDialog is
        // handed to AndroidUtil together with cancelListener.
        if (activity != null && !activity.isFinishing()) {
            dlg = AndroidUtil.showWaitingDialog(activity, waitingDialog,
                    R.layout.common_dialog_show_waiting, R.id.textview_waiting_text, R.string.user_msg_loading, cancelListener);
        }
        return dlg;
    }
}
