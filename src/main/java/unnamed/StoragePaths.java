/*
 * Builds storage paths for the reader from a single lazily created instance. Most directories hang
 * off a root under external storage, which getRootDir recomputes on every call. The mall directory
 * instead comes from the app's private storage and needs init to have stored a context. getMookDir
 * also uses the current user held by ReaderRuntime.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.reader.dataobject.UserDO;

import java.io.File;

public final class StoragePaths {
	
    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call.
     */
    static class SingletonHolder {  
        private static StoragePaths INSTANCE =new StoragePaths();  
    }  
  
    public static StoragePaths getInstance() {  
        return SingletonHolder.INSTANCE;  
    }  
       
	   private Context appContext;
	   
	   public void release(){
		    appContext = null;
	   }
	   
	    private StoragePaths(){
			
		}
		
		public void init(Context context){
			appContext = context;
		}
		
		public String getRootDir(){
			// Without external storage the root is empty, so derived paths become relative; for
			// example, getCoverDir returns cover/.
			String rootDir = "";
			if (AndroidUtil.isExternalStorageAvailable()) {
				rootDir = AndroidUtil.getExternalStoragePath()+"/tbReader/";
			}
			return rootDir;
		}
		
		public String getCoverDir(){
			return getRootDir() + "cover/";
		}
		
		public String getShareDir(){
			return getRootDir() + "share/";
		}
		
		public String getLogDir(){
			return getRootDir() + "log/";
		}
		
		public String getFontDir(){
			return getRootDir() + "font/";
		}
		
		public String getResourceDir(){
			return getRootDir() + "resource/";
		}

		public String getSplashDir(){
			return getResourceDir() + "splash/";
		}
		
		public String getCacheDir(){
			return getRootDir() + "cache/";
		}
		
		public String getMediaCacheDir(){
			return getRootDir() + "mediacache/";
		}
		
		public String getMallDir(){
			// Uses the context from init; before init or after release the null field throws a
			// NullPointerException.
			return appContext.getApplicationContext().getDir("mall", Context.MODE_PRIVATE).getAbsolutePath();
		}
		
		public String getMallImageDir(){
			return getRootDir() + "mall/img/";
		}
		
		public String getWebDir(){
			// Unlike getRootDir, this returns null without external storage, and the path has no
			// trailing separator.
			String temp = null;
			if (AndroidUtil.isExternalStorageAvailable()) {
				temp = AndroidUtil.getExternalStoragePath()+ "/tbReader/web";
			}
			return temp;
		}
		
		public String getMookDir(String itemId){
			String result = null;
			String rootPath = getRootDir();
			UserDO user = ReaderRuntime.getInstance().getCurrentUser();
			// Returns null unless a user, a root and an item id are all present. With user id 42
			// and item abc, the result is the root followed by 42/.mook/abc/.
			if (user != null && !TextUtils.isEmpty(rootPath) && !TextUtils.isEmpty(itemId)) {
				StringBuilder sb = new StringBuilder(rootPath);
				sb.append(user.getUserId())
						.append(File.separator).append(".mook/").append(itemId).append(File.separator);
				result = sb.toString();
			}
			
			return result;
		}

}
