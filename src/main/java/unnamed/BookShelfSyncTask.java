/*
 * Synchronises a user's bookshelf with the server page by page. createEntity builds a POST body
 * listing local non-group books that have not yet been backed up. doWork repeats the parent
 * request for pages of 100 until a page fails or is empty, the fetched count reaches the server's
 * total, or the task is cancelled. After each page, applyResponse parses the JSON, updates
 * existing rows in one ContentProvider batch, inserts new books through BookDao, refreshes
 * affected groups and saves the server timestamp for the next sync. hasMore, fetchedCount and
 * totalCount carry the loop state between pages, and a static lock serialises applyResponse across
 * all instances.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.mall.dataobject.BaseDataDO;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 书架同步任务
 * 
 */
public class BookShelfSyncTask extends PostRequestTask {
	/**
	 * 同步的书籍状态
	 */
	private int bookStatus = -1;

	/**
	 * 服务器返回的条目总数
	 */
	private int totalCount = 1;
	
	/**
	 * applyResponse clears this on an empty, unparseable or failed page, or when the database
	 * batch fails, which ends the loop in doWork.
	 */
	private boolean hasMore = true;

	/**
	 * A running count of the books received; it drives both the loop exit and the page number.
	 */
	private int fetchedCount = 0;

	protected String userId;

	protected String sessionId;

	/**
	 * Static, so sync tasks running at the same time apply their pages one after another.
	 */
	private static Object lock = new Object();

	public BookShelfSyncTask(Context context, String userId,
			String sessionId) {
		super(context);
		this.userId = userId;
		this.sessionId = sessionId;
	}

	@Override
	protected HttpEntity createEntity() {
		HttpEntity entity = null;
		// No body is built without a user and session, or for user id "1"; a swallowed
		// UnsupportedCharsetException also leaves the entity null.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionId)
				&& !"1".equals(userId)) {
			// 将数据转换成JSON对象
			BookListRequest data = new BookListRequest();		
			// Null when there is nothing pending or the query fails.
			data.books = loadPendingItems(context, userId);
			try {
				entity = new StringEntity(ServerResponse.toJson(data), "UTF-8");
			} catch (UnsupportedCharsetException e) {
			}
		}
		return entity;
	}

	@Override
	protected void doWork() {
		Context context = this.context;
		if (context == null) {
			return;
		}

		String host = EnvironmentConfig.getInstance().getServerUrl();
		String deviceId = AndroidUtil.getDeviceId2(context);
		// The same guard as createEntity, so no request goes out for user id "1" or a missing
		// session.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionId)
				|| "1".equals(userId)) {
			return;
		}
		// An empty stamp means no earlier sync, so the timestamp parameter is left out below.
		String syncStamp = UserDao.getBookShelfStamp(context, userId);
		StringBuilder defaultUrl = new StringBuilder(
				ReaderUtils.appendCommonParams(context, host + "/api2/user/syncBookShelf.do"));
		defaultUrl.append("&deviceId=").append(deviceId);
		defaultUrl.append("&bookStatus=").append(bookStatus);
		defaultUrl.append("&pageSize=").append(100);
		hasMore = true;
		// totalCount starts at 1, so the first page is always requested; after that the server's
		// total takes over.
		while (hasMore && (fetchedCount < totalCount)
				&& !isCancelled()) {
			// 更新当前页的参数
			// 这里假设每页的条目数量是一样的
			url = UrlUtil.replaceParam(defaultUrl.toString(), "page",
					currentPage() + "");
			if (!TextUtils.isEmpty(syncStamp)) {
				url = UrlUtil.replaceParam(url, "timestamp", syncStamp);
			}
			url = UrlUtil.addSidParam(url, sessionId);
			super.doWork();
			// The response of the request just made is consumed before the next page URL is built.
			applyResponse();			
		}
	}

	/**
	 * Page numbers start at 1 with a page size of 100. For a total of 250: fetchedCount 0 gives
	 * page 1, 100 gives page 2, 200 gives page 3, and at 250 the loop stops.
	 */
	private int currentPage() {
		return (fetchedCount / 100 + 1);
	}
	
	protected void applyResponse() {
		synchronized (lock) {
			Context context = this.context;
			String userId = this.userId;
			String respose = getResponseText();
			// A missing context or an empty response ends the loop without touching the database.
			if (context == null || TextUtils.isEmpty(respose)) {
				hasMore = false;
				return;
			}

			BookListResponse result = BookListResponse.fromJson(respose,
					BookListResponse.class);
			if (result == null || errorCode != 0 || !result.isSuccess()) {
				hasMore = false;
				return;
			}

			// The total is taken from every successful page, so a changed total on the server
			// moves the loop limit.
			totalCount = result.total;
			if (result.books == null || result.books.length <= 0) {
				hasMore = false;
				return;
			}

			// Counted before the database write. If the batch below fails, the method sets hasMore
			// to false and returns, so the loop stops and the timestamp is not saved.
			fetchedCount = fetchedCount + result.books.length;

			// 批量更新数据库
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ArrayList<unnamed.BookInfo> tobeInsert = new ArrayList<unnamed.BookInfo>();
			ArrayList<unnamed.BookInfo> tobeUpdate = new ArrayList<unnamed.BookInfo>();
			for (BookInfo bookInfo : result.books) {
				int chargeType = unnamed.BookInfo.mapServerChargeType(bookInfo.type);
				String itemId = unnamed.BookInfo.resolveItemId(chargeType,
						Long.toString(bookInfo.id));
				// Read before toContentValues, because that call rewrites a status of -1 to 0 on
				// the same object.
				int serverStatus = bookInfo.status;
				ContentValues values = bookInfo.toContentValues(context,
						userId, itemId, chargeType);
				// backup_status 1 marks the row as synced, so loadPendingItems (backup_status <=
				// 0) will not upload it again.
				values.put("backup_status", 1);
				// Existing rows get an update keyed by user and item id; new books are collected
				// for one bulk insert.
				if (BookDao.hasBook(context, this.userId, itemId)) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newUpdate(BooksContract.BOOKS_URI)
							.withSelection("user_id = ? and  item_id = ?",
									new String[] { userId, itemId })
							.withValues(values);
					ops.add(builder.build());
				} else {
					unnamed.BookInfo bookDO = bookInfo.toBookDO(context, userId, itemId, chargeType);
					bookDO.markBackupRequested();
					tobeInsert.add(bookDO);
				}

				// A book the server reports as -1 or -2 that sits in a group queues that group for
				// a thumbnail and count refresh.
				if (serverStatus == -1
						|| serverStatus == -2) {
					if (bookInfo.groupId > 0) {
						tobeUpdate.add(BookDao.queryBookByItemId(context, Long.toString(bookInfo.groupId)));
					}
				}
			}
			// Inserts run before and outside the batch, so they stay even if applyBatch fails.
			BookDao.insertBooks(context, tobeInsert);

			try {
				ContentResolver resolver = context.getContentResolver();
				if (resolver == null) {
					return;
				}
				// Applying all updates in one batch makes them a single provider call per page.
				resolver.applyBatch("com.taobao.reader", ops);
			} catch (Exception e) {
				hasMore = false;
				return;
			}

			// 更新分组
			if (tobeUpdate.size() > 0) {
				BookDao.updateCategoryThumbnails(context, userId, tobeUpdate);
				BookDao.updateCategorySubCount(context, userId, tobeUpdate);
			}

			// 更新时间戳
			if (!TextUtils.isEmpty(result.timestamp)) {
				UserDO.updateBookShelfStamp(this.context, this.userId, result.timestamp);
			}
		}
	}

	/**
	 * Returns null when there is no context or user, no resolver, no matching rows or any
	 * exception, including a failed id parse in fillFrom.
	 */
	private SyncItem[] loadPendingItems(Context context, String userId) {
		if (context == null || TextUtils.isEmpty(userId)) {
			return null;
		}
		SyncItem[] ret = null;
		ContentResolver resovler = context.getContentResolver();
		if (resovler == null) {
			return null;
		}
		String[] projection = new String[] { "item_id",
				"charge_type", "status",
				"category_parent" };
		Cursor c = null;
		try {
			// logic: 上传所有非分组的未备份图书
			c = resovler.query(BooksContract.BOOKS_URI, projection,
					"user_id = ? and category_type = 0 and backup_status <= 0"
							+ " and (charge_type != 8"
							+ " and charge_type != 9"
							+ " and charge_type != 0)",
					new String[] { userId }, null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}

			// The array is sized to the row count, but a slot is filled and i advanced only for a
			// nonzero charge type, so skipped rows leave null slots at the end.
			ret = new SyncItem[c.getCount()];
			int i = 0;
			do {
				SyncItem pendingItem = new SyncItem();
				unnamed.BookInfo bookDO = new unnamed.BookInfo();
				bookDO.readFromCursor(c);
				if (bookDO.getChargeType() != 0) {
					pendingItem.fillFrom(this.context, bookDO);
					ret[i] = pendingItem;
					i++;
				}
			} while (c.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ret;
	}

	public static class SyncItem {
		/**
		 * 操作标识 1=上传 2=删除
		 */
		@Expose
		@SerializedName("operation")
		public int operation;

		/**
		 * 图书ID
		 */
		@Expose
		@SerializedName("id")
		public long id;

		/**
		 * 图书在服务器上的分组ID
		 */
		@Expose
		@SerializedName("groupId")
		public long groupId;

		/**
		 * The raw item id and the group's item id must parse as longs, otherwise
		 * NumberFormatException is thrown. groupId stays 0 when the parent has no item id.
		 * operation is 1 for upload and 2 for a local status of -1 or -2.
		 */
		public void fillFrom(Context context, unnamed.BookInfo bookDO) {
			this.id = Long.parseLong(bookDO.getRawItemId());
			String groupItemId = BookDao.queryItemIdById(context,
					bookDO.getCategoryParent());
			if (!TextUtils.isEmpty(groupItemId)) {
				this.groupId = Long.parseLong(groupItemId);
			}
			this.operation = 1;
			int status = bookDO.getStatus();
			if (status == -1 || 
					status == -2) {
				this.operation = 2;
			}
		}
	}

	public static class BookListRequest {
		@Expose
		@SerializedName("books")
		public SyncItem[] books;
	}

	public static class BookListResponse extends BaseDataDO {
		/**
		 * 图书总数
		 */
		@Expose
		@SerializedName("total")
		public int total;

		/**
		 * 图书记录信息列表
		 */
		@Expose
		@SerializedName("books")
		public BookShelfSyncTask.BookInfo[] books;
	}

	/**
	 * Extends SyncItem, so each server record also fills the inherited id and groupId from the
	 * same JSON.
	 */
	public static class BookInfo extends SyncItem {
		/**
		 * 图书名称及作者信息
		 */
		@Expose
		@SerializedName("name")
		public String name;
		@Expose
		@SerializedName("author")
		public String author;

		/**
		 * 图书封面信息
		 */
		@Expose
		@SerializedName("picUrl")
		public String picUrl;

		/**
		 * 图书的MD5
		 */
		@Expose
		@SerializedName("srcMd5")
		public String srcMd5;

		/**
		 * 图书的下载地址
		 */
		@Expose
		@SerializedName("downloadUrl")
		public String downloadUrl;

		/**
		 * 图书文件大小
		 */
		@Expose
		@SerializedName("fileSize")
		public long fileSize;

		/**
		 * 是否下载完成
		 */
		@Expose
		@SerializedName("isDone")
		public int isDone;

		@Expose
		@SerializedName("sp")
		public int sp;

		@Expose
		@SerializedName("charactorInfo")
		public int charactorInfo;

		/**
		 * 图书类型
		 */
		@Expose
		@SerializedName("type")
		public int type;

		/**
		 * 授权类型
		 */
		@Expose
		@SerializedName("authorize")
		public int authorize;

		/**
		 * 图书当前状态, -1/-2 表示已删除
		 */
		@Expose
		@SerializedName("status")
		public int status;

		/**
		 * category_parent holds the local id of the group that BookDao resolves from the server
		 * groupId.
		 */
		public ContentValues toContentValues(Context context, String userId,
				String itemId, int chargeType) {
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("item_id", itemId);
			values.put("name", name);
			values.put("author", author);
			values.put("thumbnail_url", picUrl);
			values.put("category_parent",
					BookDao.queryIdByItem(context, userId, groupId));
			values.put("category_type", 0);
			values.put("charge_type", chargeType);
			values.put("src_md5", srcMd5);
			values.put("download_url", downloadUrl);
			values.put("file_size", fileSize);
			values.put("is_done", isDone);
			values.put("sp", sp);
			values.put("book_charactor_info", charactorInfo);
			// A status of -1 becomes 0 with authorization 0, while -2 is kept. The fields
			// themselves are changed, so later calls on this object see 0.
			if (status == -1) {
				status = 0;
				authorize = 0;
			}
			values.put("authorization_type", authorize);
			values.put("status", status);
			return values;
		}

		/**
		 * Mirrors toContentValues for books that are inserted rather than updated, including the
		 * same -1 rewrite.
		 */
		public unnamed.BookInfo toBookDO(Context context, String userId,
				String itemId, int chargeType) {
			unnamed.BookInfo bookDO = new unnamed.BookInfo();
			bookDO.setUserId(userId);
			bookDO.setItemId(itemId);
			bookDO.setName(name);
			bookDO.setAuthor(author);
			bookDO.setThumbnailUrl(picUrl);
			bookDO.setCategoryParent(BookDao.queryIdByItem(context, userId,
					groupId));
			bookDO.setCategoryType(0);
			bookDO.setChargeType(chargeType);
			bookDO.setSrcMd5(srcMd5);
			bookDO.setDownloadUrl(downloadUrl);
			bookDO.setFileSize(fileSize);
			bookDO.setIsDone(isDone);
			bookDO.setSp(sp);
			bookDO.setBookCharactorInfo(charactorInfo);

			if (status == -1) {
				status = 0;
				authorize = 0;
			}

			bookDO.setAuthorizationType(authorize);
			bookDO.setStatus(status);
			return bookDO;
		}
	}
}
