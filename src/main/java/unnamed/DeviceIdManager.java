/*
 * Provides one process-wide device id through a Future that is computed on a background thread.
 * The value is taken from memory first, then from shared preferences, and last from a remote
 * request, whose result is saved. While an earlier request is still running, getDeviceId returns
 * that same Future instead of starting another. A saved flag records whether an id was ever
 * stored, and the remote request sends it as the new-device value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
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

import cyvolor.mtop.sys.newDeviceId.MtopSysNewDeviceIdRequest;
import cyvolor.mtop.sys.newDeviceId.MtopSysNewDeviceIdResponse;
import cyvolor.mtop.sys.newDeviceId.MtopSysNewDeviceIdResponseData;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.MtopConvert;

import org.json.JSONObject;

public class DeviceIdManager {


 /**
  * The last Future handed out; it is reused only while not yet done, so a finished one, even one
  * that gave null, leads to a fresh attempt.
  */
 private Future<String> pendingRequest;
 /**
  * Set by the background task and by saveDeviceId; once it is non-empty, later tasks return it
  * without reading preferences or the network.
  */
 private String deviceId;
 private boolean deviceCreated;//设备ID是否已创建过
 private static DeviceIdManager instance;
 private Mtop mtop;

 private DeviceIdManager() {
 }

 /**
  * Synchronized, so concurrent first calls still share one instance.
  */
 public static synchronized DeviceIdManager getInstance() {
  if (instance == null) {
   instance = new DeviceIdManager();
  }
  return instance;
 }

 public synchronized Future<String> getDeviceId(final Context context, Mtop mtopInstance) {
  // A new single-thread executor is made per call and shut down right after its task is submitted,
  // so its thread ends when the task finishes; on the reuse path it is shut down unused.
  ExecutorService executorService = Executors.newSingleThreadExecutor();
  if (pendingRequest != null && !pendingRequest.isDone()) {
   LogUtil2.i("DeviceIdManager", "getDeviceID return last");
   executorService.shutdown();
   return pendingRequest;
  } else {
   // The mtop instance is replaced only when a new task starts; fetchRemoteDeviceId reads it on
   // the executor thread.
   this.mtop = mtopInstance;
   LogUtil2.i("DeviceIdManager", "getDeviceID work");
   Callable<String> callable = new Callable<String>() {
    @Override
    public String call() throws Exception {
     if (TextUtils.isEmpty(deviceId)) {
      deviceId = loadLocalDeviceId(context);
     }
     if (TextUtils.isEmpty(deviceId)) {
      deviceId = fetchRemoteDeviceId(context);
     }
     return deviceId;
    }
   };
   FutureTask<String> futureTask = new FutureTask<String>(callable);
   executorService.execute(futureTask);
   executorService.shutdown();
   pendingRequest = futureTask;
   return pendingRequest;
  }
 }

 private String fetchRemoteDeviceId(Context context) {
  if (mtop == null) {
   throw new RuntimeException("mtop instance == null in getRemoteDeviceID()");
  }
  MtopSysNewDeviceIdRequest mtopSysNewDeviceIdRequest = new MtopSysNewDeviceIdRequest();
  Device device = DeviceInfo.getDevice(context);
  // Java concatenation turns null into the text "null", so this check is true only when all three
  // parts are empty strings.
  String devicegid = device.getImei() + device.getImsi() + device.getAndroidId();
  if (TextUtils.isEmpty(devicegid)) {
   return null;
  }
  mtopSysNewDeviceIdRequest.device_global_id = devicegid;
  // new_device is true unless loadLocalDeviceId, which runs before this, found the created flag
  // set to "1".
  mtopSysNewDeviceIdRequest.new_device = !deviceCreated;
  mtopSysNewDeviceIdRequest.c0 = Build.BRAND;
  mtopSysNewDeviceIdRequest.c1 = Build.MODEL;
  mtopSysNewDeviceIdRequest.c2 = DeviceIdentifiers.getImei(context);
  mtopSysNewDeviceIdRequest.c3 = DeviceIdentifiers.getImsi(context);
  mtopSysNewDeviceIdRequest.c4 = DeviceIdentifiers.getMacAddress(context);
  mtopSysNewDeviceIdRequest.c5 = DeviceIdentifiers.getSerialNumber();
  mtopSysNewDeviceIdRequest.c6 = DeviceIdentifiers.getAndroidId(context);
  // A blocking network call; it runs on the executor thread, not on the caller's.
  MtopResponse response = mtop.build(mtopSysNewDeviceIdRequest, null).syncRequest();

  // Only a successful call yields and saves an id; every other outcome falls through to null, and
  // the Future completes with null.
  if (response.isApiSuccess()) {
   BaseOutDo outputDo = MtopConvert.jsonToOutputDO(response.getBytedata(), MtopSysNewDeviceIdResponse.class);
   MtopSysNewDeviceIdResponseData mtopSysNewDeviceIdResponseData = (MtopSysNewDeviceIdResponseData) outputDo.getData();
   String deviceId = mtopSysNewDeviceIdResponseData.device_id;
   saveDeviceId(context, deviceId);
   return deviceId;
  } else if (response.isSessionInvalid()) {

  } else if (response.isSystemError() || response.isNetworkError() || response.isExpiredRequest() || response.is41XResult() || response.isApiLockedResult() || response.isMtopSdkError()) {

  }

  return null;
 }

 private String loadLocalDeviceId(Context context) {
  String deviceIdJson = "";
  String deviceid = null;
  if (context != null) {
   // Both the JSON id and the created flag are kept in the "deviceId_store" preferences.
   SharedPreferences sp = context.getSharedPreferences("deviceId_store", Context.MODE_PRIVATE);
   deviceIdJson = sp.getString("deviceId_jsoniInfo", "");
   if (TextUtils.equals(sp.getString("deviceId_created", "0"), "1")) {
    deviceCreated = true;
   }

   LogUtil2.i("DeviceIdManager", "mydeviceId  getSharedPreferences  deviceInfo:" + deviceIdJson);
   // The id is stored as a JSON object with a "deviceId" field; optString gives an empty string if
   // the field is missing, which the caller treats as no id and answers with a remote fetch.
   if (!TextUtils.isEmpty(deviceIdJson)) {
    try {
     JSONObject jsonObj = new JSONObject(deviceIdJson);
     deviceid = jsonObj.optString("deviceId");
    } catch (Exception e) {
     e.printStackTrace();
    }
   }
  }
  return deviceid;
 }

 private void saveDeviceId(Context context, String deviceId) {
  // Empty ids are never saved. The id and the created flag are written together, and commit writes
  // them synchronously.
  if (!TextUtils.isEmpty(deviceId)) {
   this.deviceId = deviceId;
   Map<String, String> datas = new HashMap<String, String>();
   datas.put("deviceId", deviceId);
   SharedPreferences sp = context.getSharedPreferences("deviceId_store", Context.MODE_PRIVATE);
   SharedPreferences.Editor editor = sp.edit();
   JSONObject json = new JSONObject(datas);
   LogUtil2.i("DeviceIdManager", "mydeviceId savejson:" + json.toString());
   String deviceinfo = json.toString();
   editor.putString("deviceId_jsoniInfo", deviceinfo);
   editor.putString("deviceId_created", "1");
   editor.commit();
  }
 }
}
