/*
 * Shows an in-reader ad button for paid books whose sale type qualifies, based on a server check.
 * showAdMessage reads the stored read date and server edit time for the book from per-user
 * preferences, then starts an AdMessageTask. When the response reports a change and a URL, the
 * task posts a message to the handler, and handleMessage slides the button in. A click stores
 * today's date and the server's new edit time, hides the button and opens the URL. Each preference
 * key holds one string of ';'-terminated 'itemId:value' entries.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.ui.activity.BrowserActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdMessageController implements Handler.Callback, View.OnClickListener {
	
	private View messageButton;
	private ReadBookActivity activity;
	private BookInfo book;
	private String adUrl;
	private UserDO user;
	private String lastReadTime;
	private String lastTimeStamp;
	private String newTimeStamp;
	/**
	 * Day-precision format, so the stored read time only tells calendar days apart; release sets
	 * this field to null.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Built with this controller as its callback, so its messages reach handleMessage on the
	 * looper of the thread that constructed the controller.
	 */
	private final Handler handler;
	private AdMessageTask adTask;
	/**
	 * Not assigned in this class, so the posted message and the check in handleMessage both use 0.
	 */
	private int messageWhat;
	/**
	 * Set once a stored read time exists for the book; it cuts each animation step to 1 ms,
	 * removes the 10-second display delay and lets hideMessage hide the button.
	 */
	private boolean hasReadRecord = false;
	
	
	public AdMessageController(ReadBookActivity activty, BookInfo bookDO) {
		this.activity = activty;
		this.book = bookDO;
		this.handler = new Handler(this);
		
		// user stays null when there is no manager; AdMessageTask then skips the sale type update.
		final UserManager manager = ReaderRuntime.getInstance().getUserManager();
		if (manager != null) {
			this.user = manager.getUser();
		}
		findMessageButton();
		
	}
	
	private void findMessageButton() {
		this.messageButton = activity.findViewById(R.id.btn_message);
	}
	
	public void showAdMessage() {
		// Nothing is requested without a network connection or a book.
		if (!AndroidUtil.isNetworkAvailable((Context) activity) || book == null) {
			return;
		}
		dateFormat.format(new Date());
		// A request starts only for a non-zero sale type that isSaleBook also accepts.
		if (book.getSaleType() != 0) {
			if (isSaleBook(book)) {
				// Both lookups are scoped by the book's user id; an empty result means no record
				// and leaves hasReadRecord as it was.
				String msgReadTimes = PreferenceUtils.getString(book.getUserId(), activity, "ad_msg_read_time", "");
				lastReadTime = parseBookValue(msgReadTimes, book.getItemId());
				if (!TextUtils.isEmpty(lastReadTime)) hasReadRecord = true;
				String msgTimeStamps = PreferenceUtils.getString(book.getUserId(), activity, "ad_msg_time_stamp", "");
				lastTimeStamp = parseBookValue(msgTimeStamps, book.getItemId());
				// Sale type -1 asks the server for a sale type, which the task writes back through
				// BookDao.
				boolean needSaleType = (book.getSaleType() == -1) ? true : false;
				// Any earlier task is cancelled and dropped before the new one starts.
				if (null != adTask) {
					adTask.cancelTask();
					adTask = null;
				}
				
				adTask = new AdMessageTask(activity, book.getItemId(), lastTimeStamp, needSaleType);
				adTask.startTask();
			}
		}
	}
	
	/**
	 * Accepts only charge type 2 together with a sale type of -1 or 1 through 6; a null book or
	 * sale type 0 gives false.
	 */
	private boolean isSaleBook(BookInfo bookDO) {
		boolean flag = false;
		if (bookDO != null && bookDO.getChargeType() == 2) {
			int saletype = bookDO.getSaleType();
			if (saletype == -1 || saletype == 1 || saletype == 2 || saletype == 3 || saletype == 4
					|| saletype == 5 || saletype == 6) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Reads the value stored for the current book in a "itemId:value;" list.
	 */
	private String parseBookValue(String parmas, String key) {
		String value = "";
		if (StringUtils2.isNotEmpty(parmas) && StringUtils2.isNotEmpty(key)) {
			// The ';' prefix lets the first entry match like the others, and it shifts the text by
			// one, so idIndex is exactly where the key starts in parmas. Example: parmas
			// 'a:1;b:2;' and key 'b' give idIndex 4, startIndex 6, endIndex 7 and value '2'. The
			// ';' before the key also stops key 'b' from matching inside 'ab:'.
			int idIndex = (";" + parmas).indexOf(";" + key + ":");
			if (idIndex != -1) {
				// Relies on each entry ending with ';', which both save methods always append.
				int endIndex = parmas.indexOf(";", idIndex);
				int startIndex = key.length() + idIndex + 1;
				value = parmas.subSequence(startIndex, endIndex).toString();
			}
		}
		// Empty when either input is empty or the key is absent.
		return value;
	}
	
	private void saveReadTime() {
		String adReadTimeStr = PreferenceUtils.getString(book.getUserId(),
				activity, "ad_msg_read_time", "");
		// The entry read in showAdMessage is swapped for today's date. If it is not found, as when
		// there was no record and lastReadTime is empty, a new entry is appended instead.
		String oldChar = book.getItemId() + ":" + lastReadTime + ";";
		String newChar = book.getItemId() + ":" + dateFormat.format(new Date()) + ";";
		String ret = null;
		if (StringUtils2.isNotBlank(adReadTimeStr)) {
			if (adReadTimeStr.indexOf(oldChar) != -1) {
				ret = adReadTimeStr.replace(oldChar, newChar);
			} else {
				ret = adReadTimeStr.concat(newChar);
			}
		} else {
			ret = adReadTimeStr.concat(newChar);
		}
		PreferenceUtils.putString(book.getUserId(),
				activity, "ad_msg_read_time", ret);
	}
	
	private void saveTimeStamp() {
		String adTimeStampStr = PreferenceUtils.getString(book.getUserId(),
				activity, "ad_msg_time_stamp", "");
		// Same replace-or-append scheme as saveReadTime, swapping the edit time sent with the
		// request for the one the last response returned.
		String oldChar = book.getItemId() + ":" + lastTimeStamp + ";";
		String newChar = book.getItemId() + ":" + newTimeStamp + ";";
		String ret = null;
		if (StringUtils2.isNotBlank(adTimeStampStr)) {
			if (adTimeStampStr.indexOf(oldChar) != -1) {
				ret = adTimeStampStr.replace(oldChar, newChar);
			} else {
				ret = adTimeStampStr.concat(newChar);
			}
		} else {
			ret = adTimeStampStr.concat(newChar);
		}
		PreferenceUtils.putString(book.getUserId(),
				activity, "ad_msg_time_stamp", ret);
	}
	
	private void animateMessage(View target) {
		if (target != null) {
			// Example with width 200 and no read record: the button slides from 200 to -200 in
			// 1000 ms, waits 2000 ms, slides from -200 to 100, then rotates from 0 to 30 degrees.
			// With a read record each step takes 1 ms, so the button appears almost at once.
			int period = 1000;
    		if (hasReadRecord)
    			period = 1;
    		int width = target.getWidth();
    		
    		AnimatorSet animSet = new AnimatorSet();
    		target.setVisibility(View.VISIBLE);
			ObjectAnimator in = ObjectAnimator.ofFloat(target, "translationX", new float[] {width, -width}).setDuration(period);
			ObjectAnimator out = ObjectAnimator.ofFloat(target, "translationX", new float[] {-width, width / 2}).setDuration(period);
			out.setStartDelay(period*2);
			
			ObjectAnimator rotate = ObjectAnimator.ofFloat(target, "rotation", new float[] {0, 30}).setDuration(period);
			// Ordering: in plays first, out follows after its own start delay, and rotate runs
			// last.
			animSet.play(out);
			animSet.play(in).before(out);
			animSet.play(rotate).after(out);
			animSet.start();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
        boolean hasHandled = false;
        if (msg.what == messageWhat) {
	        // The activity may be finishing or, after release, null; then the message is dropped
	        // and reported as not handled.
	        if (activity != null && !activity.isFinishing()) {
        		TBS.Adv.trackControl(CT.Button, "admessageshow");
	        	// This controller starts handling clicks only when the ad is shown, so the button
	        	// does not act on them before a response arrives.
	        	messageButton.setOnClickListener(this);
	        	animateMessage(messageButton);
	        	hasHandled = true;
	        }
        }        
        return hasHandled;
    }
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_message) {
			TBS.Adv.trackControl(CT.Button, "admessage");
			// Saving both values makes the next request send this edit time and gives the next
			// showAdMessage a read record.
			saveReadTime();
			saveTimeStamp();
			messageButton.setVisibility(View.INVISIBLE);
			
			if (StringUtils2.isNotEmpty(adUrl)) {
				activity.setIsStartOrReturnFromSubActivity(true);
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtra("url", adUrl);
				activity.startActivity(intent);
			}
		}
	}
	
	public void hideMessage() {
		// Only a button for an ad that was already read gets hidden; a first showing stays
		// visible.
		if (messageButton != null && messageButton.getVisibility() == View.VISIBLE && hasReadRecord) {
			messageButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A delayed message still in the queue reaches handleMessage after this, which then returns
	 * false because activity is null.
	 */
	public void release() {
		if (null != adTask && !adTask.isCancelled())
			adTask.cancelTask();
		adTask = null;
		activity = null;
		book = null;
		adUrl = null;
		user = null;
		lastReadTime = null;
		dateFormat = null;
	}
	
	class AdMessageTask extends HttpTask {
		
		private String itemId;
		private String timeStamp;
		private boolean needSaleType;
		
		public AdMessageTask(Context context, String itemId, String timeStamp, boolean needSaleType) {
			super(context, null, null);
			this.itemId = itemId;
			this.timeStamp = timeStamp;
			this.needSaleType = needSaleType;
		}
		
		@Override
		protected void doWork() {
			// An empty response sets errorCode 5. A response that parses with status 0 stores
			// adUrl, may schedule the button, may update the stored sale type, and keeps editTime
			// for saveTimeStamp.
			url = buildRequestUrl(itemId, timeStamp, needSaleType);
			super.doWork();
			
			String response = getResponse();
			if (TextUtils.isEmpty(response)) {
				errorCode = 5;
			} else {
				final AdMessageResult result = ServerResponse.fromJson(response, AdMessageResult.class);
				if (null != result && result.status == 0) {
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = messageWhat;
						adUrl = result.adUrl;
						if (result.changed && StringUtils2.isNotBlank(adUrl)) {
							// A first-time ad waits 10 seconds before appearing; one already read
							// appears at once.
							long delayTime = hasReadRecord ? 0L : 10000L;
							handler.sendMessageDelayed(msg, delayTime);
						}
						// The sale type is written only when the server sent one and both user and
						// book are still set.
						if (StringUtils2.isNotEmpty(result.saleType) && null != user && null != book) {
							BookDao.updateSaleType(activity, user.getUserId(), book.getItemId(), result.saleType);
						}
						newTimeStamp = result.editTime;
					}
				}
			}
		}
		
		private String buildRequestUrl(String itemId, String timeStamp, boolean needSaleType) {
			String baseUrlParam = ReaderUtils.appendCommonParams(context, UrlBuilder.getAdsDataUrl());
			// Example: item '42', an empty timeStamp and needSaleType true add
			// '&apiv=1&itemId=42&editTime=&needSaleType=true' to the common ads URL.
			StringBuilder sb = new StringBuilder(baseUrlParam).append("&apiv=1");
			sb.append("&itemId=").append(itemId);
			// showAdMessage passes the stored timeStamp for this book, empty when none is stored.
			sb.append("&editTime=").append(timeStamp);
			sb.append("&needSaleType=").append(Boolean.toString(needSaleType));
			return sb.toString();
		}
	}
	
	/**
	 * Fields map to the JSON keys named in the annotations; status starts at 1, so doWork accepts
	 * a result only when the server sends 0.
	 */
	public static class AdMessageResult {
		@SerializedName("ad_url")
		@Expose
		public String adUrl = "";
		
		@SerializedName("isChanged")
		@Expose
		public boolean changed = false;
		
		@SerializedName("editTime")
		@Expose
		public String editTime = "";
		
		@SerializedName("status")
		@Expose
		public int status = 1;
		
		@SerializedName("saleType")
		@Expose
		public String saleType;
	}
}
