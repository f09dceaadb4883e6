/*
 * A process-wide singleton that supplies a device identifier by trying three sources in turn: the
 * in-memory value, a JSON value cached in SharedPreferences, and finally a remote API whose
 * non-empty answer is written back to preferences. getDeviceID runs that lookup on a worker thread
 * and hands concurrent callers the same still-running Future instead of starting a second lookup.
 * getLocalDeviceID runs only the memory and preference steps, on the caller's thread. The stored
 * "created" flag feeds mCreated, which tells the server whether this device was given an
 * identifier before.
 */
package android.taobao.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.common.i.IDeviceIDManager;
import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.taobao.statistic.core.Device;
import com.taobao.statistic.core.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

import unnamed.ContentData;
import unnamed.NewDeviceIdRequest;
import unnamed.ContentResponse;

public class DeviceIDManager implements IDeviceIDManager {
    private static final String TAG = "DeviceIdManager";
    private static DeviceIDManager sInstance;
    private Future<String> mLastFuture;
    /**
     * Set only from the stored "created" flag and never reset to false, so once true it stays true
     * for the life of the process.
     */
    private boolean mCreated;
    
    private static final String DEVICEID_STORE = "deviceId_store";
    private static final String DEVICEID_JSONINFO = "deviceId_jsoniInfo";
    private static final String DEVICEID_CREATED = "deviceId_created";
    private static final String DEVICEID = "deviceId";
    private String mDeviceId;
    public synchronized static DeviceIDManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceIDManager();
        }
        return sInstance;
    }
    
    private DeviceIDManager() {
        
    }
    
    @Override
    public void clear(Context context, String appkey) {
        // With both the field and the stored JSON emptied, the next lookup finds nothing locally
        // and goes to the remote API. The "created" flag is kept, so that request reports the
        // device as not new.
        mDeviceId = null;
        deleteDeviceID(context);
    }
    
   
    
    private String getRemoteDeviceID(Context context) {
        String ret = null;
        NewDeviceIdRequest request = new NewDeviceIdRequest();
        Device d = DeviceInfo.getDevice(context);
        // Java turns a null part into the text "null", so the emptiness check below fails only
        // when all three parts are empty strings.
        String device_global_id = d.getImei() + d.getImsi() + d.getAndroidId();
        if (!TextUtils.isEmpty(device_global_id)) {
            request.setDeviceId(device_global_id);
            // Marks the device as new unless a previous save stored the "created" flag.
            request.setNewDevice(!mCreated);
            request.setModel(android.os.Build.BRAND);
            request.setOsVersion(android.os.Build.MODEL);
            request.setAppVersion(PhoneInfo.getOriginalImei(context));

            request.setChannel(PhoneInfo.getOriginalImsi(context));
            request.setLanguage(PhoneInfo.getLocalMacAddress(context));
            request.setNetwork(PhoneInfo.getSerialNum());
            request.setScreenSize(PhoneInfo.getAndroidId(context));
            MTOPConnectorHelper ch = new MTOPConnectorHelper(ContentResponse.class);
            ch.setInputObj(request);
            Object obj = ApiRequestMgr.getInstance().syncConnect(ch, null);
            if (obj != null && obj instanceof ApiResult) {
                ApiResult result = (ApiResult) obj;
                // Both the transport-level and the API-level result must report success before the
                // payload is read.
                if (result.isSuccess() && result.isApiSuccess()) {
                    ContentResponse response = (ContentResponse) ((ApiResult) obj).data;
                    ContentData data = (ContentData) response.getData();
                    ret = data.getContent();
                    // Also sets mDeviceId; an empty content string is not stored, and ret is still
                    // returned as is.
                    saveDeviceID(context, ret);
                }
            }
        }
        return ret;
    }
    
    private String getSharePreferenceDeviceID(Context context) {
        String ret =null;
        if (context != null) {
            SharedPreferences storage = context.getSharedPreferences(DEVICEID_STORE,
                    0);
            String deviceInfo = storage.getString(DEVICEID_JSONINFO, "");
            // A missing flag defaults to "0"; only the exact value "1" marks the device as
            // created.
            String created = storage.getString(DEVICEID_CREATED, "0");
            if (TextUtils.equals(created, "1")) {
                mCreated = true;
            }
            TaoLog.Logi(TAG,"mydeviceId  getSharedPreferences  deviceInfo:" + deviceInfo);
            if (!TextUtils.isEmpty(deviceInfo)) {
                
                try {
                    JSONObject obj = new JSONObject(deviceInfo);  
                    // optString yields an empty string when the key is absent, which callers treat
                    // like no stored value; malformed JSON is logged and leaves ret null.
                    ret = obj.optString(DEVICEID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } 
        
        
        return ret;
        
    }
    
    private void saveDeviceID(Context context,String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            mDeviceId = deviceId;
            Map<String,String> deviceIdInfo = new HashMap<String,String>();
            deviceIdInfo.put(DEVICEID, deviceId);
            SharedPreferences storage = context.getSharedPreferences(DEVICEID_STORE,
                    0);
            SharedPreferences.Editor editor = storage.edit();
            // Produces text such as {"deviceId":"abc"}, the form the read path parses.
            JSONObject json = new JSONObject(deviceIdInfo); 
            TaoLog.Logi(TAG,"mydeviceId savejson:" +json.toString());
            String deviceinfo = json.toString();
            editor.putString(DEVICEID_JSONINFO, deviceinfo);
            editor.putString(DEVICEID_CREATED, "1");
            // commit writes synchronously on the calling thread, which here is the lookup's worker
            // thread.
            editor.commit();
        } 
        
    }
    
    private void deleteDeviceID(Context context) {
        TaoLog.Logi(TAG,"deleteSharePreferenceId" );
        SharedPreferences storage = context.getSharedPreferences(DEVICEID_STORE,
                0);
        SharedPreferences.Editor editor = storage.edit();
        // Writing an empty string works as a delete because the read path treats empty JSON text
        // as absent.
        editor.putString(DEVICEID_JSONINFO, "");
        editor.commit();
    }
    
    @Override
    /** 
     * 异步的方法
     */
    public synchronized Future<String> getDeviceID(final Context context, String appKey) {
        // A new single-thread executor per call; the shutdown below lets any submitted task finish
        // and then ends the thread, and when the earlier Future is reused this executor is never
        // used.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> ret;
        // The method is synchronized, so at most one lookup is in flight; once it is done, a new
        // call starts another task, which returns quickly if mDeviceId is already filled.
        if (mLastFuture == null || mLastFuture.isDone()) {
            TaoLog.Logi(TAG,"getDeviceID work");
            ret = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() {
                   if (TextUtils.isEmpty(mDeviceId)) {
                       mDeviceId = getSharePreferenceDeviceID(context);
                   }
                   if (TextUtils.isEmpty(mDeviceId)) {
                       mDeviceId =  getRemoteDeviceID(context);
                   }
                   return mDeviceId;
                }
            });
            mLastFuture = ret;
            executor.execute((FutureTask<String>) ret);
        } else {
            TaoLog.Logi(TAG,"getDeviceID return last");
            ret = mLastFuture;
        }
        executor.shutdown();
        return ret;
    }
    
    @Override
    /**
     * 同步的本地获取device
     */
    public String getLocalDeviceID(Context context, String appKey) {
        // Never contacts the server, so this can return null or an empty string when nothing has
        // been saved yet.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = getSharePreferenceDeviceID(context);       
        }
        return mDeviceId;
    }
}
