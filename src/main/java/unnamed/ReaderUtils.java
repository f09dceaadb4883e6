/*
 * Static helpers for a reader app. They check the device (memory, screen size, network type, free
 * storage, status bar height), filter URLs against a host whitelist, and add client parameters to
 * them. They also drive login, cookies, downloads, dialogs and full-screen mode. Most methods read
 * shared state from ReaderRuntime.getInstance(): the current user, the UserManager, the
 * application context and the two download managers. When any of these is missing, most methods
 * return false, null or 0, or do nothing. adjustDisplayDensity stores its first result in
 * AppFlags.cachedDisplayMetrics and reuses it on later calls. setFullScreen sends one device brand
 * to enterFullScreen/exitFullScreen and only toggles the window flag on all others.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.ui.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class ReaderUtils {

	/**
	 * Whether less than 40M of memory is available.
	 * @param context
	 * @return
	 */
	public static boolean isLowMemory(Context context) {
		// getMemoryInfo fills memoryInfo in place, and availMem is in bytes. The limit is 40 *
		// 1024 * 1024 = 41,943,040, so exactly that amount is not low and one byte less is.
		// context must be non-null because it is dereferenced without a check.
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem < 40 * 1024 * 1024;
	}

    /**
     * Whether the device runs API level 7 or older.
     * @return
     */
	public static boolean isOldAndroid() {
		// True for API level 7 and every lower level.
		return android.os.Build.VERSION.SDK_INT <= 7;
	}

	public static boolean isLowMemoryDevice(Context context) {
		// Either condition is enough. The memory check runs first, so the ActivityManager is
		// queried even on old devices.
		return isLowMemory(context) || isOldAndroid();
	}

	/**
	 * <li>DisplayMetrics.DENSITY_LOW = 120;
	 * <li>DisplayMetrics.DENSITY_MEDIUM = 160;
	 * <li>DisplayMetrics.DENSITY_TV = 213;
	 * <li>DisplayMetrics.DENSITY_HIGH = 240;
	 * <li>DisplayMetrics.DENSITY_XHIGH = 320;
	 * @return
	 */
	public static boolean isLargeScreen(Context context) {
		// Starts as false, which is the answer for a null context, API levels below 11 and null
		// resources.
		boolean ret = false;

		if(context == null) {
			return ret;
		}

		if(Build.VERSION.SDK_INT < 11) {
			return ret;
		}

		Resources res = context.getResources();
		if(res == null) {
			return ret;
		}
		Configuration con = res.getConfiguration();

		try {
			// isLayoutSizeAtLeast is found by reflection. If the lookup or the call fails, the
			// outer catch logs it and the result stays false.
			Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
			Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con, 0x00000004); // Configuration.SCREENLAYOUT_SIZE_LARGE
			ret = r;
			// If the layout is not large, devices below Lollipop with no phone radio
			// (PHONE_TYPE_NONE) still count as large and return true at once. On Lollipop and
			// later the layout check alone decides.
			if(!r) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					try {
						TelephonyManager telephony = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						int type = telephony.getPhoneType();
						if (type == TelephonyManager.PHONE_TYPE_NONE) {
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Whether the url is a local file or its host is in the whitelist.
	 * @param url
	 * @return
	 */
	public static boolean isWhitelistedUrl(String url) {
		// A null or empty url is never whitelisted.
		if(TextUtils.isEmpty(url)) {
			return false;
		}

		// The case-sensitive "file:" prefix is accepted without any host check.
		if(url.startsWith("file:")) {
			return true;
		}
		
		// Each whitelist entry is tried in order and the first match returns true. A url with no
		// host, such as a relative path, gives a null host and false, and any parsing exception
		// also gives false.
		try {
			Uri uri = Uri.parse(url);
			if(uri != null) {
				String host = uri.getHost();
				if(host != null) {
					for(int i = 0; i < AppConfig.whitelistHosts.size(); i++) {
						if(isHostInDomain(host, AppConfig.whitelistHosts.get(i))) {
							return true;
						}
					}
				}
			}
		} 
		catch(Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Compares case-insensitively in Locale.US. An entry with a leading dot matches the bare
	 * domain and every subdomain: ".b.c" matches "b.c" and "a.b.c". Without the dot, the host must
	 * equal the domain or end with "." plus it, so "b.c" matches "a.b.c" but not "ab.c".
	 */
	private static boolean isHostInDomain(String host, String domain) {
		if(TextUtils.isEmpty(domain)) {
			return false;
		}
		String h = host.toLowerCase(Locale.US);
		String d = domain.toLowerCase(Locale.US);
		if(d.startsWith(".")) {
			return h.endsWith(d) || h.equals(d.substring(1));
		}
		return h.equals(d) || h.endsWith("." + d);
	}

	/**
	 * Logs the current user in automatically, or opens the login page for the default user.
	 * @param context
	 * @param gotoLoginActivity whether to open the login page when no real user is signed in
	 */
    public static void checkLoginState(Context context, boolean gotoLoginActivity) {
        // A missing current user is replaced by an empty UserDO, so the branch below always has an
        // object to test.
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if(userDO == null) {
            userDO = new UserDO();
        }
        // User id "1" means the default user. It gets the login page only when gotoLoginActivity
        // is set; any other user is logged in automatically.
        if (userDO == null || "1".equals(userDO.getUserId())) {
            if (gotoLoginActivity) {
                startLoginActivity(context);
            }
        } else {
            // Without a UserManager nothing happens for a real user.
            UserManager userManager = ReaderRuntime.getInstance().getUserManager();
            if (userManager != null) {
                LoginManager loginManager = userManager.getAccountManager();
                loginManager.autoLogin();
            }
        }
    }

	/**
	 * Activities that are not a BaseActivity count as paused.
	 * @param activity
	 */
	public static boolean isActivityPaused(Activity activity) {
		// A null activity also fails instanceof, so it counts as paused.
		if (!(activity instanceof BaseActivity)){
			return true;
		} else {
			BaseActivity baseActivity = (BaseActivity)activity;
			return baseActivity.isPause();
		}
	}

    private static void startLoginActivity(Context context){
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // The param_backto_activity extra is always true for this login page.
        intent.putExtra("param_backto_activity", true);
        AndroidUtil.startActivity(context, null, intent, false);
    }


	/**
	 * Appends the common client parameters to the url.
	 * @param context
	 * @param url
	 * @return
	 */
	public static String appendCommonParams(Context context, String url) {
        // Null context or url is returned unchanged. So is any url containing "jump." or "pass."
        // anywhere in its text, not only in the host.
        if (context == null || url == null || url.contains("jump.")) {
            return url;
        }
        else if(url.contains("pass.")) {
             return url;
        }

		UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
		// The session goes in as the sid parameter only when a current user exists.
		if (userDO != null) {
			url = UrlUtil.addSidParam(url, userDO.getSession());
		}

		// Spaces in the model name become underscores, so model "A B 1" gives app=android-A_B_1.
		// replaceParam is used here and below so each parameter's value is replaced rather than
		// added twice.
		url = UrlUtil.replaceParam(url, "app", "android-" + android.os.Build.MODEL.replace(" ", "_"));
		url = UrlUtil.replaceParam(url, "appver", Integer.toString(AndroidUtil.getVersionCode(context)));
		url = UrlUtil.replaceParam(url, "platform", Integer.toString(0));
		url = UrlUtil.replaceParam(url, "nettype", "" + AndroidUtil.getNetworkSubtype(context));

		// If reading IMSI throws, IMEI is skipped too, because both sit in one try. The url keeps
		// whatever was added before the failure.
		try{
			url = UrlUtil.replaceParam(url, "imsi", DeviceIdentifiers.getImsi(context));
			url = UrlUtil.replaceParam(url, "imei", DeviceIdentifiers.getImei(context));
		} catch(Exception e) {

		}

		// ttid is always set. TEST adds daily=1, PRE adds wapp=1, and other environments add
		// neither.
		url = UrlUtil.replaceParam(url, "ttid", AppConfig.ttid);
		if(AppFlags.environment == AppFlags.ServerEnvironment.TEST) {
						 url = UrlUtil.replaceParam(url, "daily", "1");
		}

        if(AppFlags.environment == AppFlags.ServerEnvironment.PRE) {
                      url = UrlUtil.replaceParam(url, "wapp", "1");
        }

		return url;
	}
	
	/**
	 * @param activity
	 */
    public static void showLargeSizeDownloadDialog(Activity activity, final BookInfo bookDO) {
    	// Does nothing without an activity or a book. The message shows the size in MB as a Float
    	// and the fixed day count.
    	if(activity == null || bookDO == null) {
    		return;
    	}
    	
    	MessageDialog dlg = new MessageDialog(activity);
        
    	// The day count is fixed at 3 and passed as the second format argument.
    	int days = 3;

        String msg = activity.getString(R.string.notdownload_prompt_large_size,
                Float.valueOf(bookDO.getFileSizeMb()), days);

        dlg.setMessageText(msg)
	       .setCancelButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				
				// The cancel listener is empty.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		})
		  .setSureButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Starts the download through downloadBook, which throws away the success
					// flag.
					downloadBook(bookDO);
				}
		}).show();
    }
    
	public static void showDownloadConfirmDialog(Activity activity,
			final BookInfo bookDO,
			final DialogInterface.OnClickListener listener) {
		// Builds the same large-size message as showLargeSizeDownloadDialog, again with 3 days.
		if(activity == null || bookDO == null) {
			return;
		}

		MessageDialog dlg = new MessageDialog(activity);

		String msg = activity.getString(R.string.notdownload_prompt_large_size,
				Float.valueOf(bookDO.getFileSizeMb()), 3);

		dlg.setTitle(R.string.dialog_title)
				.setMessageText(msg)
				.setSureButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelButton(R.string.dialog_ok, listener).show();
	}

	public static void showGotoPageDialog(Activity activity, final ConfirmListener listener) {
		if (activity == null) {
			return;
		}

		// listener may be null, and both buttons check for it before calling.
		MessageDialog dlg = new MessageDialog(activity);

		String msg = activity.getString(R.string.reader_msg_goto_page);

		// Touches outside the dialog do not close it, so only one of the two buttons ends it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setMessageText(msg)
				.setIcon(R.drawable.dialog_progress_icon)
				.setCancelButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				}).setSureButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onConfirm();
				}
			}
		}).show();
	}

    /**
     * @param bookDO
     */
    public static void downloadBook(BookInfo bookDO) {
        // Ignores the boolean from tryDownloadBook, so callers cannot tell whether the download
        // started.
        tryDownloadBook(bookDO);
    }

	/**
	 * Starts downloading the book.
	 * @return true if the download was started
	 */
	public static boolean tryDownloadBook(BookInfo bookDO) {
		// Needs both the runtime context and the primary download manager. Without either it
		// returns false and starts nothing.
		Context context = ReaderRuntime.getInstance().getContext();
		if(context == null) {
			return false;
		}

		BookDownloadManager downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
		if(downloadManager == null) {
			return false;
		}

		// Only a result of 0 counts as started. 5 also shows a toast, and every other nonzero code
		// fails without a message.
		int ret = downloadManager.downloadBookAuto(bookDO);
		if(ret == 5) { // no network
			AndroidUtil.showToast(context, R.string.toast_no_network, 0);
		}
		return ret == 0;
	}

    /**
     * Cancels the task of the key in either download manager (a tap on a downloading book or font
     * pauses it this way).
     * @param key
     * @return whether a task was found and cancelled
     */
    public static boolean cancelDownload(String key) {
        Context context = ReaderRuntime.getInstance().getContext();
        if(context == null) {
            return false;
        }

        // A manager that is not available counts as not having cancelled anything.
        boolean primaryCancelled = false;
        boolean secondaryCancelled = false;
        BookDownloadManager downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
        if(downloadManager != null) {
            primaryCancelled = downloadManager.cancelTask(key);
        }
        OnlineTaskManager httpConnectionManager = ReaderRuntime.getInstance().getSecondaryCache();
        if(httpConnectionManager != null) {
            secondaryCancelled = httpConnectionManager.cancelTask(key);
        }

        // True when either manager had the task. Both managers are always asked.
        return primaryCancelled ? primaryCancelled : secondaryCancelled;
    }

	/**
	 * @param strID
	 */
	public static void showToast(int strID) {
		// Shows the string resource through the UserManager with no delay. Without a UserManager
		// no toast appears.
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if(userManager != null) {
			userManager.showToastDelayed(strID, 0L);
			return;
		}
	}

	/**
	 * @param text
	 */
	public static void showToast(String text) {
		// Same as the resource overload, but with literal text.
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if(userManager != null) {
			userManager.showToastDelayed(text, 0L);
			return;
		}
	}

	public static void showFormattedToast(int strID, Object... formatArgs) {
		// The format arguments are handed to the UserManager, which formats the string resource
		// with them.
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if(userManager != null) {
			userManager.showFormattedToast(strID, formatArgs);
			return;
		}
	}

	/**
	 * Fills in the pinyin of the book name and author when missing.
	 * @param bookDO
	 */
	public static void fillBookPinyin(BookInfo bookDO) {
		// Does nothing for a null book.
		if(bookDO == null) {
			return;
		}

		// Only the name's pinyin is checked. If it is set, the author fields are left as they are
		// even when empty.
		if(!TextUtils.isEmpty(bookDO.getPinYinName())) {
			return;
		}

		PinyinConverter.PinyinParam pinYinNameParam = new PinyinConverter.PinyinParam();
		PinyinConverter.PinyinParam pinYinAuthorParam = new PinyinConverter.PinyinParam();

		String bookNameForPY = bookDO.getCleanName();
		String bookAuthorForPY = bookDO.getCleanAuthor();

		// Presetting empty strings means the book gets "" rather than null for any field that
		// fillPinyin does not set.
		pinYinNameParam.pinYin = "";
		pinYinNameParam.pyInitial = "";
		pinYinAuthorParam.pinYin = "";
		pinYinAuthorParam.pyInitial = "";

		PinyinConverter.fillPinyin(bookNameForPY, pinYinNameParam);
		PinyinConverter.fillPinyin(bookAuthorForPY, pinYinAuthorParam);

		bookDO.setPinYinName(pinYinNameParam.pinYin);
		bookDO.setPyInitialName(pinYinNameParam.pyInitial);
		bookDO.setPinYinAuthor(pinYinAuthorParam.pinYin);
		bookDO.setPyInitialAuthor(pinYinAuthorParam.pyInitial);
	}

	/**
	 * @return 1: wifi 2: 3G
	 */
	public static int getNetworkType(Context context) {
		// 0 is returned for a null context, a missing manager, no active network, a network that
		// is not connected, any type other than mobile or wifi, and any exception.
		int retType = 0;
		if(context == null) {
			return retType;
		}

	    ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(connManager == null) {
	    	return retType;
	    }

	    try {
		    NetworkInfo info = connManager.getActiveNetworkInfo();
		    if(info != null) {
		    	switch (info.getType()) {
		    	// Every mobile connection gives 2, whatever its generation.
		    	case ConnectivityManager.TYPE_MOBILE:
		    		if(info.isConnected()) {
		    			retType = 2;
		    		}
		    		break;

		    	case ConnectivityManager.TYPE_WIFI:
		    		if(info.isConnected()) {
		    			retType = 1;
		    		}
		    		break;

		    	default:
		    	}
		    }
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }

		return retType;
	}

	/**
	 * Reads the status bar height from the internal dimension resources.
	 * @return
	 */
	public static int getStatusBarHeight(Activity activity) {
		// Reads the status_bar_height field of the internal R$dimen class by reflection and treats
		// its value as a resource id. Any failure logs and returns 0.
		int statusBarHeight = 0;
		if(activity == null) {
			return statusBarHeight;
		}

		if (statusBarHeight == 0) {
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
				statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return statusBarHeight;
	}

	public static boolean isXiaomi() {
		// Tests a fixed, case-sensitive substring of Build.BRAND. A null brand gives false.
		if(Build.BRAND != null && Build.BRAND.contains("Xiaomi")) {
			return true;
		}
		return false;
	}

	/**
	 * Enters or leaves full screen mode.
	 */
	public static void setFullScreen(Activity activity, boolean isFullScreen) {
		if(activity == null) {
			return;
		}

		// Devices matched by the brand check use the system UI flag path and then return.
		if(ReaderUtils.isXiaomi()) {
			if(isFullScreen) {
				ReaderUtils.enterFullScreen(activity);
			}
			else {
				ReaderUtils.exitFullScreen(activity);
			}
			return;
		}

		// On other devices only FLAG_FULLSCREEN changes. setAttributes is called only when the
		// flag really changes, so repeated calls do nothing.
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		if (isFullScreen) {
			if (!((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)) {
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				activity.getWindow().setAttributes(params);
			}
		} else {
			if (((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)) {
				params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.getWindow().setAttributes(params);
			}
		}

	}

    public static void resetFontSetting(String fontName) {

        // Needs a non-empty font name and a current user, otherwise nothing is reset.
        if (TextUtils.isEmpty(fontName)) {
            return;
        }

        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (userDO == null) {
        	return;
        }

		// The user's font setting is reset before the font entry is read and rewritten.
		PreferenceUtils.saveFontSetting(ReaderRuntime.getInstance().getContext(), userDO.getUserId(), "", "");

        // The font entry is stored as a string under the key fontName. A parsed entry gets status
        // "0" and is written back. An empty or unparseable entry is left alone.
        String fontStr = PreferenceUtils.getString(ReaderRuntime.getInstance().getContext(), fontName, "");
        if (!TextUtils.isEmpty(fontStr)) {
            FontInfo fontDO = FontInfo.parse(fontStr);
            if (fontDO != null) {
                fontDO.setStatus("0");
                PreferenceUtils.putString(ReaderRuntime.getInstance().getContext(), fontName, fontDO.toString());
            }
        }
    }

    /**
     * Whether the file is a .ttf font file.
     * @param fileName
     * @return
     */
    public static boolean isTtfFile(String fileName) {
        // Lower-cases with the default locale, so "A.TTF" counts as a font file.
        if (!TextUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith(".ttf")) {
            return true;
        }
        return false;
    }
    
	/**
	 * Lower-cases the name and matches the last extension only, so "Book.EPUB" is accepted and
	 * "x.txt.bak" is not. ".htm" and ".html" are listed separately because neither suffix contains
	 * the other as an ending.
	 */
	public static boolean isBookFile(String fileName) {
		boolean bFound = false;
		if (!TextUtils.isEmpty(fileName)) {
			fileName = fileName.toLowerCase();
			if (fileName.endsWith(".epub")) {
				bFound = true;
			} else if (fileName.endsWith(".txt")) {
				bFound = true;
			} else if (fileName.endsWith(".chm")) {
				bFound = true;
			} else if (fileName.endsWith(".story")) {
				bFound = true;
			} else if (fileName.endsWith(".htm")) {
				bFound = true;
			} else if (fileName.endsWith(".html")) {
				bFound = true;
			} else if (fileName.endsWith(".umd")) {
				bFound = true;
			}
		}
		return bFound;
	}

    public static boolean isFontDownloaded(FontInfo fontDO) {
        boolean isFontDownloaded = false;
        if (fontDO != null) {
            // The file is looked up in the font directory under the name from getFileName. An
            // empty name means not downloaded.
            String engName = fontDO.getFileName();
            if (!StringUtils2.isEmpty(engName)) {
                String fileName = StoragePaths.getInstance().getFontDir() + engName;
                File file = new File(fileName);
                if (file != null && file.exists()) {
                    float fileSize = 0;
                    try {
                        // The size string is read as a float and multiplied by 1000, so "1.5"
                        // needs at least 1500 bytes on disk. If the size cannot be parsed, the
                        // threshold stays 0 and any existing file counts as downloaded.
                        fileSize = Float.valueOf(fontDO.getFileSize()) * 1000;
                    } catch (Exception e) {
                    }
                    if (file.length() >= fileSize) {
                        isFontDownloaded = true;
                    }
                }
            }
        }
        return isFontDownloaded;
    }

    /**
     * Free space on the sdcard, or in internal storage when the sdcard size is unknown.
     */
    public static long getFreeStorageSize(){
    	long freeSize = AndroidUtil.getAvailableExternalStorage();
    	// -1 from the external query means its size is unknown, so internal storage is measured
    	// instead.
    	if(freeSize == -1){
    		freeSize = AndroidUtil.getAvailableInternalStorage();
    	}
    	
    	return freeSize; 
    }

    /**
     * 9: no space left, 10: host error, anything else: generic download error.
     */
    public static void showDownloadError(int errId, Exception e) {
        // Every message goes through showToast(int), so nothing appears without a UserManager. The
        // exception is not used.
        if (errId == 9) {
            showToast(R.string.info_download_no_space);
        } else if(errId == 10){
            showToast(R.string.info_download_host_error);
        } else {
            showToast(R.string.info_download_error);
        }
    }

    /**
     * Builds the signed key from the MD5 of pk.
     * @param pk
     * @return
     */
    public static String buildSignedKey(String pk) {
    	// Hashes pk, keeps the first 16 characters of the digest, appends a fixed suffix and
    	// hashes again. Returns null when the first digest is empty or shorter than 16.
    	String md5key = Md5.digest(pk);
        if(StringUtils2.isEmpty(md5key) || md5key.length() < 16) {
            return null;
        }

        String newstr = md5key.substring(0, 16) + "SALT_PLACEHOLDER";
        return Md5.digest(newstr);
    }

    /**
     * Formats a time as a date string.
     */
    public static String formatDate(long time, String formatter) {
    	// Uses the default locale and time zone and time in milliseconds since the epoch. An
    	// invalid pattern gives an empty string.
    	String result = "";
    	try {
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat(formatter);
			result = sdf.format(date);
		} catch (Exception e) {
			
		}
        return result; 
    }
    
    /**
     * Adjust Display DPI
     * @return
     */
    public static void adjustDisplayDensity(Context context) {
        // Runs only while AppFlags.adjustDensity is set. After the first run, each call just
        // copies the cached density, densityDpi and scaledDensity onto this context's metrics.
        if(!AppFlags.adjustDensity) {
            return;
        }
        
        // Changes the resources' own DisplayMetrics in place. Width and height in pixels are never
        // changed.
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        if(AppFlags.cachedDisplayMetrics != null) {
            m.density = AppFlags.cachedDisplayMetrics.density;
            m.densityDpi = AppFlags.cachedDisplayMetrics.densityDpi;
            m.scaledDensity = AppFlags.cachedDisplayMetrics.scaledDensity;
            return;
        }
        
        DisplayMetrics dis = new DisplayMetrics();
        
        int maxWidth = Math.max(m.widthPixels, m.heightPixels);
        // Screens larger than 854px with a low density are treated as xhdpi
        if(m.densityDpi < 320 && maxWidth > 854) {
        	// For example, 240 dpi on 1280x720 has a longer side of 1280, more than 854, so it
        	// becomes 320 dpi with density 2. A 320 dpi screen is not caught here, because it
        	// needs less than 320.
        	m.densityDpi = 320;
        	m.density = 2;
        	m.scaledDensity = 2;
        }
        else if(m.densityDpi == 320) {
			// Any 320 dpi screen, whatever its size, becomes 480 dpi with density 3. Other values,
			// such as 240 dpi at 800x480, stay as they are.
			m.densityDpi = 480;
			m.density = 3;
			m.scaledDensity = 3;
		}

        dis.densityDpi = m.densityDpi;
        dis.density = m.density;
        dis.scaledDensity = m.scaledDensity;
        
        // Caches the adjusted values so later calls and other contexts get the same metrics.
        AppFlags.cachedDisplayMetrics = dis;
    }
    
	/**
	 * Read progress of the book, at least 1 once a page was read.
	 * @param book
	 * @return
	 */
	public static int getReadPercent(BookInfo book) {
		if(book == null) {
			return 0;
		}
	
	    int nPercent = 0;
		// A book with no pages read shows 0. Otherwise the progress has a floor of 1, so progress
		// 0 after 3 pages gives 1.
		if(book.getReadPageCount() > 0) {
			nPercent = book.getReadProgress();
			if(nPercent < 1) {
				nPercent = 1;
			}
		}
		return nPercent;
	}
	
	/**
	 * Whether the chapter's bit is set in the authorization bitmap.
	 * @return
	 */
	public static boolean isChapterAuthorized(int seqId, String chapteAuthInfoStr) {
		boolean bAuthorized = false;
		// A negative seqId or an empty string means not authorized.
		if(seqId < 0 || StringUtils2.isEmpty(chapteAuthInfoStr)) {
			return bAuthorized;
		}
		
		byte[] chapterAuthInfo = KeyCodec.decode(chapteAuthInfoStr);
		// Bits are read lowest first within each byte. seqId 10 reads byte 1 with mask 1 << 2 = 4.
		// A missing byte or a failed decode gives false.
		int indexByte = seqId / 8;
		// one bit per chapter
		if(chapterAuthInfo != null && indexByte < chapterAuthInfo.length) {
			bAuthorized = (chapterAuthInfo[indexByte] & (1 << (seqId % 8))) != 0;
		}
		
		return bAuthorized;
	}

    /**
     * Opens a web page without a title bar.
     *
     * @param context
     * @param url
     */
    public static void openWebPage(Context context, String url) {
        // Hides the title bar and turns auto title off.
        startWebActivity(context, url, false, null, true);
    }

    /**
     * Opens a web page whose title is taken from the page.
     *
     * @param context
     * @param url
     */
    public static void openWebPageAutoTitle(Context context, String url) {
        // Takes the title from the page, sets no fixed title and keeps the title bar.
        startWebActivity(context, url, true, null, false);
    }

    public static void openWebPageDefault(Context context, String url) {
        // Shows the title bar with no fixed title and no auto title.
        openWebPageWithTitle(context, url, null);
    }

    public static void openWebPageWithTitle(Context context, String url, String title) {
        startWebActivity(context, url, false, title, false);
    }

    public static void startWebActivity(Context context, String url, boolean bAutoTitle, String browserTitle, boolean hideTitleBar) {
        if (context != null) {
            // A null context does nothing. With no network a short toast (duration 0) appears and
            // no activity starts.
            if (!AndroidUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.comment_like_no_net), 0).show();
                return;
            }

            Intent intent = new Intent();
            // The activity is named by a string, so this class does not reference it at compile
            // time.
            intent.setClassName(context, "com.taobao.reader.web.CommonWebActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("url", url);
            // hide_title_bar and browser_title are added only when used. browser_auto_title is
            // always added.
            if (hideTitleBar) {
                intent.putExtra("hide_title_bar", true);
            }
            if (!TextUtils.isEmpty(browserTitle)) {
                intent.putExtra("browser_title", browserTitle);
            }

            intent.putExtra("browser_auto_title", bAutoTitle);

            AndroidUtil.startActivityKeepFlags(context, intent, true);
        }
    }

    public static boolean syncCookiesForCurrentUser(Context context, String url) {
        // The current user may be null. syncCookies then clears the cookie store and returns
        // false.
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        return syncCookies(context, url, userDO);
    }

    /**
     * Copies the user's cookies into the web view cookie store for the url.
     *
     * @param url
     * @return
     */
    public static boolean syncCookies(Context context, String url, UserDO userDO) {
        boolean success = false;
        LogUtils.verbose("syncCookie", url);
        if (context != null) {
            // createInstance must run before CookieSyncManager.getInstance() is used below.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Every cookie is removed for any non-null context before the user is checked, so the
            // store ends up empty when nothing is copied.
            cookieManager.removeAllCookie();

            // Copies cookies only for a user whose isValidUser() is false and who has at least one
            // cookie. Empty cookie strings are skipped, and success is true once sync runs.
            if (userDO != null && !userDO.isValidUser()) {
                if (userDO.getCookies() != null && userDO.getCookies().length > 0) {
                    for (String cookie : userDO.getCookies()) {
                        if (!TextUtils.isEmpty(cookie)) {
                            cookieManager.setCookie(url, cookie);
                        }
                    }
                    CookieSyncManager.getInstance().sync();
                    success = true;
                }
            }
        }
        return success;
    }
    
	/**
	 * Whether the user is logged in.
	 * 
	 * @param autoTrigger start the login when not logged in
	 * @return
	 */
	public static boolean isLoggedIn(Activity activity, boolean autoTrigger) {
		// Returns the state at the time of the call. When autoTrigger starts a login here, the
		// result is still false.
		boolean isLoggedIn = false;
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if (userManager != null) {
			isLoggedIn = userManager.isAccountReady();
			if (!isLoggedIn && autoTrigger) {
				LoginManager loginManager = userManager.getAccountManager();
				if (loginManager != null && activity != null) {
					loginManager.login(activity, null);
				}
			}
		}
		return isLoggedIn;
	}

	/**
	 * Registers a login listener.
	 * 
	 * @param listener
	 * @return
	 */
	public static LoginManager addLoginListener(LoginManager.LoginListener listener) {
		// Returns the LoginManager the listener was added to, or null when the listener, the
		// UserManager or the account manager is missing. Pass the same listener to
		// removeLoginListener to unregister it.
		if (listener == null) {
			return null;
		}

		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if (userManager == null) {
			return null;
		}

		LoginManager loginManager = userManager.getAccountManager();
		if (loginManager == null) {
			return null;
		}

		loginManager.addListener(listener);
		return loginManager;
	}

	/**
	 * Unregisters a login listener.
	 * 
	 * @param listener
	 */
	public static void removeLoginListener(LoginManager.LoginListener listener) {
		// The same null checks as addLoginListener apply, and any of them ends the call quietly.
		if (listener == null) {
			return;
		}

		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if (userManager == null) {
			return;
		}

		LoginManager loginManager = userManager.getAccountManager();
		if (loginManager == null) {
			return;
		}

		loginManager.removeListener(listener);
	}

	/**
	 * @return
	 */
	public static boolean isVip() {
		// True only when a current user exists and its isValidUser() is false.
		UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
		if (userDO != null && !userDO.isValidUser()) {
			return true;
		}
		return false;
	}

    public static void openVipPage(Context context, int tab) {
        // The tab index goes in as the ViewPagerTab extra. A null context does nothing.
        if (context != null) {
            Intent intent = new Intent();
            intent.setClassName(context, "com.taobao.reader.ui.user.activity.UserVipActivity");
            intent.putExtra("ViewPagerTab", tab);
            AndroidUtil.startActivity(context, intent, true);
        }
    }

	/**
	 * Whether the storage holding dirPath (sdcard or internal) has no more than fileSize free.
	 *
	 * @param context
	 * @param dirPath
	 * @param fileSize
	 * @return
	 */
	public static boolean isStorageInsufficient(Context context, String dirPath, long fileSize) {
		boolean bInsufficient = false;
		// A null path or context gives false.
		if (dirPath == null || context == null) {
			return false;
		}

		String sdcardPath = AndroidUtil.getExternalStoragePath();
		// The path is matched by substring, first against the external storage path and then
		// against the app's files directory. Any other path is never insufficient. Free space
		// equal to fileSize counts as insufficient: 100 free with fileSize 100 gives true.
		if (dirPath.contains(sdcardPath)) {
			long sdcardFreeSize = AndroidUtil.getAvailableExternalStorage();
			if (sdcardFreeSize <= fileSize) {
				bInsufficient = true;
			}
		} else if (dirPath.contains(context.getFilesDir().getAbsolutePath())) {
			long freeSize = AndroidUtil.getAvailableInternalStorage();
			if (freeSize <= fileSize) {
				bInsufficient = true;
			}
		}
		return bInsufficient;
	}

    /**
     * Opens an ad link, either as a book detail page or through the link process url.
     *
     * @param context
     * @param url
     * @param itemId
     * @param chapterId
     * @param type
     */
    public static void openAdLink(Context context, String url, String itemId, String chapterId, int type) {
        String linkUrlNewFilter = url;
        StringBuilder duanying = new StringBuilder();
        if (!url.startsWith("http://")
                && !url.startsWith("https://") && !url.startsWith("ftp://")) {
            linkUrlNewFilter = "http://" + url;
        }

        // A url that already goes to adLinkProcess is used as it is, with "?" added when it has no
        // query. Any other url is URL-encoded as originalLink on the link process url.
        if (linkUrlNewFilter.contains("adLinkProcess")) {
            duanying.append(linkUrlNewFilter);
            if (!linkUrlNewFilter.contains("?")) {
                duanying.append("?");
            }
        } else {
            try {
                duanying.append(UrlBuilder.getLinkProcessUrl());
                duanying.append("?");
                duanying.append("originalLink=").append(URLEncoder.encode(linkUrlNewFilter, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }

        // A leading "lo" is stripped from the item id, so "lo123" becomes itemId=123. chapterId
        // and type are appended as given.
        duanying.append("&itemId=")
                .append(!TextUtils.isEmpty(itemId) && itemId.startsWith("lo") ? itemId.substring("lo".length()) : itemId);
        duanying.append("&chapterId=").append(chapterId);
        duanying.append("&type=").append(type);

        // For book detail links, the iid query value opens the detail activity, which is loaded by
        // name. The link process url built above is opened only for other links.
        if(linkUrlNewFilter.contains("play.books-one.example/play.htm") || linkUrlNewFilter.contains("play.books-two.example/play.htm")) { // book detail links
            Uri uri = Uri.parse(linkUrlNewFilter);
            String bookId = uri.getQueryParameter("iid");
            if(!TextUtils.isEmpty(bookId)) {
                try {
                    Class targetActivity = Class.forName("com.taobao.reader.ui.mall.activity.BookDetailActivity");
                    Intent intent = new Intent(context, targetActivity);
                    // A missing iid does nothing. A non-numeric iid throws NumberFormatException,
                    // which is logged.
                    intent.putExtra("extra-id", Long.parseLong(bookId));
                    AndroidUtil.startActivity(context, intent, true);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            openWebPageAutoTitle(context, duanying.toString());
        }
    }

    @SuppressLint("NewApi")
	public static void exitFullScreen(Activity activity) {
        if(activity == null) {
            return;
        }

        int uiFlags = 0x00000000;

        // FORCE_NOT_FULLSCREEN keeps the status bar visible while the layout stays inside the
        // screen and the decor insets.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        
        if(Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
            // On the one model matched by name, the bottom padding set by enterFullScreen is reset
            // to zero.
            activity.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        }
        
        if(Build.VERSION.SDK_INT >= 14) {
            // From API 14 the current system UI flags are read and only the full-screen bits are
            // cleared, so other bits stay. API 19 and later clear the immersive set. API 14 to 18
            // clear only low-profile. Below 14 only the window flags change.
            uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if(Build.VERSION.SDK_INT >= 19) {
                uiFlags &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN |
                             View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                             View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                             View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                             View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                             View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
            else {
                uiFlags = uiFlags & ~(View.SYSTEM_UI_FLAG_LOW_PROFILE);      
                activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        }
    }
    
    @SuppressLint("NewApi")
	public static void enterFullScreen(Activity activity) {
        if(activity == null) {
            return;
        }

        int uiFlags = 0x00000000; // View.SYSTEM_UI_FLAG_VISIBLE;

        // Clears the four flags first, so a FORCE_NOT_FULLSCREEN left by exitFullScreen cannot
        // override the FLAG_FULLSCREEN added next.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        if(Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
        	// On the one model matched by name, the layout may extend past the screen and the
        	// decor view gets 20 pixels of bottom padding. exitFullScreen sets that padding back
        	// to zero.
        	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        	activity.getWindow().getDecorView().setPadding(0, 0, 0, 20);
        }
        
        if(Build.VERSION.SDK_INT >= 14) {
            // Adds the immersive sticky set on API 19 and later and low-profile on API 14 to 18.
            // Both keep the existing flags.
            uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if(Build.VERSION.SDK_INT >= 19) {
                uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
            else {
                uiFlags = uiFlags | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        }
    }
    
    /**
     * Used by showGotoPageDialog. onConfirm runs for the OK button and onCancel for the cancel
     * button.
     */
    public interface ConfirmListener {
    	void onConfirm();

    	void onCancel();
	}
}
