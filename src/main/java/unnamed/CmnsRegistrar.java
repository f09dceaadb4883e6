/*
 * Detects a YunOS device and obtains a device token from its Cmns service, keeping the token in
 * shared preferences. register starts a background thread that binds the service only when no
 * token is stored. Once connected, it reads the token, saves it, forwards it through
 * IntentUtil.sendOtherChannel and unbinds. isRegistered reads the same preference entry and
 * clearRegistration blanks it, so clearing lets the next register bind again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK;

import java.math.BigDecimal;

import org.android.agoo.intent.IntentUtil;

/**
 * 绑定 YunOS 的 Cmns 服务, 获取并保存 Cmns 设备 token
 */
public class CmnsRegistrar {
	
	private static final String TAG = "CmnsRegistar";
    private static final String CMNS_DEVICE_TOKEN = "cmns_device_token";
    private static final String CMNS_PREF_FILE_NAME = "pref_cmns";



    public static boolean isYunos(Context context){
        try{
            // System.getProperty reads Java system properties; a missing or empty value means the
            // device is not YunOS.
            String yunosVersion = System.getProperty("ro.yunos.version");
            if (TextUtils.isEmpty(yunosVersion)) {
                Log.d(TAG,"cmns version="+yunosVersion);
                return false;
            }
            // Keeps the first three characters, so "3.0.1" becomes "3.0". A shorter or non-numeric
            // value throws, and the catch below returns false.
            yunosVersion = yunosVersion.substring(0,3);
            BigDecimal bigDecimal = new BigDecimal(yunosVersion);
            boolean noTaxisPls = false;
            if (System.getProperty("java.vm.name")!=null && System.getProperty("java.vm.name").toLowerCase().contains("lemur")) {
                noTaxisPls = true;
            }

            // True when the version is at least the double 2.9 or the VM name contains "lemur".
            // new BigDecimal(2.9) holds the binary value just below 2.9, so "2.9" compares greater
            // and passes, while "2.8" fails unless the VM test matched.
            if (yunosVersion != null && ((bigDecimal.compareTo(new BigDecimal(2.9)) == 1 || bigDecimal.compareTo(new BigDecimal(2.9)) == 0) || noTaxisPls)) {
                Log.d(TAG,"yunos.version="+System.getProperty("ro.yunos.version")+"............");
                return true;
            } else {
                return false;
            }
        }catch(Throwable e){
            Log.d(TAG,"cmns checkDevice error="+e);
        }
        return false;
    }
    
	/**
	 * 在后台线程中绑定 Cmns 服务进行注册
	 * 
	 * @param context
	 */
	public static void register(Context context) {

		// Each call starts a new thread, and the stored-token check happens on that thread.
		Runnable task = new BindCmns(context);
		new Thread(task).start();
	}
	
	/**
	 * Cmns Push service registration
	 *
	 */
	private static class BindCmns implements Runnable {

		private Context context;
		
		
		public BindCmns( Context cxt ){
			this.context = cxt;
		}
		

		public void run(){

			  bindCmnsService(context);
		}
		
	}


    private static void bindCmnsService(Context context){
        // A non-empty stored token skips binding entirely.
        if(!isRegistered(context)){

            try{
                // Binds by action name only; any throw from binding is caught and logged below.
                Intent intent = new Intent("com.yunos.CmnsService");
                context.bindService(intent, new ServiceConnection() {

                    public void onServiceConnected(ComponentName className, IBinder service) {
                        Log.d(TAG,"cmns register pack["+className.getPackageName()+"]");
                        try {
                        	CmnsClientSDK sdk = CmnsClientSDK.Stub.asInterface(service);
                            if (sdk != null) {
                                String token = sdk.getToken();
                                if(!TextUtils.isEmpty(token)) {
                                	Log.d(TAG, "cmns register id["+token+"]");
                                    SharedPreferences car = context.getSharedPreferences(CMNS_PREF_FILE_NAME, Context.MODE_MULTI_PROCESS);

                                    SharedPreferences.Editor edt = car.edit();
                                    edt.putString(CMNS_DEVICE_TOKEN ,token);
                                    // commit writes synchronously, so the token is on disk before
                                    // it is forwarded.
                                    edt.commit();

                                    IntentUtil.sendOtherChannel(context, token,"3");
                                }
                            }
                        } catch (Throwable e) {
                            Log.w(TAG, "onServiceConnected", e);
                        }
                        try {
                            // Unbinds whether or not a token was obtained, so the connection lasts
                            // only for this one read.
                            context.unbindService(this);
                        } catch (Throwable e) {
                            Log.w(TAG, "unbindService", e);
                        }



                    }

                    public void onServiceDisconnected(ComponentName className) {
                        Log.d(TAG,"cmnsDisconnected pack["+className.getPackageName()+"]");
                    }
                },  Context.BIND_AUTO_CREATE);
            }catch(Throwable e){
                Log.d(TAG, "cmns handleRegistration error=" + e);
            }
        }
    }

    public static boolean isRegistered(Context context){
        try{
            SharedPreferences car = context.getSharedPreferences(CMNS_PREF_FILE_NAME, Context.MODE_MULTI_PROCESS);
            String token = car.getString(CMNS_DEVICE_TOKEN ,"");
            // Missing and blank tokens both count as unregistered, which is how
            // clearRegistration's empty string takes effect; any exception also yields false.
            if(TextUtils.isEmpty(token)){
                return false;
            }
            return true;
        }catch(Throwable e){}
        return false;
    }
    public static void clearRegistration(Context context) {
        try{
            SharedPreferences car = context.getSharedPreferences(CMNS_PREF_FILE_NAME,Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edt = car.edit();
            edt.putString(CMNS_DEVICE_TOKEN, "");
            edt.commit();
        }catch (Throwable t) {
            Log.d("CmnsRegistar", "MiPush unregister error=" + t);
        }
    }
}
