/*
 * Starts a payment from an Activity and reports success through OnPayCompleteListener. pay chooses
 * a route from the installed packages, or installs the secure-payment package from a bundled APK.
 * A worker thread may swap that APK for a downloaded update, then posts to handler, which asks the
 * user to install it. installReceiver restarts the payment once the package appears, and
 * resultHandler receives the result. progressDialog and receiverRegistered are shared across these
 * steps, so call release when the Activity goes away.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taobao.reader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付处理类
 */
public class PaymentLauncher {

	/**
	 * Package name of the secure-payment service, compared both by the install checks and by
	 * installReceiver.
	 */
	private static final String MSP_ALIAS = "com.alipay.android.app";
	private OnPayCompleteListener payCallback;
	String TAG = "MspActivity";
	private String itemId;

	private String tradeNo = ""; // 订单号
	private String sid = "";

	/**
	 * Tracks whether installReceiver is registered, so that release or a successful payment
	 * unregisters it at most once.
	 */
	private boolean receiverRegistered = false;

	private ProgressDialog progressDialog = null;

	/**
	 * Controls whether confirming the failure alert finishes the Activity; cancelling the alert
	 * finishes it regardless.
	 */
	private boolean finishOnConfirm = true;
	private boolean finishOnSuccess = true;
	
	private final Activity activity;

	/**
	 * Alipay 支付回调接口
	 */
	public interface OnPayCompleteListener {
		public void onPaySuccess(String itemId);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Activity 上下文
	 */
	public PaymentLauncher(final Activity context) {
		this.activity = context;
	}

	/**
	 * 设置支付回调
	 * 
	 * @param onAlipayComplete
	 */
	public void setCallback(final OnPayCompleteListener onAlipayComplete) {
		payCallback = onAlipayComplete;
	}

	/**
	 * 发起一次支付
	 */
	public void pay(String sid, String tradeNo, String itemId) {
		// Stores the order fields first, because launchPayment and resultHandler read them later,
		// possibly after an install. The newer app (route 2) is preferred over the standalone
		// package (route 1).
		this.sid = sid;
		this.tradeNo = tradeNo;
		this.itemId = itemId;
		if (isPluginInstalled()) {
			launchPayment(2);
		} else if (isMspInstalled()) {
			launchPayment(1);
		} else {
			ensureMspInstalled(activity);
		}
	}

	/**
	 * Drops pending messages and unregisters installReceiver so that no callback touches a dead
	 * Activity. Any later alerts then show without listeners.
	 */
	public void release() {
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
		if (resultHandler != null) {
			resultHandler.removeMessages(1);
		}
		
		try {
			if (receiverRegistered) {
				activity.unregisterReceiver(installReceiver);
				receiverRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		cancelListener = null;
		confirmListener = null;
	}
	
	public void setFinishOnConfirm(boolean flag) {
		finishOnConfirm = flag;
	}

	public void setFinishOnSuccess(boolean flag) {
		finishOnSuccess = flag;
	}

	/**
	 * Passes the order, the route flag and resultHandler to MspPayTask. The progress dialog
	 * appears only if the task reports it started; an exception becomes a short toast.
	 */
	private void launchPayment(int flag) {
		try {
			MspPayTask msp = new MspPayTask();
			boolean bRet = msp.start(tradeNo, sid, EnvironmentConfig
					.getInstance().getMspParam(), resultHandler, 1,
					activity, flag);
			if (bRet) {
				dismissProgress();
				progressDialog = ProgressDialog.show(activity, null,
						"正在支付", false, true);
			}
		} catch (Exception e) {
			AndroidUtil.showToast(activity, R.string.remote_call_failed,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Returns true only for the newer app at version code 37 or above, scanning every installed
	 * package on each call.
	 */
	private boolean isPluginInstalled() {
		boolean ret = false;
		final PackageManager manager = activity.getPackageManager();
		final List<PackageInfo> infos = manager.getInstalledPackages(0);
		for (final PackageInfo info : infos) {
			if (info.packageName.equalsIgnoreCase("com.eg.android.AlipayGphone") && info.versionCode >= 37) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	private boolean isMspInstalled() {
		boolean ret = false;
		final PackageManager manager = activity.getPackageManager();
		final List<PackageInfo> infos = manager.getInstalledPackages(0);
		for (final PackageInfo info : infos) {
			if (info.packageName.equalsIgnoreCase(MSP_ALIAS)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the update download URL, or null when no update is needed or anything fails,
	 * including a null packageInfo or response.
	 */
	private String checkUpdateUrl(final PackageInfo packageInfo) {
		String url = null;
		try {
			final JSONObject resp = requestUpdateInfo(packageInfo.versionName);
			if (resp.getString("needUpdate").equalsIgnoreCase("true")) {
				url = resp.getString("updateUrl");
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Builds a request of the form
	 * {"action":"update","data":{"platform":"android","version":...,"partner":""}}.
	 */
	private JSONObject requestUpdateInfo(final String versionName) {
		JSONObject objResp = null;
		try {
			final JSONObject req = new JSONObject();
			req.put("action", "update");

			final JSONObject data = new JSONObject();

			data.put("platform", "android");
			data.put("version", versionName);
			data.put("partner", "");

			req.put("data", data);
			objResp = postRequest(req.toString());
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return objResp;
	}

	/**
	 * Any network or JSON parse failure yields null.
	 */
	private JSONObject postRequest(final String content) {
		final RequestClient client = new RequestClient("https://msp.alipay.com/x.htm");
		JSONObject jsonResponse = null;
		try {
			String response;
			synchronized (client) {
				response = client.request(content, null);
			}
			jsonResponse = new JSONObject(response);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return jsonResponse;
	}

	protected final Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Messages that arrive once the Activity is finishing are dropped, so no dialog opens
			// on a dying window.
			if (activity == null || activity.isFinishing())
				return;

			switch (msg.what) {
			case 1: {
				dismissProgress();
				final String result = (String) msg.obj;
				showResult(result, msg.arg1);
			}
				break;
			// The ensureMspInstalled worker posts this message once the APK at cachePath is ready.
			case 2: {
				dismissProgress();
				final String cachePath = (String) msg.obj;
				promptInstall(cachePath);
			}
				break;
			default:
				break;
			}
		}
	};

	protected void showResult(String result, int receiver) {
		String tipResult = ResultParser.parse(result);
		AndroidUtil.showToast(activity, tipResult, Toast.LENGTH_SHORT);
	}

	private void promptInstall(final String cachePath) {
		final AlertDialog.Builder tDialog = new AlertDialog.Builder(activity);
		tDialog.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.confirm_install_hint)
				.setMessage(R.string.confirm_install);
		tDialog.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						// Makes the file in the private cache directory readable by other
						// processes, so the system installer can open it.
						DialogUtils.chmod("644", cachePath);
						final Intent intent = new Intent(
								"android.intent.action.VIEW");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(
								Uri.parse("file://" + cachePath),
								"application/vnd.android.package-archive");
						activity.startActivity(intent);

						// The receiver is registered only here, after the installer has started.
						final IntentFilter filter = new IntentFilter();
						filter.addAction(Intent.ACTION_PACKAGE_ADDED);
						filter.addDataScheme("package");
						activity.registerReceiver(installReceiver, filter);
						receiverRegistered = true;
					}

				}).setPositiveButton(android.R.string.cancel, null).show();
	}

	private final BroadcastReceiver installReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Data strings take the form "package:<name>", so dropping the first 8 characters
			// leaves the bare name.
			if (intent.getAction().equalsIgnoreCase(
					Intent.ACTION_PACKAGE_ADDED)
					&& intent.getDataString().substring(8)
							.equals(MSP_ALIAS)) {
				launchPayment(1);
			}
		}
	};

	/**
	 * Returns true if the package is already present. Otherwise it copies the bundled APK to
	 * temp.apk, shows a progress dialog, and returns false while a worker thread finishes the job
	 * and posts message 2.
	 */
	public boolean ensureMspInstalled(final Activity context) {
		boolean isMobile_spExist = isAlipayInstalled(context);

		if (!isMobile_spExist) {
			final File cacheDir = context.getCacheDir();
			final String cachePath = cacheDir.getAbsolutePath() + "/temp.apk";
			final String assetName = "AlipayMSP108_Taobaodushu_V3.5.1_20130311.apk";

			copyAssetToFile(context, assetName, cachePath);

			progressDialog = ProgressDialog.show(context, null, "正在检测安全支付服务版本", false, true);

			new Thread(new Runnable() {

				@Override
				public void run() {
					final PackageInfo apkInfo = getArchiveInfo(context,
							cachePath);
					final String newApkdlUrl = checkUpdateUrl(apkInfo);
					if (newApkdlUrl != null) {
						final Certificate[] bundledCerts = readCertificates(cachePath);
						downloadApk(context, newApkdlUrl, cachePath);
						// A download that is unsigned, unreadable or signed by a different
						// certificate set is replaced by the bundled copy, so the installed file
						// keeps the bundled signers.
						if (!sameCertificates(bundledCerts,
								readCertificates(cachePath))) {
							copyAssetToFile(context, assetName, cachePath);
						}
					}
					final Message msg = new Message();
					msg.what = 2;
					msg.obj = cachePath;
					handler.sendMessage(msg);
				}
			}).start();
		}
		return isMobile_spExist;
	}

	/**
	 * The manifest entry is read to its end because a JarFile exposes an entry's certificates only
	 * after its data has been fully read and verified.
	 */
	private static Certificate[] readCertificates(final String path) {
		JarFile jar = null;
		try {
			jar = new JarFile(path, true);
			final JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
			if (entry == null) {
				return null;
			}
			final InputStream in = jar.getInputStream(entry);
			final byte[] buf = new byte[8192];
			while (in.read(buf) != -1) {
			}
			in.close();
			return entry.getCertificates();
		} catch (final Exception e) {
			return null;
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (final IOException e) {
				}
			}
		}
	}

	private static boolean sameCertificates(final Certificate[] a,
			final Certificate[] b) {
		// Missing or empty arrays never count as a match, so an unsigned download is treated as
		// different.
		if (a == null || b == null || a.length == 0 || b.length == 0) {
			return false;
		}
		// The arrays are compared as sets, so order and duplicates don't matter: {A,B} equals
		// {B,A}.
		return new HashSet<Certificate>(Arrays.asList(a))
				.equals(new HashSet<Certificate>(Arrays.asList(b)));
	}

	public static boolean downloadApk(final Context context,
			final String strurl, final String filename) {

		boolean bRet = false;
		try {
			final ApkDownloader nM = new ApkDownloader();

			bRet = nM.download(context, strurl, filename);

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * The result can be null for an unparseable file, which checkUpdateUrl then treats as meaning
	 * no update.
	 */
	public static PackageInfo getArchiveInfo(final Context context,
			final String archiveFilePath) {
		final PackageInfo apkInfo = context.getPackageManager()
				.getPackageArchiveInfo(archiveFilePath,
						PackageManager.GET_META_DATA);

		return apkInfo;
	}

	private final Handler resultHandler = new Handler() {
		public void handleMessage(final Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1:
					dismissProgress();
					String memo = "memo=";
					try {
						// 取出结果串中 "memo=" 之后的内容
						int imemoStart = strRet.indexOf("memo=");
						// For a result containing memo={abc}, imemoStart lands on the '{', the +1
						// skips it, and the text up to the next '}' gives "abc".
						imemoStart += memo.length();
						int imemoEnd = strRet.indexOf("}", imemoStart);
						memo = strRet.substring(imemoStart + 1, imemoEnd);

						// Counts as success when the success phrase is found at an index above
						// zero or the memo is blank; any other memo is shown as an alert.
						if (memo.indexOf("付款成功") > 0
								|| memo.trim().length() < 1) {
							
							if(payCallback != null) {
								payCallback.onPaySuccess(itemId);
							}
							
							if(finishOnSuccess) {
								activity.finish();
							}
							
							try {
								if (receiverRegistered) {
									activity.unregisterReceiver(installReceiver);
									receiverRegistered = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							new ReaderCacheUpdater().update(activity.getApplicationContext(), tradeNo);
						} else {

							DialogUtils.showAlert(activity, "提示",
									memo, R.drawable.infoicon,
									confirmListener, cancelListener);
						}
					} catch (Exception ee) {
						// Any parse failure, such as a missing closing brace, falls back to
						// showing the raw result.
						ee.printStackTrace();
						DialogUtils.showAlert(activity, "提示",
								strRet,
								R.drawable.infoicon, confirmListener,
								cancelListener);
					}
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};
	
	
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(finishOnConfirm && activity != null) {
				activity.finish();
			}
		}
	};

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(activity != null) {
				activity.finish();
			}
		}
	};

	/**
	 * Overwrites path with the named asset in 1 KB chunks. Returns true only after a full copy;
	 * any IOException, such as a missing asset, gives false.
	 */
	public boolean copyAssetToFile(final Context context, final String fileName,
			final String path) {
		boolean bRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(fileName);
			File file = new File(path);
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);

			}
			// The streams are closed here and again in finally; the second close covers the
			// exception path.
			fos.close();
			is.close();
			bRet = true;
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}
		return bRet;
	}

	public boolean isAlipayInstalled(final Context context) {
		boolean isAlipayInstalled = false;
		final PackageManager manager = context.getPackageManager();
		final List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			final PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				isAlipayInstalled = true;
				break;
			}
		}
		return isAlipayInstalled;
	}

	/**
	 * Skips the call when progressDialog is null, and only logs a failed dismiss, such as one on a
	 * detached window.
	 */
	void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
