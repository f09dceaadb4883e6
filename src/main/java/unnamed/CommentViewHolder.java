/*
 * Binds one comment record to a row's views and sends clicks on the like and reply views to an
 * ItemClickListener. Like state lives in the record's haveFavorite and count fields: applyLike and
 * cancelLike change only the data, while playLikeAnimation and revertLikeUi change data and views
 * together. CommentClickHandler is a ready-made listener: a like click passes through login, sends
 * a request through CommentLoader and animates at once, and LikeCallback rolls the like back on
 * failure. A reply click points a BookCommentInput at the comment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.text.ParseException;

import unnamed.CommentListData.CommentItem2;

/**
 * 本ViewHolder就绘制一条评论，包括不显示回复评论框的情况。
 * 可根据[{@link #viewType}]区分。
 * 
 */
public class CommentViewHolder implements View.OnClickListener {

	/** 用户昵称 */
	private TextView nickView;

	/** 点赞 */
	private View likeView;

	/** 被点赞数 */
	private TextView likeCountView;

	/** 评论 */
	private TextView commentView;

	/** 被评论的评论 */
	private View recView;

	/** 被评论的评论的NICK */
	private TextView recNickView;

	/** 被评论的评论的内容 */
	private TextView recContentView;

	/** 评论的发布时间 */
	private TextView modifyTimeView;

	/** 评论回复 */
	private View replayView;

	/** Like Add1 */
	private View likeAddView;

	/** 当前评论数据 */
	private CommentItem2 commentData;

	/** Item点击事件接收器 */
	private ItemClickListener clickListener;

	/** 评论图书ID */
	private long bookItemId;

	/**
	 * -1 for normal rows, 1 to hide like controls; replyItem also passes it on as the reply type.
	 */
	private int viewType;

	/**
	 * A null view leaves every field null, and bind skips each view that is null.
	 */
	public CommentViewHolder(View view) {
		// bind UI
		if (view != null) {
			nickView = (TextView) view.findViewById(R.id.nick_name);
			likeView = view.findViewById(R.id.comment_like);
			likeCountView = (TextView) view.findViewById(R.id.comment_like_count);
			commentView = (TextView) view.findViewById(R.id.book_comment);
			recView = view.findViewById(R.id.comment_rec);
			recNickView = (TextView) view.findViewById(R.id.comment_rec_nick);
			recContentView = (TextView) view.findViewById(R.id.comment_rec_content);
			modifyTimeView = (TextView) view.findViewById(R.id.modify_time);
			replayView = view.findViewById(R.id.comment_replay);
			likeAddView = view.findViewById(R.id.comment_like_add1);
		}
	}

	/**
	 * 绑定数据。
	 * 
	 * @param data
	 *            评论数据。
	 * @param bookItemId
	 *            评论图书ID。
	 */
	public void bind(CommentItem2 data, long bookItemId) {
		this.bindWithType(data, bookItemId, -1);
	}

	/**
	 * 按评论类型渲染，类型为1时不显示点赞。
	 * 
	 * @param data
	 *            评论的内容
	 * @param bookItemId
	 *            图书编号
	 * @param type
	 *            -1：正常显示，1：隐藏点赞相关控件。
	 */
	public void bindWithType(CommentItem2 data, long bookItemId, int type) {
		// Holders are reused across records, so every view's state is set again on each bind.
		commentData = data;
		this.bookItemId = bookItemId;
		this.viewType = type;
		if (data != null) {
			// 用户昵称
			if (this.nickView != null) {
				this.nickView.setText(data.proUserNick);
			}

			// 喜欢
			if (likeView != null) {
				// A record already liked (haveFavorite 1) gets a disabled like button, so it
				// cannot be liked twice from this row.
				if (data.haveFavorite == 1) {
					likeView.setEnabled(false);
				} else {
					likeView.setEnabled(true);
				}
				likeView.setOnClickListener(this);
			}

			// 喜欢数
			if (likeCountView != null) {
				if (data.count == 0) {
					likeCountView.setVisibility(View.GONE);
				} else {
					likeCountView.setVisibility(View.VISIBLE);
					likeCountView.setText(data.count + "");
				}
			}

			// 评论
			if (commentView != null) {
				commentView.setText(data.content);
			}

			// Holders are reused, so the quoted-comment area must be hidden whenever the record
			// has no replied-to content.
			if (TextUtils.isEmpty(data.recContent)) {
				// ViewHolder会被复用，没有被回复内容时需隐藏
				if (recView != null) {
					recView.setVisibility(View.GONE);
				}
			} else {
				if (recView != null) {
					recView.setVisibility(View.VISIBLE);
				}
				// 被回复的评论
				if (recNickView != null) {
					recNickView.setText(data.recUserNick);
				}

				// 被回复评论内容
				if (recContentView != null) {
					recContentView.setText(data.recContent);
				}
			}
			long lastModifyTime = 0;
			try {
				// An unparseable time falls back to the current time.
				lastModifyTime = DateFormatter.secondFormat.parse(data.gmtModified).getTime();
			} catch (ParseException e) {
				lastModifyTime = System.currentTimeMillis();
			}

			// 最后更新时间
			if (modifyTimeView != null) {
				modifyTimeView.setText(DateFormatter.formatModifyTime(modifyTimeView.getContext(),
						lastModifyTime));
			}
			// 回复按钮
			if (replayView != null) {
				replayView.setOnClickListener(this);
			}
			// 喜欢+1
			if (likeAddView != null) {
				// The "+1" view is reset to invisible on every bind; only the like animation
				// reveals it.
				likeAddView.setVisibility(View.INVISIBLE);
			}
			if (viewType == 1) {
				likeView.setVisibility(View.INVISIBLE);
				likeCountView.setVisibility(View.INVISIBLE);
				likeAddView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 获取评论数据。
	 * 
	 * @return {@link #commentData}
	 */
	public CommentItem2 getCommentData() {
		return commentData;
	}

	/**
	 * @return {@link #viewType}
	 */
	public int getViewType() {
		return viewType;
	}

	/**
	 * @return {@link #bookItemId}
	 */
	public long getBookItemId() {
		return bookItemId;
	}

	/**
	 * 给评论数据添加点赞标记。
	 * 
	 * @param data
	 *            评论数据。
	 */
	public static void applyLike(CommentItem2 data) {
		// Idempotent: a record already marked liked is left unchanged. Example: count 4 and
		// haveFavorite 0 becomes count 5 and haveFavorite 1.
		if (data != null && data.haveFavorite != 1) {
			data.count += 1;
			data.haveFavorite = 1;
		}
	}

	/**
	 * 播放点赞动画。
	 */
	public void playLikeAnimation() {
		// Runs before the server answers, updating data and views at once; the guard stops a
		// second like on the same record.
		if (likeView != null && likeCountView != null && commentData != null
				&& commentData.haveFavorite != 1) {

			// 业务状态修改
			applyLike(commentData);

			// 界面显示
			likeCountView.setText(commentData.count + "");
			likeCountView.setVisibility(View.VISIBLE);
			likeView.setEnabled(false);
			Animation answer = AnimationUtils.loadAnimation(likeView.getContext(), R.anim.make_like);
			likeView.startAnimation(answer);
			if (likeAddView != null) {
				answer = AnimationUtils.loadAnimation(likeView.getContext(), R.anim.make_like_add1);
				likeAddView.startAnimation(answer);
			}
		}
	}

	/**
	 * 取消评论数据的点赞标记。
	 * 
	 * @param data
	 *            评论数据。
	 */
	public static void cancelLike(CommentItem2 data) {
		if (data != null && data.haveFavorite != 0) {
			// The count never drops below 0: 3 becomes 2, 0 stays 0.
			data.count = data.count < 1 ? 0 : data.count - 1;
			data.haveFavorite = 0;
		}
	}

	/**
	 * 撤销点赞的界面显示。
	 */
	public void revertLikeUi() {
		// Undoes playLikeAnimation's data and views; a count that drops to 0 hides the count view
		// as bind does.
		if (likeView != null && likeCountView != null && commentData != null
				&& commentData.haveFavorite != 0) {
			cancelLike(commentData);
			if (commentData.count > 0) {
				likeCountView.setText(commentData.count + "");
				likeCountView.setVisibility(View.VISIBLE);
			} else {
				likeCountView.setVisibility(View.GONE);
			}
			likeView.setEnabled(true);
		}
	}

	/**
	 * 设置Listener。
	 * 
	 * @param clickListener
	 *            点击Item事件接收器。
	 */
	public void setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		if (this.clickListener != null) {
			// Passes this holder along so the handler can animate or roll back this row.
			this.clickListener.onItemClick(v, commentData, this);
		}
	}

	/**
	 * 释放所有引用。
	 */
	public void recycle() {
		// After this, bind and the like methods find null views and do nothing.
		commentData = null;
		clickListener = null;
		nickView = null;
		likeView = null;
		likeCountView = null;
		commentView = null;
		recView = null;
		recNickView = null;
		recContentView = null;
		modifyTimeView = null;
		replayView = null;
		likeAddView = null;
	}

	/**
	 * Item点击事件接收器。
	 */
	public interface ItemClickListener {
		public void onItemClick(View itemView, CommentItem2 commentData,
				CommentViewHolder commentViewHolder);
	}

	/**
	 * 默认评论项目的点赞与回复处理
	 * 
	 */
	public static class CommentClickHandler implements ItemClickListener {

		private BookCommentInput inputView;

		private LoginHelper loginManager;

		private CommentLoader commentManager;

		private Activity activity;

		/**
		 * 构造
		 * 
		 * @param activity
		 *            调用此的{@link Activity}
		 * @param commentManager
		 *            评论管理器
		 * @param inputView
		 *            Input界面
		 * @param tryLoginManager
		 *            登录管理器。
		 */
		public CommentClickHandler(Activity activity, CommentLoader commentManager,
				BookCommentInput inputView, LoginHelper tryLoginManager) {
			this.commentManager = commentManager;
			this.inputView = inputView;
			this.loginManager = tryLoginManager;
			this.activity = activity;
		}

		@Override
		public void onItemClick(View v, CommentItem2 data, CommentViewHolder holder) {
			// Only the like and reply views are handled; other clicks are ignored.
			if (v != null && data != null && holder != null) {
				if (v.getId() == R.id.comment_like) {
					// 喜欢点击
					likeItem(v, data, holder);
				} else if (v.getId() == R.id.comment_replay) {
					// 回复
					replyItem(v, data, holder);
				}
			}
		}

		/**
		 * 点赞
		 * 
		 * @param v
		 * @param data
		 * @param holder
		 */
		protected void likeItem(View v, final CommentItem2 data, final CommentViewHolder holder) {
			if (AndroidUtil.isNetworkAvailable(activity)) {
				if (loginManager != null) {
					// Without a LoginHelper a like click does nothing at all.
					loginManager.requireLogin(new LoginHelper.LoginListener() {

						@Override
						protected void onLoggedIn() {
							// The request is sent only with a loader and activity present, but the
							// animation plays either way once login succeeds.
							if (commentManager != null && activity != null) {
								TBS.Adv.trackControl(CT.Button, "publishlike");
								// 服务器喜欢
								commentManager.loadDetail(activity.getApplicationContext(), data.id,
										new LikeCallback(activity.getApplicationContext(), holder));
							}
							// 播放喜欢动画
							holder.playLikeAnimation();

						}
					});
				}
			} else {
				// Message 2 is the only code noNetHandler acts on.
				noNetHandler.sendEmptyMessage(2);
			}
		}

		/**
		 * 回复
		 * 
		 * @param v
		 * @param data
		 * @param holder
		 */
		protected void replyItem(View v, CommentItem2 data, CommentViewHolder holder) {
			if (inputView != null) {
				TBS.Adv.trackControl(CT.Button, "replyclick");
				// The comment's author and ID become the reply target, and the holder's view type
				// is passed as the reply type.
				inputView.setReplyTarget(holder.getBookItemId(), holder.getViewType(),
						data.proUserNick, data.proUserId, data.id);
				inputView.showInput();
			}
		}

		/**
		 * 提示无网络
		 */
		private Handler noNetHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					if (activity != null) {
						Toast.makeText(activity, activity.getString(R.string.comment_like_no_net),
								Toast.LENGTH_SHORT).show();
					}
				}
			};
		};

		/**
		 * 点赞请求回调，失败时回滚点赞
		 * 
		 */
		static class LikeCallback implements BaseTask.TaskListener {

			/** 点赞的ViewHolder */
			private CommentViewHolder itemView;

			private Context context;

			private CommentItem2 commentData;

			/**
			 * 构造
			 * 
			 * @param itemView
			 */
			public LikeCallback(Context context, CommentViewHolder itemView) {
				// The record is captured now because the holder may be rebound to another comment
				// before the result arrives.
				this.itemView = itemView;
				this.context = context;
				if (itemView != null) {
					this.commentData = itemView.getCommentData();
				}
			}

			@Override
			public void onStart(BaseTask task) {
			}

			@Override
			public void onProgress(BaseTask task) {
			}

			@Override
			public void onFinish(BaseTask task) {
				// A null tag or resultCode 1 or 2 counts as failure and triggers a rollback; any
				// other code leaves the like in place.
				BaseDataDO result = (BaseDataDO) task.getTag();
				if (result == null) {
					// 出错后的UI与数据的变化。
					resultHandler.sendEmptyMessage(1);
				} else if (result.resultCode == 1) {
					resultHandler.sendEmptyMessage(1);
				} else if (result.resultCode == 2) {
					resultHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onCancel(BaseTask task) {
			}

			@Override
			public void onError(BaseTask task, Exception e) {
				// 请求出错
				resultHandler.sendEmptyMessage(1);
			}

			/**
			 * 处理请求失败的结果，需要回滚UI与数据。
			 */
			private Handler resultHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						if (context != null) {
							Toast.makeText(context,
									context.getString(R.string.comment_like_error),
									Toast.LENGTH_SHORT).show();
						}
						if (itemView != null) {
							// If the holder still shows the same record, both the data and the row
							// are rolled back; otherwise only the captured record's data is,
							// leaving the row's new content untouched.
							if (commentData == itemView.getCommentData()) {
								itemView.revertLikeUi();
							} else {
								cancelLike(commentData);
							}
						}
					} else if (msg.what == 2) {
						if (context != null) {
							Toast.makeText(context,
									context.getString(R.string.comment_like_error),
									Toast.LENGTH_SHORT).show();
						}
						if (itemView != null) {
							if (commentData == itemView.getCommentData()) {
								itemView.revertLikeUi();
							} else {
								cancelLike(commentData);
							}
						}
					} else if (msg.what == 2) {
						if (context != null) {
							Toast.makeText(context,
									context.getString(R.string.comment_like_no_net),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

			};
		}

	}

}
