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

import com.taobao.common.manager.DownloadManager;
import com.taobao.common.manager.ImageCacheManager;
import com.taobao.common.util.ActivityNavigator;
import com.taobao.common.util.BitmapUtils;
import com.taobao.reader.R;
import com.taobao.reader.app.AppConfig;
import com.taobao.reader.app.AppContext;
import com.taobao.reader.entity.User;
import com.taobao.reader.helper.MessageStatusHelper;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.login.manager.LoginManager;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.user.UserManager;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import unnamed.BackExitManager;

public class UserCenterActivity extends BaseActivity
{
	public static final String KEY_USER_PHOTO = "user_photo";
	
	private View mLoginAndVip;

	private View mLoginNotVip;

	private View mNotLogin;

	private View mLogin;

	private View mLogout;

	private View mUmengStatus;

	private TextView mUserAccount;
	
	private TextView mUserVipDate;

	private TextView mUserAccountNotVip;

	private ImageView mUserPhoto;

	private BackExitManager mExitProxy;

	private LogoutDialog mLogoutDialog;

	/**
	 * Redraws the login area when user info arrives. Registered in initLocalBroadcast and
	 * unregistered in onDestroy.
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

					if (!isLogin()) 
					{
						ActivityNavigator.startActivity(UserCenterActivity.this, LoginActivity.class, null);
					}

					break;
				case R.id.rl_app_set: 
					{
						TBS.Adv.trackControl(CT.Button, "appset");

						ActivityNavigator.startActivity(UserCenterActivity.this, AppSettingActivity.class, null);
	                }
	           
					break;
				case R.id.rl_help:

					TBS.Adv.trackControl(CT.Button, "help");

					ActivityNavigator.startActivity(UserCenterActivity.this, UseHelpActivity.class, null);
					break;
				case R.id.rl_feedback:
				{
					TBS.Adv.trackControl(CT.Button, "feedback");
					
					// The unread badge is hidden and the messages are marked read before the
					// feedback screen opens, so the badge stays off when the user returns.
					if (mUmengStatus != null)
					{
						mUmengStatus.setVisibility(View.GONE);
					}
					
					User user = AppContext.getInstance().getUser();
					if (user != null)
					{
						MessageStatusHelper.markRead(UserCenterActivity.this, user.getUserId(), false);
					}
					ActivityNavigator.startActivity(getApplicationContext(), FeedBackActivity.class, null);
				}
					break;
				case R.id.rl_app_share: {
					
					TBS.Adv.trackControl(CT.Button, "appshare");

					ActivityNavigator.startActivity(UserCenterActivity.this, AppShareActivity.class, null);
				}
					break;
				case R.id.rl_aboutus: 
					{
						
						TBS.Adv.trackControl(CT.Button, "about");
						
						ActivityNavigator.startActivity(UserCenterActivity.this, AboutActivity.class, null);
	                }
	           
					break;
				case R.id.textview_user_main_logout: {

					TBS.Adv.trackControl(CT.Button, "logout");

					// 先让按钮变灰
					mLogout.setEnabled(false);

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
		
		// The share entry is removed entirely when the config turns it off.
		if (AppConfig.hideAppShare)
		{
			findViewById(R.id.rl_app_share).setVisibility(View.GONE);
		}
		
		initLocalBroadcast();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshed on every resume, because login state and unread messages can change while
		// other screens are in front.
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

		if (mLogoutDialog != null)
		{
			ActivityNavigator.closeDialog(mLogoutDialog);
			mLogoutDialog = null;
		}

		ImageCacheManager imageCacheManager = AppContext.getInstance().getImageCacheManager();
		if (imageCacheManager != null)
		{
			// Removes the listener added in checkUserPhoto, so the cache stops calling back into a
			// destroyed activity.
			imageCacheManager.removeBitmapPreparedListener(mOnBitmapPreparedListener);
		}

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (localBroadcastManager != null)
		{
			localBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void checkUserPhoto()
	{

		User user = AppContext.getInstance().getUser();
		if (user != null && mUserPhoto != null)
		{
			if (user.isGuest())
			{
				mUserPhoto.setImageResource(R.drawable.head_photo_default);
			}
			else
			{

				// load image
				ImageCacheManager imageCacheManager = AppContext.getInstance().getImageCacheManager();
				if (imageCacheManager != null)
				{

					// The listener is registered before loading, so an image that finishes later
					// still reaches the view. A null bitmap here means the image is still pending.
					imageCacheManager.addBitmapPreparedListener(mOnBitmapPreparedListener);

					Bitmap bitmap = imageCacheManager.loadBitmap(KEY_USER_PHOTO + user.getUserId(), 101, user.getPhotoUrl(), user.getPhotoPath());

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

		if (isLogin())
		{
			mNotLogin.setVisibility(View.GONE);

			User user = AppContext.getInstance().getUser();
			if (user != null)
			{
				//vip account
				if (user.getVipExpireTime() > 0)
				{
					mLoginNotVip.setVisibility(View.GONE);
					mLoginAndVip.setVisibility(View.VISIBLE);

					mUserAccount.setText(user.getAccount());
					mUserVipDate.setText(Html.fromHtml(getString(R.string.uc_account_vip_expried_date, user.getVipExpireTime())));
				}
				else
				{
					//not vip account
					mLoginAndVip.setVisibility(View.GONE);
					mLoginNotVip.setVisibility(View.VISIBLE);

					mUserAccountNotVip.setText(user.getAccount());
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

			// INVISIBLE rather than GONE keeps the button's space in the layout.
			mLogout.setVisibility(View.INVISIBLE);

			mUserPhoto.setImageResource(R.drawable.head_photo_default);

		}
	}

	// 判断是否登录
	private boolean isLogin()
	{

		User user = AppContext.getInstance().getUser();
		// Guest users count as not logged in.
		return user != null && !user.isGuest();

	}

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

			// Only the confirm button logs out. Both buttons re-enable the logout button, refresh
			// the UI and dismiss the dialog.
			if (view.getId() == R.id.logoff_footer_logoff)
			{
				TBS.Adv.trackControl(CT.Button, "logoffdailoglogoff");

				UserManager userManager = AppContext.getInstance().getUserManager();
				if (userManager != null)
				{
					LoginManager loginManager = userManager.getLoginManager();
					// The login manager is logged out before the user manager. Downloads are then
					// cancelled and the logout broadcast is sent.
					loginManager.logout();
					userManager.logout();
					TBS.updateUserNick("");
				}

				DownloadManager downloadManager = AppContext.getInstance().getDownloadManager();
				downloadManager.cancelAll();

				AppContext.getInstance().sendBroadcast("Broadcast_Log_Out");

			}

			mLogout.setEnabled(true);
			// Runs after logout so the screen switches straight to the not-logged-in state.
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

	private final ImageCacheManager.BitmapPreparedListener mOnBitmapPreparedListener = new ImageCacheManager.BitmapPreparedListener()
	{

		@Override
		public void onBitmapPrepared(String key, Bitmap bitmap, Object objValue)
		{

			User user = AppContext.getInstance().getUser();
			if (user == null || user.isGuest())
			{
				return;
			}
			String userPhotoKey = KEY_USER_PHOTO + user.getUserId();
			ImageCacheManager imageCacheManager = AppContext.getInstance().getImageCacheManager();
			if (imageCacheManager != null)
			{
				// The key must be built with the same base and the same 101 argument passed to
				// loadBitmap in checkUserPhoto. Otherwise no result ever matches.
				String cacheKey = imageCacheManager.buildKey(userPhotoKey, 101);
				if (cacheKey.equals(key) && bitmap != null && mUserPhoto != null)
				{

					mUserPhoto.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
				}
			}
		}

		@Override
		public void onBitmapPreparationFailed(String key, int errorId, Object obj)
		{

		}

	};
	
	/**
	 *检查用户友盟消息，
	 */
	private void updateUmengStatus()
	{
		User user = AppContext.getInstance().getUser();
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
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (localBroadcastManager != null)
		{
			IntentFilter intentFilterLocal = new IntentFilter();
			intentFilterLocal.addAction("Broadcast_user_info_gotted");
			localBroadcastManager.registerReceiver(mLocalBroadcastReceiver, intentFilterLocal);
		}
	}

}
