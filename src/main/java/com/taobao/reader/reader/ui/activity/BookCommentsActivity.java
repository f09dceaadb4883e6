/*
 * Shows a paged list of comments for one book item and lets the user post comments or replies
 * through an input panel. Loading goes through CommentLoader: startLoadComments records the page
 * and whether to reset, loadPage reports to mCommentRetrieveListener, and that listener posts
 * messages to mHander, which changes the adapter on the thread that created the handler. Pulling
 * down reloads page 1 with a reset, and pulling up asks for the next page until an empty page
 * marks the list as over. Drafts are kept per recCommentId in mDrafts, and each row's
 * CommentViewHolder is tracked so onDestroy can recycle it.
 */
package com.taobao.reader.reader.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AndroidUtil;
import unnamed.BaseTask;
import unnamed.BookCommentInput;
import unnamed.CommentListData;
import unnamed.CommentLoader;
import unnamed.CommentViewHolder;
import unnamed.LoginHelper;
import unnamed.PageStyler;
import unnamed.ReaderHelper;

public class BookCommentsActivity extends BaseActivity{
	
	/**
	 * Only the value NEED_CHANGE_DAY_NIGHT_NO turns styling off. A missing extra or any other
	 * value, including NEED_CHANGE_DAY_NIGHT_YES, keeps it on.
	 */
	public static final String EXTRA_NEED_CHANGE_DAY_NIGHT = "need_chage_day_night";
	
	public static final String NEED_CHANGE_DAY_NIGHT_YES = "0";
	
	public static final String NEED_CHANGE_DAY_NIGHT_NO = "1";
	
	public static final String EXTRA_BOOK_ITEM_ID = "book-item-id";
	
	public static final String EXTRA_BOOK_COMMENT_V = "comment-v";
	
	public static final String EXTRA_BOOK_REC_NICK = "rec-nick-name";
	
	public static final String EXTRA_BOOK_REC_USER_ID = "rec-user-id";
	
	public static final String EXTRA_BOOK_REC_COMMENT_ID = "rec-comment-id";
	
	/**
	 * When true, the activity may force the screen orientation and applies skin styling to itself
	 * and to each newly inflated row.
	 */
	private boolean mIsNeedChageStyle = true;

	/**
	 * What codes handled by mHander: refresh the list from a loaded page, or end the pull and show
	 * the string resource held in arg1.
	 */
	private static final int MSG_UPDATE_LIST = 1;
	
	private static final int MSG_ERROR_TOAST = 2;
	
	private final int mFromType = FROM_TYPE_READE_BOOK;
	
	public static final int FROM_TYPE_READE_BOOK = 0;
	
	public static final int FROM_TYPE_MAGAZINE = 1;
	
	private PullToRefreshListView mPullToRefreshView;
	
	/**
	 * Set while a page request is in flight and cleared in onFinish. Both pull gestures do nothing
	 * while it is true.
	 */
	private boolean mIsListLoading; 
	
	/**
	 * Becomes true when a successful page comes back with no comments. After that, pulling up
	 * shows the "no more" toast instead of sending a request.
	 */
	private boolean mIsListOver;
	
	/**
	 * Last page actually delivered to the adapter, while mLoadingPage is the page requested. The
	 * handler copies mLoadingPage here only when data arrives.
	 */
	private int mCurrentPage; 
	
	private int mLoadingPage;
	
	/**
	 * Zero means not yet known. The first successful page after a reset supplies the total and
	 * updates the title.
	 */
	private int mTotalCommentsCount;
	
	private View mListEmptyView;
	
	/**
	 * Read by the handler when a page arrives, to decide whether to clear the adapter first.
	 */
	private boolean mIsReloadComments;
	
	private CommentLoader mBookCommentMgr;
	
	private BookCommentInput mCommentInputViewManager;
	
	private BookCommentAdapter mBookCommentsAdapter;
	
	private Dialog mWaitingDialog;
	
	private View mInputMask;
	
	private LoginHelper mTryLoginManager;
	
	/**
	 * Ids already in the adapter, so pages that overlap never add the same comment twice. It is
	 * dropped on each reload.
	 */
	private HashMap<Long, Boolean> mRepetition;
	
	/**
	 * Unsent text keyed by the recCommentId reported by the input panel. An entry exists only
	 * while its text is non-empty.
	 */
	private HashMap<Long, String> mDrafts;
	
	private long mBookItemId; 
	
	/**
	 * Defaults to -1 when the intent lacks the extra. It is passed with mBookItemId to the loader,
	 * the input panel and every row.
	 */
	private int mV = -1; 
	
	private PageStyler mSkinStyleManager;
	
	private List<CommentViewHolder> mCommentItemControls;
	
	private CommentViewHolder.CommentClickHandler mOnCommentItemClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		// The styling flag must be known before the orientation call and setContentView below.
		if(intent != null){
			final String needChageDayNight = intent.getStringExtra(EXTRA_NEED_CHANGE_DAY_NIGHT);
			mIsNeedChageStyle = !(NEED_CHANGE_DAY_NIGHT_NO.equals(needChageDayNight));
		}
		
		if(mIsNeedChageStyle && ReaderHelper.getScreenOrientation() == 0){
			AndroidUtil.setOrientation(this, 0);
		}
		setContentView(R.layout.book_comments);
		
		mBookCommentMgr = new CommentLoader();
		mCommentInputViewManager = new BookCommentInput(this, findViewById(R.id.book_comment_input), mBookCommentMgr);
		mCommentInputViewManager.setListener(new BookCommentInput.InputListener() {
			
			@Override
			public void onPublished(long recCommentId) {
				// After a publish the pull animation is ended and page 1 is reloaded with a reset
				// so the new comment appears. The draft for that target is then discarded.
				if(mPullToRefreshView != null){
					mPullToRefreshView.onRefreshComplete();
				}
				startLoadComments(1, true);
				if(mDrafts != null) mDrafts.remove(recCommentId);
				if(mWaitingDialog != null) mWaitingDialog.dismiss();
			}
			
			@Override
			public void onSendRequested(long recCommentId) {
				if(mCommentInputViewManager != null) mCommentInputViewManager.hideInput();
				// The waiting dialog is built on the first send and shown again on later sends.
				if(mWaitingDialog == null){
					mWaitingDialog = AndroidUtil.showWaitingDialog(BookCommentsActivity.this, 
							mWaitingDialog, 
							R.layout.common_dialog_show_waiting, 
							R.id.textview_waiting_text, 
							R.string.book_comments_waiting, 
							null);
				}else{
					mWaitingDialog.show();
				}
			}
			
			@Override
			public void onPublishError(long recCommentId) {
				if(mPullToRefreshView != null){
					mPullToRefreshView.onRefreshComplete();
				}
				checkEmptyList();
				if(mWaitingDialog != null) mWaitingDialog.dismiss();
			}
			
			@Override
			public void onDraftChanged(String draftString, long recCommentId) {
				if(mDrafts == null) mDrafts = new HashMap<Long, String>();
				// Clearing the text removes the entry, so getDraft returns null for that target.
				if(!TextUtils.isEmpty(draftString)){
					mDrafts.put(recCommentId, draftString);
				}else{
					mDrafts.remove(recCommentId);
				}
			}
			
			@Override
			public void onInputFocusChanged(View view, boolean hasFocus, long recCommentId) {
				if(mInputMask != null){
					if(hasFocus){
						mInputMask.setVisibility(View.VISIBLE);
					}else{
						mInputMask.setVisibility(View.GONE);
						// Losing focus clears the recipient (null nick, zero ids), so the next
						// send is not a reply.
						mCommentInputViewManager.setReplyTarget(mBookItemId, mV, null, 0, 0);
					}
				}
			}
			
			@Override
			public String getDraft(long recCommentId) {
				return mDrafts != null ? mDrafts.get(recCommentId) : null;
			}
		});
		
		mInputMask = findViewById(R.id.book_comment_input_mask);
		if(mInputMask != null){
			// Touching the mask hides the input. Returning true consumes the touch, so the list
			// underneath never receives it.
			mInputMask.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mCommentInputViewManager != null) mCommentInputViewManager.hideInput();
					return true;
				}
			});
		}
		
		if(intent != null){
			final String recipientNickName = intent.getStringExtra(EXTRA_BOOK_REC_NICK);
			final long recipientUserId = intent.getLongExtra(EXTRA_BOOK_REC_USER_ID, 0);
			final long recipientCommentId = intent.getLongExtra(EXTRA_BOOK_REC_COMMENT_ID, 0);
			mBookItemId = intent.getLongExtra(EXTRA_BOOK_ITEM_ID, 0);
			mV = intent.getIntExtra(EXTRA_BOOK_COMMENT_V, -1);
			
			// Reply mode needs all three extras. For example, user id 5, comment id 9 and a
			// non-empty nick set that target and open the input at once. If any is missing, there
			// is no recipient.
			if(recipientUserId > 0 && recipientCommentId > 0 && !TextUtils.isEmpty(recipientNickName)){
				mCommentInputViewManager.setReplyTarget(mBookItemId, mV, recipientNickName, recipientUserId, recipientCommentId);
				mCommentInputViewManager.showInput();
			}else{
				mCommentInputViewManager.setReplyTarget(mBookItemId, mV, null, 0, 0);
			}
		}
		
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.listview_bookcomments);
		if(mPullToRefreshView != null){
			mPullToRefreshView.setHeaderRefreshBackground(getResources().getDrawable(R.color.reade_bounce_bg_color));
			mPullToRefreshView.setOnRefreshListener(mRefreshListener);
			// BOTH enables the pull-down and pull-up callbacks in mRefreshListener.
			mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			mBookCommentsAdapter = new BookCommentAdapter(getApplicationContext());
			mPullToRefreshView.setAdapter(mBookCommentsAdapter);
		}
		
		mListEmptyView = findViewById(R.id.textview_comment_empty);
		// The title shows 0 until the first page supplies the total.
		setTitleCount(0);
		
		mSkinStyleManager =  ReaderPlugApplication.getReaderSkinStyleManager();
		if(mIsNeedChageStyle && mSkinStyleManager != null){
			mSkinStyleManager.applyToActivity(this);
		}
		
		startLoadComments(1, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mPullToRefreshView != null){
			ListView listview = mPullToRefreshView.getRefreshableView();
			// invalidateViews makes every visible row bind again when the activity returns to the
			// foreground.
			listview.invalidateViews(); 
		}
	}
	
	@Override
	public void onDestroy() {
		// Pending messages are removed and the page task is cancelled, so the handler stops
		// receiving results once the activity is gone.
		mHander.removeMessages(MSG_UPDATE_LIST);
		mHander.removeMessages(MSG_ERROR_TOAST);
		if(mBookCommentMgr != null) mBookCommentMgr.cancelPageTask();
		if(mCommentInputViewManager != null) mCommentInputViewManager.destroy();
		if(mWaitingDialog != null) mWaitingDialog.dismiss();
		if(mCommentItemControls != null) for(CommentViewHolder cc : mCommentItemControls) cc.recycle();
		if(mTryLoginManager != null) mTryLoginManager.reset();
		super.onDestroy();
	}
	
	/**
	 * A reset clears the total and the end flag. mIsReloadComments tells the handler to clear the
	 * adapter when this page arrives. The requested page is kept in mLoadingPage and becomes
	 * mCurrentPage once it arrives, so the next pull-up asks for the page after the last loaded one.
	 */
	private void startLoadComments(final int curPage, final boolean reset){
		// The empty-state view stays hidden while a request is running. checkEmptyList shows it
		// again afterwards if needed.
		if(mListEmptyView != null) mListEmptyView.setVisibility(View.GONE);
		if(reset){
			mTotalCommentsCount = 0;
			mIsListOver = false;
		}
		mIsListLoading = true;
		mLoadingPage = curPage;
		mIsReloadComments = reset;
		if(mBookCommentMgr != null) mBookCommentMgr.loadPage(
				getApplicationContext(), 
				mBookItemId, 
				curPage, 
				mCommentRetrieveListener, 
				mV);
	}
	
	/**
	 * The empty view is visible exactly when the adapter is missing or has no rows.
	 */
	private void checkEmptyList(){
		if(mBookCommentsAdapter != null && mBookCommentsAdapter.getCount() > 0){
			mListEmptyView.setVisibility(View.GONE);
		}else{
			mListEmptyView.setVisibility(View.VISIBLE);
		}
	}
	
	private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// A pull-down that comes in while a request is running is ignored.
			if(!mIsListLoading) startLoadComments(1, true);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			if(!mIsListLoading){
				if(!mIsListOver){
					// For example, if page 3 is the last one loaded, this requests page 4 and
					// keeps the existing rows.
					startLoadComments(mCurrentPage + 1, false);
				}else{
					// The list is over. An update message with no data and no reset makes the
					// handler only end the pull animation and recheck the empty view.
					mIsReloadComments = false;
					Message msg = mHander.obtainMessage();
					msg.what = MSG_UPDATE_LIST;
					mHander.sendMessage(msg);
					Toast.makeText(getApplicationContext(), R.string.book_comments_not_more, Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	};
	
	BaseTask.TaskListener mCommentRetrieveListener = new BaseTask.TaskListener() {
		
		@Override
		public void onStart(BaseTask task) {
		}
		
		@Override
		public void onProgress(BaseTask task) {
		}
		
		@Override
		public void onFinish(BaseTask task) {
			synchronized(BookCommentsActivity.this){
				mIsListLoading = false;
			}
			// The task tag carries the result. A null tag shows the loading-error text, and a
			// result that reports failure shows the load-failed text.
			final CommentListData bookCommentList = (CommentListData)task.getTag();
			if(bookCommentList != null){
				if(!bookCommentList.isSuccess()){
					Message msg = mHander.obtainMessage();
					msg.what = MSG_ERROR_TOAST;
					msg.arg1 = R.string.book_comments_load_failed;
					// Any queued error message is removed before sending, so at most one error
					// toast is pending.
					mHander.removeMessages(MSG_ERROR_TOAST);
					mHander.sendMessage(msg);
				}else{
					if(bookCommentList.comments != null && bookCommentList.comments.length > 0){
						// strips "(word, number)" markers from the comment text
						final String comma = "\\(\\w+\\s*,\\s*\\d+\\s*\\)";
						// For example, the content "nice(abc, 3)!" becomes "nice!", while text
						// without such a marker is left as is.
						final int cl = bookCommentList.comments.length;
						for(int i = 0; i < cl; i++){
							final CommentListData.CommentItem2 bc = bookCommentList.comments[i];
							if(!TextUtils.isEmpty(bc.content)){
								bc.content = bc.content.replaceAll(comma, "");
							}
						}
					}
					// Adapter changes are handed to mHander rather than made here, so they run on
					// the handler's thread.
					Message msg = mHander.obtainMessage();
					msg.obj = bookCommentList;
					msg.what = MSG_UPDATE_LIST;
					mHander.sendMessage(msg);
				}
			}else{
				Message msg = mHander.obtainMessage();
				msg.what = MSG_ERROR_TOAST;
				msg.arg1 = R.string.book_comments_loading_error;
				mHander.removeMessages(MSG_ERROR_TOAST);
				mHander.sendMessage(msg);
			}
		}
		
		@Override
		public void onCancel(BaseTask task) {
		}
		
		@Override
		public void onError(BaseTask task, Exception error) {
			// Errors from the task end the pull the same way a null result does.
			Message msg = mHander.obtainMessage();
			msg.what = MSG_ERROR_TOAST;
			msg.arg1 = R.string.book_comments_loading_error;
			mHander.removeMessages(MSG_ERROR_TOAST);
			mHander.sendMessage(msg);
		}
	};
	
	private final Handler mHander = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_LIST:
				if(mBookCommentsAdapter != null){
					boolean needNotify = false;
					// Automatic notify is turned off so clear and each add do not each redraw. A
					// single notify follows if anything changed.
					mBookCommentsAdapter.setNotifyOnChange(false);
					if(mIsReloadComments){
						mBookCommentsAdapter.clear();
						mRepetition = null;
						needNotify = true;
					}
					if(msg.obj != null && msg.obj instanceof CommentListData){
						CommentListData bookCommentList = (CommentListData)msg.obj;
						// The page counter advances only when a page has actually arrived, so a
						// failed request is retried with the same page number.
						mCurrentPage = mLoadingPage;
						// The total is taken only from the first page after a reset, because
						// mTotalCommentsCount is zero only then.
						if(mTotalCommentsCount == 0){
							mTotalCommentsCount = bookCommentList.totalCount;
							setTitleCount(mTotalCommentsCount);
						}
						if(bookCommentList.comments != null && bookCommentList.comments.length > 0){
							if(mRepetition == null) mRepetition = new HashMap<Long, Boolean>();
							for(CommentListData.CommentItem2 bookCommentItem : bookCommentList.comments){
								// A comment whose id is already in mRepetition is skipped.
								if(mRepetition.get(bookCommentItem.id) == null){
									needNotify = true;
									mBookCommentsAdapter.add(bookCommentItem);
									mRepetition.put(bookCommentItem.id, true);
								}
							}
						}else{
							// An empty page means there are no more comments, which blocks further
							// pull-up requests.
							mIsListOver = true;
							Toast.makeText(getApplicationContext(), R.string.book_comments_not_more, Toast.LENGTH_SHORT).show();
						}
					}
					
					if(needNotify) mBookCommentsAdapter.notifyDataSetChanged();
					if(mPullToRefreshView != null) mPullToRefreshView.onRefreshComplete();
					checkEmptyList();
				}
				break;
			case MSG_ERROR_TOAST:
				if(mPullToRefreshView != null) mPullToRefreshView.onRefreshComplete();
				checkEmptyList();
				// The arg1 > 0 check means a message without a string resource shows no toast.
				if(msg.arg1 > 0) Toast.makeText(getApplicationContext(), msg.arg1, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	
	/**
	 * Passes -1 as the layout resource because getView inflates book_comments_listitem itself.
	 */
	class BookCommentAdapter extends ArrayAdapter<CommentListData.CommentItem2>{

		private final LayoutInflater inflater;
		
		public BookCommentAdapter(Context context) {
			super(context, -1);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentListData.CommentItem2 bookComment = getItem(position);
			if(bookComment != null){
				CommentViewHolder commentItemControl = null;
				if(convertView == null){
					convertView = inflater.inflate(R.layout.book_comments_listitem, null);
					commentItemControl = new CommentViewHolder(convertView);
					// One click handler, and the LoginHelper it needs, are created lazily and
					// shared by all rows.
					if(mOnCommentItemClickListener == null){
						if(mTryLoginManager == null) mTryLoginManager = new LoginHelper(BookCommentsActivity.this);
						mOnCommentItemClickListener = new CommentViewHolder.CommentClickHandler(BookCommentsActivity.this,
								mBookCommentMgr, mCommentInputViewManager, mTryLoginManager);
					}
					commentItemControl.setClickListener(mOnCommentItemClickListener);
					convertView.setTag(commentItemControl);
					if(mCommentItemControls == null) mCommentItemControls = new ArrayList<CommentViewHolder>();
					mCommentItemControls.add(commentItemControl);
					// Styling is applied only to newly inflated rows. A recycled convertView keeps
					// the styling it already has.
					if(mIsNeedChageStyle && mSkinStyleManager != null) mSkinStyleManager.applyToView(convertView);
				}
				// For a recycled view, the holder comes from the tag set when it was inflated.
				if(commentItemControl == null) commentItemControl = (CommentViewHolder)convertView.getTag();
				if(commentItemControl != null) {
					commentItemControl.bindWithType(bookComment, mBookItemId, mV);
				}
			}
			return convertView;
		}
		
	}
	
	private void setTitleCount(int count){
		TextView tv = (TextView)findViewById(R.id.textview_titlebar_title_count);
		// The string is passed through Html.fromHtml, so markup in book_comments_title_count is
		// rendered.
		if(tv != null) tv.setText(Html.fromHtml(getString(R.string.book_comments_title_count, count)));
	}
	
	@Override
	public void onTitleBarBack(View v) {
		super.onTitleBarBack(v);
		// Both back paths use the same slide-out animation.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
}
