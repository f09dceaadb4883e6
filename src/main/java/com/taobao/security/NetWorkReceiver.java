/*
 * Reacts to connectivity broadcasts. Once Wi-Fi or mobile data is connected, it runs
 * ProtocolManager.check on a new thread. A result with code 0 and non-null data sets a static
 * flag, and later broadcasts then return at once. Every result, including null or failed ones, is
 * passed to ProtocolManager.report. The flag is shared by all instances. Until a check succeeds,
 * each qualifying broadcast starts another thread, so checks can overlap.
 */
package com.taobao.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taobao.securityjni.connector.CheckResult;

public class NetWorkReceiver extends BroadcastReceiver {

	private static Object mLock = new Object();
	private static boolean mChecked = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 已经检查过
		if (mChecked) {
			return;
		}

		NetworkInfo wifiInfo = null;
		NetworkInfo.State wifiSta = null;
		NetworkInfo mobileInfo = null;
		NetworkInfo.State mobileSta = null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != cm) {
			wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (null != wifiInfo) {
				wifiSta = wifiInfo.getState();
			}
			mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (null != mobileInfo) {
				mobileSta = mobileInfo.getState();
			}

			// 当前可用网络为wifi或手机网络
			if (NetworkInfo.State.CONNECTED == wifiSta || NetworkInfo.State.CONNECTED == mobileSta) {
				boolean bRet = true;
				synchronized (mLock) {
					bRet = mChecked;
				}

				// 尚未检查时开线程执行检查
				if (!bRet) {
					new Thread(new CheckTask(context)).start();
				}
			}
		}
	}

	private final class CheckTask implements Runnable {
		private Context mContext;

		public CheckTask(Context c) {
			mContext = c;
		}

		public final void run() {
			// The cast requires the context given to onReceive to be a ContextWrapper.
			CheckResult result = ProtocolManager.check((ContextWrapper) mContext);
			// Success requires code 0 and non-null data.
			if (result != null && result.code == 0) {
				if (null != result.data) {
					synchronized (mLock) {
						mChecked = true;
					}
				}
			}

			// Reporting runs whether or not the check succeeded.
			ProtocolManager.report(result, (ContextWrapper) mContext);
		}
	}
}
