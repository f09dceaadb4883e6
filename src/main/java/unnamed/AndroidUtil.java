/*
 * Static helpers over Android system services: launching activities with an optional slide
 * transition, probing network, storage, memory and package state, showing toasts and a reusable
 * waiting dialog, deriving a device id, and small view and screen measurements. The methods share
 * no state; each reads what it needs from the Context, Activity or View passed in. Most return a
 * fallback (null, -1, 0, false or a default) when that argument is null or a service call throws.
 * showWaitingDialog is meant to be fed back the Dialog it returned earlier, so one dialog is
 * reused across calls.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public final class AndroidUtil {
	private final static String TAG = AndroidUtil.class.getName();
	
	/**
	 * When intent is null, an explicit Intent for clazz is built; a caller-supplied intent is used
	 * as is and clazz is ignored. The slide animation is applied only when context is an Activity,
	 * since overridePendingTransition belongs to Activity.
	 */
	public static void startActivity(Context context, Class<? extends Activity> clazz, Intent intent, boolean defaultAnim) {
		if (context != null) {
			if (intent == null) {
				intent = new Intent(context, clazz);
				// Starting an activity from a non-Activity context, such as an Application or
				// Service, requires FLAG_ACTIVITY_NEW_TASK, otherwise the platform throws.
				if (!(context instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
			
			context.startActivity(intent);
			if(defaultAnim && context instanceof Activity){
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}
	
	/**
	 * Unlike the overload above, intent must be non-null here, and for a non-Activity context
	 * setFlags replaces every flag the caller already set with FLAG_ACTIVITY_NEW_TASK;
	 * startActivityKeepFlags keeps them.
	 */
	public static void startActivity(Context context, Intent intent, boolean defaultAnim){
		if (context != null) {
			if(!(context instanceof Activity)){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			if(defaultAnim && context instanceof Activity){
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			
		}
	}
	
	/**
	 * Starts the intent exactly as given and adds no flags, so a non-Activity caller must already
	 * have set FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void startActivityKeepFlags(Context context, Intent intent, boolean defaultAnim){
		if (context != null) {
			context.startActivity(intent);
			if(defaultAnim && context instanceof Activity){
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}
	
	/**
	 * The result returns to the activity's onActivityResult with requestCode;
	 * overridePendingTransition is called right after the start so it applies to this launch.
	 */
	public static void startActivityForResult(Activity activity, Intent intent, int requestCode, boolean defaultAnim) {
		if (activity != null) {
			activity.startActivityForResult(intent, requestCode);
			if(defaultAnim){
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}
	
	/**
	 * An explicit intent for clazz is built only when intent is null; otherwise clazz is unused.
	 */
	public static void startActivityForResult(Activity activity, Class<? extends Activity> clazz, Intent intent, int requestCode, boolean defaultAnim) {
		if (activity != null) {
			if (intent == null) {
				intent = new Intent(activity, clazz);
				if (!(activity instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
			
			activity.startActivityForResult(intent, requestCode);
			if(defaultAnim && activity instanceof Activity){
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}
	
	public static void finishActivity(Activity activity) {
		if (activity != null && activity instanceof Activity) {
			activity.finish();
		}
	}
	
	/**
	 * Returns false for a null context or no active network; if querying the connectivity service
	 * throws, the result is true, so callers proceed as if online.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isFound = false;
		if(context != null){
			try {
				ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					isFound = info.isAvailable();
				}
			} catch (Exception e) {
				e.printStackTrace();
				isFound = true;
			}
		}
		return isFound;
	}
	
	/**
	 * Compares the active network's type name case-insensitively with "WIFI"; no active network
	 * gives false, while an exception gives true, as in isNetworkAvailable.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean isConnected;
		if(context != null){
			try {
				ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				isConnected = (info != null && info.getTypeName().equalsIgnoreCase("WIFI"));
			} catch (Exception e) {
				e.printStackTrace();
				isConnected = true;
			}
		}else{
			isConnected = false;
		}
		return isConnected;
	}
	
	/**
	 * Returns a ConnectivityManager TYPE_* constant for the active network, or -1 when the context
	 * is null, there is no active network or the query throws.
	 */
	public static int getNetworkType(Context context){
		int networkType = -1;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					info.getSubtype();
					networkType = info.getType();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return networkType;
	}
	
	/**
	 * Encodes the link in one int: for mobile it is the NetworkInfo subtype, for Wi-Fi the fixed
	 * value 100, and -1 for a null context, no network, any other type or an exception. Example:
	 * an active Wi-Fi network yields 100.
	 */
	public static int getNetworkSubtype(Context context) {
		int subType = -1;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					if(info.getType() == ConnectivityManager.TYPE_MOBILE){
						subType = info.getSubtype();
					}else if(info.getType() == ConnectivityManager.TYPE_WIFI){
						subType = 100;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return subType;
	}
	
	/**
	 * Defaults to WIFI_STATE_DISABLED, which is also returned when the context is null or the
	 * service call throws.
	 */
	public static int getWifiState(Context context){
		int state = WifiManager.WIFI_STATE_DISABLED;
		if (context != null) {
			try {
				WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				state = wifiMgr.getWifiState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return state;
	}
	
	/**
	 * Storage counts as available when the primary external storage is mounted or, failing that,
	 * when the fixed path /mnt/sdcard2 exists; getExternalStoragePath checks in the same order, so
	 * both agree.
	 */
	public static boolean isExternalStorageAvailable() {
		return isExternalStorageMounted() || new File("/mnt/sdcard2").exists();
	}
	
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	/**
	 * Returns null when neither location is present; getAvailableExternalStorage checks
	 * isExternalStorageAvailable before passing the result to StatFs.
	 */
	public static String getExternalStoragePath(){
		return isExternalStorageMounted() ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : (new File(
				"/mnt/sdcard2").exists() ? "/mnt/sdcard2" : null);
	}

	/**
	 * Returns 0 when the context is null or the package lookup throws.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		if(context != null){
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			} catch (Exception e) {
			}
		}
		return versionCode;
	}
	
	/**
	 * A null context gives null, while a failed lookup on a non-null context gives "0", so the two
	 * cases are distinguishable.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		if(context != null){
			versionName = "0";
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (Exception e) {
			}
		}
		return versionName;
	}
	
	/**
	 * A null context or text shows nothing; duration goes to Toast unchanged (LENGTH_SHORT or
	 * LENGTH_LONG).
	 */
	public static void showToast(Context context, String strToast, int duration){
		if(context != null && strToast != null){
			Toast.makeText(context, strToast, duration).show();
		}
	}

	public static void showToast(Context context, int strID, int duration){
		if(context != null){
			String strToast = context.getString(strID);
			if(strToast != null){
				AndroidUtil.showToast(context, strToast, duration);
			}
		}
	}
	
	/**
	 * Resolves strTextID to text and delegates; returns null when the activity is null or
	 * finishing.
	 */
	public static Dialog showWaitingDialog(Activity activity, Dialog waitingDialog, int layoutID, int textViewID, int strTextID, DialogInterface.OnCancelListener listener){
		Dialog waitingDialogInner = null;
		if(activity != null && !activity.isFinishing()){
			String strText = activity.getString(strTextID);
			waitingDialogInner = AndroidUtil.showWaitingDialog(activity, waitingDialog, layoutID, textViewID, strText, listener);
		}
		return waitingDialogInner;
	}
	
	/**
	 * With waitingDialog null, inflates layoutID, puts strText into its TextView textViewID, wraps
	 * it in a new AlertDialog and attaches listener only if non-null. With an existing dialog only
	 * the text and cancel listener are replaced, so passing a null listener clears the old one.
	 * Returns the dialog that was shown, or null when the activity is finishing, no inflater is
	 * available or any step throws; callers keep this value and pass it back on the next call.
	 */
	public static Dialog showWaitingDialog(Activity activity, Dialog waitingDialog, int layoutID, int textViewID, String strText, DialogInterface.OnCancelListener listener){
		Dialog waitingDialogInner = null;
		if(activity != null && !activity.isFinishing()){
			try{
				if(waitingDialog == null){
					LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if(layoutInflater == null){
						return waitingDialogInner;
					}
					
					// Inflated without a parent; the AlertDialog built below hosts the view.
					View waitingDialogView = layoutInflater.inflate(layoutID, null);
					TextView textViewProgressDialogWaiting = (TextView)waitingDialogView.findViewById(textViewID);
					textViewProgressDialogWaiting.setText(strText);
					
					waitingDialog = new AlertDialog.Builder(activity)
					.setView(waitingDialogView)
					.create();
					
					if(listener != null){
						waitingDialog.setOnCancelListener(listener);
					}
				}else{
					TextView textViewProgressDialogWaiting = (TextView)waitingDialog.findViewById(textViewID);
					textViewProgressDialogWaiting.setText(strText);
					
					waitingDialog.setOnCancelListener(listener);
				}
				
				waitingDialog.show();
				
				waitingDialogInner = waitingDialog;
			}catch(Exception e){
				LogUtil2.e(TAG, "AndroidUtil.showWaitingDialog error." + e.getMessage());
			}
		}
		
		return waitingDialogInner;
	}

	/**
	 * Only a showing dialog is dismissed, and any exception from dismiss is swallowed.
	 */
	public static void dismissDialog(Dialog dialog){
		if(dialog != null && dialog.isShowing()){
			try{
				dialog.dismiss();
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Rejects empty ids and ids made only of '0' characters: the zeros become spaces and trim
	 * removes them. Example: "000000" trims to an empty string and is rejected, while "0012"
	 * becomes "12" and is accepted.
	 */
	private static boolean isValidDeviceId(String deviceId){
		return (!StringUtils2.isEmpty(deviceId) && deviceId.replace('0', ' ').trim().length() != 0);
	}
	
	/**
	 * Tries sources in a fixed order and returns the first that passes isValidDeviceId: telephony
	 * device id, the ro.serialno system property, the Wi-Fi MAC address, then
	 * Settings.Secure.ANDROID_ID. Each source's exception is swallowed so the next is tried. If
	 * all fail, a random UUID is returned, which differs on every call unless the caller stores
	 * it. A null context returns null.
	 */
	public static String getDeviceId2(Context context){
		
		String deviceId = null;
		
	     if(context == null){
	    	 return deviceId;
	     }
	     				
	     //方法一:IMEI
	     try{
	    	 TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    	 
	    	 deviceId = tm.getDeviceId();
	    	 
	    	 if(isValidDeviceId(deviceId)){
	    		 return deviceId;
	    	 }
	     }catch(Exception e){
	     }
	     
	     //方法二:SERIAL NO
	     try{
	    	 // SystemProperties is a hidden platform class, so it is reached by reflection; the
	    	 // static get(key, default) is invoked with default "0", which isValidDeviceId
	    	 // rejects, so a missing property falls through to the next source.
	    	 Class<?> c = Class.forName("android.os.SystemProperties");
	    	 Method get = c.getMethod("get", new Class[]{String.class, String.class});
	    	 deviceId = (String)get.invoke(c, new Object[]{"ro.serialno", "0"});
	    	 
	    	 if(isValidDeviceId(deviceId)){
		    	 return deviceId;
	    	 }
         }catch(Exception e){
         }
	     
	      
	     //方法三:MAC ADDRESS
	     try{
		     WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		     deviceId = wm.getConnectionInfo().getMacAddress();
		     
		     if(isValidDeviceId(deviceId)){
		    	 return deviceId;
		     }
	     }catch(Exception e){}
	     
	     //方法四：Android ID
	     try{
		     deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		     
		     if(isValidDeviceId(deviceId)){
		    	 return deviceId;
		     }
	     }catch(Exception e){}
	     
	     
	     //以上均获取失败，则随机生成deviceId
	     deviceId = UUID.randomUUID().toString();
	     
	     return deviceId;	     
	}
	
	
	/**
	 * Hides the keyboard attached to the view's window; nothing happens when the input method
	 * manager reports no active input.
	 */
	public static void hideSoftKeyboard(View view) {
		if(view != null){
			InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
    }
	
	/**
	 * Uses the focused view's window token; when nothing has focus there is no token to hide
	 * against, so the call is skipped.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if(activity != null){
			View fcs = activity.getCurrentFocus();
			if(fcs != null){
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(fcs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
    }
	
	/**
	 * SHOW_IMPLICIT asks for the keyboard without forcing it; the request takes effect only for
	 * the view that currently has focus, and context must be non-null.
	 */
	public static void showSoftKeyboard(View view, Context context) {
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
	
	/**
	 * Opens the system Wi-Fi settings screen; context must be non-null.
	 */
	public static void openWifiSettings(Context context){
		Intent wifiSet = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(wifiSet);
	}
	
	/**
	 * Free bytes as available blocks times block size, multiplied as long so large cards do not
	 * overflow int; -1 when storage is unavailable. Example: 100000 blocks of 4096 bytes gives
	 * 409600000.
	 */
	public static long getAvailableExternalStorage(){
		long extAvailabeSize = -1;
		if(AndroidUtil.isExternalStorageAvailable()){
			StatFs sf = new StatFs(getExternalStoragePath());
			long nBlocSize = sf.getBlockSize();
			long nAvailaBlock = sf.getAvailableBlocks();//显示这份数据存储剩余的数据块的数目
			extAvailabeSize = nAvailaBlock * nBlocSize;
		}
		return extAvailabeSize;
	}
	
	/**
	 * Same block arithmetic for the data partition; there is no availability check, so there is no
	 * -1 case.
	 */
	public static long getAvailableInternalStorage(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	/**
     * 复制assets文件
     * @param srcFileName
     * @param desFileName
     */
    public static boolean copyAssetFile(Context context, String srcFileName,
            String desFileName) {
    	// Starts as success; it becomes false only for a null context or an exception during the
    	// copy.
    	boolean isSuccess = true;
    	if(context == null){
    		isSuccess = false;
    	}else{
	        AssetManager am = null;
	        am = context.getAssets();
	        if(am != null){
		        InputStream is = null;
		        FileOutputStream out = null;
		        try {
		            File file = new File(desFileName);
		            // A destination that exists with non-zero length counts as a finished copy and
		            // is left untouched, so repeated calls copy once; an empty leftover file is
		            // rewritten.
		            if (file.exists() && (file.length() != 0)) {
		            	return true;
		            }
		            File parent = file.getParentFile();
		            if (!parent.exists()) {
		                parent.mkdirs();
		            }
		            file.createNewFile();
		
		            is = am.open(srcFileName);
		            // Append mode on a file just created empty, so writing starts at offset zero.
		            out = new FileOutputStream(desFileName, true);
		            byte[] buffer = new byte[1024];
		            int byteread;
		            while ((byteread = is.read(buffer)) != -1) {
		                out.write(buffer, 0, byteread);
		            }
		            //flush it too!
		            out.flush();
		            is.close();
		            out.close();
		        } catch (Exception e) {
		            e.printStackTrace();
		            isSuccess = false;
		        } finally {
		            try { if (is != null) is.close(); } catch (Exception e) {}
		            try { if (out != null) out.close(); } catch (Exception e) {}
		            // A failed copy deletes the destination, so a partial file is not taken as
		            // complete by the length check on the next call.
		            if (!isSuccess) {
		                new File(desFileName).delete();
		            }
		        }
	        }
    	}
    	return isSuccess;
    }
    
    /**
     * Returns system-wide available RAM in bytes from ActivityManager.MemoryInfo, or 0 when the
     * context or service is missing.
     */
    public static long getAvailableMemory(Context context) {
    	long availableMemory = 0;
    	
    	if(context != null){
	        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        if(activityManager != null){
	        	ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
	        	activityManager.getMemoryInfo(outInfo);
	        	availableMemory = outInfo.availMem;
	        }
    	}
    	
    	return availableMemory;
    }
    
    /**
     * 
     * @return unit:kb
     */
    public static long getTotalMemory(Context context){
    	long totalMemory = 0;
    	
    	if(context != null){
    		String path = "/proc/meminfo";
	    	try{
	    		FileReader fileReader = new FileReader(path);
	    		BufferedReader reader = new BufferedReader(fileReader, 8192);
	    		// The first line of /proc/meminfo has the form "MemTotal:   2048000 kB"; splitting
	    		// on whitespace puts the number at index 1, giving 2048000. Any read or parse
	    		// failure leaves 0.
	    		totalMemory = Integer.valueOf(reader.readLine().split("\\s+")[1]).intValue();
	    		reader.close();  
	    	}catch(Exception e){}
    	}
    	
    	return totalMemory;
    }
    
    /**
     * 
     * @param context
     * @return 内存小于1G返回true，否则返回false
     */
    public static boolean isLowMemory(Context context){
    	// 1024 * 1024 kB is 1 GiB, matching getTotalMemory's kB unit; a failed read gives 0 and so
    	// counts as low memory.
    	return getTotalMemory(context) <= 1024 * 1024;
    }
    
    /**
	 * 获取sdk版本
	 * @return the user-visible SDK version of the framework
	 */
	public static int getSdkVersion() {
		// Build.VERSION.SDK is the API level as a string; 10 is returned only if it cannot be
		// parsed.
		int defaultVersion = 10;
		try {
			defaultVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return defaultVersion;
	}
	
	/**
     * 复制内容到剪切板
     */ 
	public static boolean copyToClipboard(Context context, String content) {
		boolean isSuccess = false;
		
		// A null context or empty content returns false without touching the clipboard; the text
		// is trimmed before storing, and any exception from the service also gives false.
		if(context != null && !TextUtils.isEmpty(content)){
			try{
		        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
		        cmb.setText(content.trim());
		        isSuccess = true;
			}catch(Exception e){
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * SCREEN_ORIENTATION_UNSPECIFIED：自动旋转，横竖屏切换
	 * SCREEN_ORIENTATION_PORTRAIT：竖屏
	 */
	public static void setAutoRotateEnabled(Activity activity, boolean enable){
		if(activity != null){
			activity.setRequestedOrientation(enable ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public static void setOrientation(Activity activity, int orientation){
		if(activity != null){
			activity.setRequestedOrientation(orientation);
		}
	}
	
	/**
	 * Multiplies by display density and adds 0.5 before truncating, which rounds to nearest for
	 * non-negative input. Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Screen coordinates: the view's on-screen top-left plus its current width and height; a view
	 * not yet laid out has size 0.
	 */
	public static Rect getViewRect (View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0]+view.getWidth(),location[1]+view.getHeight());
	}
	
	public static int getScreenWidth (Context context)
	{
		// "window" is the value of Context.WINDOW_SERVICE; the metrics are those of the default
		// display.
		WindowManager windowManager = (WindowManager)context.getSystemService("window");
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	public static int getScreenHeight (Context context)
	{
		WindowManager windowManager = (WindowManager)context.getSystemService("window");
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	
	// 判断设备是否有SmartBar
	public static boolean hasSmartBar(){
	    // First asks the platform through a reflective Build.hasSmartBar(); if that method is
	    // missing or fails, falls back to Build.DEVICE, where only "mx2" and "mx3" give true.
	    try {
	        // 新型号可用反射调用Build.hasSmartBar()
	        Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
	        return ((Boolean) method.invoke(null)).booleanValue();
	    } catch (Exception e) { }
	    
	    // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
	    if (Build.DEVICE.equals("mx2")||Build.DEVICE.equals("mx3")) {
	        return true;
	    }else if (Build.DEVICE.equals("mx")||Build.DEVICE.equals("m9")) {
	        return false;
	    }
	    
	    return false;
	}
	
	public static void hideNavigationBar(View decorView) { 
		try {  
			// The flag and setSystemUiVisibility are looked up by reflection at runtime; if either
			// is missing, the exception is printed and nothing changes. The call sets the decor
			// view's visibility flags to this one flag rather than adding it to the current ones.
			int SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").getInt(null); 
			Method mSetSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", int.class);  
		
			mSetSystemUiVisibility.invoke(decorView, SYSTEM_UI_FLAG_HIDE_NAVIGATION);  
		} catch (Exception e) {      
			e.printStackTrace();  
		}  
	}
	
	/**
	 * Adds each ancestor ViewGroup's left and top to the view's own bounds, walking up until a
	 * parent that is not a ViewGroup. Scroll offsets are not subtracted. Example: a view at left
	 * 10 inside a group at left 20 inside a root at 0 ends with left 30. A null view gives null.
	 */
	public static RectF getAbsoluteRect(View view){
		final RectF rect;
		
		if(view == null){
			rect = null;
		}else{
			
			rect = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			ViewParent parent = view.getParent();
			while(parent != null && parent instanceof ViewGroup){
				ViewGroup group = (ViewGroup)parent;
				rect.offset(group.getLeft(), group.getTop());
				parent = parent.getParent();
			}
		}
		return rect;
		
	}
	
	/**
	 * 获取横竖屏方向
	 * @param context
	 * @return
	 * Configuration.ORIENTATION_PORTRAIT	// 值 1
	 * Configuration.ORIENTATION_LANDSCAPE // 值 2
	 */
	public static int getOrientation(Context context){
		// A null context falls back to portrait; otherwise the current configuration value is
		// returned as is.
		int orientation = Configuration.ORIENTATION_PORTRAIT;
		
		if(context != null){
			orientation = context.getResources().getConfiguration().orientation; 
		}
		
		return orientation;
	}

	/**
	 * The WebView is removed from its parent before its children are removed and it is destroyed;
	 * every exception, including one from a null webview, is swallowed.
	 */
	public static void destroyWebView(WebView webview) {
		try {
			ViewParent vp = webview.getParent();
			if (vp != null && vp instanceof ViewGroup) {
				((ViewGroup) vp).removeView(webview);
			}
			webview.removeAllViews();
			webview.destroy();
		} catch (Exception e) {
		}
	}
}
