/*
 * Holds the app-wide reader services as a lazily created singleton. Once init receives a Context,
 * it builds the user and CDN managers, two download managers, an image loader sized to device
 * memory, the cache folder and a bundled font. Other code reaches these through getters, which
 * return null before init or after release. release tears everything down and clears the
 * singleton, so the next getInstance call yields a fresh, uninitialised instance.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.taobao.reader.ReaderAbstractApplication;
import com.taobao.reader.dataobject.UserDO;

@SuppressLint("NewApi")
public final class ReaderRuntime {

	private static volatile ReaderRuntime sInstance;
	
	private Context context;
	
	/**
	 * Static so it can be set before the singleton exists. initCaches builds the image loader only
	 * when this is positive, because the placeholder drawable's size picks the cover suffix.
	 */
	private static int coverResId = 0;
	
	/**
	 * Image memory and disk cache sizes in bytes; initCaches overwrites both whenever it builds
	 * the image loader.
	 */
	private int memCacheBytes = 2097152;
	private int diskCacheBytes = 1048576;
	
	private UserManager userManager;
	
	private CdnHelper cdnHelper;
	
	private LayoutCache trackManager;
	
	private Typeface typeface;
	
	private final int initialMode = 0;
	
	private Object host;
	
	private BookDownloadManager primaryCache;
	
	private OnlineTaskManager secondaryCache;
	
	private ImageCache downloader;
	private int retryCount = 0;
	private int errorCount = 0;
	
	private boolean useWebp = true; 
	
	// 0 = not yet checked, 1 = true, 2 = false
	private int wifiState = 0;

	
	public static void setCoverResId(int resId){
		coverResId = resId;
	}
	
	/**
	 * Double-checked locking: the volatile field makes the instance built inside the lock visible
	 * to threads that skip the lock.
	 */
	public static ReaderRuntime getInstance(){
		if(sInstance == null){
			synchronized (ReaderRuntime.class) {
				if(sInstance == null){
					sInstance = new ReaderRuntime();
				}
			}
		}
		return sInstance;
	}
	
	public Context getContext(){
		return context;
	}
	
	private ReaderRuntime() {
		
		
	}
	
	public boolean isWifi(){
		// The connection type is probed once, on the first call made with a context, and cached
		// for the life of this instance.
		if(wifiState == 0 && context != null ){
			if(AndroidUtil.isWifiConnected(context)){
				wifiState = 1;
			}else{
				wifiState = 2;
			}
		}
		return (wifiState == 1);
	}
	
	/**
	 * The context is stored first because initCaches and initCacheDir both read it.
	 */
	public void init(Context context){
		this.context = context;
		
		initManagers();

		initCaches();
		
		initCacheDir();
		
		loadFont(context);
	}
	
	/**
	 * The user and CDN helpers are created once and kept on repeat calls, but the application's
	 * initCoreAsync runs on every call.
	 */
	public void initManagers() {
		if(userManager == null){
			userManager = new UserManager(this.context);
			userManager.initAccount();
		}
		
		if(cdnHelper == null) {
			cdnHelper = new CdnHelper(this.context);			
			cdnHelper.init();
			cdnHelper.addDomain("cdn.example");
		}

		((ReaderAbstractApplication) ReaderAbstractApplication.sContext).initCoreAsync();
	}
	
	public void initCaches(){
		if(context == null){
			return;
		}
		
		// An existing primary cache means the caches are already built, so repeated calls leave
		// them untouched.
		if(primaryCache != null){
			return;
		}
	
		long availableMemory = 0;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);	         	
        int maxMemByApp = am.getMemoryClass();
        int appMemCacheSize = 1024;
        int sysv = AndroidUtil.getSdkVersion();
        int nett = AndroidUtil.getNetworkType(context);
        // Network type 1 passes 3 to both download managers; any other type passes 1.
        if(nett == 1){
        	primaryCache = new BookDownloadManager(context, 3, true);
        	secondaryCache = new OnlineTaskManager(context, 3, true);
        }else{
        	primaryCache = new BookDownloadManager(context, 1, true);
        	secondaryCache = new OnlineTaskManager(context, 1, true);
        }
        
        trackManager = new LayoutCache();

		// Free memory becomes megabytes, e.g. 209715200 bytes gives 200. fmem divides the total by
		// 1024 only once and is used just to choose the cap below.
		availableMemory = AndroidUtil.getAvailableMemory(context)/1024/1024;
		long fmem = AndroidUtil.getTotalMemory(context)/1024;
		if(coverResId > 0){
			// size the image memory cache from the app memory class, API level and free memory
	        if(maxMemByApp <= 32) {
				// A memory class of 32 or less gets 1 MB, and every branch here sets the disk
				// cache size to 0.
				memCacheBytes = 1024 * appMemCacheSize;
				diskCacheBytes = 0;
	        } else if(sysv >= 11){
				if(availableMemory >= 80){
					// A quarter of free memory in megabytes, capped at 50 when fmem exceeds 1024
					// and at 30 otherwise. For example, 200 free with fmem over 1024 gives 50 MB,
					// and 120 free gives 30 MB under either cap.
					memCacheBytes = 1024 * 1024 * (int)(availableMemory/4 > (fmem>1024?50:30) ? (fmem>1024?50:30) : availableMemory/4);
					diskCacheBytes = 0;
				}else{
					memCacheBytes = 1024 * 1024 * 8;
					diskCacheBytes = 0;
				}
	        } else {
	        	if(availableMemory >= 64){
					// A tenth of free memory capped at 12: 100 free gives 10 MB, and 200 free
					// gives 12 MB.
					memCacheBytes = 1024 * 1024 * (int)(availableMemory/10 > 12 ? 12 : availableMemory/10);
					diskCacheBytes = 0;
				}else if(availableMemory >= 32){
					memCacheBytes = 1024 * 1024 * 3;
					diskCacheBytes = 0;
				}else{
					memCacheBytes = 1024 * 1024 * 2;
					diskCacheBytes = 0;
				}
	        }
        
			downloader = new ImageLoader(context, 4, false,  memCacheBytes, 0, diskCacheBytes,false);
			downloader.addDecoder(new WebpImageDecoder());
			// The loader is attached to the primary download manager and takes the wifi-only
			// download preference, which defaults to false.
			downloader.setParentManager(primaryCache);
			boolean wifi = PreferenceUtils.getBoolean("setting",context,"app_setting_only_wifi_download",false);
			downloader.setDownloadOnly(wifi);
			downloader.setPriority(1);
			
			 Resources resources = context.getResources();  
			 BitmapDrawable bd = (BitmapDrawable)resources.getDrawable(coverResId);
			 int w = bd.getIntrinsicWidth();
			 int h = bd.getIntrinsicHeight();
			// pick the cover image size suffix from the placeholder cover's area
			String coverSurffix = "_120x160q75.jpg";
			int size = w * h;
			
			// A 120x160 placeholder has area 19200 and maps to the 150x200 suffix, as does an area
			// of exactly 30000. Smaller areas keep the 120x160 default, and larger ones get
			// 220x330.
			if(size >= 19200 && size <= 30000){
				coverSurffix = "_150x200q75.jpg";
			}else if(size > 30000){
				
				coverSurffix = "_220x330q75.jpg";
			}
			
			String webpSuffix = "";
			// The webp quality is chosen from a direct wifi probe made here, not from the cached
			// isWifi state.
			if(useWebp ) {
				coverSurffix = coverSurffix +"_.webp";
				if(AndroidUtil.isWifiConnected(context)){
					webpSuffix = webpSuffix + "Q85.jpg_.webp";
				} else {
					webpSuffix = webpSuffix + "Q60.jpg_.webp";
				}
			}
			
			downloader.putSizeInfo(1, w, h, ImageView.ScaleType.FIT_XY, coverSurffix, null);
			downloader.putSizeInfo(200, 720, 1280, ImageView.ScaleType.FIT_CENTER, webpSuffix, null);
		}
	}
	
	private void loadFont(Context ctx){
		try {
			// If loading fails the typeface stays null, so callers of getTypeface must handle
			// null.
			typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/HelveticaNeue.ttf");
		} catch (Exception e) {
			typeface = null;
		}
	}
	
	public Typeface getTypeface(){
		return typeface;
	}
	
	private void initCacheDir(){
		try{
			// Any exception from cache setup is discarded, so init still goes on to load the font.
			CacheInit.initCache(getContext(), "tbReader");
		}catch(Exception ex){
			
		}
	}
	
	public BookDownloadManager getPrimaryCache(){
		return primaryCache;
	}
	
	public OnlineTaskManager getSecondaryCache(){
		return secondaryCache;
	}
	
	public ImageCache getDownloader(){
		return downloader;
	}
	
	public UserManager getUserManager(){
		return userManager;
	}
	
	public CdnHelper getCdnHelper(){
		return cdnHelper;
	}	
	
	public UserDO getCurrentUser(){
		if(userManager != null){
			return userManager.getUser();
		}
		return null;
	}
	
	public LayoutCache getTrackManager(){
		return trackManager;
	}		
	
	public void sendBroadcastAction(String strAction)
	{
		if (strAction == null || context == null) {
			return;
		}
	
		Intent intent = new Intent(strAction);
		context.sendBroadcast(intent);
	}
	
	public void exit(){
		ReaderAbstractApplication.sIsNeedToUninitUserTrack = true;
		// The broadcast is sent before release, because release clears the context and
		// sendBroadcastAction would then return without sending.
		sendBroadcastAction("Broadcast_Exit_App");
		TocStore.clear();
		release();
	}
	
	public void sendBroadcast(Intent intent){
		if (intent == null || context == null) {
			return;
		}
	
		context.sendBroadcast(intent);
	}
	
	public void setHost(Object obj){
		this.host = obj;
	}
	
	public Object getHost(){
		return this.host;
	}
	
	public void release(){
		// Because sInstance is cleared below, later getInstance calls build a new instance. Code
		// still holding this object keeps a released one whose manager getters return null.
		this.context = null;
		this.host = null;
		releaseCaches();
		if(userManager != null){
			userManager.release();
			userManager = null;
		}
		if(trackManager != null){
			trackManager.clear();
			trackManager = null;
		}
		
		if(cdnHelper != null){
			cdnHelper.release();
			cdnHelper = null;
		}
		
		sInstance = null;
		
		PinyinConverter.cleanUp();
		
		ReaderAbstractApplication.mAsyncInited = false;
	}
	
	public void releaseCaches(){
		if(downloader != null){
			downloader.release();
			downloader = null;
		}
		
		if(primaryCache != null){
			primaryCache.release();
			primaryCache = null;
		}
		
		if(secondaryCache != null){
			secondaryCache.release();
			secondaryCache = null;
		}
	}
	
    public DisplayMetrics getDisplayMetrics(Context context) {         
         return context.getResources().getDisplayMetrics();
    }
    
}
