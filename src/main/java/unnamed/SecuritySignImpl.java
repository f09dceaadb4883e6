/*
 * Implements ISign on top of the security JNI and Security Guard libraries, producing request
 * signatures and security body data. initialize must run first. It reads the app key for the given
 * environment from the static data store, registers that key globally, starts the asynchronous
 * native library load and builds the helper objects held in the fields. The other methods check
 * the field they rely on, and return null when that field or their own input is missing. Failures
 * in initialize, in the two signRequest calls and in getSign are caught and logged rather than
 * thrown.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

import com.taobao.securityjni.GlobalInit;
import com.taobao.securityjni.SecretUtil;
import com.taobao.securityjni.StaticDataStore;
import com.taobao.securityjni.UtilWX;
import com.taobao.securityjni.tools.DataContext;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.taobao.wireless.security.sdk.securitybody.ISecurityBodyComponent;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

/**
 * Description :调用Security签名 <br>
 */
public class SecuritySignImpl implements ISign {
    private static final String TAG = "mtopsdk.SecuritySignImpl";
    /**
     * These fields stay null until initialize reaches the step that assigns them. A failure
     * part-way through leaves the later fields null.
     */
    private SecretUtil secretUtil = null;
    private UtilWX utilWx = null;
    private StaticDataStore dataStore = null;
    private SecurityGuardManager guardManager = null;
    private ISecurityBodyComponent bodyComponent = null;

    /**
     * 初始化信息
     *
     * @param context 上下文
     * @param env     环境
     */
    @Override
    public void initialize(Context context, int env) {
        // Without a Context nothing is built, so every later call that needs these fields returns
        // null.
        if (context == null) {
            TBSdkLog.e(TAG, "[init]" + "SecuritySignImpl init.context is null");
            return;
        }
        try {
            long start = System.currentTimeMillis();
            // The JNI helpers receive this wrapper, while SecurityGuardManager below gets the
            // original Context.
            ContextWrapper contextWrapper = new ContextWrapper(context);
            /**
             * 设置appKey
             */
            dataStore = new StaticDataStore(contextWrapper);
            // The env value serves as the data store index for the app key lookup.
            DataContext dataContext = new DataContext(env, null);

            String appKey = dataStore.getAppKey(dataContext);
            TBSdkLog.d(TAG, "[init]" + "SecuritySignImpl ISign init.set GlobalAppKey=" + appKey);
            // The app key fetched above is registered globally before the native load starts and
            // before SecretUtil and UtilWX are created.
            GlobalInit.SetGlobalAppKey(appKey);
            /**
             * 异步加载so文件
             */
            GlobalInit.GlobalSecurityInitAsyncSo(contextWrapper);

            secretUtil = new SecretUtil(contextWrapper);
            utilWx = new UtilWX(contextWrapper);
            /**
             * 初始化SecurityGuardManager
             */
            guardManager = SecurityGuardManager.getInstance(context);
            // The body component is initialized with the same app key that was registered
            // globally.
            bodyComponent = guardManager.getSecurityBodyComp();
            bodyComponent.initSecurityBody(appKey);
            TBSdkLog.d(TAG, "[init]" + "SecuritySignImpl ISign init succeed.init time=" + (System.currentTimeMillis() - start));
        } catch (Throwable e) {
            // Catching Throwable also covers errors such as a native library failing to load, so
            // problems here show only in the log.
            TBSdkLog.e(TAG, "[init]" + "SecuritySignImpl init securityguard error.---" + e.toString());
        }
    }

    /**
     * 获取appkey
     *
     * @param appKeyEntry 参数
     */
    @Override
    public String getKeyByEntry(AppKeyEntry appKeyEntry) {
        // An explicit appKey on the entry wins. Otherwise the key is looked up by the entry's
        // index, which needs initialize to have created the data store; an entry with a null
        // appKey and index 2 reads the key stored at index 2.
        if (appKeyEntry == null) return null;
        if (appKeyEntry.appKey != null) return appKeyEntry.appKey;
        if (this.dataStore == null) return null;
        DataContext dataContext = new DataContext(appKeyEntry.index, null);
        return this.dataStore.getAppKey(dataContext);
    }

    /**
     * 阿里无线通道签名获取
     */
    @Override
    public String getSignByEntry(HashMap<String, String> entryMap, AppKeyEntry appKeyEntry) {
        String sign = null;
        // The result is null when any input is missing or when initialize has not created
        // secretUtil.
        if (entryMap != null && appKeyEntry != null && secretUtil != null) {
            DataContext dataContext = new DataContext(appKeyEntry.index, null);
            if (appKeyEntry.appKey != null) {
                // An explicit appKey travels as extra data, encoded with the platform default
                // charset, alongside the index.
                dataContext.extData = appKeyEntry.appKey.getBytes();
            }
            // If entryMap is empty, buildSignParams returns null and that null is passed on to
            // getSign.
            sign = secretUtil.getSign(buildSignParams(entryMap), dataContext);
        }
        return sign;
    }

    /**
     * 构造签名参数
     */
    public static HashMap<String, String> buildSignParams(Map<String, String> signInfo) {
        // Only seven fields are copied, renamed from lowercase request keys to uppercase sign
        // keys; for example, "t" becomes TIME. A key absent from signInfo is stored as a null
        // value, unlike buildSecurityParams. A null or empty map yields null.
        HashMap<String, String> signParams = null;
        if (signInfo != null && signInfo.size() >= 1) {
            signParams = new HashMap<String, String>();
            signParams.put("API", signInfo.get("api"));//必须
            signParams.put("V", signInfo.get("v"));//必须
            signParams.put("IMEI", signInfo.get("imei"));//必须
            signParams.put("IMSI", signInfo.get("imsi"));//必须
            signParams.put("DATA", signInfo.get("data"));//必须
            signParams.put("TIME", signInfo.get("t"));//必须
            signParams.put("ECODE", signInfo.get("ecode"));//必须
        }
        return signParams;
    }

    /**
     * 构建安全组件请求参数
     *
     * @param signInfo 签名参数
     * @return 安全组件加密请求参数
     */
    private HashMap<String, String> buildSecurityParams(Map<String, String> signInfo) {
        HashMap<String, String> securityParams = null;
        // All eleven keys always get a value, because nullToEmpty turns absent entries into "". A
        // map holding only api="a" yields API="a" and "" for the other ten. Note that "deviceId"
        // is read in camel case and "extdata" becomes EXT.
        if (signInfo != null && signInfo.size() >= 1) {
            securityParams = new HashMap<String, String>();
            securityParams.put("ECODE", nullToEmpty(signInfo.get("ecode")));
            securityParams.put("DATA", nullToEmpty(signInfo.get("data")));
            securityParams.put("TIME", nullToEmpty(signInfo.get("t")));
            securityParams.put("API", nullToEmpty(signInfo.get("api")));
            securityParams.put("V", nullToEmpty(signInfo.get("v")));
            securityParams.put("SID", nullToEmpty(signInfo.get("sid")));
            securityParams.put("TTID", nullToEmpty(signInfo.get("ttid")));
            securityParams.put("DEVICEID", nullToEmpty(signInfo.get("deviceId")));
            securityParams.put("LAT", nullToEmpty(signInfo.get("lat")));
            securityParams.put("LNG", nullToEmpty(signInfo.get("lng")));
            securityParams.put("EXT", nullToEmpty(signInfo.get("extdata")));
        }
        return securityParams;
    }

    /**
     * mtop签名获取
     */
    @Override
    public String getSignByParams(HashMap<String, String> signParams, String appkey) {
        String signData = null;
        // Returns null when either argument is null, when initialize has not set guardManager, or
        // when signing throws.
        if (signParams != null && appkey != null) {
            if (guardManager == null) {
                TBSdkLog.e(TAG, "[getMtopSignApi4]" + "SecurityGuardManager is null,please call ISign init()");
            } else {
                try {
                    SecurityGuardParamContext context = new SecurityGuardParamContext();
                    context.appKey = appkey;
                    // This request type value is what separates this method from encode, which
                    // builds the same parameters but sends 15.
                    context.requestType = 4;
                    context.paramMap = buildSecurityParams(signParams);
                    ISecureSignatureComponent signatureComp = guardManager.getSecureSignatureComp();
                    signData = signatureComp.signRequest(context);
                } catch (Throwable e) {
                    TBSdkLog.e(TAG, "[getMtopSignApi4] ISecureSignatureComponent signRequest error", e);
                }
            }
        }
        return signData;
    }


    /**
     * 获取安全保镖签名获取
     */
    @Override
    public String encode(HashMap<String, String> signInfo, String appkey) {
        String signData = null;
        if (signInfo != null && appkey != null) {
            if (guardManager == null) {
                TBSdkLog.e(TAG, "[getMtopSignApi4Ext]" + "SecurityGuardManager is null,please call ISign init()");
            } else {
                try {
                    SecurityGuardParamContext context = new SecurityGuardParamContext();
                    context.appKey = appkey;
                    // Apart from this request type and the log tag, encode follows the same steps
                    // as getSignByParams.
                    context.requestType = 15;
                    context.paramMap = buildSecurityParams(signInfo);
                    ISecureSignatureComponent signatureComp = guardManager.getSecureSignatureComp();
                    signData = signatureComp.signRequest(context);
                } catch (Throwable e) {
                    TBSdkLog.e(TAG, "[getMtopSignApi4Ext] ISecureSignatureComponent signRequest error", e);
                }
            }
        }
        return signData;
    }

    /**
     * 获取安全校验签名
     *
     * @param timeStamp 时间
     * @param appkey    appkey
     */
    @Override
    public String getSign(String timeStamp, String appkey) {
        String securityData = null;
        // Both strings must be non-blank. When bodyComponent is missing, the result stays null and
        // nothing is logged.
        if (!StringUtils.isBlank(appkey) && !StringUtils.isBlank(timeStamp)) {
            try {
                if (bodyComponent != null) {
                    securityData = bodyComponent.getSecurityBodyData(timeStamp, appkey);
                }
            } catch (Throwable t) {
                TBSdkLog.e(TAG, "[getSecBodyData] ISecurityBodyComponent getSecurityBodyData(String,String) error", t);
            }
        }
        return securityData;
    }

    /**
     * null转空字符串
     */
    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
