/*
 * Runs the order flow for one item: build the order, let the user adjust it, then create it and
 * hand the returned payment order id to PaymentLauncher. onCreate reads the item id from the
 * intent; for a serial book it first fetches skuId and ebookChapters over HTTP in ExtraInfoTask,
 * whose result reaches buildOrder through WeakActivityHandler, and otherwise it calls buildOrder
 * directly. PurchaseManager delivers each Mtop result to onSuccess or onError, which either render
 * the order through PurchaseViewBuilder into the purchase and fee frames or show a toast. The view
 * builder calls back through onCallBusinessListener to trigger adjustOrder and purchase, and a
 * progress overlay is shown before each request and hidden as its result is handled.
 */
package com.taobao.reader.purchase.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.purchase.manager.IPurchaseRequestListener;
import com.taobao.reader.purchase.manager.PurchaseManager;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import cyvolor.mtop.trade.adjustBuildOrder.MtopTradeAdjustBuildOrderResponse;
import cyvolor.mtop.trade.buildOrder.MtopTradeBuildOrderRequest;
import cyvolor.mtop.trade.buildOrder.MtopTradeBuildOrderResponse;
import cyvolor.mtop.trade.createOrder.MtopTradeCreateOrderResponse;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBus;
import unnamed.HttpTask;
import unnamed.LogUtil2;
import unnamed.LoginManager;
import unnamed.AndroidUtil;
import unnamed.PaymentLauncher;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.UrlBuilder;
import unnamed.UserManager;
import unnamed.ValidationResult;

/**
 * 购买对应的Activity,采用ViewFlipper的方式来实现
 *
 */
public class PurchaseActivity extends BaseActivity implements IPurchaseRequestListener{
    /**
     * The only code WeakActivityHandler handles; ExtraInfoTask sends it once the extra-info
     * request returns a non-empty body.
     */
    private static final int MSG_GET_SERIAL_BOOK_INFO = 1;
    private static final String TAG = "PurchaseActivity";

    private PurchaseViewBuilder mPurchaseViewBuilder;
    /**
     * Latest parameter JSON from the view builder; adjustOrder sends this field, so it must be set
     * before that call.
     */
    private String mCurrentJson;
    private TextView mPurchaseBtn;
    private TextView mDeliveryBtn;
    private LinearLayout mPurchaseFrame;
    private LinearLayout mDeliveryFrame;
    private ViewFlipper mFlipper;
    private PurchaseManager mPurchaseManager;
    private UserDO mUserDO;
    private RelativeLayout mFeeContent;
    private View mProgressLayout;
    private MtopTradeBuildOrderRequest mBuildOrderRequest;
    private String mItemId;
    private String mSkuId;

    // 数据类型，默认为1
    private int mDataType = 1;

    /**
     * Read from the intent only for a serial book whose dataType is 1; otherwise it stays null and
     * no chapterIds are sent.
     */
    private String[] mChapterIds;

    /**
     * Kept so that onDestroy can cancel a fetch that is still pending.
     */
    private ExtraInfoTask mGetSerialBookExtraInfoTask;

    /**
     * Holds the two strings taken from the extra-info response; either one stays null when the
     * response lacks that key or fails to parse.
     */
    public static class SerialBookExtraInfo {
        @Expose
        @SerializedName("skuId")
        public String skuId;

        @Expose
        @SerializedName("ebookChapters")
        public String ebookChapters;
    }

    /**
     * Created with the looper of the thread that constructs the activity, so the message
     * ExtraInfoTask posts is handled on that thread.
     */
    private final Handler mHandler = new WeakActivityHandler(this);

    // 使用静态内部类加弱引用防止内存泄露
    static class WeakActivityHandler extends Handler {
        /**
         * Once the activity has been collected, get returns null and the message is ignored.
         */
        private final WeakReference<PurchaseActivity> activityRef;

        public WeakActivityHandler(PurchaseActivity activity) {
            activityRef = new WeakReference<PurchaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PurchaseActivity activity = activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_GET_SERIAL_BOOK_INFO: {
                    // A null payload means no order parameters are available, so the user sees an
                    // error toast and the screen closes.
                    SerialBookExtraInfo info = (SerialBookExtraInfo) msg.obj;
                    if (info != null) {
                        activity.buildOrder(info);
                    } else {
                        Toast toast = Toast.makeText(
                                activity.getApplicationContext(),
                                R.string.purchase_error_get_param,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        activity.finish();
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity);
        mProgressLayout = findViewById(R.id.progressLayout);
        mFlipper = (ViewFlipper) findViewById(R.id.purchase_flipper);
        // Starts on the flipper's first page.
        mFlipper.setDisplayedChild(0);
        mPurchaseBtn = (TextView) findViewById(R.id.purchase_btn);
        mDeliveryBtn = (TextView) findViewById(R.id.managedelivery_btn);
        mPurchaseFrame = (LinearLayout) findViewById(R.id.purchase_frame);
        mDeliveryFrame = (LinearLayout) findViewById(R.id.delivery_frame);
        mFeeContent = (RelativeLayout) findViewById(R.id.fee_content);

        mUserDO = ReaderRuntime.getInstance().getCurrentUser();

        // The item id is required: buildOrder sends it, and ExtraInfoTask parses it with
        // Long.parseLong, which throws on null or non-numeric text.
        mItemId = getIntent().getStringExtra("itemId");

        // 判断是否是半本
        boolean isSerialBook = getIntent().getBooleanExtra("isSerialBook",
                false);
        if (isSerialBook) {
            // 半本的话需要做一次额外的去服务器端获得相应的数据
            mDataType = getIntent().getIntExtra("dataType", 1);
            // Chapter ids are read only for dataType 1; for other data types the request carries
            // just itemId and dataType.
            if (mDataType == 1) {
                mChapterIds = getIntent().getStringArrayExtra("chapterIds");
            }

            // The overlay stays up while the extra info loads; buildOrder later calls
            // onDataReceiveStart again, which only keeps it visible.
            onDataReceiveStart();
            mGetSerialBookExtraInfoTask = new ExtraInfoTask();
            mGetSerialBookExtraInfoTask.startTask();
        } else {
            buildOrder(null);
        }
    }

    /**
     * Each call creates a new PurchaseManager and request that buy quantity 1 of mItemId now; a
     * null info means a plain book. For a serial book, info.skuId is applied first and then
     * overridden by the skuId of the first entry in the data array inside ebookChapters. For
     * example, info.skuId "5" with ebookChapters {"data":[{"skuId":"9"}]} ends with skuId "9".
     */
    private void buildOrder(SerialBookExtraInfo info) {
        mPurchaseManager = new PurchaseManager(getApplication());
        mBuildOrderRequest = new MtopTradeBuildOrderRequest();
        mBuildOrderRequest.buyNow = true;
        mBuildOrderRequest.quantity = "1";
        mBuildOrderRequest.itemId = mItemId;

        // 半本需要扩展一下相应的参数
        if (info != null) {
            // 如果是半本的话需要重置掉下单参数
            if (!TextUtils.isEmpty(info.skuId)) {
                mBuildOrderRequest.skuId = info.skuId;
            }

            // 半本的时候需要拼装ebookChapters为扩展参数
            if (!TextUtils.isEmpty(info.ebookChapters)) {
                // A parse failure is only logged; the skuId from info stays, and exParams is still
                // built from the raw string below.
                try {
                    JSONObject obj = new JSONObject(info.ebookChapters);
                    if (obj.has("data")) {
                        JSONArray data = obj.getJSONArray("data");
                        if (data != null && data.length() > 0) {
                            JSONObject item = data.getJSONObject(0);
                            if (item != null && item.has("skuId")) {
                                String skuId = item.getString("skuId");
                                if (!TextUtils.isEmpty(skuId)) {
                                    mBuildOrderRequest.skuId = skuId;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil2.d(TAG,"buildOrder::JSON parse error");
                }
                // The whole ebookChapters string is wrapped here, not just its data array.
                String exParam = getMtopExParam(info.ebookChapters);
                mBuildOrderRequest.exParams = exParam;
            }
        }

        // The listener is registered before the request is sent, so the result has a receiver when
        // it arrives.
        mPurchaseManager.setPurchaseRequestListener(PurchaseActivity.this);

        onDataReceiveStart();
        mPurchaseManager.buildOrder(PurchaseActivity.this, mBuildOrderRequest);
    }

    /**
     * Only the success callback is implemented: it posts a buy-success event carrying the item id
     * and closes the screen.
     */
    private PaymentLauncher.OnPayCompleteListener mOnAlipayComplete = new PaymentLauncher.OnPayCompleteListener() {

        @Override
        public void onPaySuccess(String itemId) {
            ReadEvent event = new ReadEvent("event_type_buy_book_success");
            event.putString("item_id", itemId);

            EventBus.getDefault().post(event);

            PurchaseActivity.this.finish();
        }
    };

    private PaymentLauncher mService;

    /**
     * Handles errors by request type, and each handled type hides the progress overlay; a
     * finishing activity or a null result returns before that step, leaving the overlay as it is.
     */
    @Override
    public void onError(int requestType, MtopResponse result) {
        // 如果当前Activity已经销毁则不在处理后续逻辑
        if (this.isFinishing()) {
            return;
        }
        if (result == null) {
            return;
        }
        // When the session is invalid, an auto login starts if both the user manager and the
        // account manager exist, and progress is hidden with LOGIN_NEED, without a toast.
        if (result.isSessionInvalid()) {//需重新登录
            UserManager um = ReaderRuntime.getInstance().getUserManager();
            if (um != null) {
                LoginManager am = um.getAccountManager();
                if (am != null) {
                    am.autoLogin();
                }
            }
            onDataReceiveFinish(requestType,false, LOGIN_NEED);
        } else {
            String errCode = result.getRetCode();
            String errDescription = result.getRetMsg();
            switch (requestType) {
            case PurchaseManager.BUILD_ORDER:
                // Progress is hidden before the code is examined. json_parse_error then ends
                // without a message, NO_ADDRESS gets its own text, any other code shows the server
                // message, and a null code shows nothing.
                onDataReceiveFinish(PurchaseManager.BUILD_ORDER,true, errCode);
                if (errCode != null && errCode.equals("json_parse_error")){
                    return;
                }
                if (errCode != null) {
                    if (errCode.equals("NO_ADDRESS")) {
                        onDataReceiveFinish(PurchaseManager.BUILD_ORDER,true,null);
                        Toast toast = Toast.makeText(
                                getApplicationContext(),
                                (getApplicationContext()
                                        .getText(R.string.purchase_error_no_address)),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // An empty or null server message falls back to the generic unknown-error
                        // text.
                        if(errDescription == null || errDescription.length() == 0){
                            errDescription = getResources().getString(R.string.purchase_error_unknow);
                        }
                        Toast toast = Toast.makeText(getApplicationContext(),
                                errDescription, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        onDataReceiveFinish(PurchaseManager.BUILD_ORDER,true,null);
                    }
                }
                break;
            case PurchaseManager.ADJUST_BUILD_ORDER:
                // Unlike the build-order branch, a json_parse_error here is shown to the user.
                onDataReceiveFinish(PurchaseManager.ADJUST_BUILD_ORDER,true, errCode);
                if (errCode != null) {
                    if (errCode.equals("json_parse_error")) {
                        Toast toast = Toast
                                .makeText(
                                        getApplicationContext(),
                                        (getApplicationContext()
                                                .getText(R.string.purchase_error_json_parser)),
                                        Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (errCode.equals("NO_ADDRESS")) {
                        Toast toast = Toast
                                .makeText(
                                        getApplicationContext(),
                                        (getApplicationContext()
                                                .getText(R.string.purchase_error_no_address)),
                                        Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Same fallback as the build-order branch.
                        if(errDescription == null || errDescription.length() == 0){
                            errDescription = getResources().getString(R.string.purchase_error_unknow);
                        }
                        Toast toast = Toast.makeText(getApplicationContext(),
                                errDescription, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        onDataReceiveFinish(PurchaseManager.ADJUST_BUILD_ORDER,true,null);
                    }
                }
                break;
            case PurchaseManager.CREATE_ORDER:
                if (errCode != null) {
                    // Both verification-code error codes show the server message as it is, without
                    // the empty-message fallback used in the other branches.
                    if (errCode.equals("check code err") || errCode.equals("NEED_CHECK_CODE")) {// 验证码
                        onDataReceiveFinish(PurchaseManager.CREATE_ORDER,true,null);
                        Toast toast = Toast.makeText(getApplicationContext(),
                                errDescription, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // A code that is blank or only whitespace is reported as a network error.
                        if(errCode.trim().equals("")){
                            onDataReceiveFinish(PurchaseManager.CREATE_ORDER,true,null);
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    (getApplicationContext()
                                            .getText(R.string.networkerr)), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else{
                            onDataReceiveFinish(PurchaseManager.CREATE_ORDER,true,null);
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    errDescription, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    // With no error code at all, only the overlay is hidden.
                    onDataReceiveFinish(PurchaseManager.CREATE_ORDER,true,null);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Build and adjust re-render the order form from the response data JSON; create hands the
     * returned payment order id to PaymentLauncher.
     */
    @Override
    public void onSuccess(int requestType, MtopResponse result) {
        // 如果当前Activity已经销毁则不在处理后续逻辑
        if (this.isFinishing()) {
            return;
        }
        switch (requestType) {
        case PurchaseManager.BUILD_ORDER:
            // Each build-order result gets a fresh view builder, and both frames are cleared
            // before buildView fills them from the data JSON.
            mProgressLayout.setVisibility(View.GONE);
            /**
             * 将json数据转换为相关的对象，这样就可以获取到相关的数据数据内容了
             */
            mPurchaseViewBuilder = new PurchaseViewBuilder(this);
            mPurchaseViewBuilder
                    .setOnCallBusinessListener(onCallBusinessListener);
            MtopTradeBuildOrderResponse buildOrderResponse = (MtopTradeBuildOrderResponse) MtopConvert
                    .jsonToOutputDO(result.getBytedata(),
                            MtopTradeBuildOrderResponse.class);
            String dataJson = buildOrderResponse.getData();
            mPurchaseFrame.removeAllViews();
            mFeeContent.removeAllViews();
            mPurchaseViewBuilder.buildView(dataJson, mPurchaseFrame,
                    mFeeContent);
            break;
        case PurchaseManager.ADJUST_BUILD_ORDER:
            mProgressLayout.setVisibility(View.GONE);
            // Adjust reuses the view builder from build-order when one exists; startPay is set and
            // the old observers are removed before the frames are cleared and rebuilt.
            if (mPurchaseViewBuilder == null) {
                mPurchaseViewBuilder = new PurchaseViewBuilder(this);
            }
            mPurchaseViewBuilder.startPay = true;
            MtopTradeAdjustBuildOrderResponse abuildOrderResponse = (MtopTradeAdjustBuildOrderResponse) MtopConvert
                    .jsonToOutputDO(result.getBytedata(),
                            MtopTradeAdjustBuildOrderResponse.class);
            String responsejson = abuildOrderResponse.getData();
            mPurchaseViewBuilder
                    .setOnCallBusinessListener(onCallBusinessListener);
            mPurchaseViewBuilder.removeAllObserver();
            mPurchaseFrame.removeAllViews();
            mFeeContent.removeAllViews();
            mPurchaseViewBuilder.buildView(responsejson, mPurchaseFrame,
                    mFeeContent);
            break;
        case PurchaseManager.CREATE_ORDER:
            // A null parse result does nothing; a data JSON without the payment order id key shows
            // a pay error toast.
            MtopTradeCreateOrderResponse tradeCreateResponse = (MtopTradeCreateOrderResponse) MtopConvert
                    .jsonToOutputDO(result.getBytedata(),
                            MtopTradeCreateOrderResponse.class);
            String info = tradeCreateResponse.getData();
            LogUtil2.d(TAG, ("info=" + info + "data=" + tradeCreateResponse
                    .getData()));
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(info);

            if (jsonObject != null) {
                if (jsonObject.containsKey("alipayOrderId")) {
                    String alipayOrderId = jsonObject
                            .getString("alipayOrderId");
                    UserDO curruntUser = ReaderRuntime.getInstance()
                            .getCurrentUser();
                    // Progress is hidden only on this path; with no current user, or no payment
                    // order id, the overlay stays visible.
                    if (curruntUser != null) {
                        mService = new PaymentLauncher(PurchaseActivity.this);
                        mService.setCallback(mOnAlipayComplete);
                        mService.pay(curruntUser.getSession(), alipayOrderId,
                                mItemId);
                        onDataReceiveFinish(PurchaseManager.CREATE_ORDER, true,
                                null);
                    }
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            R.string.purchase_error_pay, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Links the view builder to this activity; page turns and delivery changes have empty handlers
     * here.
     */
    private OnPurchaseViewCallBackListener onCallBusinessListener = new OnPurchaseViewCallBackListener() {

        @Override
        public void turnPage(int page) {
        }

        @Override
        public void adjustBuildOrder(String json) {
            // The JSON is stored first because adjustOrder reads it from the field.
            mCurrentJson = json;
            adjustOrder();
        }

        @Override
        public void needChangeDeliveryInfo() {
        }

        @Override
        public void purchaseOrder() {
            purchase();
        }
    };

    /**
     * 用当前参数重新调整订单
     */
    public void adjustOrder() {
        // Depends on buildOrder having run, since mPurchaseManager is created there.
        onDataReceiveStart();
        mPurchaseManager.adjustBuildOrder(this, mCurrentJson, getSid());
    }

    /**
     * Needs network and an existing view builder; without a builder the click does nothing. A
     * failed validation shows its message, and a valid form is turned into the final submit JSON
     * and sent as create-order.
     */
    private void purchase() {
        boolean isAvailable = AndroidUtil.isNetworkAvailable(this.getApplicationContext());
        if (isAvailable) {
            if (mPurchaseViewBuilder != null) {
                TBS.Adv.trackControl(CT.Button,"Buy");// 点击下单购买的次数,安装统计
                // 判断校验是否通过，如果没有通过的话，给出对应的校验提示
                ValidationResult vr = mPurchaseViewBuilder.validate();
                if (!vr.isValid()) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            vr.getErrorMsg(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    String json = mPurchaseViewBuilder
                            .generateFinalSubmitData();
                    onDataReceiveStart();
                    mPurchaseManager.createOrder(this, json, getSid());
                }
            }
        } else {
            Toast toast = Toast.makeText(this.getApplicationContext(),
                    (this.getResources()
                            .getText(R.string.networkerr)),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void onDataReceiveStart() {
        LogUtil2.d(TAG, "purchase::onDataReceiveStart");
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay whatever the arguments are; type, flag and message only matter to the
     * callers that pass them.
     */
    public void onDataReceiveFinish(int type,boolean succees, String msg) {
        mProgressLayout.setVisibility(View.GONE);
        LogUtil2.d(TAG, "purchase::onDataReceiveFinish");
    }

    /**
     * Returns an empty string rather than null when no user is logged in.
     */
    private String getSid() {
        String sid = "";
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null) {
            sid = user.getSession();
        }
        return sid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending extra-info fetch and releases the view builder's observers and
        // resources.
        if (mGetSerialBookExtraInfoTask != null) {
            mGetSerialBookExtraInfoTask.cancelTask();
        }
        if (mPurchaseViewBuilder != null) {
            mPurchaseViewBuilder.removeAllObserver();
            mPurchaseViewBuilder.free();
        }
    }

    /**
     * Passed as the message when an invalid-session error hides progress.
     */
    public static final String LOGIN_NEED = "LOGIN_NEED";

    /**
     * Fetches the serial-book extra info through HttpTask: doWork sets the URL before super.doWork
     * performs the request, then parses the body and posts the result to mHandler. As an inner
     * class, it reads mItemId, mChapterIds and mDataType from the activity.
     */
    class ExtraInfoTask extends HttpTask {

        public ExtraInfoTask() {
            super(null, null, null);
        }

        @Override
        protected void doWork() {
            this.url = buildRequestUrl(mItemId, mChapterIds, mDataType);
            super.doWork();

            final String response = getResponse();
            if (TextUtils.isEmpty(response)) {
                // An empty body sets errorCode 5 and posts nothing, so the overlay stays visible
                // and buildOrder never runs.
                this.errorCode = 5;
                return;
            }

            SerialBookExtraInfo info = new SerialBookExtraInfo();

            // A malformed body still posts an info object with null fields, which buildOrder then
            // treats like a plain book.
            try {
                JSONObject jso = new JSONObject(response);
                if (jso.has("ebookChapters")) {
                    info.ebookChapters = jso.getString("ebookChapters");
                }

                if (jso.has("skuId")) {
                    info.skuId = jso.getString("skuId");
                }
            } catch (JSONException e) {
            }

            Message msg = mHandler.obtainMessage(MSG_GET_SERIAL_BOOK_INFO,
                    info);
            mHandler.sendMessage(msg);
        }

        /**
         * Appends a URL-encoded data parameter to the common-parameter base URL. For example,
         * itemId "12", chapterIds {"3","4"} and dataType 1 give
         * data={"itemId":12,"chapterIds":[3,4],"dataType":1} before encoding; the key order
         * follows the HashMap and may differ.
         */
        private String buildRequestUrl(String itemId, String[] chapterIds,
                int dataType) {
            String baseUrlParam = ReaderUtils.appendCommonParams(
                    PurchaseActivity.this,
                    UrlBuilder.getSerialBookExtraInfoUrl());
            Map<String, Object> dataParams = new HashMap<String, Object>();
            // 获得对应的图书信息
            dataParams.put("itemId", Long.parseLong(itemId));
            // 构建要购买的对应的章节的参数信息
            JSONArray chapters = new JSONArray();
            // chapterIds is left out entirely when null or empty; each id must parse as a long.
            if (chapterIds != null && chapterIds.length > 0) {
                for (int i = 0; i < chapterIds.length; i++) {
                    chapters.put(Long.parseLong(chapterIds[i]));
                }
                dataParams.put("chapterIds", chapters);
            }
            dataParams.put("dataType", dataType);
            JSONObject jso = new JSONObject(dataParams);
            String jsoStr = jso.toString();
            StringBuilder sb = new StringBuilder(baseUrlParam);
            try {
                sb.append("&").append("data=")
                        .append(URLEncoder.encode(jsoStr, "utf-8"));
            } catch (Exception e) {
            }
            return sb.toString();
        }
    }

    /**
     * Wraps the chapters JSON as the value of ebookChapters and turns every double quote into a
     * single quote. For example, {"data":[1]} becomes {'ebookChapters':{'data':[1]}}.
     */
    private String getMtopExParam(String param) {
        String exParam = new StringBuilder().append("{'ebookChapters':")
                .append(param.replaceAll("\"", "'")).append("}").toString();
        return exParam;
    }
}
