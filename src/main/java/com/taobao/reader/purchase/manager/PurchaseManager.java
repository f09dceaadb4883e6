/*
 * Sends the three order calls (build, adjust, create) through Mtop and delivers each result to one
 * listener on the main thread. Each public request method fills a request object and passes it to
 * startRequest, which sends it asynchronously with an ApiContextWrapper as the request context,
 * carrying the request type. When a call finishes, the shared finish listener copies that type and
 * the response into a MessageWrapper and posts it to a handler bound to the main looper.
 * handleMessage then calls onSuccess or onError on the registered listener, depending on
 * isApiSuccess, and destroy releases the handler and drops the listener.
 */
package com.taobao.reader.purchase.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.reader.ReaderAbstractApplication;

import cyvolor.mtop.trade.adjustBuildOrder.MtopTradeAdjustBuildOrderRequest;
import cyvolor.mtop.trade.buildOrder.MtopTradeBuildOrderRequest;
import cyvolor.mtop.trade.createOrder.MtopTradeCreateOrderRequest;

import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

import unnamed.CallbackHandler;
import unnamed.LogUtil2;

/**
 * 购买回调
 *
 */
public class PurchaseManager implements Handler.Callback {
    /**
     * Request type codes; each travels through the request context and is handed back to the
     * listener, so one callback pair can tell which of the three calls finished.
     */
    public static final int BUILD_ORDER = 1;//获取下单参数
    public static final int ADJUST_BUILD_ORDER = 2;//确认下单参数
    public static final int CREATE_ORDER = 3;//下单

    private IPurchaseRequestListener mPurchaseListener;
    /**
     * The only message code that handleMessage acts on; a message with any other code is consumed
     * without a callback.
     */
    protected static final int MSG_RQS_ARRIVED = 0;
    /**
     * Built on the main looper with this object as its callback, so listener calls made from
     * handleMessage run on the main thread.
     */
    protected CallbackHandler mHandler;
    protected Application mApplication; //Application对象

    /**
     * The handler created here must exist before any request starts, because the finish listener
     * posts every result through it.
     */
    public PurchaseManager(Application application) {
        mApplication = application;
        mHandler = new CallbackHandler(Looper.getMainLooper(), this);
    }

    /**
     * 设置回调监听
     * @param listener
     */
    public void setPurchaseRequestListener(IPurchaseRequestListener listener) {
        // handleMessage reads this field when it dispatches, so replacing it also redirects
        // results still in flight; a null listener means results are dropped without a callback.
        mPurchaseListener = listener;
    }

    /**
     * 获取下单参数
     * @param context
     * @param requestDo
     */
    public void buildOrder(Context context,
                           MtopTradeBuildOrderRequest requestDo) {
        // Build-order is sent as GET with the caller's request object as given.
        startRequest(MethodEnum.GET,context,BUILD_ORDER,requestDo);
    }

    /**
     * 确认下单参数
     * @param context
     * @param paramJson
     */
    public void adjustBuildOrder(Context context, String paramJson,String sid) {
        // Unlike buildOrder, this creates its own request object; paramJson is passed through
        // unchanged and the request goes out as POST with a fixed feature JSON that sets gzip to
        // true.
        MtopTradeAdjustBuildOrderRequest requestDo = new MtopTradeAdjustBuildOrderRequest();
        requestDo.params = paramJson;
        requestDo.feature = "{\"gzip\":\"true\"}";
        startRequest(MethodEnum.POST,context,ADJUST_BUILD_ORDER,requestDo);
    }
    /**
     * 下单
     * @param context
     * @param paramJson
     */
    public void createOrder(Context context, String paramJson,String sid) {
        // Same shape as adjustBuildOrder, but tagged CREATE_ORDER so the listener can tell the
        // final order submission apart.
        MtopTradeCreateOrderRequest requestDo = new MtopTradeCreateOrderRequest();
        requestDo.params = paramJson;
        requestDo.feature = "{\"gzip\":\"true\"}";
        startRequest(MethodEnum.POST,context,CREATE_ORDER,requestDo);
    }

    /**
     * 封装方法发起网络连接
     * @param requestMethod
     * @param context
     * @param requestType
     * @param requestDo
     */
    protected void startRequest(MethodEnum requestMethod, Context context,
                                int requestType,IMTOPDataObject requestDo){
        // The wrapper is handed to Mtop as the request context and comes back as the second
        // argument of onFinished, which is how the request type survives the asynchronous round
        // trip.
        ApiContextWrapper contextWrapper = new ApiContextWrapper();
        contextWrapper.requestDo = requestDo;
        contextWrapper.context = context;
        contextWrapper.requestType = requestType;
        ApiID apiId = ReaderAbstractApplication
                .getMtopInstance()
                .build(requestDo,null)
                .reqMethod(requestMethod)
                .reqContext(contextWrapper)
                .addListener(mMtopRequestListener)
                .asyncRequest();
        // Stored once the asynchronous call has been issued; onFinished does not read it.
        contextWrapper.apiId = apiId;
    }

    /**
     * One listener is shared by every request this manager starts; it does no UI work itself and
     * only posts to mHandler.
     */
    private MtopCallback.MtopFinishListener mMtopRequestListener = new MtopCallback.MtopFinishListener() {
        @Override
        public void onFinished(MtopFinishEvent finishEvent, Object context) {
            // A result with no response, or whose context is not this class's wrapper, is only
            // logged; the listener gets no callback for it.
            if (finishEvent != null && finishEvent.getMtopResponse() != null
                    && context != null
                    && context instanceof ApiContextWrapper) {
                MessageWrapper wrapper = new MessageWrapper();
                wrapper.requestType = ((ApiContextWrapper)context).requestType;
                wrapper.result = finishEvent.getMtopResponse();
                Message msg = Message.obtain();
                msg.what = MSG_RQS_ARRIVED;
                msg.obj = wrapper;
                mHandler.sendMessage(msg);
            } else {
                LogUtil2.e(getClass().getName(),"mMtopRequestListener mtop result == null.");
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true on every path, so the message counts as handled even when it is ignored.
        if (mHandler == null || msg.obj == null || !(msg.obj instanceof MessageWrapper)) {
            return true;
        }
        MessageWrapper wrapper = (MessageWrapper) msg.obj;
        if (mPurchaseListener != null) {
            if (msg.what == MSG_RQS_ARRIVED) {
                // wrapper.result is non-null here, because onFinished only posts wrappers that
                // carry a response.
                if (wrapper.result.isApiSuccess()) {
                    mPurchaseListener.onSuccess(wrapper.requestType,wrapper.result);
                } else {
                    mPurchaseListener.onError(wrapper.requestType,wrapper.result);
                }
            }
        }
        return true;
    }

    /**
     * Releases the handler and clears the listener and application references.
     */
    public void destroy() {
        mApplication = null;
        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }
        mPurchaseListener = null;
    }

    /**
     * 和此类有关的一些上下文信息
     */
    public static class ApiContextWrapper {
        /**
         * Of these fields, only requestType is read back by this class, in onFinished.
         */
        public Context context;
        public IMTOPDataObject requestDo;
        public ApiID apiId;
        public int requestType;
    }

    /**
     * 请求的返回信息
     */
    public static class MessageWrapper {
        /**
         * Filled in onFinished, where result is checked to be non-null before the wrapper is
         * posted.
         */
        public MtopResponse result;
        public int requestType;
    }
}
