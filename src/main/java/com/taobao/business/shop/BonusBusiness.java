/*
 * Sends a coupon apply request for one seller and reports the outcome on the main thread.
 * doRequest stores the listener and runs BonusRequestTask on a worker thread. The task builds a
 * CouponApplyConnHelper with the seller, coupon and sid parameters, makes a blocking call and
 * wraps the outcome in a BonusResult that carries the caller's tag. It posts that result to a
 * main-looper handler, and handleMessage passes it to the listener. Unlike BaseBusiness, there is
 * no busy check and no cache, so several requests can run at once; each reply goes to whichever
 * listener was set last, and the tag tells them apart.
 */
package com.taobao.business.shop;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.Parameter;
import android.taobao.util.SafeHandler;

import com.taobao.business.interfaces.BonusRequestListener;
import com.taobao.business.shop.dataobject.ResponseObject;
import com.taobao.business.shop.protocol.CouponApplyConnHelper;

/**
 * <p>
 *      优惠券申请实现类
 * </p>
 * 
 */
public class BonusBusiness implements Handler.Callback{

    private Application mContext;
    /**
     * Replaced on every doRequest and cleared by destroy; replies that arrive later are then
     * dropped.
     */
    private BonusRequestListener mListener;
    private Handler mHandler;
    public static final int MSG_RSP_SUCCESS = 0x100;
    public static final int MSG_RSP_FAILED = 0x101;
    private String mSellerId;
    
    public BonusBusiness(Application context, String sellerId){
        mContext = context;
        mSellerId = sellerId;
        mHandler = new SafeHandler(Looper.getMainLooper(), this);
    }

    protected DLConnectorHelper createConnectHelp() {
        return new CouponApplyConnHelper();
    }
    
    /**
     * Sends the constructor's seller id, couponId as "activityId", and sid; note that its argument
     * order is the reverse of doRequest's.
     */
    protected Parameter createParam(String couponId,String sid) { 
        Parameter param = new Parameter();
        param.putParam("sellerId", this.mSellerId);
        param.putParam("activityId", couponId);
        param.putParam("sid", sid);
        return param;
    }
    
    /**
     * The tag is not sent to the server; it only travels back in BonusResult so the caller can
     * match a reply to its request.
     */
    public void doRequest(BonusRequestListener listener,String sid,String couponId,Object tag){
        this.mListener = listener;
        BonusRequestTask thread = new BonusRequestTask(sid,couponId,tag);
        SingleTask task = new SingleTask(thread,1);
        task.start();
    }
    
    public void destroy(){
        this.mListener = null;
    }
    
    class BonusRequestTask implements Runnable{
        
        String sid;
        String couponId;
        Object tag;
        
        public BonusRequestTask(String sid,String couponId,Object tag){
            this.sid = sid;
            this.couponId = couponId;
            this.tag = tag;
        }

        @Override
        public void run() {
            DLConnectorHelper helper = createConnectHelp();
            Parameter param = createParam(couponId,sid);
            helper.setParam(param);
            ResponseObject obj = (ResponseObject) ApiRequestMgr.getInstance().syncConnect(helper, null);
            // A null reply is reported as TIME_OUT with no data.
            if(obj == null){
                Message msg = Message.obtain();
                msg.what = MSG_RSP_FAILED;
                BonusResult result = new BonusResult();
                result.errCode = BaseBusiness.TIME_OUT;
                result.errInfo = "Timeout";
                result.tag = this.tag;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }else{
                //如果有解析异常，则通知给异常错误,注意此处宽泛了异常定义分类
                if(true == obj.hasException){
                    // A parse failure is reported as DATA_INVALID, and any parsed data is not
                    // passed on.
                    Message msg = Message.obtain();
                    msg.what = MSG_RSP_FAILED;
                    BonusResult result = new BonusResult();
                    result.errCode = BaseBusiness.DATA_INVALID;
                    result.errInfo = "Data is error";
                    result.tag = this.tag;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }else {
                    //正常返回
                    if(true == obj.orginData.success){
                        // Success carries the parsed data and the tag, with errCode and errInfo
                        // left null.
                        Message msg = Message.obtain();
                        msg.what = MSG_RSP_SUCCESS;
                        BonusResult result = new BonusResult();
                        result.data = obj.parsedData;
                        result.tag = this.tag;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }else{
                        // A server-side failure passes the server's code and info along with
                        // whatever was parsed, so the listener can inspect the body.
                        Message msg = Message.obtain();
                        msg.what = MSG_RSP_FAILED;
                        BonusResult result = new BonusResult();
                        result.tag = this.tag;
                        result.errCode = obj.orginData.errCode;
                        result.errInfo = obj.orginData.errInfo;
                        result.data = obj.parsedData;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
        
    }
    
    /**
     * Payload of every message sent to mHandler; data is set only on the success and server-error
     * paths.
     */
    class BonusResult{
        public Object tag;
        public String errCode;
        public String errInfo;
        public Object data;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cast before the switch, so every message sent to this handler must carry a BonusResult.
        BonusResult result = (BonusResult)msg.obj;
        boolean handled  = true;
        switch(msg.what){
            case MSG_RSP_SUCCESS:
                // With no listener, for example after destroy, the message is still reported as
                // handled.
                if(mListener != null)
                    mListener.onResponseArrived(result.tag, result.data);
                break;
            case MSG_RSP_FAILED:
                if(mListener != null)
                    mListener.onError(result.errCode, result.errInfo, result.tag, result.data);
                break;
            default:
                // Other codes return false so the Handler can process them its own way.
                handled = false;
                break;
        }
        return handled;
    }

}
