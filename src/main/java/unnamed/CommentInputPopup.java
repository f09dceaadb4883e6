/*
 * Shows a BookCommentInput inside a dialog anchored to the bottom of the screen, building the
 * loader, view, input and dialog lazily on the first setReplyTarget or show call. Drafts live in a
 * map keyed by replied-to comment ID, which the input reads and writes through its listener, while
 * focus, send, publish and error events are forwarded to an outer listener. Showing the dialog
 * focuses the input and raises the keyboard; dismissing it clears the input's focus first.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.taobao.reader.R;

import java.util.HashMap;

/**
 * 评论输入弹出框。
 * 
 */
public class CommentInputPopup {

	/** Activity实例 */
	private Activity activity;

	/** 评论输入框 */
	private BookCommentInput inputView;

	/** 回调监听器 */
	private BookCommentInput.InputListener listener;

	/** 评论加载器 */
	private CommentLoader commentManager;

	/** 弹出框对话框 */
	private Dialog dialog;

	/** 弹出框内容View */
	private View popupView;

	/** 草稿内容 */
	private HashMap<Long, String> drafts;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            接口所属的Activity。
	 */
	public CommentInputPopup(Activity activity) {
		// Only the activity is stored; nothing is built until ensureInitialized runs.
		this.activity = activity;
	}

	/**
	 * 设置评论对象
	 * 
	 * @param bookItemId
	 *            图书ID。
	 * @param recUserId
	 *            被回复的评论的所有者ID，服务器需要。
	 * @param recUserNick
	 *            被回复的评论的所有者NICK，用于【回复：XXX】显示。
	 * @param recCommentId
	 *            被回复的评论ID，是二级评论的情况下标示被回复的那条评论。
	 */
	public void setReplyTarget(long bookItemId, int replyType, String recUserNick, long recUserId,
			long recCommentId) {
		// Initializing first lets setReplyTarget be called before the dialog has ever been shown.
		ensureInitialized();
		inputView.setReplyTarget(bookItemId, replyType, recUserNick, recUserId, recCommentId);
	}

	/**
	 * 设置输入框悬浮监听器{@link BookCommentInput.InputListener}。
	 * 
	 * @param listener
	 *            输入框悬浮监听器{@link BookCommentInput.InputListener}。
	 */
	public void setListener(BookCommentInput.InputListener listener) {
		// The outer listener is read at each event, so it can be set or replaced after
		// initialization.
		this.listener = listener;
	}

	/**
	 * 显示弹出框。
	 */
	public void show() {
		ensureInitialized();
		dialog.show();
		if (this.activity != null) {
			WindowManager wm = this.activity.getWindowManager();

			// Layout params are applied after show, since the dialog's onCreate, triggered by
			// show, is what attaches popupView; -2 is WRAP_CONTENT, so the popup is full display
			// width and wraps its height.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wm.getDefaultDisplay()
					.getWidth(), -2);
			this.popupView.setLayoutParams(lp);
		}
	}

	/**
	 * 关闭评论弹出框。
	 */
	public void dismiss2() {
		// Does nothing before the dialog has been created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 初始化相关
	 */
	private void ensureInitialized() {
		// Each piece is created once; popupView must exist before the input looks up its views and
		// before BottomDialog.onCreate sets it as content.
		if (commentManager == null) {
			commentManager = new CommentLoader();
		}
		if (popupView == null) {
			popupView = View.inflate(activity, R.layout.book_comments_popup, null);
		}
		if (inputView == null) {
			this.inputView = new BookCommentInput(activity, popupView, commentManager);

			// 处理流程。
			this.inputView.setListener(new BookCommentInput.InputListener() {

				@Override
				public void onDraftChanged(String draft, long recCommentId) {
					// 保存草稿。
					if (drafts == null) {
						drafts = new HashMap<Long, String>();
					}
					// An empty draft removes the entry, so getDraft then returns null and
					// restoring that target leaves the box empty.
					if (!TextUtils.isEmpty(draft)) {
						drafts.put(recCommentId, draft);
					} else {
						drafts.remove(recCommentId);
					}
				}

				@Override
				public void onPublished(long recCommentId) {
					if (listener != null) {
						listener.onPublished(recCommentId);
					}
				}

				public void onSendRequested(long recCommentId) {
					if (listener != null) {
						listener.onSendRequested(recCommentId);
					}
				}

				public void onInputFocusChanged(View input, boolean isFocus, long recCommentId) {
					if (listener != null) {
						listener.onInputFocusChanged(input, isFocus, recCommentId);
					}
				}

				@Override
				public void onPublishError(long recCommentId) {
					if (listener != null) {
						listener.onPublishError(recCommentId);
					}
				}

				@Override
				public String getDraft(long recCommentId) {
					// Returns null until any draft has been saved.
					return drafts != null ? drafts.get(recCommentId) : null;
				}
			});
		}
		if (dialog == null) {
			this.dialog = new BottomDialog(activity);
			this.dialog.setCanceledOnTouchOutside(true);
			this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// Focusing only after the window is shown lets the soft keyboard attach to the
					// visible edit box.
					if (inputView != null) {
						inputView.showInput();
					}
				}
			});
			this.dialog.getWindow().setGravity(Gravity.BOTTOM);
		}
	}

	/**
	 * 底部弹出Dialog。
	 */
	class BottomDialog extends Dialog {

		public BottomDialog(Context context) {
			super(context, R.style.Dialog_Bottom);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(popupView);
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		public void dismiss() {
			// The input loses focus and the keyboard is hidden before the window goes away; losing
			// focus also clears the text.
			if (inputView != null) {
				inputView.hideInput();
			}
			super.dismiss();
		}
	};
}
