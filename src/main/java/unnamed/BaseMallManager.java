/*
 * Base for mall screens that binds book cards to views and runs each card's add-to-shelf or read
 * button. Download events from the primary cache's task listener are packed into handler messages
 * of type 0. The handler unpacks them and passes them to the current sync callback, which updates
 * one pending button. That pending item and button pair is guarded by lock. readOrDownload
 * replaces the pair, onStop cancels it, and the callbacks clear or restyle it. A card click stores
 * the clicked view and book so that onStart can refresh that card's button later.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.mall.dataobject.BaseDataDO.BookInfo;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.reader.widget.BookCoverView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 商城manager基类
 */
public abstract class BaseMallManager<D extends BaseDataDO> extends BaseMallLoader<D> {

	public BaseMallManager(Activity activity) {
		super(activity);
		buttonItemIds = new HashMap<Button, String>();
		// The task listener is attached only when a primary cache exists; reload detaches it.
		downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
		if (downloadManager != null) {
			downloadManager.addListener(taskListener);
		}
		readLauncher = new BookOpenManager(this.activity, ReadBookActivity.class, true);
		// A Handler built with no arguments uses the looper of the constructing thread, so
		// dispatchMessage runs there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Reverses encodeMessageCode. For example, type 2 and what 5 give 131077; shifting
				// right by 16 gives 2 and masking with 0xffff gives 5.
				int type = msg.what >> 16;
				int what = msg.what & 0xffff;
				BaseMallManager.this.dispatchMessage(type, what, msg);
			}
		};

	}
	
	/**
	 * Only type 0 is handled. Codes 0, 1 and 2 map to completed, progress and failed, and anything
	 * else is ignored. The callback is read into a local so a setDownloadListener call cannot swap
	 * it between the null check and the call.
	 */
	protected void dispatchMessage(int type, int what, Message msg) {
		if (type == 0) {
			BookDownloadManager.SyncCallback listener = downloadListener;
			if (listener != null) {
				switch (what) {
					case 0:
						listener.onSyncCompleted((unnamed.BookInfo) msg.obj);
						break;
					case 1:
						listener.onSyncProgress((unnamed.BookInfo) msg.obj, msg.arg1);
						break;
					case 2:
						listener.onSyncFailed((unnamed.BookInfo) msg.obj);
						break;
				}
			}
		}
	}
	
	// upper 16 bits hold the message type, lower 16 bits the what code
	private int encodeMessageCode(int type, int what) {
		return (type << 16 | what);
	}
	
	protected Message createMessage(int type, int what) {
		return handler.obtainMessage(encodeMessageCode(type, what));
	}
	
	protected boolean sendMessage(Message msg) {
		return handler.sendMessage(msg);		
	}
	
	protected boolean sendEmptyMessage(int type, int what) {	
		return handler.sendEmptyMessage(encodeMessageCode(type, what));
	}
	
	protected boolean sendEmptyMessageDelayed(int type, int what, long delayMillis) {
		return handler.sendEmptyMessageDelayed(encodeMessageCode(type, what), delayMillis);	
	}
		
	
	/**
	 * Maps each card button to the item id it shows, so refreshButtonStates can restyle every
	 * tracked button at once.
	 */
	private HashMap<Button, String> buttonItemIds = new HashMap<Button, String>();
		
	/**
	 * Guards pendingItem and pendingButton, which the callbacks, onStop and readOrDownload all
	 * change.
	 */
	private Object lock = new Object();

	
	/**
	 * Each callback acts only when the event's item id equals the pending item's id, so events for
	 * other downloads leave the button alone.
	 */
	private BookDownloadManager.SyncCallback downloadListener = new BookDownloadManager.SyncCallback() {
		
		@Override
		public void onSyncFailed(unnamed.BookInfo data) {
			if (data == null) {
				return;
			}
			
			// Resets the button to the plain read look. It then re-reads the stored record by the
			// event's user and item, and opens the book through addToShelf when that record's
			// download status is 0. Finally it clears the pair so the next press starts afresh.
			synchronized (lock) {
				if (pendingButton == null || pendingItem == null 
						|| data.getItemId() == null 
						|| (!data.getItemId().equals(pendingItem.getItemId()))) {
					return;
				}
				
				pendingButton.setBackgroundResource(R.drawable.mall_booklist_read_btn);
				pendingButton.setText(null);
				unnamed.BookInfo book = BookDao.queryBookByUserAndItem(activity, data.getUserId(), data.getItemId());
				if (book.getDownloadStatus() == 0) {
					addToShelf(data);
				}
				pendingItem = null;
				pendingButton = null;
			}
		}

		@Override
		public void onSyncProgress(unnamed.BookInfo data, int progress) {
			synchronized (lock) {
				if (pendingButton == null || pendingItem == null 
						|| data == null 
						|| data.getItemId() == null 
						|| (!data.getItemId().equals(pendingItem.getItemId()))) {
					return;
				}
				// For example, a progress of 42 shows "42%".
				pendingButton.setText(progress + "%");			
			}		
		}
		
		
		@Override
		public void onSyncCompleted(unnamed.BookInfo data) {
			synchronized (lock) {
				if (pendingButton == null || pendingItem == null 
						|| data == null 
						|| data.getItemId() == null 
						|| (!data.getItemId().equals(pendingItem.getItemId()))) {
					return;
				}
				
				// The pending pair stays set here. getDimension returns pixels, and unit 0 in
				// setTextSize is pixels, so the size matches the resource.
				pendingButton.setBackgroundResource(R.drawable.mall_booklist_read_btn);
				pendingButton.setTextSize(0, activity.getResources().getDimension(R.dimen.textsize_22));
			}
		}
		
	};
	
    /**
     * Forwards only task types 101 and 104, passing the task's tag as the book record. A start is
     * sent as code 0, which dispatchMessage hands to onSyncCompleted. An exit is sent as code 2,
     * which goes to onSyncFailed.
     */
    private final TaskManager.TaskStatusListener taskListener = new TaskManager.TaskStatusListener() {

        @Override
        public void onTaskStarted(BaseTask task) {
        	if (task.getType() == 101
                    || task.getType() == 104) {
                DownloadTask downloadTask = ((DownloadTask) task);
                Message msg = createMessage(0, 0);
                msg.obj = downloadTask.getTag();
                sendMessage(msg);
            }
        }

        @Override
        public void onPostProgress(BaseTask task) {
            if (task.getType() == 101
                    || task.getType() == 104) {
                DownloadTask downloadTask = ((DownloadTask) task);
                Message msg = createMessage(0, 1);
                msg.obj = downloadTask.getTag();
                // The percentage travels in arg1, which onSyncProgress shows as text.
                msg.arg1 = downloadTask.getProgressPercent();
                sendMessage(msg);
            }            
        }

        // Cancellations and errors are not forwarded; the button changes only through the start,
        // progress and exit events.
        @Override
        public void onTaskCancelled(BaseTask task) {
        }

        @Override
        public void onErrorOccurred(BaseTask task, Exception e) {
        }

        @Override
        public void onTaskExited(BaseTask task) {
        	if (task.getType() == 101
                    || task.getType() == 104) {
                DownloadTask downloadTask = ((DownloadTask) task);
                Message msg = createMessage(0, 2);
                msg.obj = downloadTask.getTag();
                sendMessage(msg);
            }
        }
    };

	private BookDownloadManager downloadManager;
	
	private BookOpenManager readLauncher;
		
	/**
	 * The one download being watched. It is set together with pendingButton in readOrDownload and
	 * cleared together with it.
	 */
	private unnamed.BookInfo pendingItem = null;
	
	private Button pendingButton = null;
	
	private Handler handler;
	
    /**
     * After a card click opened the detail screen, this restyles that card's button from the cache
     * state. The saved click is then forgotten so the refresh happens once.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if(clickedBook!=null && clickedView!=null)
        {
        	Button addOrReadButton = (Button) clickedView.findViewById(R.id.btn_mall_add_or_read_book); 
        	if (addOrReadButton != null) {
            	String localItemId = clickedBook.getItemId();
            	if(BookDao.isInCache(localItemId)){
            		addOrReadButton.setBackgroundResource(R.drawable.mall_booklist_read_btn);
            	}else{
            		addOrReadButton.setBackgroundResource(R.drawable.mall_listitem_add_bookshelf_btn);
            	}
            }        
        }
        clickedBook = null;
        clickedView = null;
    }
    
    /**
     * Cancels the watched download and resets its button when the screen stops, so nothing stays
     * pending across the stop.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        
        synchronized (lock) {
	        if (pendingButton != null && pendingItem != null) {
	        	cancelDownload(pendingItem.getItemId());
	        	pendingButton.setBackgroundResource(R.drawable.mall_booklist_read_btn);
	        	pendingButton.setText(null);
	        	pendingItem = null;
				pendingButton = null;
	        }
        }
        
    }
    
    /**
     * Detaches the task listener and destroys the launcher before the superclass reload. Neither
     * is recreated here.
     */
    @Override
    public void reload() {
    	if (downloadManager != null) {
			downloadManager.removeListener(taskListener);
		}
		if (readLauncher != null) {
			readLauncher.destroy();
		}    	
		buttonItemIds.clear();
		super.reload();
    }
    
    
    /**
     * Replaces the callback that dispatchMessage uses. Passing null makes the download events go
     * unheard.
     */
    public void setDownloadListener(BookDownloadManager.SyncCallback listener) {
    	downloadListener = listener;
    }
    
    /**
     * Restyles every tracked button: the read look if its item is in the cache, otherwise the
     * add-to-shelf look.
     */
    public void refreshButtonStates() {
    	if (buttonItemIds == null) {
    		return;
    	}
    	
    	Iterator<Map.Entry<Button, String>> iter = buttonItemIds.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<Button, String> entry = iter.next();
    		Button btn = entry.getKey();
    		String itemId = entry.getValue();
    		
    		if (BookDao.isInCache(itemId)) {
    			btn.setBackgroundResource(R.drawable.mall_booklist_read_btn);
    		} else {
    			btn.setBackgroundResource(R.drawable.mall_listitem_add_bookshelf_btn);
    		}
    	}
    }
    
    
    /**
     * A button that is already tracked is re-pointed to the new item id, so a reused view keeps
     * one entry.
     */
    public void trackButton(String localItemId, Button button) {
    	if (buttonItemIds.containsKey(button)) {
    		buttonItemIds.remove(button);
		}
    	buttonItemIds.put(button, localItemId);
    }
	
	protected void bindBook(final View bookInfoParent, final BookInfo book) {
		// Shows the cover without a face tag and requests the cover.
		bindBookCoverCard(bookInfoParent, book, false, -1);
	}	
	
	protected void bindBookCoverCard(final View bookInfoParent, final BookInfo book,
			boolean isHideIfNull, final int listType) {
		bindBookCardFull(bookInfoParent, book, isHideIfNull, listType, false, true);
	}
	
	protected void bindBookCard(final View bookInfoParent, final BookInfo book,
			boolean isHideIfNull, final int listType, boolean isFaceNeedTag) {
		bindBookCardFull(bookInfoParent, book, isHideIfNull, listType, isFaceNeedTag, true);
	}
	
	protected void bindBookCardWithTag(final View bookInfoParent, final BookInfo book,
			boolean isHideIfNull, final int listType) {
		// Passes false for both the face tag and the cover request.
		bindBookCardFull(bookInfoParent, book, isHideIfNull, listType, false, false);
	}
	
	/**
	 * A null book leaves the view untouched. Otherwise the superclass's five-argument overload
	 * fills the card. The cover tag is applied, and the VIP badge follows hasCharactorFlag unless
	 * the list type is 560. The card's click opens the detail screen and is remembered for
	 * onStart. The button takes the read or add look from the cache.
	 */
	public void bindBookView(final View bookInfoParent, final BookInfo book, 
			boolean isHideIfNull, final int listType, boolean isNeedFaceTag, boolean requestCover) {
		
		if (book == null) {    
			return;
		}
		
		final Context ctx = bookInfoParent.getContext();
		
		bindBookView(bookInfoParent, book, isHideIfNull, listType, requestCover);
		
		applyCoverTypeTag(bookInfoParent, book, listType, isNeedFaceTag);
		if(listType != 560){
			View vipView =  bookInfoParent.findViewById(R.id.iv_vip_free);
			if (vipView != null) {
				if(book.hasCharactorFlag() ){
					vipView.setVisibility(View.VISIBLE);
				} else {
					vipView.setVisibility(View.GONE);
				}
			}
		}
		
		bookInfoParent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openBookDetail(ctx, listType, book);
				// Stored after the detail screen is requested so onStart can restyle this card's
				// button on return.
				clickedView = v;
				clickedBook = book;
			}});
            
		Button addOrReadButton = (Button)bookInfoParent.findViewById(R.id.btn_mall_add_or_read_book);
	    if(addOrReadButton != null){
	    	String localItemId = book.getItemId();
	    	if(BookDao.isInCache(localItemId)){
	    		addOrReadButton.setBackgroundResource(R.drawable.mall_booklist_read_btn);
	    	}else{
	    		addOrReadButton.setBackgroundResource(R.drawable.mall_listitem_add_bookshelf_btn);
	    	}
	    }
	}
	
	
	/**
	 * Writes the authorization type and then asks the launcher to open the book by id. A non-zero
	 * result from the launcher shows the error toast.
	 */
	protected void addToShelf(unnamed.BookInfo data) {
		// Without a launcher or item id nothing is written, and only the error toast is shown.
		if (data == null || readLauncher == null || TextUtils.isEmpty(data.getItemId())) {
			AndroidUtil.showToast(activity, R.string.mall_data_error, Toast.LENGTH_SHORT);
			return;
		}

		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		
		// Without a user the authorization is written under "1", but the book is not opened and the
		// error toast follows.
		if (user == null) {
			BookDao.updateAuthorization(activity, "1", data.getItemId(), data.getAuthorizationType());
			} else {
			BookDao.updateAuthorization(activity, user.getUserId(), data.getItemId(), data.getAuthorizationType());
			}
		if (user == null ||
				readLauncher.requestOpenBookById(user.getUserId(), data.getItemId()) != 0) {
			AndroidUtil.showToast(activity, R.string.mall_data_error, Toast.LENGTH_SHORT);
		}
	}
	
	protected boolean canStartDownload(unnamed.BookInfo data) {
		return ReaderUtils.tryDownloadBook(data);
	}
	
	protected void cancelDownload(String itemId) {
		if (downloadManager != null) {
			downloadManager.cancelTask(itemId);
		}
	}
	
	
	/**
	 * The tag is cleared to 0 first, so a reused cover loses an old tag. Types 1 and 101 get one
	 * tag. Type 5 is tagged only in list 550, by isDone 1 or 0, and any other isDone keeps the tag
	 * cleared.
	 */
	protected static void applyCoverTypeTag(View bookInfoParent, BookInfo book, int listType, boolean isNeedFaceTag) {
		ImageView bookCover = (ImageView) bookInfoParent.findViewById(R.id.iv_mall_bookcover);
		if (bookCover instanceof BookCoverView && isNeedFaceTag) {
			BookCoverView cover = (BookCoverView) bookCover;
			cover.setBookTypeTag(0);
			if (book.type == 1 || book.type == 101) {
				cover.setBookTypeTag(R.drawable.list_grid_xuanzai);
			} else if(book.type == 5 && listType == 550){
				if (book.isDone == 1) {
					cover.setBookTypeTag(R.drawable.list_grid_online_finish);
				} else if (book.isDone == 0) {
					cover.setBookTypeTag(R.drawable.list_grid_online);
				}
			}
		}
	}
	
	/**
	 * Set by a card click and consumed by onStart.
	 */
	protected View clickedView = null;
	protected BaseDataDO.BookInfo clickedBook = null;
	protected void bindBookCardFull(final View bookInfoParent, final BookInfo book,
			boolean isHideIfNull, final int cardType, boolean isFaceNeedTag, boolean requestCover) {
		bindBookView(bookInfoParent, book, isHideIfNull, cardType, isFaceNeedTag, requestCover);
		
		Button addOrReadButton = (Button)bookInfoParent.findViewById(R.id.btn_mall_add_or_read_book);
	    if(addOrReadButton != null){
	    	
	    	// The book is kept as the button's tag so the listener reads the book currently bound,
	    	// even after the view is rebound.
	    	addOrReadButton.setTag(book);
	    	
	    	addOrReadButton.setOnClickListener(new View.OnClickListener(){
	    		
				@Override
				public void onClick(View view) {
				    BookInfo book = (BookInfo) view.getTag();
				    if (book != null) {
				    	String localItemId = book.getItemId();
						// A cached item goes to read or download. Otherwise the book is added to
						// the shelf, and only a successful add switches the button to the read
						// look.
						if(BookDao.isInCache(localItemId)){
                            TBS.Adv.trackControl(CT.Button, "read", "item_id=" + book.id, "model_id=" + cardType);
							readOrDownload(localItemId, (Button) view);
						}else{
							if(addBookToShelf(activity, book, cardType)){
								view.setBackgroundResource(R.drawable.mall_booklist_read_btn);
							}
						}
				    }
				}});
	    }
	}
	
	/**
	 * Pressing the pending item's button again does nothing. A different pending download is
	 * cancelled and its button reset first. A record with download status 0 opens at once; any
	 * other status becomes the new pending pair and a download is tried. With no user, the record
	 * is queried with a null user id.
	 */
	protected void readOrDownload(String localItemId, Button btnView) {
		if (btnView == null || localItemId == null || TextUtils.isEmpty(localItemId)) {
			return;
		}
		
		synchronized (lock) {
			if (pendingButton != null && pendingItem != null && pendingItem.getItemId() != null) {
				if (pendingItem.getItemId().equals(localItemId)) {
					return;
				}
				
				cancelDownload(pendingItem.getItemId());
				pendingButton.setBackgroundResource(R.drawable.mall_booklist_read_btn);
				pendingButton.setText(null);
				pendingItem = null;
				pendingButton = null;
			}
		}
		
		String userId = null;
		UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
		if (userDO != null) {
			userId = userDO.getUserId();
		}
		try {
			unnamed.BookInfo item = BookDao.queryBookByUserAndItem(activity, userId, localItemId);
			if (item != null) {
				if (item.getDownloadStatus() == 0){
					addToShelf(item);
				} else {
					synchronized (lock) {
						pendingItem = item;
						pendingButton = btnView;
					}
                    BookDownloadReporter.reportDownloadError("BaseMallMgr readOrDownloadBtnOnClicked userid:", item);
					if (!canStartDownload(item)) {
						synchronized (lock) {
							// The pair is cleared only if it is still this one, since another
							// press or callback may have replaced it after the lock was released.
							if (pendingButton == btnView && pendingItem == item) {
								pendingItem = null;
								pendingButton = null;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Only books that pass canAddToShelf are stored. The authorization type is set to -1, and
	 * toast id 0 means the default added toast.
	 */
	protected static Boolean addBookToShelf(Context context, BookInfo book, int modelId) {
		if (canAddToShelf(context, book)) {
			unnamed.BookInfo bookDO = toBookItem(context, book);
			bookDO.setAuthorizationType(-1);
			if(insertBookItem(context, bookDO, modelId, 0))
				return true;
			else
				return false;
		}
		return false;
	}
	
	/**
	 * Same as addBookToShelf, but a positive toastString replaces the default added toast.
	 */
	protected static Boolean addBookToShelfWithToast(Context context, BookInfo book, int modelId, int toastString) {
		if (canAddToShelf(context, book)) {
			unnamed.BookInfo bookDO = toBookItem(context, book);
			bookDO.setAuthorizationType(-1);
			if(insertBookItem(context, bookDO, modelId, toastString))
				return true;
			else
				return false;
		}
		return false;
	}
	
	/**
	 * The checks run in order: pending, then closed, then option not allowed. The first one that
	 * matches shows its toast (when a context is given) and returns false. A null book returns
	 * false without a toast.
	 */
	private final static boolean canAddToShelf(Context ctx, BookInfo bookInfo) {
		if (bookInfo != null) {
			if (bookInfo.isAuctionPending()) {
				if (ctx != null)
					AndroidUtil.showToast(ctx,R.string.book_deleted_warning, Toast.LENGTH_LONG);
			} else if (bookInfo.isAuctionClosed()) {
				if (ctx != null)
					AndroidUtil.showToast(ctx,R.string.book_off_shelve_warning, Toast.LENGTH_LONG);
			} else if (!bookInfo.isOptionAllowed()) {
				if (ctx != null)
					AndroidUtil.showToast(ctx,R.string.book_pc_only_warning, Toast.LENGTH_LONG);
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies the card data and sets the current user. If a stored record already exists for that
	 * user and item, the stored record is returned instead and the copy is dropped.
	 */
	private static unnamed.BookInfo toBookItem(Context context,BookInfo bookInfo) {
		unnamed.BookInfo bookDO = new unnamed.BookInfo();
		bookInfo.copyTo(bookDO);
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null) {
			bookDO.setUserId(user.getUserId());
		}
		unnamed.BookInfo item = BookDao.queryBookByUserAndItem(context ,bookDO.getUserId(),bookDO.getItemId());
		if(item != null){
			bookDO = item;
		}
		return bookDO;
	}
	
	protected static boolean insertBookItem(final Context context, unnamed.BookInfo bookDO, int modelId, int toastString) {
		
		TBS.Adv.trackControl(CT.Button, "addBookshelf", "item_id=" + bookDO.getRawItemId(), "model_id=" + modelId);
		
		long id = 0;
		bookDO.setStatus(0);
		bookDO.consumeBackupStatus();
		// The book is placed after the highest sort value in its parent category; for example, a
		// maximum of 7 gives 8.
		int maxId = BookDao.maxCategorySort(context, bookDO.getCategoryParent());
		bookDO.setCategorySort(maxId + 1);
		String userId = null;
		UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
		if (userDO != null) {
			userId = userDO.getUserId();
		}
		unnamed.BookInfo item = BookDao.queryBookByUserAndItem(
				context, userId, bookDO.getItemId());
		if(item != null){
			// Status -1 or -2 counts as not on the shelf, so the added toast and
			// grantActions(128L) follow. Any other status shows the already-in-shelf hint.
			if (item.getStatus() == -1 || item.getStatus() == -2) {
				if (toastString > 0) {
					AndroidUtil.showToast(context, toastString,
							Toast.LENGTH_SHORT);
				} else {
					AndroidUtil.showToast(context, R.string.detail_add_shelf_hint,
							Toast.LENGTH_SHORT);
				}
				AssignmentManager.getInstance(context).grantActions(128L);
			} else {
				AndroidUtil.showToast(context, R.string.detail_already_inshelf_hint,
						Toast.LENGTH_SHORT);
	    	}
			// The existing row's id is reused, and the row is updated only when the book has a
			// user id. This branch returns true either way.
			bookDO.setId(item.getId());
			if (bookDO.getUserId() != null) {
				BookDao.updateBook(context, bookDO);
			}
		}else{
		    // Without a user id nothing is inserted and id stays 0, so the method returns false.
		    if (bookDO.getUserId() != null) {
			id = BookDao.insertBookIfAbsent(context, bookDO);
		    }
		    bookDO.setId(id);
		    if (id > 0) {
			if (toastString > 0) {
				AndroidUtil.showToast(context, toastString,
						Toast.LENGTH_SHORT);
			} else {
				AndroidUtil.showToast(context, R.string.detail_add_shelf_hint,
						Toast.LENGTH_SHORT);
			}
			AssignmentManager.getInstance(context).grantActions(128L);
		    } else {
			return false;
		    }
		}
		return true;
	}
}
