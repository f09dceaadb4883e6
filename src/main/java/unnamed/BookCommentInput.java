/*
 * Drives a comment input area (an edit box, a remaining-character counter and a publish button)
 * found inside a supplied content view. Edits and focus changes keep the button enabled only for
 * non-empty text and show the counter once the text passes 130 of 140 characters. Each edit is
 * reported to the InputListener as a draft keyed by the replied-to comment ID, and the draft is
 * restored when the box gains focus. setReplyTarget supplies the book, user and comment IDs that
 * publishing sends through CommentLoader after network and login checks. Task results go through a
 * Handler to the listener, and destroy drops pending messages and all references.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.lang.reflect.Field;

/**
 * 书评输入框Input控制器。
 * 
 */
public class BookCommentInput implements View.OnClickListener {

	/** Activity实例 */
	private Activity activity;

	/** 输入框悬浮监听器{@link InputListener} */
	private InputListener listener;

	/** 里面包含了输入框和展示区。 */
	private View contentView;
	
	/**
	 * 回复评论类型
	 */
	private int replyType = -1;
	/** 编辑框 */
	private EditText commentEdit;

	/** 评论图书ID */
	private long bookItemId;

	/** 回复的评论的所有者NICK-NAME，编辑框显示【回复：xxx】时使用 */
	private String recUserNick;

	/** 回复的评论的所有者ID，此处需要传递给服务器 */
	private long recUserId;

	/** 回复的评论ID，若为0表示是一级评论，大于0表示此评论是二级评论。 */
	private long recCommentId;

	/** 剩余字数 */
	private TextView textCountView;

	/** 发布评论 */
	private View publishButton;

	/** 加载器 */
	private CommentLoader commentManager;

	/** 是否抑制保存草稿（用于清空输入框的场景） */
	private boolean suppressDraftSave;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            接口所属的Activity。
	 * @param contentView
	 */
	public BookCommentInput(Activity activity, View contentView,
			CommentLoader commentManager) {
		// If the content view or the activity is null, no views are looked up, so every view field
		// stays null; later methods guard on those fields, so such an instance shows and updates
		// nothing.
		this.activity = activity;
		this.contentView = contentView;
		this.commentManager = commentManager;
		if (this.contentView != null && this.activity != null) {
			// 编辑框
			commentEdit = (EditText) this.contentView.findViewById(R.id.book_comment_edit);
			// The watcher and focus listener are attached only here, so draft saving, counter
			// updates and button state all depend on the layout containing the edit box.
			if (commentEdit != null) {
				// 监视文本框变化
				commentEdit.addTextChangedListener(textWatcher);
				// 焦点切换监听
				commentEdit.setOnFocusChangeListener(focusListener);
			}
			// 文本计数器
			textCountView = (TextView) this.contentView.findViewById(R.id.book_comment_text_count);
			// The counter starts hidden with the full 140-character allowance; textWatcher shows
			// it only once the text exceeds 130 characters.
			if (textCountView != null) {
				textCountView.setText(this.activity
						.getString(R.string.book_comments_text_residue, 140));
				textCountView.setVisibility(View.GONE);
			}
			// 发表评论按钮
			publishButton = this.contentView.findViewById(R.id.btn_publish_comment);
			// The button starts disabled and is enabled only when the watcher or focus listener
			// sees non-empty text.
			if (publishButton != null) {
				publishButton.setOnClickListener(this);
				publishButton.setEnabled(false);
			}
		}
	}

	/**
	 * 设置输入框悬浮监听器{@link InputListener}。
	 * 
	 * @param listener
	 *            输入框悬浮监听器{@link InputListener}。
	 */
	public void setListener(InputListener listener) {
		// The listener both stores drafts and receives events; without it saveDraft and
		// restoreDraft do nothing and focus, send and publish events are dropped.
		this.listener = listener;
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
	public void setReplyTarget(long bookItemId, int replyType, String recUserNick,
			long recUserId, long recCommentId) {
		// recCommentId doubles as the draft key, so changing the target changes which draft is
		// saved and restored; publishComment reads all of these values at send time.
		this.bookItemId = bookItemId;
		this.recUserNick = recUserNick;
		this.recUserId = recUserId;
		this.recCommentId = recCommentId;
		this.replyType = replyType;

		// 恢复草稿
		if (commentEdit != null) {
			/**
			 * 如果有NICK，则表示二级评论，否则是一级评论。
			 */
			if (!TextUtils.isEmpty(this.recUserNick)) {
				// The reply hint is formatted with the nick; if the activity is null the previous
				// hint is kept.
				if (activity != null) {
					commentEdit.setHint(activity.getString(R.string.book_comments_hint_reply,
							this.recUserNick));
				}
			} else {
				commentEdit.setHint(R.string.book_comments_hint);
			}
			// A box that already has focus gets no new focus event, so the new target's draft is
			// loaded here; otherwise the focus listener loads it when focus arrives.
			if (commentEdit.isFocused()) {
				this.restoreDraft();
			}
		}
	}

	/**
	 * 显示输入框。
	 */
	public void showInput() {
		if (commentEdit != null) {
			// Gaining focus fires focusListener, which restores the draft and syncs the button and
			// counter before the keyboard is raised.
			commentEdit.requestFocus();
			commentEdit.requestFocusFromTouch();
			AndroidUtil.showSoftKeyboard(commentEdit, activity);
		}
	}

	/**
	 * 隐藏输入框。
	 */
	public void hideInput() {
		if (commentEdit != null) {
			// Losing focus fires focusListener's else branch, which calls reset and so empties the
			// box without touching the stored draft.
			commentEdit.clearFocus();
			AndroidUtil.hideSoftKeyboard(commentEdit);
		}
	}

	/**
	 * 清空显示
	 */
	public void reset() {
		if (commentEdit != null) {
			// Setting the flag before setText makes the next afterTextChanged skip saveDraft, so
			// clearing the box does not overwrite the stored draft with an empty string.
			suppressDraftSave = true;
			commentEdit.setText(null);
		}
		if (textCountView != null) {
			textCountView.setVisibility(View.GONE);
		}
		if (publishButton != null) {
			publishButton.setEnabled(false);
		}
	}

	/**
	 * 保存草稿。
	 */
	private void saveDraft() {
		if (commentEdit != null && this.listener != null) {
			// Empty text is reported too; the listener decides whether that deletes the draft.
			String draft = commentEdit.getText().toString();
			this.listener.onDraftChanged(draft, recCommentId);
		}
	}

	/**
	 * 恢复草稿。
	 */
	private void restoreDraft() {
		if (commentEdit != null && this.listener != null) {
			// setText fires the text watcher, which saves the same text back as the draft and
			// updates the button and counter; a null draft empties the box.
			commentEdit.setText(this.listener.getDraft(this.recCommentId));
		}
	}
	
	/**
	 * On gaining focus, restores the draft for the current target and makes the button and counter
	 * match it; on losing focus, clears the box. The listener is told of both cases with the
	 * current recCommentId.
	 */
	private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// hasFocus表示获得焦点
			if (hasFocus) {
				// 获得焦点时恢复草稿
				if (commentEdit != null) {
					restoreDraft();

					String text = commentEdit.getText().toString();
					if (TextUtils.isEmpty(text)) {
						if (publishButton != null) {
							publishButton.setEnabled(false);
						}

						if (textCountView != null) {
							textCountView.setVisibility(View.GONE);
						}
					} else {
						if (publishButton != null) {
							publishButton.setEnabled(true);
						}
						if (textCountView != null) {
							// Same rule as the watcher: 135 characters shows the counter with 140
							// - 135 = 5; 130 or fewer hides it.
							if (text.length() > 130) {
								textCountView.setVisibility(View.VISIBLE);
								if (activity != null) {
									textCountView.setText(activity
											.getString(R.string.book_comments_text_residue, 140
													- text.length()));
								}
							} else {
								textCountView.setVisibility(View.GONE);
							}
						}
					}
				}
			} else {
				reset();
			}
			if (listener != null) {
				listener.onInputFocusChanged(v, hasFocus, recCommentId);
			}
		}
	};

	/**
	 * Saves the draft after every edit unless suppressed, then recomputes button state and the
	 * remaining-character counter from the new length.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 保存草稿
			if (!suppressDraftSave) {
				saveDraft();
			}
			// The flag is cleared after every change, so one reset suppresses exactly one draft
			// save.
			suppressDraftSave = false;

			// 显示剩余字数及发布按钮状态
			int msgCount = s.toString().length();

			if (msgCount > 0) {
				if (publishButton != null) {
					publishButton.setEnabled(true);
				}
			} else {
				if (publishButton != null) {
					publishButton.setEnabled(false);
				}
			}

			// Example: 131 characters shows 140 - 131 = 9; at 130 the counter is hidden.
			if (msgCount > 130) { // 140是限制，超过130字时显示剩余字数
				if (textCountView != null) {
					if (activity != null) {
						textCountView.setText(activity.getString(
								R.string.book_comments_text_residue, 140 - msgCount));
					}
					textCountView.setVisibility(View.VISIBLE);
				}
			} else {
				if (textCountView != null) {
					textCountView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Handed to the account manager when the user is not logged in; all its methods are empty, so
	 * no publish follows from that login path.
	 */
	LoginManager.LoginListener loginCallback = new LoginManager.LoginListener() {

		@Override
		public void onLoginSuccess() {

		}

		@Override
		public void onLoginComplete() {
		}

		@Override
		public void onLoginFailed(LoginInfo info) {

		}

		@Override
		public void onLoginCanceled() {

		}
	};

	// 处理登录后的发布
	private LoginHelper tryLoginManager;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_publish_comment) {

			// 验证NET
			if (AndroidUtil.isNetworkAvailable(activity)) {
				// When already logged in the click still goes through LoginHelper.requireLogin,
				// whose callbacks publish; when not, only the account manager's login is started
				// and nothing is sent.
				if (ReaderUtils.isLoggedIn(activity, false)) {
					// Created on first use and kept for later clicks; destroy resets it.
					if (tryLoginManager == null) {
						tryLoginManager = new LoginHelper(activity);
					}
					tryLoginManager.requireLogin(new LoginHelper.LoginListener() {

						@Override
						protected void onLoggedIn() {
							// 登录成功就发送评论。
							if (commentEdit != null) {
								// The text is read when the callback runs, not when the button was
								// clicked.
								publishComment(commentEdit.getEditableText().toString());
							}

							if (listener != null) {
								// The listener is told a send was requested right after the
								// request is issued, before any result arrives.
								listener.onSendRequested(recCommentId);
							}
						}

						@Override
						protected void onLoginStatus(int status) {
							// Only status 2 leads to the same publish and notification as
							// onLoggedIn; any other status is ignored.
							if (status == 2) {
								// 登录成功就发送评论。
								if (commentEdit != null) {
									publishComment(commentEdit.getEditableText().toString());
								}

								if (listener != null) {
									listener.onSendRequested(recCommentId);
								}
							}
						}
					});
				} else {
					if (activity != null) {
						UserManager um = ReaderRuntime.getInstance().getUserManager();
						LoginManager lm = um.getAccountManager();
						if (lm != null) {
							lm.login(activity, loginCallback);
						}
					}
				}
			} else {
				if (activity != null) {
					// With no network nothing is sent and the text stays in the box.
					Toast.makeText(activity, R.string.toast_no_network, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 发表评论
	 * 
	 * @param content
	 *            评论内容。
	 */
	private void publishComment(String content) {
		// Empty content or a missing loader sends nothing. A reply needs both IDs positive;
		// otherwise a top-level comment is sent, so recUserId 5 with recCommentId 0 still
		// publishes a top-level comment.
		if (!TextUtils.isEmpty(content) && this.commentManager != null) {
			// 回复评论
			if (this.recUserId > 0 && this.recCommentId > 0) {
				// 记录统计
				TBS.Adv.trackControl(CT.Button, "replaycomment");
				// The callback captures recCommentId now, so the result is reported for the
				// comment that was targeted at send time even if setReplyTarget runs again
				// meanwhile.
				this.commentManager.publishReply(activity.getApplicationContext(), bookItemId, this.replyType, content,
						this.recUserId, this.recCommentId,
						new PublishCallback(this.recCommentId));
			}
			// 发表评论
			else {
				// 记录统计
				TBS.Adv.trackControl(CT.Button, "publishcomment");
				this.commentManager.publishComment(activity.getApplicationContext(), bookItemId, this.replyType, content,
						new PublishCallback(this.recCommentId));
			}
		}
	}

	/**
	 * Looks up a static int field by name through reflection; any failure, such as a missing
	 * field, returns 0. Example: status 3 looks up "book_comments_publish_failed3".
	 */
	private static int getResourceId(Class<?> clsType, String resName) {
		int resId = 0;
		try {
			Field filed = clsType.getField(resName);
			resId = filed.getInt(null);
		} catch (Exception e) {

		}
		return resId;
	}

	/**
	 * Turns the finished task's tag into a success or error message for the handler, carrying the
	 * recCommentId captured at send time.
	 */
	class PublishCallback implements BaseTask.TaskListener {

		/**
		 * 回复的评论ID
		 */
		private final long recCommentId;

		private PublishCallback(long recCommentId) {
			this.recCommentId = recCommentId;
		}

		@Override
		public void onStart(BaseTask task) {
			// nothing to do
		}

		@Override
		public void onProgress(BaseTask task) {
			// nothing to do
		}

		@Override
		public void onFinish(BaseTask task) {
			Object result = task.getTag();
			// A null tag means no result was produced, so the generic loading-error text is used.
			if (result == null) {
				// 处理其他错误
				Message msg = handler.obtainMessage();
				msg.what = MSG_PUBLISH_ERROR;
				msg.arg1 = R.string.book_comments_loading_error;
				msg.obj = recCommentId;
				// Pending messages of the same kind are removed first, so only the newest error
				// waits in the queue.
				handler.removeMessages(MSG_PUBLISH_ERROR);
				handler.sendMessage(msg);
			} else {
				CommentLoader.PublishResult publishResult = ((CommentLoader.PublishResult) result);
				// Status 0 is the only success; any other status selects a status-specific error
				// text by name.
				if (publishResult.status == 0) {
					/**
					 * 发表成功
					 */
					Message msg = handler.obtainMessage();
					msg.what = MSG_PUBLISH_FINISHED;
					msg.obj = recCommentId;
					handler.removeMessages(MSG_PUBLISH_FINISHED);
					handler.sendMessage(msg);
					
					if(activity!=null) {
						// Runs only while the activity is still set, as destroy clears it.
						AssignmentManager.getInstance(activity).grantActions(64L);
					}
				} else {
					/**
					 * 按状态码查找对应的错误提示资源
					 */
					Message msg = handler.obtainMessage();
					msg.what = MSG_PUBLISH_ERROR;
					msg.arg1 = BookCommentInput.getResourceId(R.string.class,
							"book_comments_publish_failed"
									+ publishResult.status);
					msg.obj = recCommentId;
					handler.removeMessages(MSG_PUBLISH_ERROR);
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onCancel(BaseTask task) {
			// nothing to do
		}

		@Override
		public void onError(BaseTask task, Exception e) {
			// 处理其他错误
			Message msg = handler.obtainMessage();
			msg.what = MSG_PUBLISH_ERROR;
			msg.arg1 = R.string.book_comments_loading_error;
			msg.obj = recCommentId;
			handler.removeMessages(MSG_PUBLISH_ERROR);
			handler.sendMessage(msg);
		}
	}

	private static final int MSG_PUBLISH_FINISHED = 3;
	private static final int MSG_PUBLISH_ERROR = 4;
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructed
	 * this object; listener calls and toasts from publish results happen there.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PUBLISH_FINISHED:
				if (listener != null) {
					listener.onPublished((Long) msg.obj);
				}
				break;
			case MSG_PUBLISH_ERROR:
				// A resource ID of 0 from getResourceId skips the toast, but the listener is still
				// told of the error.
				if (msg.arg1 > 0 && activity != null) {
					Toast.makeText(activity, msg.arg1, Toast.LENGTH_LONG).show();
				}
				if (listener != null) {
					listener.onPublishError((Long) msg.obj);
				}
				break;
			}
		}
	};

	/**
	 * 输入框悬浮监听器。
	 */
	public interface InputListener {

		/**
		 * 输入框焦点发生改变。
		 * 
		 * @param input
		 *            输入框。
		 * @param isFocus
		 *            输入框状态。
		 * @param recCommentId
		 *            被评论的评论ID（若为0表示评论的是图书，否则是二级评论，即对别人的评论的再评论。）
		 */
		public void onInputFocusChanged(View input, boolean isFocus, long recCommentId);

		/**
		 * 发布评论请求被激发。
		 * 
		 * @param recCommentId
		 *            被评论的评论ID（若为0表示评论的是图书，否则是二级评论，即对别人的评论的再评论。）
		 */
		public void onSendRequested(long recCommentId);

		/**
		 * 草稿被改变。
		 * 
		 * @param draft
		 *            草稿内容。
		 * @param recCommentId
		 *            被评论的评论ID（若为0表示评论的是图书，否则是二级评论，即对别人的评论的再评论。）
		 */
		public void onDraftChanged(String draft, long recCommentId);

		/**
		 * 发送请求已成功。
		 * 
		 * @param recCommentId
		 *            被评论的评论ID（若为0表示评论的是图书，否则是二级评论，即对别人的评论的再评论。）
		 */
		public void onPublished(long recCommentId);

		/**
		 * 发送请求已失败。
		 * 
		 * @param recCommentId
		 *            被评论的评论ID（若为0表示评论的是图书，否则是二级评论，即对别人的评论的再评论。）
		 */
		public void onPublishError(long recCommentId);

		/**
		 * 获取草稿回调。
		 * 
		 * @return 草稿。
		 */
		public String getDraft(long recCommentId);
	}

	/**
	 * Removing both message kinds stops any queued publish result from reaching the listener after
	 * destroy; the nulled fields then make the other methods skip their work.
	 */
	public void destroy() {
		if (tryLoginManager != null) {
			tryLoginManager.reset();
		}

		this.handler.removeMessages(MSG_PUBLISH_FINISHED);
		this.handler.removeMessages(MSG_PUBLISH_ERROR);

		this.activity = null;
		this.listener = null;
		this.contentView = null;
		this.commentManager = null;
		this.commentEdit = null;
		this.textCountView = null;
		this.publishButton = null;
	}
}
