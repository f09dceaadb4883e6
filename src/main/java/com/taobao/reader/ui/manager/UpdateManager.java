/*
 * Checks a remote service for a newer app version and, when one exists, offers to download it
 * through UpdateService. startCheck builds an UpdateCheckTask, whose doWork sends a synchronous
 * mtop request and posts the response to mHandler. The handler parses it and either shows the
 * notice dialog or, in user-started mode, a toast. In silent mode a check is skipped when the last
 * postponement was less than seven days ago. destroy drops queued results, cancels the task and
 * releases the activity, so it belongs in the activity's teardown.
 */
package com.taobao.reader.ui.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.taobao.reader.R;
import com.taobao.reader.ReaderAbstractApplication;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.service.UpdateService;
import com.taobao.statistic.TBS;

import cyvolor.mtop.atlas.getBaseUpdateList.MtopAtlasGetBaseUpdateListRequest;
import cyvolor.mtop.atlas.getBaseUpdateList.MtopAtlasGetBaseUpdateListResponse;
import cyvolor.mtop.atlas.getBaseUpdateList.MtopAtlasGetBaseUpdateListResponseData;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

import unnamed.AndroidUtil;
import unnamed.AppConfig;
import unnamed.BaseTask;
import unnamed.DateFormatter;
import unnamed.NetworkUtils;
import unnamed.PreferenceUtils;
import unnamed.ReaderRuntime;
import unnamed.UserManager;

public class UpdateManager {
	private static final int MSG_ON_CHECK_END = 1;
	private static final int MSG_ON_DOWNLOAD_END = 2;
	private static final int MSG_UPDATE_PROGRESS = 3;

	/**
	 * Minimum gap in days between silent checks, counted from the time saved by saveLastCheckTime.
	 */
	private static final int IGNORE_DAYS = 7;
	private ProgressDialog mDownloadDialog = null;
	/**
	 * True for a check the user asked for: it shows a waiting dialog, skips the seven day limit
	 * and reports no update or a network error by toast.
	 */
	private final boolean mIsShowCheckingDialog;
	/**
	 * Non-null while a check is running, which makes startCheck ignore repeated calls; it is
	 * cleared when the result arrives or the check is cancelled.
	 */
	private UpdateCheckTask mVersionCheckTask;
	private Dialog mCheckUpdatingDialog;
	private Activity mActivity;
	
	private final DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			cancelCheckUpdate();
		}
	};
	
	private MtopAtlasGetBaseUpdateListRequest mMtopAtlasGetBaseUpdateListRequest;
	/**
	 * Built without a looper argument, so it runs on the thread that created this manager, where
	 * the dialogs and toasts are shown.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ON_CHECK_END:
				mVersionCheckTask = null;
				AndroidUtil.dismissDialog(mCheckUpdatingDialog);
				MtopResponse mtopResponse = (MtopResponse) msg.obj;
				// A null response (sent when the request threw), an API failure and a body that
				// does not parse all end in the network error toast, shown only in user-started
				// mode.
				if ( mtopResponse != null && mtopResponse.isApiSuccess()){
					BaseOutDo baseOutDo = null;
					baseOutDo = MtopConvert.jsonToOutputDO(mtopResponse.getBytedata(),MtopAtlasGetBaseUpdateListResponse.class);
					if( baseOutDo != null){
						MtopAtlasGetBaseUpdateListResponseData data = (MtopAtlasGetBaseUpdateListResponseData) baseOutDo.getData();
						if(data != null){
							if (data.hasAvailableUpdate) {
								showNoticeDialog(data.updateInfo); //有新版本，开始升级
							} else if (mIsShowCheckingDialog) {
								AndroidUtil.showToast(mActivity, R.string.update_no_new_version, 0);// 没有新版本
							}
						}
					}else {
						if (mIsShowCheckingDialog) {
							AndroidUtil.showToast(mActivity, R.string.networkerr, 0);// 网络错误							
						}
					}
				}else{
					if (mIsShowCheckingDialog) {
						AndroidUtil.showToast(mActivity, R.string.networkerr, 0);// 网络错误							
					}
				}
				break;
			}
		}
	};
	
	public UpdateManager(Activity activity, boolean isShowCheckingDialog) {
		mIsShowCheckingDialog = isShowCheckingDialog;
		mActivity = activity;
	}

	public void startCheck() {
		if (mVersionCheckTask == null) {
			if (!mIsShowCheckingDialog) {
				SharedPreferences sp = PreferenceUtils.getPreferences(
						mActivity, "setting");
				long lastCheckVersionTime = sp.getLong(
						"timestamp_check_version", 0);
				// The timestamp defaults to 0, so the first run checks. If it was saved 3 days
				// ago, daysBetween gives 3, which is below 7, so the check is skipped.
				if (DateFormatter.daysBetween(lastCheckVersionTime, System.currentTimeMillis()) < IGNORE_DAYS) {
					return;
				}
			}

			// The waiting dialog is built on first use and shown again later if hidden; cancelling
			// it cancels the running check.
			if (mIsShowCheckingDialog && mCheckUpdatingDialog == null) {
				mCheckUpdatingDialog = AndroidUtil.showWaitingDialog(mActivity, mCheckUpdatingDialog,
								R.layout.common_dialog_show_waiting,
								R.id.textview_waiting_text,
								R.string.update_checking, mOnCancelListener);
			} else if (mIsShowCheckingDialog && !mCheckUpdatingDialog.isShowing()) {
				mCheckUpdatingDialog.show();
			}

			mVersionCheckTask = new UpdateCheckTask();
			mVersionCheckTask.startTask();
		}
	}

	private void cancelCheckUpdate() {
		if (mVersionCheckTask != null) {
			mVersionCheckTask.cancelTask();
			mVersionCheckTask = null;
		}
	}

	public void destroy() {
		mHandler.removeMessages(MSG_ON_CHECK_END);
		mHandler.removeMessages(MSG_ON_DOWNLOAD_END);
		mHandler.removeMessages(MSG_UPDATE_PROGRESS);
		cancelCheckUpdate();
		mActivity = null;
		AndroidUtil.dismissDialog(mCheckUpdatingDialog);
		AndroidUtil.dismissDialog(mDownloadDialog);
	}

	/**
	 * 显示更新提示
	 */
	private void showNoticeDialog(final MtopAtlasGetBaseUpdateListResponseData.UpdateInfo updateInfo) {
		// After destroy the activity is null, so a late result shows no dialog.
		if(mActivity !=null&&!mActivity.isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.update_title);
			builder.setIcon(R.drawable.warning);
			builder.setMessage(updateInfo.info == null ? "" : updateInfo.info);
			// The negative button, labelled update_ok, starts the download, and the positive one,
			// labelled update_cancel, postpones. Only postponing saves the check time, so merely
			// dismissing the dialog leaves the next silent check free to run.
			builder.setNegativeButton(R.string.update_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 没有SD卡，无法下载文件
							if (!AndroidUtil.isExternalStorageAvailable()) {
								AndroidUtil.showToast(mActivity,R.string.upgrade_no_sdcard , 0);
							} else {
								TBS.Ext.trackEventArg3(getClass().getName(),24004, updateInfo.version,AndroidUtil.getVersionCode(mActivity),0);
								downloadNewVersion(updateInfo.url,
										mActivity.getString(R.string.app_name));
							}
						}
					});
			builder.setPositiveButton(R.string.update_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							saveLastCheckTime();
						}
					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}
	}

	/**
	 * 保存版本检查时间
	 */
	private void saveLastCheckTime() {
		if (mActivity != null) {
			SharedPreferences sp = PreferenceUtils.getPreferences(
					mActivity, "setting");
			sp.edit()
					.putLong("timestamp_check_version",
							System.currentTimeMillis()).commit();
		}
	}

	private void downloadNewVersion(String url, String itemName) {
		// Passes type 1, the app name as itemName and the download url as extras to UpdateService.
		Intent intent = new Intent(mActivity, UpdateService.class);
		intent.putExtra("type", 1);
		intent.putExtra("itemName", itemName);
		intent.putExtra("url", url);
		mActivity.startService(intent);
	}

	class UpdateCheckTask extends BaseTask {

		private UpdateCheckTask() {
		}

		@Override
		protected void doWork() {
			mMtopAtlasGetBaseUpdateListRequest = new MtopAtlasGetBaseUpdateListRequest();
			mMtopAtlasGetBaseUpdateListRequest.setAndroidVersion(""+ Build.VERSION.SDK_INT);

			String netStatus;
			String status = NetworkUtils.getNetworkState(mActivity);
			// Network status goes out as 10 on wifi and 1 for anything else.
			if ("wifi".equals(status)) {
				netStatus = "10";
			} else {
				netStatus = "1";
			}
			mMtopAtlasGetBaseUpdateListRequest.setNetStatus(Long.parseLong(netStatus));
			mMtopAtlasGetBaseUpdateListRequest.setGroup(AppConfig.GROUP);
			mMtopAtlasGetBaseUpdateListRequest.setName(AppConfig.NAME);
			mMtopAtlasGetBaseUpdateListRequest.setVersion(AndroidUtil.getVersionName(mActivity));

			UserManager mUserManager = ReaderRuntime.getInstance().getUserManager();
			// The user id is set only when a user manager and a user both exist; otherwise the
			// request goes without one.
			if (mUserManager != null) {
				UserDO user = mUserManager.getUser();
				if (user != null) {
					String userId = user.getUserId();
					mMtopAtlasGetBaseUpdateListRequest.setUserId(userId);
				}
			}
			mMtopAtlasGetBaseUpdateListRequest.setBrand(Build.BRAND);
			mMtopAtlasGetBaseUpdateListRequest.setModel(Build.MODEL);
			
			try {
				MtopResponse mtopResponse =	ReaderAbstractApplication.getMtopInstance().build(mMtopAtlasGetBaseUpdateListRequest, null).syncRequest();
				Message msg = mHandler.obtainMessage(MSG_ON_CHECK_END);
				msg.obj = mtopResponse;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				// A failure still sends the end message, with a null obj, so the task field is
				// cleared and the waiting dialog dismissed.
				mHandler.sendEmptyMessage(MSG_ON_CHECK_END);
			}
		}
	}
}
