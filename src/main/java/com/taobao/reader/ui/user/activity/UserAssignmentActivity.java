package com.taobao.reader.ui.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.AssignmentPage;
import unnamed.BitmapUtils;
import unnamed.DataLoader;
import unnamed.EventSubscriber;
import unnamed.ImageCache;
import unnamed.LoadError;
import unnamed.MessageNumData;
import unnamed.MessageNumLoader;
import unnamed.ReaderRuntime;
import unnamed.ReadEvent;
import unnamed.StringUtils2;
import unnamed.UserManager;
import unnamed.EventBus;

/**
 * 用户主页
 */
public class UserAssignmentActivity extends BaseActivity {
	private static final int REQUEST_CODE = 1;
	public static final String KEY_USER_PHOTO = "user_photo";

	private static final int MSG_READING_RECORD_READY = 4;
	private static final int MSG_READING_RECORD_DATA_ERROR = 5;
	private static final int MSG_READING_RECORD_NET_ERROR = 6;
	private static final int MSG_LOAD_MESSAGE_NUM = 7;
	private static final int MSG_EXIT = 8;

	private RelativeLayout mNotLoginView, mLoginView, mMessageRelativeLayout;
	private TextView mLoginName, mReadingProfile, mLoginVipTipDay,
			mCommentSummary, mNotesSummary, mMsgNumTextView;
	private ImageView mUserPhoto, mVipIcon;
	private AssignmentEventSubscriber mEventBusSubscriber;
	private MessageNumLoader mUserMsgNumLoader;
	private AssignmentPage mAssignmentMgr;
	private int mNotifyUnreadNum, mCommentUnreadNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_assignment);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateLoginUI();
		if (mAssignmentMgr != null) {
			mAssignmentMgr.loadData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAssignmentMgr != null) {
			mAssignmentMgr.startRefresher();
		}
		if (mAssignmentMgr != null) {
			mAssignmentMgr.startRefresher();
		}
	}

	@Override
	public void onBackPressed() {
		TBS.Page.goBack();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ImageCache imageCacheManager = ReaderRuntime.getInstance()
				.getDownloader();
		if (imageCacheManager != null) {
			imageCacheManager.removeListener(mOnBitmapPreparedListener);
		}
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
		}

		if (mEventBusSubscriber != null) {
			EventBus.getDefault().unregister(mEventBusSubscriber);
			mEventBusSubscriber = null;
		}

		if (mUserMsgNumLoader != null) {
			mUserMsgNumLoader.release();
		}
		if (mAssignmentMgr != null) {
			mAssignmentMgr.releaseRefresher();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			mHander.sendEmptyMessageDelayed(MSG_LOAD_MESSAGE_NUM, 500);
		}
	}

	private void initUI() {
		Resources resource = getResources();
		mNotLoginView = (RelativeLayout) findViewById(R.id.rl_assignment_logout);
		mLoginView = (RelativeLayout) findViewById(R.id.rl_assignment_list_content);

		TextView logoutTV = (TextView) findViewById(R.id.tv_logout_text);
		ImageView logoutIcon = (ImageView) findViewById(R.id.iv_logout_icon);
		logoutTV.setOnClickListener(mOnClickListener);
		logoutIcon.setOnClickListener(mOnClickListener);

		mMessageRelativeLayout = (RelativeLayout) findViewById(R.id.rl_message);
		mMsgNumTextView = (TextView) findViewById(R.id.tv_message_num);
		mMsgNumTextView.setVisibility(View.GONE);
		mMessageRelativeLayout.setOnClickListener(mOnClickListener);

		mReadingProfile = (TextView) findViewById(R.id.tv_reading_profile);
		mReadingProfile.setText(resource.getString(R.string.reading_profile));
		mReadingProfile.setOnClickListener(mOnClickListener);

		mCommentSummary = (TextView) findViewById(R.id.tv_comments_summary);
		mCommentSummary.setText(resource
				.getString(R.string.user_comments_title));
		mCommentSummary.setOnClickListener(mOnClickListener);

		mNotesSummary = (TextView) findViewById(R.id.tv_notes_summary);
		mNotesSummary.setText(resource.getString(R.string.user_notes_title));
		mNotesSummary.setOnClickListener(mOnClickListener);

		ImageView settingView = (ImageView) findViewById(R.id.iv_login_setting);
		settingView.setOnClickListener(mOnClickListener);

		mUserPhoto = (ImageView) findViewById(R.id.iv_login_ic);
		mLoginName = (TextView) findViewById(R.id.tv_login_name);
		mVipIcon = (ImageView) findViewById(R.id.iv_login_vip);
		mLoginVipTipDay = (TextView) findViewById(R.id.tv_login_vipday);
		mLoginVipTipDay.setOnClickListener(mOnClickListener);
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout header = (LinearLayout) inflater.inflate(
				R.layout.user_assignment_item_header, null);
		mAssignmentMgr = new AssignmentPage(this, header, false);
		
		initUI();
		initLocalBroadcast();
		mEventBusSubscriber = new AssignmentEventSubscriber();
		EventBus.getDefault().register(mEventBusSubscriber);

		if (ReaderRuntime.getInstance().getUserManager() != null) {
			ReaderRuntime.getInstance().getUserManager().checkVipStatus();
		}
		mHander.sendEmptyMessage(MSG_LOAD_MESSAGE_NUM);
	}

	private final BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if ("Broadcast_user_info_gotted".equals(strAction)) {
				updateLoginUI();
			}
		}
	};

	private void initLocalBroadcast() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		if (localBroadcastManager != null) {
			IntentFilter intentFilterLocal = new IntentFilter();
			intentFilterLocal.addAction("Broadcast_user_info_gotted");
			localBroadcastManager.registerReceiver(mLocalBroadcastReceiver,
					intentFilterLocal);
		}
	}

	private final ImageCache.BitmapListener mOnBitmapPreparedListener = new ImageCache.BitmapListener() {
		@Override
		public void onBitmapPrepared(String key, Bitmap bitmap, Object objValue) {
			UserDO user = ReaderRuntime.getInstance().getCurrentUser();
			if (user != null) {
				if (!user.isValidUser()) {
					String photoKey = KEY_USER_PHOTO + user.getUserId();
					ImageCache imageCacheManager = ReaderRuntime.getInstance()
							.getDownloader();
					if (imageCacheManager != null) {
						String targetKey = imageCacheManager.buildKey(photoKey,
								101);
						if (targetKey.equals(key) && bitmap != null) {
							if (mUserPhoto != null) {
								mUserPhoto.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
							}
						}
					}
				}
			}
		}

		@Override
		public void onBitmapFailed(String key, int errId, Object objValue) {
		}
	};

	private void updateLoginUI() {
		if (isLogin()) {
			UserDO user = ReaderRuntime.getInstance().getCurrentUser();
			if (user != null) {
				mMessageRelativeLayout.setVisibility(View.VISIBLE);

				mLoginName.setText(user.getNickname());
				long vipDates = user.getVipFreeReadRemainingDays();
				if (vipDates > 0) {
					mVipIcon.setImageResource(R.drawable.login_vip_icon);
					mLoginVipTipDay
							.setText(Html.fromHtml(getString(
									R.string.user_vip_expried_date,
									user.getVipFreeReadRemainingDays())));
				} else {
					mVipIcon.setImageResource(R.drawable.login_novip_icon);
					if (vipDates == 0) {
						mLoginVipTipDay.setText(getString(R.string.user_no_vip));
					} else {
						mLoginVipTipDay
								.setText(getString(R.string.user_vip_has_expried));
					}
				}

				checkUserPhoto();
				mNotLoginView.setVisibility(View.GONE);
				mLoginView.setVisibility(View.VISIBLE);
			}
		} else {
			mNotLoginView.setVisibility(View.VISIBLE);
			mLoginView.setVisibility(View.GONE);
			mMessageRelativeLayout.setVisibility(View.GONE);
		}
	}

	private void checkUserPhoto() {
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();

		if (user != null && mUserPhoto != null) {
			if (user.isValidUser()) {
				mUserPhoto
						.setImageResource(R.drawable.user_icon_default_normal);
			} else {
				ImageCache imageCacheManager = ReaderRuntime.getInstance()
						.getDownloader();
				if (imageCacheManager != null) {
					imageCacheManager.addListener(mOnBitmapPreparedListener);
					Bitmap bitmap = imageCacheManager.loadBitmapByPath(
							KEY_USER_PHOTO + user.getUserId(),
							101, user.getAvatarUrl(),
							user.getUserDir());
					if (bitmap != null) {
						mUserPhoto.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
					}
				}

			}
		}
	}

	private boolean isLogin() {
		UserManager userMgr = ReaderRuntime.getInstance().getUserManager();
		UserDO user = null;
		if (userMgr != null) {
			user = userMgr.getUser();
		}

		return (user != null && userMgr != null && !user.isValidUser() && (userMgr
				.isLoggedIn() || !StringUtils2.isEmpty(user.getToken())));

	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_logout_text || id == R.id.iv_logout_icon) {
				TBS.Adv.trackControl(CT.Button, "login");
				if (!isLogin()) {
					AndroidUtil.startActivity(UserAssignmentActivity.this,
							LoginActivity.class, null, true);
				}
			} else if (id == R.id.iv_login_setting) {
				TBS.Adv.trackControl(CT.Button, "loginsetting");
				AndroidUtil.startActivity(UserAssignmentActivity.this,
						AppSettingActivity.class, null, true);
			} else if (id == R.id.tv_reading_profile) {
				TBS.Adv.trackControl(CT.Button, "readingProfile");
				AndroidUtil.startActivity(UserAssignmentActivity.this,
						ReadingProfileActivity.class, null, true);
			} else if (id == R.id.tv_notes_summary) {
				TBS.Adv.trackControl(CT.Button, "userNote");
				AndroidUtil.startActivity(UserAssignmentActivity.this,
						UserNoteSummaryActivity.class, null, true);
			} else if (id == R.id.tv_comments_summary) {
				TBS.Adv.trackControl(CT.Button, "userComment");
				AndroidUtil.startActivity(UserAssignmentActivity.this,
						UserCommentsActivity.class, null, true);
			} else if (id == R.id.rl_message) {
				TBS.Adv.trackControl(CT.Button, "usermsg");
				if (mNotifyUnreadNum + mCommentUnreadNum > 0) {
					TBS.Adv.trackControl(CT.Button, "usermsghasunread");
				}
				
				Intent intent = new Intent(UserAssignmentActivity.this,
						UserMessageActivity.class);
				intent.putExtra("notifyunread", mNotifyUnreadNum);
				intent.putExtra("commentunread", mCommentUnreadNum);
				AndroidUtil.startActivityForResult(UserAssignmentActivity.this,
						intent, REQUEST_CODE, true);
			}
		}
	};

	private final Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case MSG_LOAD_MESSAGE_NUM: {
					if (isLogin()) {
						if (mUserMsgNumLoader == null) {
							mUserMsgNumLoader = new MessageNumLoader(UserAssignmentActivity.this);
							mUserMsgNumLoader.setListener(mUserMsgLoaderListener);
						}
						mUserMsgNumLoader.startRequest();
					} else if (mMsgNumTextView != null) {
						mMsgNumTextView.setVisibility(View.GONE);
					}
				}
					break;
				case MSG_EXIT: {
					finish();
				}
					break;
				default:
					break;
				}
			}
		}
	};
	
	private DataLoader.DataListener<MessageNumData> mUserMsgLoaderListener =  new DataLoader.DataListener<MessageNumData>() {
		@Override
		public void onData(MessageNumData data)
		{
			if (data == null || data.mesNum == null) {
				return;
			}
			
			if (mMsgNumTextView != null) {
				int messageTotalNum = data.mesNum.totalNum;
				if (messageTotalNum > 0) {
					mMsgNumTextView.setText(messageTotalNum + "");
					mMsgNumTextView.setVisibility(View.VISIBLE);
				} else {
					mMsgNumTextView.setVisibility(View.GONE);
				}
			}
			
			updateUnreadCounts(data.mesNum.types);
		}
		
		@Override
		public void onError(LoadError error) {
			
		}
		
		private void updateUnreadCounts(MessageNumData.TypeCount[] types) {
			mNotifyUnreadNum = 0;
			mCommentUnreadNum = 0;
			if (types == null || types.length <= 0) {
				return;
			}
			
			for (MessageNumData.TypeCount typeCount : types) {
				if (typeCount.type == 2) {
					mNotifyUnreadNum = typeCount.number;
					break;
				} else if (typeCount.type == 1) {
					mCommentUnreadNum = typeCount.number;
				}
			}
		}
		
	};
	
	class AssignmentEventSubscriber implements EventSubscriber {
		private AssignmentEventSubscriber() {
		}

		@Override
		public void onEventMainThread(ReadEvent e) {
			String eventType = e.getEventType();
			if ("event_type_on_login".equals(eventType)) {
				mHander.sendEmptyMessage(MSG_LOAD_MESSAGE_NUM);
			} else if ("event_type_on_logout".equals(eventType)) {
				mHander.sendEmptyMessage(MSG_LOAD_MESSAGE_NUM);
			} else if ("event_type_exit_assignment".equals(eventType)) {
				mHander.sendEmptyMessage(MSG_EXIT);
			}
		}
	}
}
