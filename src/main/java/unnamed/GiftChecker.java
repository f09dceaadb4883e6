/*
 * Keeps a user's gift book record in the local book table, stored with charge type 8.
 * checkGiftBooks deletes the user's expired gift records and stops if one is still valid;
 * otherwise it starts a GiftRequest. The request's onFinish parses the reply into GiftInfo and
 * posts it to giftHandler as message 200. The handler then inserts a gift book when the user has
 * none, or deletes the stored gifts when the reply carries no gift. release cancels the request
 * and drops a queued message.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taobao.reader.ReaderAbstractApplication;
import com.taobao.reader.dataobject.UserDO;

import java.util.ArrayList;
import java.util.Map;

public class GiftChecker {

	private final Activity activity;

	private GiftRequest giftRequest;
	/**
	 * Runs on the looper of the thread that creates the checker, so the database work in
	 * handleMessage happens there and not in the request's callback.
	 */
	private final Handler giftHandler = new Handler(){

		public void handleMessage(Message msg) {
			if(msg != null && msg.obj != null ) {
                UserDO user = ReaderRuntime.getInstance().getCurrentUser();
				if (user != null) {
					switch (msg.what) {
						case 200: {
							if (msg.obj instanceof GiftInfo) {
								try {
									GiftInfo gift = (GiftInfo) msg.obj;
									// A gift counts only with result code 0 and a non-null id.
									if (gift.getResultCode() == 0 && gift.getGiftId() != null) {
                                        //有gift时，将该书插入数据库
                                        BookInfo book = new BookInfo();
                                        book.setItemId(gift.getGiftId());
                                        book.setName(gift.getGiftName());
                                        // The gift's expiry date is kept as text in the download
                                        // URL field.
                                        book.setDownloadUrl(String.valueOf(gift.getExpiryDate()));
                                        book.setChargeType(8);
                                        book.setCategoryType(0);
                                        book.setUserId(ReaderRuntime.getInstance().getCurrentUser().getUserId());
                                        book.setDownloadStatus(0);

                                        ArrayList<BookInfo> list = BookDao.queryBooksByChargeType(activity,user.getUserId(),8);
                                        // The book is inserted only when the user has no charge
                                        // type 8 book yet, so a repeated reply does not add a
                                        // second gift.
                                        if(list==null||list.size()<=0){
                                            BookDao.insertBookIfAbsent(activity, book);
                                        }

									} else {
                                        //没有gift，清空上次保存的gift
                                        BookDao.deleteByUserAndChargeType(activity, user.getUserId(), 8);
                                    }
								} catch (Exception e) {

								}
							}
							break;
						}

						default:

							break;
					}
				}
			}
		}
	};
    public GiftChecker(Activity activity){
        this.activity = activity;
    }

    //检测并下载gift
    public void checkGiftBooks(){
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        // Nothing is checked when there is no user or when the user id is "1".
        if(user != null && !"1".equals(user.getUserId())){
            ArrayList<BookInfo> list = BookDao.queryBooksByChargeType(activity,user.getUserId(),8);
            if(list!=null && list.size()>0){
                for(BookInfo book:list){
                    if(book!=null){
                        //1、删除过期的gift
                        if(book.getBuyingTime()<= ReaderAbstractApplication.getServerTime()){
                            BookDao.deleteBook(activity,book.getId());
                        }else{
                            return ;
                        }
                    }
                }
            }
            //2、请求gift
            String checkUrl = ReaderUtils.appendCommonParams(activity,UrlBuilder.getUserGiftUrl());
            // A request that is already running is not started again; onFinish clears the field so
            // the next check can request again.
            if(giftRequest==null){
                giftRequest = new GiftRequest(checkUrl, null, activity);
                giftRequest.startTask();
            }
        }
    }

    private void cancelRequest() {
        if(giftRequest != null) {
            giftRequest.cancelTask();
            giftRequest = null;
        }
    }

    public void release() {
        cancelRequest();
        if (giftHandler != null) {
            // Drops a gift message that is still waiting in the queue.
            giftHandler.removeMessages(200);
        }
    }

    class GiftRequest extends HttpTask {

        public GiftRequest(String urlResource, Map<String, String> postParams, Context context) {
            super(context, urlResource, postParams);
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        @Override
        protected void onFinish() {
            super.onFinish();
            if (isSuccessful()) {
                try {
                    String response = getResponse();
                    GiftInfo gift = new GiftInfo();
                    gift.setFromJson(response);
                    // Replacing any queued message means only the latest reply is handled, after a
                    // 100 ms delay.
                    giftHandler.removeMessages(200);
                    giftHandler.sendMessageDelayed(giftHandler.obtainMessage(200,gift),100);
                } catch (Exception e) {

                }
            }
            // The field is cleared whether or not the request succeeded.
            giftRequest = null;
        }
    }
}
