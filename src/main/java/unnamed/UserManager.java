/*
 * Holds a user session for one Context: initAccount creates the LoginManager that the login
 * queries delegate to, and before that call or after release they report logged-out and no user.
 * It runs at most one order-sync task and one VIP-info HTTP task at a time. Their results are
 * routed through a Handler, so toasts, clearing the sync task and authorization changes run on the
 * Handler's thread. release clears the context and cancels both tasks; messages still queued then
 * see a null context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.sync.BookShelfSyncService;

import java.util.Map;

public class UserManager {
	/**
	 * Handler message codes; toast messages carry either a String in obj or a string resource id
	 * in arg1.
	 */
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_SYNC_END = 2;
	private static final int MSG_UPDATE_SUBSCRIBED = 200;
	private static final int MSG_UPDATE_FREE_SUBSCRIBED = 300;
	private static final int MSG_GOT_USER_INFO = 400;
	
	private static final String BROADCAST_USER_INFO_GOTTED = "Broadcast_user_info_gotted";
	private static final String ACTION_USER_INFO_GOTTED = "event_type_user_info_gotted";
	
	private Context context;
	private LoginManager accountManager;
	
	private SyncOrderTask syncTask;
	/**
	 * Set by each accepted startSync call and read in onSyncFinished to decide whether the synced
	 * book is downloaded.
	 */
	private boolean downloadAfterSync;
	
	private UserInfoTask userInfoTask;
	private boolean newUserGuide;
	
	public UserManager(Context context){
		this.context = context;
	}
	
	/**
	 * Must run before isLoggedIn, getUser or isAccountReady return anything other than false or
	 * null; a null context leaves the account manager unset.
	 */
	public void initAccount(){
		if(context != null){
			accountManager = new LoginManager(context);
			accountManager.init();
		}
	}
	
	public LoginManager getAccountManager(){
		return accountManager;
	}
	
	/**
	 * Maps to LoginManager.isSsoEnabled, while isAccountReady maps to LoginManager.isLoggedIn; the
	 * two are separate checks.
	 */
	public boolean isLoggedIn(){
		return accountManager == null ? false : accountManager.isSsoEnabled();
	}
	
	public UserDO getUser(){
		return accountManager == null ? null : accountManager.getCurrentUser();
	}
	
	public boolean isAccountReady(){
		return accountManager == null ? false : accountManager.isLoggedIn();
	}
	
	/**
	 * Context is cleared first, so later callbacks and handler messages work with a null context.
	 */
	public void release(){
		context = null;
		
		if(accountManager != null){
			accountManager.release();
			accountManager = null;
		}
		
		cancelSync();
		
		if(userInfoTask != null){
			userInfoTask.cancelTask();
			userInfoTask = null;
		}
	}
	
	/**
	 * Nothing starts without a current user; the backup service receives that user's id and
	 * session.
	 */
	public void startBackup(boolean isSyncSerialBook){
		UserDO user = getUser();
	    if(user != null){
	    	BookShelfSyncService.startBackupService(context, isSyncSerialBook, user.getUserId(), user.getSession());
	    }
	}
	
	/**
	 * Only one sync runs at a time: while syncTask is set, further calls are ignored, including
	 * their itemId and download flag. The field is cleared by the MSG_SYNC_END message after
	 * onSyncFinished, or by cancelSync.
	 */
	public void startSync(String itemId, boolean downloadAfterSyncEnd){
		if(syncTask == null){
	  	  downloadAfterSync = downloadAfterSyncEnd;
	  	  syncTask = new SyncOrderTask(context, null, syncListener);
	  	  syncTask.setItemId(itemId);
	  	  syncTask.setItemId(itemId);
	  	  syncTask.startTask();
		}
	}
	
	public void startSync(String itemId){
		startSync(itemId, false);
	}
	
	public void cancelSync(){
		if(syncTask != null){
			syncTask.cancelTask();
			syncTask = null;
		}
	}
	
	public void showToastDelayed(int strID, long delayMillis){
		// The int travels in arg1 with obj left null, which is how the handler picks the resource
		// overload.
		handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_TOAST, strID, 0), delayMillis);
	}
	
	public void showToastDelayed(String text, long delayMillis){
		handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_TOAST, text), delayMillis);
	}
	
	public void showFormattedToast(int strID, Object... formatArgs){
		if(context != null){
		String text = context.getResources().getString(strID, formatArgs);
		
		// Html.fromHtml followed by toString strips markup in the formatted resource, so the toast
		// shows plain text.
		text = Html.fromHtml(text).toString();
		
		handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, text));
		}
	}
	
	/**
	 * Whether the new-user guide (its guide books on the shelf) is running: set when a web page
	 * opens the guide, cleared when the guide's books are added to the shelf.
	 */
	public void setNewUserGuide(boolean newUserGuide){
		this.newUserGuide = newUserGuide;
	}
	
	public boolean isRegisteredUser(){
		UserDO user = getUser();
		// Both a missing user and the user id "1" count as unregistered; UserInfoTask applies the
		// same "1" rule.
		return (user != null && !"1".equals(user.getUserId()));
	}
	
	public void checkVipStatus(){
		if(isRegisteredUser()){
			String url = ReaderUtils.appendCommonParams(context, UrlBuilder.getVipCharactorUrl());
			
			// Any running info request is cancelled before a new one starts.
			if(userInfoTask != null){
				userInfoTask.cancelTask();
			}
			
			userInfoTask = new UserInfoTask(url, null, context);
			userInfoTask.startTask();
		}
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs
	 * UserManager, so handleMessage and the sync and info callbacks' posted work run there.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				if(msg.obj != null){
					AndroidUtil.showToast(context, (String)msg.obj, Toast.LENGTH_SHORT);
				}else{
					AndroidUtil.showToast(context, msg.arg1, Toast.LENGTH_SHORT);
				}
				break;
				
			case MSG_SYNC_END:
				syncTask = null;
				break;
				
			// Book authorizations are revoked for the current runtime user only when that user is
			// not valid.
			case MSG_UPDATE_SUBSCRIBED:
				UserDO user1 = ReaderRuntime.getInstance().getCurrentUser();
				if(user1 != null && !user1.isValidUser()){
					BookDao.revokeAuthorization(context, user1.getUserId());
				}
				
				break;
				
			case MSG_UPDATE_FREE_SUBSCRIBED:
				UserDO user = ReaderRuntime.getInstance().getCurrentUser();
				if(user != null && !user.isValidUser()){
					BookDao.resetFreeAuthorization(context, user.getUserId());
				}
				
				break;
				
			// Announces updated user info both as a local broadcast and as an EventBus event.
			case MSG_GOT_USER_INFO:
				BroadcastMessenger.sendLocalBroadcast(context, new Intent(BROADCAST_USER_INFO_GOTTED));
				
				ReadEvent event = new ReadEvent(ACTION_USER_INFO_GOTTED);
				EventBus.getDefault().post(event);
				
				break;
				
				default:
				break;
			}
		}
	};
	
	/**
	 * Sync messages are forwarded as toasts, with text taking precedence over the resource id.
	 */
	private final SyncOrderTask.OnSyncOrderListener syncListener = new SyncOrderTask.OnSyncOrderListener(){
		@Override
		public void onSyncMessage(String text, int strID) {
			if(text != null){
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, text));
			}else{
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, strID, 0));
			}
		}

		@Override
		public void onSyncFinished(int count) {
			// Ignored once syncTask is null, as after cancelSync. With downloadAfterSync, a
			// non-empty item id and at least one synced order, the book is looked up for the
			// current user, which must exist, and queued for automatic download. MSG_SYNC_END then
			// clears syncTask on the handler thread, and new startSync calls are ignored until it
			// is processed.
			if(syncTask != null){
				String itemId = syncTask.getItemId();
				if(downloadAfterSync && !TextUtils.isEmpty(itemId) && count > 0){
					BookInfo bookDO = BookDao.queryBookByUserAndItem(context, getUser().getUserId(), itemId);
					
					if(bookDO != null){
						BookDownloadReporter.reportDownloadError("UserManager onSyncEnd userid:", bookDO);
						ReaderRuntime.getInstance().getPrimaryCache().downloadBookAuto(bookDO);
					}
				}
				
				handler.sendMessage(handler.obtainMessage(MSG_SYNC_END, count, 0));
			}
		}
	};
	
	/**
	 * Fetches character data for the current user and, on result code 0, merges it into the stored
	 * user and reacts to VIP changes.
	 */
	class UserInfoTask extends HttpTask{

		public UserInfoTask(String urlResource, Map<String, String> postParams,
				Context context) {
			super(context, urlResource, postParams);
		}
		
		@Override
		protected void onStart() {
	        super.onStart();
	    }
		
		@Override
	    protected void onFinish() {
	    	super.onFinish();
	    	// An unsuccessful response or any exception while parsing or updating skips the
	    	// update; userInfoTask is cleared on every path.
	    	if(isSuccessful()){
	    		try{
	    			String response = getResponse();
	    			
	    			CharacterResponse data = ServerResponse.fromJson(response, CharacterResponse.class);
	    			if(data.getResultCode() == 0){
	    				UserDO user = UserManager.this.getUser();
	    				if(user == null || "1".equals(user.getUserId())){
	    					userInfoTask = null;
	    					return;
	    				}
	    				
	    				// VIP status is sampled before and after the update, from the remaining
	    				// free-read days, to detect a transition.
	    				boolean isOldVip = (user.getVipFreeReadRemainingDays() > 0);
	    				
	    				if(data.body != null){
	    					// Body data is applied only when its userId matches the current user;
	    					// otherwise the user is saved unchanged.
	    					if(String.valueOf(data.body.userId).equals(user.getUserId())){
	    						if(StringUtils2.isNotEmpty(data.body.userAvatar)){
	    							user.setAvatarUrl(data.body.userAvatar);
	    						}
	    						
	    						UserDO.UserCharactor[] array = null;
	    						if(data.body.characters != null && data.body.characters.length > 0){
	    							// The array keeps the response's length, so a null entry in
	    							// the response leaves a null slot at the same index; no
	    							// characters at all gives null.
	    							array = new UserDO.UserCharactor[data.body.characters.length];
	    							
	    							for(int i = 0; i < data.body.characters.length; i++){
	    								CharacterResponse.CharacterItem charItem = data.body.characters[i];
	    								
	    								if(charItem != null){
	    									UserDO.UserCharactor userCharactor = new UserDO.UserCharactor();
	    									userCharactor.setId(charItem.characterId);
	    									userCharactor.setCharCode(charItem.charCode);
	    									userCharactor.setCharName(charItem.charName);
	    									userCharactor.setStartDate(charItem.startDate);
	    									userCharactor.setExpiredDate(charItem.expiredDate);
	    									array[i] = userCharactor;
	    								}
	    							}
	    						}
	    						
	    						user.setCharactors(array);
	    					}
	    				}
	    				
	    				UserDao.updateUser(UserManager.this.context, user);
	    				
	    				boolean isNewVip = (user.getVipFreeReadRemainingDays() > 0);
	    				
	    				// 老用户变为非老用户
	    				if(isOldVip && !isNewVip){
	    					handler.sendEmptyMessage(MSG_UPDATE_SUBSCRIBED);
	    				}else if(!isOldVip && isNewVip){
	    					handler.sendEmptyMessage(MSG_UPDATE_FREE_SUBSCRIBED);
	    				}
	    				
	    				// Independently of any transition, a user without remaining VIP days has
	    				// authorizations revoked here.
	    				if(!isNewVip){
	    					BookDao.revokeAuthorization(UserManager.this.context, user.getUserId());
	    				}
	    				
	    				handler.sendEmptyMessage(MSG_GOT_USER_INFO);
	    			}
	    		}catch(Exception e){
	    		}
	    	}
	    	userInfoTask = null;
	    }
		
	}
	
}
