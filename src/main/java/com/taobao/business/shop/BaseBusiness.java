/*
 * Loads one kind of shop data for a seller, one request at a time per instance, and reports back
 * on the main thread. doRequest marks the instance busy and can answer straight from the cache,
 * checking the temp cache first and then the persisted cache. Otherwise it starts RequestTask on a
 * worker thread, which builds the connector and parameters from the subclass hooks and makes a
 * blocking call. RequestTask stores the parsed result in mObject and posts a success or failure
 * message. handleMessage clears the busy flag and calls the listener, splitting failure text of
 * the form "code::info" into two arguments.
 */
package com.taobao.business.shop;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.cache.Cache;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.Parameter;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;

import com.taobao.business.interfaces.RequestListener;
import com.taobao.business.shop.dataobject.ResponseObject;

public abstract class BaseBusiness implements Handler.Callback{
    /**
     * Message codes handled by handleMessage; for MSG_RSP_BUSY, msg.obj must be the
     * RequestListener to notify.
     */
    public static final int MSG_RSP_SUCCESS = 0x100;
    public static final int MSG_RSP_FAILED = 0x101;
    public static final int MSG_RSP_BUSY = 0x102;
    
    /**
     * Error codes passed as the first argument of RequestListener.onError.
     */
    public static final String DATA_INVALID = "DATA_INVALID";
    public static final String TIME_OUT = "TIME_OUT";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String REQ_BUSY = "REQ_BUSY";
    
    protected Handler mHandler;
    protected String mSellerId;
    
    private static final String TAG = "Shop.BaseBussiness";
    
    private RequestListener mListener;
    /**
     * Set by doRequest and cleared only in handleMessage, so a second doRequest made before the
     * reply is delivered gets REQ_BUSY instead of starting another request.
     */
    private boolean mInTransit = false;
    private Application mContext;
    /**
     * Latest result: a cache hit, the parsed data of any server reply, or null after a timeout;
     * read through getObject once onResponseArrived fires.
     */
    private Object mObject = null;
    
    /**
     * 构造函数
     * @param context
     * @param sellerid
     */
    public BaseBusiness(Application context, String sellerid){
        this.mContext = context;
        this.mSellerId = sellerid;
        // Bound to the main looper, so listener callbacks run on the UI thread even though
        // RequestTask posts from a worker thread.
        mHandler = new SafeHandler(Looper.getMainLooper(), this);
        Cache.init(context);
        
    }
    /**
     * 提供返回对象自缓存以及业务回调（目前默认开启自缓存）
     */
    public void doRequest(RequestListener listener){
        doRequest(listener, true);
    }
    
    /**
     * 启动请求处理
     * 
     * 网络连接器和参数由子类实现
     */
    public void doRequest(RequestListener listener , boolean preper){
        //listener 不允许为空
        if(listener != null){
            //（如果业务乱序到达）检查，业务并发
            if(mInTransit){
                // The rejected listener is told at once, and mListener still points to the
                // listener of the running request.
                listener.onError(REQ_BUSY, "请求处理中");
            } else {
                //处理请求
                mListener = listener;
                // A null listener falls through both branches, so nothing is started and the busy
                // flag stays untouched.
                mInTransit = true;//设置状态，业务处理中
                //从缓存中加载业务数据
                
                if(true == preper){
                    // Pass preper as false to skip both caches and always go to the network.
                    Object obj = getCache();
                    if(obj != null){
                        //检查缓存是否获得，如果已获取则直接发送消息
                        mObject = obj;
                        // A hit is still delivered through the handler rather than by a direct
                        // call, so handleMessage clears mInTransit and no network request is made.
                        mHandler.sendEmptyMessage(MSG_RSP_SUCCESS);
                        return;
                    }
                    //如果未从cache中获取，则执行默认策略
                }
                //开启线程执行request
                RequestTask task = new RequestTask();
                // Runs RequestTask off the calling thread; the result comes back only through
                // mHandler.
                SingleTask thread = new SingleTask(task,1);
                thread.start();
            }
        }
    }
    
    public Object getObject(){
        return mObject;
    }
    
    /**
     * 对象回收处理
     */
    public void destroy(){
        //目前无线程任务、资源等，因此对象销毁由GC管理，只需要吧对象指向空都OK
        mListener = null;
    }
    
    /**
     * Tries the temp cache, then the persisted cache, both under the same key; if a lookup throws
     * IllegalAccessException the stack trace is printed and null is returned, which doRequest
     * treats as a miss.
     */
    private Object getCache(){
        Object obj = null;
        try{
            obj = Cache.getTmpCache(generationCacheKey());
            TaoLog.Logd(TAG, "get temp cache result is " + obj);
            if(obj == null){
                obj = Cache.getPersistedCache(generationCacheKey());
                TaoLog.Logd(TAG, "get getPersistedObj cache result is " + obj);
            }
            
        } catch(IllegalAccessException e){
            e.printStackTrace();
        }
        return obj;
    }
    
    /**
     * Writes the current mObject to the persisted cache; nothing else in this class writes there,
     * so persisted hits in getCache depend on calls to this method.
     */
    public void saveCache(){
       Cache.putPersistedCache(generationCacheKey(), mObject);
    }
    
    /**
     * Sets mObject and the temp cache entry together; a null argument after a timeout replaces the
     * earlier temp entry with null.
     */
    private void updateCache(Object obj){
        //缓存数据到内存
        mObject = obj;
        Cache.putTmpCache(generationCacheKey(), obj);
    }
    
    private String generationCacheKey(){
        // Example: CategoryBusiness for seller "123" uses "Shop_123_CategoryBusiness", so each
        // subclass and seller pair has its own entry.
        return "Shop" + "_" + mSellerId + "_" + this.getClass().getSimpleName();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cleared before anything else for every message, so the instance accepts new requests
        // even after destroy has removed the listener.
        mInTransit = false;
        boolean handled = false;
        // After destroy, replies are consumed silently and reported as handled.
        if(mListener == null){
            //内部监听为空
            handled = true;
        } else {
            switch(msg.what){
                case MSG_RSP_SUCCESS:
                    mListener.onResponseArrived();
                    handled = true;
                    break;
                case MSG_RSP_FAILED:
                    if(msg.obj == null){
                        mListener.onError(EXCEPTION,"未知异常");
                        handled = true;
                        break;
                    }
                    // Example: "TIME_OUT::服务端无返回数据，超时" gives code TIME_OUT and that info; only the
                    // first two pieces are used if the info contains "::" itself.
                    String[] temp = ((String)msg.obj).split("::");
                    if(temp.length > 1){
                        mListener.onError(temp[0], temp[1]);
                    } else {   
                        TaoLog.Logw(TAG, "MSG_RSP_FAILED string is " + ((String)msg.obj));
                        // "CODE::" splits to one piece because trailing empty strings are dropped,
                        // so the code is passed as both arguments; "::" splits to no pieces and
                        // falls through to EXCEPTION.
                        if(1 == temp.length) {
                           mListener.onError(temp[0],temp[0]);
                        } else {
                             mListener.onError(EXCEPTION,"未知异常");
                        }
                    }
                    handled = true;
                    break;
                    
                case MSG_RSP_BUSY:
                    // A failed cast or a null obj here throws on the main thread.
                    RequestListener lis = (RequestListener)msg.obj;
                    lis.onError(REQ_BUSY, "请求处理中");
                    handled = true;
                    break;
                    
                
            }
        }
        
        return handled;
    } 
    
    /**
     * 创建连接器，由子类实现 create sub-class DlconnectorHelper
     */
    protected abstract DLConnectorHelper createConnectHelp();
    
    /**
     * 创建参数，由子类实现 create sub-class parameter 
     */
    protected abstract Parameter createParam();
    
    /**
     * 网络请求工作线程
     */
    class RequestTask implements Runnable{

        public RequestTask(){
        }
        
        @Override
        public void run() {
            // The subclass hooks run on the worker thread, not the main thread.
            DLConnectorHelper helper = createConnectHelp();
            
            Parameter param = createParam();
            helper.setParam(param);
            
            //同步请求
            ResponseObject obj = (ResponseObject)ApiRequestMgr.getInstance().syncConnect(helper, null);
            
            if(obj == null){
                // Clears mObject and the temp entry, so a later cached doRequest does not return
                // data from before the failed call.
                updateCache(null);
                Message msg = Message.obtain();
                msg.what = MSG_RSP_FAILED;
                msg.obj = TIME_OUT+"::服务端无返回数据，超时";
                mHandler.sendMessage(msg);
            }else{
                // mObject holds parsedData of any reply, but only a successful reply is cached.
                mObject = obj.parsedData;
                //如果有解析异常，则通知给异常错误,注意此处宽泛了异常定义分类
                if(true == obj.hasException){
                    Message msg = Message.obtain();
                    msg.what = MSG_RSP_FAILED;
                    msg.obj = DATA_INVALID+"::服务端返回数据异常";
                    mHandler.sendMessage(msg);
                }else {
                    //正常返回
                    if(true == obj.orginData.success){
                        //返回成功
                        updateCache(obj.parsedData);
                        // Only here is a reply written to the temp cache, so parse errors and
                        // server errors never become cache hits.
                        mHandler.sendEmptyMessage(MSG_RSP_SUCCESS);
                    }else{
                        //返回系统错误
                        Message msg = Message.obtain();
                        msg.what = MSG_RSP_FAILED;
                        // Joins the server's code and info with "::" so that handleMessage can
                        // split them back apart.
                        msg.obj = obj.orginData.errCode + "::" + obj.orginData.errInfo;
                        mHandler.sendMessage(msg);
                    }
                }
            }
            
        }
        
        
        
    }
    
}
