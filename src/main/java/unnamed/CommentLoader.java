/*
 * Runs the comment network requests as HttpTask subclasses: paging a book's comments, loading one
 * comment, and publishing a comment or a reply. Each task sets url inside doWork, lets
 * HttpTask.doWork perform the request, then parses getResponse() with ServerResponse.fromJson and
 * leaves the result in tag for the listener. Publishing makes two requests in one doWork: it
 * fetches a token, then calls the publish URL carrying an MD5 signature built from that token. The
 * loader keeps the latest task of each kind, and only page loads cancel an earlier task.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.mall.dataobject.BaseDataDO;

import java.net.URLEncoder;

public class CommentLoader {
	/**
	 * Latest page task; loadPage and cancelPageTask detach its listener before cancelling it.
	 */
	private CommentPageTask pageTask;
	private CommentPublishTask publishTask;
	private CommentDetailTask detailTask;
	
	/**
	 * Gson model of the token reply; a status of 0 means the token may be used.
	 */
	public static class TokenResult {
		@Expose
		@SerializedName("status")
		public int status;
		@Expose
		@SerializedName("token")
		public String token;
	}
	
	/**
	 * Gson model of the publish reply; its status becomes the task's errorCode.
	 */
	public static class PublishResult {
		@Expose
		@SerializedName("status")
		public int status;
	}
	
	/**
	 * Loads one comment by id. tag stays unset when the response is empty.
	 */
	public class CommentDetailTask extends HttpTask {
		private long commentId;
		
		public CommentDetailTask(Context context, long commentId) {
			super(context, null, null);
			
			this.commentId = commentId;
		}
		
		@Override
		protected void doWork() {
			// url must be set before super.doWork(), which performs the request against it.
			url = performRequest();
			
			super.doWork();
			
			String jsonResult = getResponse();
			if (!TextUtils.isEmpty(jsonResult)) {
				BaseDataDO result = ServerResponse.fromJson(jsonResult, 
						BaseDataDO.class);
				
				this.tag = result;
			}
		}
		
		private String performRequest() {
			// Only the cid parameter is added to the common parameters, so for commentId 42 the
			// URL ends in &cid=42.
			String url = ReaderUtils.appendCommonParams(context, UrlBuilder.getSetFavoriteUrl());
			StringBuilder sb = new StringBuilder(url);
			sb.append("&cid=").append(commentId);
			
			return sb.toString();
		}
	}
	
	public class CommentPageTask extends HttpTask {
		private long itemId;
		private int page;
		/**
		 * -1 means no version, and the v parameter is then left out of the URL.
		 */
		private int version = -1;
		
		public CommentPageTask(Context context, long itemId, int page, int version) {
			super(context, null, null);
			
			this.itemId = itemId;
			this.page = page;
			this.version = version;
		}
		
		@Override
		protected void doWork() {
			url = performRequest();
			
			super.doWork();
			
			String jsonResult = getResponse();
			if (!TextUtils.isEmpty(jsonResult)) {
				CommentListData result = ServerResponse.fromJson(jsonResult, 
						CommentListData.class);
				
				// The message content is normalized for emoji before the listener reads the result
				// from tag.
				EmojiUtils.normalizeMessage(result);
				this.tag = result;
			}
		}
		
		private String performRequest() {
			String url = ReaderUtils.appendCommonParams(context, UrlBuilder.getCommentListUrl());
			StringBuilder sb = new StringBuilder(url);
			// Page size is fixed at 20, so each page number selects a block of 20 comments.
			sb.append("&deviceId=").append(AndroidUtil.getDeviceId2(context))
			  .append("&apiv=").append("1")
			  .append("&itemId=").append(itemId)
			  .append("&currentPage=").append(page)
			  .append("&pageSize=").append(20)
			  .append("&_input_charset=").append("utf-8");
			if (version != -1) {
				sb.append("&v=").append(version);
			}
			
			return sb.toString();
		}
	}
	
	public class CommentPublishTask extends HttpTask {
		private long bookItemId;
		private String comment;
		private long replyToUserId;
		private long replyToCommentId;
		/**
		 * -1 leaves the v parameter out of the publish URL.
		 */
		private long version = -1L;
		
		public CommentPublishTask(Context context , long bookItemId, long version, String comment) {
			// Reply ids of 0 are passed, and buildPublishUrl appends reply ids only when they are
			// above 0, so a plain comment carries none.
			this(context, bookItemId, version, comment, 0, 0);
		}
		
		public CommentPublishTask(Context context , long bookItemId, long version, String comment, long replyToUserId, long replyToCommentId) {
			super(context, null, null);
			
			this.bookItemId = bookItemId;
			this.comment = comment;
			this.replyToUserId = replyToUserId;
			this.replyToCommentId = replyToCommentId;
			this.version = version;
		}
		
		@Override
		protected void doWork() {
			// first request a token, then publish the comment with the signed token
			url = performRequest();
			
			super.doWork();
			
			String key = getResponse();
			// Every failure before publishing sets errorCode to 5 and returns with tag unset.
			if (TextUtils.isEmpty(key)) {
				errorCode = 5;
				return;
			}
			
			TokenResult tokenResult = ServerResponse.fromJson(key, TokenResult.class);
			if (tokenResult == null) {
				errorCode = 5;
				return;
			}
			
			// errorCode takes the token status as is; when it is 0 the publish result below
			// overwrites it.
			errorCode = tokenResult.status;
			if (tokenResult.status != 0) return;
			
			key = tokenResult.token;
			if (TextUtils.isEmpty(key)) {
				errorCode = 5;
				return;
			}
			// The second request reuses this task: url is replaced and HttpTask.doWork runs again,
			// so getResponse now returns the publish reply.
			url = buildPublishUrl(key);
			
			super.doWork();
			
			String jsonResult = getResponse();
			if (TextUtils.isEmpty(jsonResult)) {
				errorCode = 5;
				return;
			}
			
			PublishResult result = ServerResponse.fromJson(jsonResult, 
					PublishResult.class);
			// If the publish response doesn't parse, errorCode is set to 5 and
			// tag stays unset.
			if (result != null) {
				errorCode = result.status;
				this.tag = result;
			} else {
				errorCode = 5;
			}
		}
		
		private String performRequest() {
			String url = ReaderUtils.appendCommonParams(context, UrlBuilder.getTokenUrl());
			StringBuilder sb = new StringBuilder(url);
			sb.append("&deviceId=").append(AndroidUtil.getDeviceId2(context));
			
			return sb.toString();
		}
		
		private String buildPublishUrl(String serverToken) {
			String url = ReaderUtils.appendCommonParams(context, UrlBuilder.getPublishCommentUrl());
			
			StringBuilder sb = new StringBuilder(url);
			// URLEncoder.encode(String) uses the platform default charset, and the server is told
			// utf-8 through _input_charset.
			sb.append("&apiv=").append("1")
			  .append("&deviceId=").append(AndroidUtil.getDeviceId2(context))
			  .append("&itemId=").append(bookItemId)
			  .append("&content=").append(URLEncoder.encode(comment));
			// The server token is never sent as received; only its signature goes in the token
			// parameter.
			sb.append("&token=").append(sign(serverToken))
			  .append("&_input_charset=").append("utf-8");
			if (replyToUserId > 0) {
				sb.append("&replyToUserId=").append(replyToUserId);
			}
			if (replyToCommentId > 0) {
				sb.append("&replyToCommentId=").append(replyToCommentId);
			}
			if (version != -1) {
				sb.append("&v=").append(version);
			}
			
			return sb.toString();
		}
		
		private String sign(String serverToken) {
			UserDO user = ReaderRuntime.getInstance().getCurrentUser();
			// With no current user the signature is empty, and the token parameter is sent blank.
			if (user == null) return "";
			StringBuilder sb = new StringBuilder();
			// The signed string joins, with no separators, the session, android- plus the device
			// model with spaces turned into underscores, the version code, the device id, the
			// server token and a constant; its Md5.hash is the signature.
			sb.append(user.getSession()).append("android-").append(Build.MODEL.replace(" ", "_"))
			  .append(AndroidUtil.getVersionCode(context)).append(AndroidUtil.getDeviceId2(context))
			  .append(serverToken).append("YOUR_SIGN_SECRET");
			String signed = Md5.hash(sb.toString());
				
			return signed;
		}
	}
	
	/**
	 * Does nothing when no page task is held; otherwise detaches the listener, then cancels the
	 * task and forgets it.
	 */
	public void cancelPageTask() {
		if (pageTask != null) {
			pageTask.setListener(null);
			pageTask.cancelTask();
			pageTask = null;
		}
	}
	
	/**
	 * Ignores a null context; any earlier page task is detached and cancelled first, so at most
	 * one page task is held.
	 */
	public void loadPage(Context context, long itemId, int page, BaseTask.TaskListener listener, int version) {
		if (context == null) return;
		if (pageTask != null) {
			pageTask.setListener(null);
			pageTask.cancelTask();
			pageTask = null;
		}
		
		CommentPageTask task = new CommentPageTask(context, itemId, page, version);
		task.setListener(listener);
		task.startTask();
		
		pageTask = task;
	}
	
	/**
	 * Earlier publish tasks are not cancelled; publishTask just points at the newest one.
	 */
	public void publishComment(Context context, long bookItemId, long version, String comment, BaseTask.TaskListener listener) {
		if (context == null) return;
		
		CommentPublishTask task = new CommentPublishTask(context, bookItemId, version, comment);
		task.setListener(listener);
		task.startTask();
		publishTask = task;
	}
	
	/**
	 * Same as publishComment but with reply targets; ids of 0 or below are not sent.
	 */
	public void publishReply(Context context, long bookItemId, long version, String comment, long recUserId, long recCommentId, BaseTask.TaskListener listener) {
		if (context == null) return;
		
		CommentPublishTask task = new CommentPublishTask(context, bookItemId, version, comment, recUserId, recCommentId);
		task.setListener(listener);
		task.startTask();
		publishTask = task;
	}
	
	/**
	 * As with publishing, an earlier detail task is not cancelled.
	 */
	public void loadDetail(Context context, long commentId, BaseTask.TaskListener listener) {
		if (context == null) return;
		
		CommentDetailTask task = new CommentDetailTask(context, commentId);
		task.setListener(listener);
		task.startTask();
		detailTask = task;
	}
}
