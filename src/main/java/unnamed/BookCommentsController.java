/*
 * Shows a book's comments as a paged list with a reply input below it. loadPage records the
 * requested page and reload flag, then asks CommentLoader for data. commentTaskListener turns the
 * outcome into handler messages, and the handler merges comments into the adapter, skipping ids
 * already shown, or reports an error. The input callbacks keep per-comment drafts, show a waiting
 * dialog while sending, and reload page 1 after a publish. loading, requestedPage and isReload are
 * shared between the request side and the handler and are set before each request starts.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookCommentsController {

	private ViewGroup container;
	private Activity activity;
	private PullToRefreshListView listView;
	private CommentAdapter adapter;
	private List<CommentViewHolder> commentItemControls;
	private View emptyView;
	private BookCommentInput inputControl;
	private CommentLoader commentRequester;
	private View inputMask;
	private long itemId;
	private PageStyler itemStyler;
	private CommentViewHolder.CommentClickHandler commentItemListener;
	private HashMap<Long, Boolean> seenCommentIds;
	private HashMap<Long, String> drafts;
	private int currentPage;
	private int requestedPage;
	private boolean isReload;
	private boolean loading;
	
	private int totalCount;
	
	private boolean noMoreData;
	private Dialog waitingDialog;
	private boolean needChangeDayNight = true;
	
	private LoginHelper loginHelper;
	
	public BookCommentsController(Activity activity, ViewGroup container, long itemId) {
		this.activity = activity;
		this.container = container;
		// Any earlier content of the container is replaced by the comments layout.
		container.removeAllViews();
		
		View v = View.inflate(this.activity, R.layout.magazine_viewpager_book_comments, null);
		container.addView(v);
		
		final Intent intent = getActivity().getIntent();
		if(intent != null) {
			// Extra value '1' turns needChangeDayNight off, which skips the orientation call below
			// and the per-row styling in the adapter; a missing intent leaves it on.
			String needChageDayNight = intent.getStringExtra("need_chage_day_night");
			needChangeDayNight = !"1".equals(needChageDayNight);
		}
		
		if(needChangeDayNight && ReaderHelper.getScreenOrientation() == 0) {
			AndroidUtil.setOrientation(getActivity(), 0);
		}
		
		commentRequester = new CommentLoader();		
		inputControl = new BookCommentInput(getActivity(), findViewById(R.id.book_comment_input), commentRequester);
		inputControl.setListener(new BookCommentInput.InputListener() {
			
			@Override
			public void onSendRequested(long recCommentId) {
				if(inputControl != null) {
					inputControl.hideInput();
				}
				
				// The dialog is created once and reused for later sends; publish success or
				// failure dismisses it.
				if(waitingDialog == null) {
					waitingDialog = AndroidUtil.showWaitingDialog(getActivity(), waitingDialog,
							R.layout.common_dialog_show_waiting, 
							R.id.textview_waiting_text,
							R.string.book_comments_waiting,
							null);
				} else {
					waitingDialog.show();
				}
			}
			
			@Override
			public void onPublishError(long recCommentId) {
				if(listView != null) {
					listView.onRefreshComplete();
				}
				
				updateEmptyView();
				
				if(waitingDialog != null) 
					waitingDialog.dismiss();
			}
			
			@Override
			public void onPublished(long recCommentId) {
				if(listView != null) {
					listView.onRefreshComplete();
				}
				
				// After a publish the list reloads from page 1 so the new comment shows up, and
				// the draft for that target is dropped.
				loadPage(1, true);
				
				if(drafts != null)
					drafts.remove(recCommentId);
				
				if(waitingDialog != null) 
					waitingDialog.dismiss();
			}
			
			@Override
			public void onInputFocusChanged(View input, boolean isFocus, long recCommentId) {
				if(inputMask != null) {
					if(isFocus)
						inputMask.setVisibility(View.VISIBLE);
					else {
						inputMask.setVisibility(View.GONE);
						// Losing focus puts the reply target back to the same values the
						// constructor sets.
						inputControl.setReplyTarget(BookCommentsController.this.itemId, 1, null, 0L, 0L);
					}
				}
			}
			
			@Override
			public String getDraft(long recCommentId) {
				return drafts != null ? drafts.get(recCommentId) : null;
			}
			
			/**
			 * Keeps the unsent draft of a comment, or drops it when empty.
			 * @param draft
			 * @param commentId
			 */
			@Override
			public void onDraftChanged(String draft, long commentId) {
				// The map is created lazily; getDraft returns null until the first change.
				if(drafts == null)
					drafts = new HashMap<Long, String>();
				
				if(!TextUtils.isEmpty(draft))
					drafts.put(commentId, draft);
				else
					drafts.remove(commentId);
			}
		});
		
		inputMask = findViewById(R.id.book_comment_input_mask);
		if(inputMask != null) {
			// While visible, the mask consumes every touch and closes the input instead of passing
			// the touch on.
			inputMask.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(inputControl != null) {
						inputControl.hideInput();
					}
					return true;
				}
			});
		}		
		
		this.itemId = itemId;
		
		inputControl.setReplyTarget(this.itemId, 1, null, 0L, 0L);
		
		listView = (PullToRefreshListView) findViewById(R.id.listview_bookcomments);
		if(listView != null) {
			listView.setHeaderRefreshBackground(getResources().getDrawable(R.color.reade_bounce_bg_color));
			listView.setOnRefreshListener(refreshListener);
			// Refresh is started by pulling from the end of the list.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
			adapter = new CommentAdapter(getActivity());
			listView.setAdapter(adapter);
		}
		
		emptyView = findViewById(R.id.textview_comment_empty);
		// The first page loads as soon as the controller is built.
		loadPage(1, true);
	}
	
	private Activity getActivity() {
		return activity;
	}
	
	private Resources getResources() {
		return activity.getResources();
	}
	
	private View findViewById(int id) {
		return container.findViewById(id);
	}

	private final PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pulling down reloads the first page
			if(!loading )
				loadPage(1, true);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pulling up loads the next page

			if(!loading) {
				// After an empty page, a data-less message 1 is sent with isReload false, so the
				// handler only ends the refresh animation and updates the empty view without
				// clearing the list.
				if(!noMoreData)
					loadPage(currentPage + 1, false);
				else {
					isReload = false;
					
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
					
					Toast.makeText(getActivity(), R.string.book_comments_not_more, Toast.LENGTH_SHORT).show();
				}
			}
		
		}
	};
	
	/**
	 * A reload resets totalCount and noMoreData. requestedPage and isReload are kept for the
	 * handler, which applies them when the result arrives; the refresh listener checks loading so
	 * a pull does not overwrite them mid-request.
	 */
	private void loadPage(int curPage, boolean isReload) {
		
		if(emptyView != null) 
			emptyView.setVisibility(View.GONE);
		
		if(isReload) {
			this.totalCount = 0;
			noMoreData = false;
		}
		
		loading = true;
		
		requestedPage = curPage;
		this.isReload = isReload;
		
		if(commentRequester != null)
			commentRequester.loadPage(getActivity(), itemId, curPage, commentTaskListener, 1);
		
	}
	
	BaseTask.TaskListener commentTaskListener = new BaseTask.TaskListener() {
		
		@Override
		public void onStart(BaseTask task) {
			
		}
		
		@Override
		public void onProgress(BaseTask task) {
			
		}
		
		@Override
		public void onFinish(BaseTask task) {
			
			// loading is cleared before the result is examined, so a pull can start a new request
			// while this result is still on its way to the handler.
			synchronized (BookCommentsController.this) {
				loading = false;
				
			}
			
			CommentListData result = (CommentListData) task.getTag();
			if(result == null) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.arg1 = R.string.book_comments_loading_error;
				// Dropping error messages still queued keeps earlier errors from showing alongside
				// this one.
				handler.removeMessages(2);
				handler.sendMessage(msg);
			} else if(!result.isSuccess()) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.arg1 = R.string.book_comments_load_failed;
				handler.removeMessages(2);
				handler.sendMessage(msg);
			} else {
				
				if(result.comments != null && result.comments.length > 0) {
					for(CommentListData.CommentItem2 bookComment : result.comments) {
						// Example: 'Great(abc, 12) read' becomes 'Great read'.
						if(!TextUtils.isEmpty(bookComment.content)) {
							// Strip "(word, number)" markers from the comment text
							bookComment.content = bookComment.content.replaceAll("\\(\\w+\\s*,\\s*\\d+\\s*\\)", "");
						}
					}
				}
				
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);				
			}
			
		}
		
		@Override
		public void onCancel(BaseTask task) {
			
		}
		
		@Override
		public void onError(BaseTask task, Exception e) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = R.string.book_comments_loading_error;
			handler.removeMessages(2);
			handler.sendMessage(msg);			
		}
	};
	
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 1 carries a CommentListData or nothing; message 2 carries an error string id
			// in arg1.
			case 1:
				if(adapter != null) {
					boolean hasDataChanged = false;
					// Notifications are held while rows are added and sent once, only if something
					// changed.
					adapter.setNotifyOnChange(false);
					if(isReload) {
						adapter.clear();
						// Clearing seenCommentIds together with the list lets a reloaded page show
						// comments that were seen before.
						seenCommentIds = null;
						hasDataChanged = true;
					}
					
					if(msg.obj != null && msg.obj instanceof CommentListData) {
						CommentListData result = (CommentListData) msg.obj;
						// currentPage advances only when a result arrives, so after a failed load
						// the next pull asks for the same page again.
						currentPage = requestedPage;
						
						// totalCount is taken from the first result after a reload reset it to 0.
						if(totalCount == 0)
							totalCount = result.totalCount;
						
						if(result.comments != null && result.comments.length > 0) {
							if(seenCommentIds == null)
								seenCommentIds = new HashMap<Long, Boolean>();
							for(CommentListData.CommentItem2 bookComment : result.comments) {
								// Comments whose id already appeared are skipped, so overlapping
								// pages add no duplicate rows.
								if(seenCommentIds.get(bookComment.id) == null) {
									hasDataChanged = true;
									adapter.add(bookComment);
									seenCommentIds.put(bookComment.id, true);
								}
							}
						} else {
							// An empty page sets noMoreData; after that, pulls request no page
							// until a reload resets it.
							noMoreData = true;
							Toast.makeText(getActivity(), R.string.book_comments_not_more, Toast.LENGTH_SHORT).show();
						}
					}
					
					if(hasDataChanged)
						adapter.notifyDataSetChanged();
					
					if(listView != null)
						listView.onRefreshComplete();
					
					updateEmptyView();
				}
				
				break;
			case 2:
					
				if(listView != null)
					listView.onRefreshComplete();
				
				updateEmptyView();
				
				// Only a positive string id shows a toast.
				if(msg.arg1 > 0)
					Toast.makeText(getActivity(), msg.arg1, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	private void updateEmptyView() {
		// Shows the empty text whenever the adapter holds no rows; it runs after every load result
		// and after a publish failure.
		if(adapter != null && adapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	class CommentAdapter extends ArrayAdapter<CommentListData.CommentItem2> {

		private final LayoutInflater inflater;
				
		public CommentAdapter(Context context) {
			// Resource -1 is passed because getView inflates its own row layout.
			super(context, -1);
			
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			CommentListData.CommentItem2 bookComment = getItem(position);
			if(bookComment != null) {
				CommentViewHolder commentItemControl = null;
				
				// New rows get a CommentViewHolder stored in the view tag; recycled rows reuse it
				// and are only rebound.
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.book_comments_listitem, null);
					
					commentItemControl = new CommentViewHolder(convertView);
					// One click handler, with a lazily built LoginHelper, is shared by all rows.
					if(commentItemListener == null) {
						
						if(loginHelper == null) {
							loginHelper = new LoginHelper(getActivity());
						}
						
						commentItemListener = new CommentViewHolder.CommentClickHandler(getActivity(), commentRequester, inputControl, loginHelper);
					}
					commentItemControl.setClickListener(commentItemListener);
					convertView.setTag(commentItemControl);
					
					if(commentItemControls == null)
						commentItemControls = new ArrayList<CommentViewHolder>();
					// Every holder created is also kept in commentItemControls.
					commentItemControls.add(commentItemControl);
					
					// Day-night styling is applied once per inflated row, only when switching is
					// allowed and a styler is set.
					if(needChangeDayNight && itemStyler != null) {
						itemStyler.applyToView(convertView);
					}
				} 
				
				if(commentItemControl == null)
					commentItemControl = (CommentViewHolder) convertView.getTag();
				
				if(commentItemControl != null) {
					// Rows are bound with the book's itemId and type 1, the same type the page
					// loads and reply targets use.
					commentItemControl.bindWithType(bookComment, itemId, 1);
				}
			}
			
			return convertView;
		}
	};
}
