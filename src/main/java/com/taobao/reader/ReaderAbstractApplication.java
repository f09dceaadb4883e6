/*
 * Sets up the application process. On create it records the application context, lets a subclass
 * load constants through initConstant, and prepares storage and pinyin support. Unless the
 * data-usage dialog flag is set, it then starts analytics, logging, the network SDK and push
 * settings. It also keeps a shared network SDK instance whose device id is registered lazily, and
 * a server clock: one asynchronous request fetches the server timestamp, and later reads add the
 * elapsed monotonic time to it. All of this state is static, so every caller in the process sees
 * the same values.
 */
package com.taobao.reader;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.taobao.statistic.TBS;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;

import org.json.JSONObject;

import unnamed.AndroidUtil;
import unnamed.PinyinConverter;
import unnamed.AppConfig;
import unnamed.AppFlags;
import unnamed.DeviceIdManager;
import unnamed.EnvironmentConfig;
import unnamed.FileUtils3;
import unnamed.LogUtils;
import unnamed.MtopHelper;
import unnamed.PreferenceUtils;
import unnamed.PushSettings;
import unnamed.ReaderUtils;
import unnamed.StoragePaths;
import unnamed.StringUtils2;

public class ReaderAbstractApplication extends Application {
    private final static String TAG = "ReaderApplication";
    public static Application sContext;

    public static boolean sIsUserTrackInited = false;
    public static boolean sIsNeedToUninitUserTrack = false;

    /**
     * sServerBaseTime moves from this error value to TIME_FLAG_LOADING while a request runs, then
     * to the server timestamp in milliseconds; only positive values are used as a base.
     */
    private static long TIME_FLAG_ERROR = -1;
    private static long TIME_FLAG_LOADING = 0;
    // 服务端基准时间
    private static long sServerBaseTime = TIME_FLAG_ERROR;
    // 使用nano时间戳，消除本地时间变更的影响
    private static long sLocalTime = 0;

    /*
     * 表示异步初始化已开始
     */
    public static boolean mAsyncInited = false;

    /**
     * Created once in initMtopSDK and cleared in onTerminate; getMtopInstance reads it but never
     * creates it.
     */
    private static Mtop sMTOPInstance = null;
    public static String sDeviceId = null;

    @Override
    public void onCreate() {
        super.onCreate();

        sContext = this;
        if(ReaderUtils.isLargeScreen(getApplicationContext())){
            AppFlags.isLargeScreen = true;
        }
        
        // initConstant runs first so values a subclass sets, such as ttid and showDataUsageDialog,
        // are in place before storage setup and the check below.
        initConstant();
        initWithoutNetwork();

        // When the data-usage dialog flag is set, analytics, the network SDK and push settings are
        // not started here.
        if (!AppFlags.showDataUsageDialog) {
            initCore();
        }
    }

    private void initWithoutNetwork() {
        // 初始化文件管理
        StoragePaths.getInstance().init(this);

        // 确保日志目录存在
        FileUtils3.makeDirs(StoragePaths.getInstance().getLogDir());

        PinyinConverter.init(this);
    }

    public void initCore() {
        // The flag keeps analytics setup to a single run even if initCore is called again; the
        // logging switch is simply reapplied, and initMtopSDK checks for an existing instance.
        if (!sIsUserTrackInited) {
            TBS.setEnvironment(this);
            TBS.setAppKey(EnvironmentConfig.getInstance().getAppKey(),
                    EnvironmentConfig.getInstance().getAppSecret());
            TBS.setChannel(AppConfig.ttid);
            TBS.init();

            sIsUserTrackInited = true;
        }
        initTaoLog();
        initMtopSDK();

        // 消息推送相关
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Push is enabled when the stored setting is 1 or absent, since 1 is the default,
                // and any other value disables it; this runs on a new thread.
                int status = PreferenceUtils.getInt("setting",
                        getApplicationContext(),
                        "app_setting_message_status",
                        1);
                if (status == 1) {
                    PushSettings.enable(getApplicationContext());
                } else {
                    PushSettings.disable(getApplicationContext());
                }

            }
        }).start();

    }

    private void initTaoLog() {
        // Logging is off only for RELEASE and on for every other environment.
        switch (AppFlags.environment) {
        case RELEASE: {
            LogUtils.setEnabled(false);
            break;
        }
        default: {
            LogUtils.setEnabled(true);
            break;
        }
        }
    }

    private void initMtopSDK() {
        if (sMTOPInstance == null) {
            // Only TEST, PRE and RELEASE switch the SDK's mode; any other environment leaves its
            // default mode.
            Mtop.setAppKeyIndex(0, 2);
            sMTOPInstance = Mtop.instance(getApplicationContext(), AppConfig.ttid);
            if (AppFlags.ServerEnvironment.TEST == AppFlags.environment) {
                sMTOPInstance.switchEnvMode(EnvModeEnum.TEST);
            } else if (AppFlags.ServerEnvironment.PRE == AppFlags.environment) {
                sMTOPInstance.switchEnvMode(EnvModeEnum.PREPARE);
            } else if (AppFlags.ServerEnvironment.RELEASE == AppFlags.environment) {
                sMTOPInstance.switchEnvMode(EnvModeEnum.ONLINE);
            }
            MtopHelper.init();
        }
    }

    public static Mtop getMtopInstance() {
        // The device id is fetched only while sDeviceId is empty; initCore must already have
        // created the SDK instance, because it is dereferenced below.
        if (StringUtils2.isEmpty(sDeviceId)) {
            Future<String> future = DeviceIdManager.getInstance().getDeviceId(sContext, sMTOPInstance);
            if (future != null) {
                try {
                    // Blocks until the id future completes; on any exception, or when the result
                    // is empty, the id from AndroidUtil.getDeviceId2 is used instead.
                    sDeviceId = future.get();
                } catch (InterruptedException e) {
                    sDeviceId = AndroidUtil.getDeviceId2(sContext);
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    sDeviceId = AndroidUtil.getDeviceId2(sContext);
                    e.printStackTrace();
                } catch (Exception e) {
                    sDeviceId = AndroidUtil.getDeviceId2(sContext);
                    e.printStackTrace();
                }
                if (StringUtils2.isEmpty(sDeviceId)) {
                    sDeviceId = AndroidUtil.getDeviceId2(sContext);
                }

            }
            sMTOPInstance.registerDeviceId(sDeviceId);
        }
        return sMTOPInstance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Shuts down the SDK and nulls it, so a later initMtopSDK call would build a new instance.
        StoragePaths.getInstance().release();
        if(sMTOPInstance != null){
            sMTOPInstance.unInit();
            sMTOPInstance = null;
        }
    }

    /**
     * Empty hook that subclasses override to set configuration values; it runs inside onCreate
     * before any other setup.
     */
    protected void initConstant() {

    }

    private void initConfigFromAssets(){
        InputStream is = null;
        try {
            is = this.getAssets().open("config.properties");
            Properties properties = new Properties();
            properties.load(is);

            String ttid = properties.getProperty("ttid");
            String isHideAppShare = properties.getProperty("isHideAppShare");
            String isShowDataUsageDailog = properties.getProperty("isShowDataUsageDailog");
            String isHideShortCut = properties.getProperty("isHideShortCut");

            if(!StringUtils2.isBlank(ttid)){
                AppConfig.ttid = ttid;
            }

            if(!StringUtils2.isBlank(isHideAppShare)){
                AppFlags.isHideAppShare = Boolean.parseBoolean(isHideAppShare);
            }

            if(!StringUtils2.isBlank(isShowDataUsageDailog)){
                AppFlags.showDataUsageDialog = Boolean.parseBoolean(isShowDataUsageDailog);
            }

            if(!StringUtils2.isBlank(isHideShortCut)){
                AppFlags.isHideShortCut = Boolean.parseBoolean(isHideShortCut);
            }

        } catch (Exception  e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static String getServerTimeString() {
        // Converts milliseconds to whole seconds, so 1,002,500 ms gives "1002".
        return String.valueOf(getServerTime() / 1000);
    }

    /**
     * 如果实在获取不到服务器时间，使用本地时间，毫秒表示
     */
    public static synchronized long getServerTime() {
        long serverTime = 0;
        // With a base, adds the monotonic time elapsed since updateTimeInfo: a base of 1,000,000
        // ms plus 2,500,000,000 ns elapsed gives 1,002,500 ms, unaffected by device clock changes.
        // Without a base (error or loading) the local clock is returned.
        if (sServerBaseTime > 0) {
            long elapsedTime = System.nanoTime() - sLocalTime;
            serverTime = sServerBaseTime + elapsedTime / 1000000;
        } else {
            serverTime = System.currentTimeMillis();
        }
        return serverTime;
    }

    /**
     * 更新本地变量中的服务端时间与本地时间对应关系
     */
    public static synchronized void updateTimeInfo(long serverTime) {
        sServerBaseTime = serverTime;
        // Records the nano clock at the moment the base is set; both methods hold the class lock,
        // so getServerTime never pairs a new base with an old reference.
        sLocalTime = System.nanoTime();
    }

    /**
     * 获取服务端的时间，矫正本地的时间
     */
    public synchronized void initCoreAsync() {
        // Starts the server-time thread at most once per process, since mAsyncInited is static and
        // never reset.
        if (true != mAsyncInited) {
            mAsyncInited = true;
        } else {
            return;
        }
        (new Thread(new ServerTimeTask())).start();
    }

    class ServerTimeTask implements Runnable {

        @Override
        public void run() {
            initServerTime();
        }

    }

    /**
     * 获取服务器时间
     *
     */
    public void initServerTime() {
        // Only the error state starts a request; switching to loading first makes repeated calls
        // return early while one is pending.
        if (TIME_FLAG_ERROR == sServerBaseTime) {
            sServerBaseTime = TIME_FLAG_LOADING;
        } else {
            return;
        }

        MtopRequest request = new MtopRequest();
        request.setApiName("mtop.common.getTimestamp");
        request.setVersion("*");
        MtopProxy proxy = new MtopProxy(request, new MtopNetworkProp(), null, new MtopCallback.MtopFinishListener() {

            @Override
            public void onFinished(MtopFinishEvent event, Object context) {
                // Reads field "t" from the response data as milliseconds. A parse failure resets
                // the state to error so a later call can request again, while a missing event or
                // response leaves it at loading.
                if (event != null && event.getMtopResponse() != null) {
                    JSONObject dataJsonObject = event.getMtopResponse().getDataJsonObject();
                    try {
                        String time = dataJsonObject.getString("t");
                        if (!TextUtils.isEmpty(time)) {
                            long serverTime = Long.parseLong(time);
                            ReaderAbstractApplication.updateTimeInfo(serverTime);
                        }
                    } catch (Exception e) {
                        sServerBaseTime = TIME_FLAG_ERROR;
                    }

                }

            }
        });

        proxy.asyncApiCall();
    }

    @SuppressWarnings("unused")
    private String getSign() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        while (iter.hasNext()) {
            PackageInfo packageinfo = iter.next();
            String packageName = packageinfo.packageName;
            if (packageName.equals(getPackageName())) {
                return packageinfo.signatures[0].toCharsString();
            }
        }
        return null;
    }

    /**
     * Scans the running processes for the given pid and returns its name, or null when none
     * matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : runningApps) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
