/*
 * Stand-in for the vendor MTOP SDK's global settings (mtopsdk.mtop.global.SDKConfig): the context,
 * file folder and app key that the SDK's cache and offline parts read, taken from what the app
 * registered with Mtop.
 */
package mtopsdk.mtop.global;

import android.content.Context;

import com.taobao.wireless.security.sdk.staticdatastore.StaticDataStoreImpl;

import mtopsdk.mtop.intf.Mtop;

public class SDKConfig {

    private static final SDKConfig instance = new SDKConfig();

    private SDKConfig() {
    }

    public static SDKConfig getInstance() {
        return instance;
    }

    public Context getGlobalContext() {
        return Mtop.instance(null).getContext();
    }

    /**
     * The folder where the SDK keeps its files (request and API caches).
     */
    public String getGlobalSaveFileRootDir() {
        Context context = getGlobalContext();
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    /**
     * The app key that the security store holds at the index Mtop was given.
     */
    public String getGlobalAppKey() {
        return new StaticDataStoreImpl().getAppKeyByIndex(Mtop.instance(null).getAppKeyIndex());
    }
}
