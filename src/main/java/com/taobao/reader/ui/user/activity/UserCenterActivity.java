/*
 * User center screen. Every row shares one click listener, which records a button event and opens
 * the matching screen. The header shows one of three panels: not logged in, logged in, or logged
 * in as VIP. updateLoginUI runs on each resume and again when the local
 * "Broadcast_user_info_gotted" broadcast arrives. For a logged-in user it requests the avatar, and
 * a bitmap listener sets the avatar if it loads later. Logout goes through LogoutDialog, and
 * onDestroy removes the dialog, the bitmap listener and the broadcast receiver.
 */
package com.taobao.reader.ui.user.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.helper.MessageStatusHelper;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import unnamed.AndroidUtil;
import unnamed.AppFlags;
import unnamed.BackExitManager;
import unnamed.BitmapUtils;
import unnamed.DownloadTaskManager;
import unnamed.EventBus;
import unnamed.ImageCache;
import unnamed.LoginManager;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.UserManager;

public class UserCenterActivity extends BaseActivity
{
	/**
	 * The user id is appended to this prefix to form the avatar key. checkUserPhoto and the bitmap
	 * listener must build it the same way, with size 101, or a loaded avatar is ignored.
	 */
	public static final String KEY_USER_PHOTO = "user_photo";
	
	/**
	 * One of three exclusive header panels; updateLoginUI switches between them.
	 */
	private View mLoginAndVip;

	private View mLoginNotVip;

	private View mNotLogin;

	private View mLogin;

	/**
	 * Disabled while the logout dialog is open. When logged out it is made INVISIBLE, which keeps
	 * its space in the layout.
	 */
	private View mLogout;

	/**
	 * Badge for unread feedback replies: updateUmengStatus sets it, and opening feedback hides it.
	 */
	private View mUmengStatus;

	private TextView mUserAccount;
	
	private TextView mUserVipDate;

	private TextView mUserAccountNotVip;

	private ImageView mUserPhoto;

	/**
	 * Receives back presses in place of the default finish.
	 */
	private BackExitManager mExitProxy;

	private LogoutDialog mLogoutDialog;

	/**
	 * Registered in initLocalBroadcast and unregistered in onDestroy; refreshes the header when
	 * the user-info broadcast arrives.
	 */
	private final BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			String strAction = intent.getAction();
			if ("Broadcast_user_info_gotted".equals(strAction))
			{
				updateLoginUI();
			}
		}
	};

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
				case R.id.rl_login_info:

					TBS.Adv.trackControl(CT.Button, "login");

					// Tapping the header as a logged-in user does nothing; only a guest or a
					// missing user opens LoginActivity.
					if (!isLogin()) 
					{
						AndroidUtil.startActivity(UserCenterActivity.this, LoginActivity.class, null, true);
					}

					break;
				case R.id.rl_app_set: 
					{
						TBS.Adv.trackControl(CT.Button, "appset");

						AndroidUtil.startActivity(UserCenterActivity.this, AppSettingActivity.class, null, true);
	                }
	           
					break;
				case R.id.rl_help:

					TBS.Adv.trackControl(CT.Button, "help");

					AndroidUtil.startActivity(UserCenterActivity.this, UseHelpActivity.class, null, true);
					break;
				case R.id.rl_feedback:
				{
					TBS.Adv.trackControl(CT.Button, "feedback");
					
					// The badge is hidden and the user's messages are marked read before the
					// feedback screen opens. The check against a null user keeps a missing user
					// from stopping the navigation.
					if (mUmengStatus != null)
					{
						mUmengStatus.setVisibility(View.GONE);
					}
					
					UserDO user = ReaderRuntime.getInstance().getCurrentUser();
					if (user != null)
					{
						MessageStatusHelper.markRead(UserCenterActivity.this, user.getUserId(), false);
					}
					AndroidUtil.startActivity(getApplicationContext(), FeedBackActivity.class, null, true);
				}
					break;
				case R.id.rl_app_share: {
					
					TBS.Adv.trackControl(CT.Button, "appshare");

					AndroidUtil.startActivity(UserCenterActivity.this, AppShareActivity.class, null, true);
				}
					break;
				case R.id.rl_aboutus: 
					{
						
						TBS.Adv.trackControl(CT.Button, "about");
						
						AndroidUtil.startActivity(UserCenterActivity.this, AboutActivity.class, null, true);
	                }
	           
					break;
				case R.id.textview_user_main_logout: {

					TBS.Adv.trackControl(CT.Button, "logout");

					// 先让按钮变灰
					mLogout.setEnabled(false);

					// The dialog is built once and reused on later taps. The button stays disabled
					// until the dialog's click or cancel handler enables it again.
					if (mLogoutDialog == null) {
						mLogoutDialog = new LogoutDialog(UserCenterActivity.this);
					}

					mLogoutDialog.show();

				}

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Every view is looked up before the receiver is registered, since the receiver's
	 * updateLoginUI reads these fields. The share row is hidden when AppFlags.isHideAppShare is
	 * set.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		mExitProxy = new BackExitManager(this);

		setContentView(R.layout.user_activity_main);

		mLogout = findViewById(R.id.textview_user_main_logout);
		mLogout.setOnClickListener(mOnClickListener);

		mLogin = findViewById(R.id.rl_login_info);
		mLogin.setOnClickListener(mOnClickListener);

		findViewById(R.id.rl_feedback).setOnClickListener(mOnClickListener);
		mUmengStatus = findViewById(R.id.iv_feedback_status);
		findViewById(R.id.rl_aboutus).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_help).setOnClickListener(mOnClickListener);

		findViewById(R.id.rl_app_share).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_app_set).setOnClickListener(mOnClickListener);

		mLoginAndVip = findViewById(R.id.rl_login_info_vip);

		mLoginNotVip = findViewById(R.id.rl_login_not_vip);

		mNotLogin = findViewById(R.id.rl_not_login);

		mUserAccount = (TextView) findViewById(R.id.tv_user_account_vip);

		mUserVipDate = (TextView) findViewById(R.id.tv_user_vip_date);

		mUserAccountNotVip = (TextView) findViewById(R.id.tv_user_account_not_vip);

		mUserPhoto = (ImageView) findViewById(R.id.iv_login_ic);
		
		if (AppFlags.isHideAppShare)
		{
			findViewById(R.id.rl_app_share).setVisibility(View.GONE);
		}
		
		initLocalBroadcast();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to this screen, so changes made by the login or feedback screens
		// appear.
		updateLoginUI();
		updateUmengStatus();
	}

	@Override
	public void onBackPressed()
	{
		TBS.Page.goBack();
		// Back is handed to BackExitManager, and super is not called.
		mExitProxy.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{

		// Dismisses the dialog and removes the bitmap listener and the receiver, so none of them
		// calls back into this destroyed activity.
		if (mLogoutDialog != null)
		{
			AndroidUtil.dismissDialog(mLogoutDialog);
			mLogoutDialog = null;
		}

		ImageCache imageCacheManager = ReaderRuntime.getInstance().getDownloader();
		if (imageCacheManager != null)
		{
			imageCacheManager.removeListener(mOnBitmapPreparedListener);
		}

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (localBroadcastManager != null)
		{
			localBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * A guest gets the default picture, and a null user or image view leaves it unchanged. For
	 * other users the listener is added before loading, so a bitmap that arrives later still
	 * reaches mOnBitmapPreparedListener. A bitmap returned at once is cropped round and set
	 * immediately.
	 */
	private void checkUserPhoto()
	{

		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null && mUserPhoto != null)
		{
			if (user.isGuest())
			{
				mUserPhoto.setImageResource(R.drawable.head_photo_default);
			}
			else
			{

				// load image
				ImageCache imageCacheManager = ReaderRuntime.getInstance().getDownloader();
				if (imageCacheManager != null)
				{

					imageCacheManager.addListener(mOnBitmapPreparedListener);

					// The size 101 here must match the one passed to buildKey in the bitmap
					// listener.
					Bitmap bitmap = imageCacheManager.loadBitmapByPath(KEY_USER_PHOTO + user.getUserId(), 101, user.getAvatarUrl(), user.getUserDir());

					if (bitmap != null)
					{
						mUserPhoto.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
					}
				}
			}
		}
	}

	private void updateLoginUI()
	{

		// Any positive getVipFreeReadExpiry counts as VIP and is formatted into the expiry text;
		// zero or negative shows the plain account panel.
		if (isLogin())
		{
			mNotLogin.setVisibility(View.GONE);

			UserDO user = ReaderRuntime.getInstance().getCurrentUser();
			if (user != null)
			{
				//vip account
				if (user.getVipFreeReadExpiry() > 0)
				{
					mLoginNotVip.setVisibility(View.GONE);
					mLoginAndVip.setVisibility(View.VISIBLE);

					mUserAccount.setText(user.getNickname());
					mUserVipDate.setText(Html.fromHtml(getString(R.string.uc_account_vip_expried_date, user.getVipFreeReadExpiry())));
				}
				else
				{
					//not vip account
					mLoginAndVip.setVisibility(View.GONE);
					mLoginNotVip.setVisibility(View.VISIBLE);

					mUserAccountNotVip.setText(user.getNickname());
				}
				mLogout.setVisibility(View.VISIBLE);

				checkUserPhoto();
			}

		}
		else
		{

			mLoginAndVip.setVisibility(View.GONE);
			mLoginNotVip.setVisibility(View.GONE);
			mNotLogin.setVisibility(View.VISIBLE);

			// INVISIBLE rather than GONE keeps the layout from shifting when the button returns.
			mLogout.setVisibility(View.INVISIBLE);

			mUserPhoto.setImageResource(R.drawable.head_photo_default);

		}
	}

	// 判断是否登录
	private boolean isLogin()
	{

		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		// A guest user counts as not logged in.
		return user != null && !user.isGuest();

	}

	/**
	 * The confirm button logs out, cancels user sync, clears the statistics nick, cancels all
	 * download tasks and posts a logout event. Either button then re-enables logout, refreshes the
	 * header and dismisses the dialog. A back press or outside touch goes to onCancel instead,
	 * which only re-enables the button.
	 */
	private class LogoutDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener
	{

		public LogoutDialog(Context context)
		{
			super(context, R.style.TANCStyle);
			setContentView(R.layout.login_logoff);

			View buttonYes = findViewById(R.id.logoff_footer_logoff);
			View buttonNo = findViewById(R.id.logoff_footer_cansel);

			buttonYes.setOnClickListener(this);
			buttonNo.setOnClickListener(this);
			setOnCancelListener(this);

		}

		@Override
		public void onClick(View view)
		{

			if (view.getId() == R.id.logoff_footer_logoff)
			{
				TBS.Adv.trackControl(CT.Button, "logoffdailoglogoff");

				UserManager userManager = ReaderRuntime.getInstance().getUserManager();
				// Without a user manager the account steps are skipped, but downloads are still
				// cancelled and the event is still posted.
				if (userManager != null)
				{
					LoginManager loginManager = userManager.getAccountManager();
					loginManager.logout();
					userManager.cancelSync();
					TBS.updateUserNick("");
				}

				DownloadTaskManager downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
				downloadManager.cancelAllTasks();

				EventBus.getDefault().post(new ReadEvent("event_type_on_logout"));

			}

			// Runs for both buttons, so choosing No also re-enables the logout button.
			mLogout.setEnabled(true);
			updateLoginUI();

			dismiss();
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			
			TBS.Adv.trackControl(CT.Button, "logoffdailogcancel");
			
			mLogout.setEnabled(true);
		}

	}

	/**
	 * The cache reports every finished key. Only the current non-guest user's avatar key, built as
	 * in checkUserPhoto, updates the image, so a load for another user is dropped.
	 */
	private final ImageCache.BitmapListener mOnBitmapPreparedListener = new ImageCache.BitmapListener()
	{

		@Override
		public void onBitmapPrepared(String key, Bitmap bitmap, Object objValue)
		{

			UserDO user = ReaderRuntime.getInstance().getCurrentUser();
			if (user == null || user.isGuest())
			{
				return;
			}
			String userPhotoKey = KEY_USER_PHOTO + user.getUserId();
			ImageCache imageCacheManager = ReaderRuntime.getInstance().getDownloader();
			if (imageCacheManager != null)
			{
				String cacheKey = imageCacheManager.buildKey(userPhotoKey, 101);
				if (cacheKey.equals(key) && bitmap != null && mUserPhoto != null)
				{

					mUserPhoto.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
				}
			}
		}

		@Override
		public void onBitmapFailed(String key, int errorId, Object obj)
		{

		}

	};
	
	/**
	 *检查用户友盟消息，
	 */
	private void updateUmengStatus()
	{
		// With no current user the badge keeps its previous visibility.
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null)
		{
			boolean hasServerMsg = MessageStatusHelper.hasNewMessage(this, user.getUserId(), false);
			if (hasServerMsg)
			{
				mUmengStatus.setVisibility(View.VISIBLE);
			}
			else
			{
				mUmengStatus.setVisibility(View.GONE);
			}
		}
	}

	private void initLocalBroadcast()
	{
		
		// Listens only for the user-info action, the same string the receiver checks.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (localBroadcastManager != null)
		{
			IntentFilter intentFilterLocal = new IntentFilter();
			intentFilterLocal.addAction("Broadcast_user_info_gotted");
			localBroadcastManager.registerReceiver(mLocalBroadcastReceiver, intentFilterLocal);
		}
	}

}
