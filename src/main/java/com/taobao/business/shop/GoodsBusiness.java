/*
 * Loads a seller's goods as a paged list through ListDataLogic. The constructor picks a search
 * connector from the mode. query checks the caller's parameter map against the mode, then clears
 * the old list and loads the first page. getItem reads from the loaded list, and after destroy
 * every accessor returns null or does nothing.
 */
package com.taobao.business.shop;

import android.app.Application;
import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.datalogic.DataSource;
import android.taobao.datalogic.IdPageParamBuilder;
import android.taobao.datalogic.ListDataLogic;
import android.taobao.datalogic.ListDataSource;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.util.Parameter;
import android.taobao.util.TaoLog;

import com.taobao.business.shop.protocol.ShopGoodSearch2ConnHelper;
import com.taobao.business.shop.protocol.ShopGoodSearchConnHelper;
import com.taobao.business.shop.protocol.ShowCaseGoodConnHelper;

import java.util.Map;

public class GoodsBusiness {
    private ListDataLogic mDataLogic;
    private Application mContext;
    private int mMode;
    private static final String TAG = "Shop.GoodsBusiness";
    /**
     * Modes for the constructor; any other value gets the default search connector but is rejected
     * by paramCheck, because its switch has no default, so query never sends a request.
     */
    public static final int DATA_NORMAL = 1;
    public static final int DATA_CASE = 2;
    public static final int DATA_ENUM = 3;

    //UI共用参数
    public static final String REQ_SELLER_ID = "uid";
    public static final String REQ_KEYWORD = "q";
    //排序参数
    public static final String REQ_ORDER_BY = "sort";
    public static final String REQ_ORDER_PARAM_HOTSELL = "hotsell";
    public static final String REQ_ORDER_PARAM_BID = "bid";
    //注意！近期开始，以后结束优化为老降序新升序
    public static final String REQ_ORDER_PARAM_NEWSTARTS = "oldstarts";
    /**
     * 正向排序
     */
    public static final String REQ_ORDER_PARAM_BID_UN = "_bid";
    public static final String REQ_ORDER_PARAM_COEFP = "coefp";
    //请求条件类
    public static final String REQ_PIC_SIZE = "picSize";
    public static final String REQ_CATID = "catId";
    public static final String REQ_START_PRICE = "startPrice";
    public static final String REQ_END_PRICE = "endPrice";
    public static final String REQ_ADD_TITLE = "addTitle";
    public static final String REQ_CASEIDS = "showcaseId";
    public static final String REQ_ITEMIDS = "itemIds";
    
    public GoodsBusiness(Application context){
        this(context, DATA_NORMAL);
    }
    
    public GoodsBusiness(Application context, int mode){
        mContext = context;
        mMode = mode;
        switch(mode){
            default:
                mDataLogic = initDataLogic(new ShopGoodSearchConnHelper());
                break;
            case DATA_CASE:
                // The showcase list uses a different list mode value from the other two modes,
                // which use the two-argument overload.
                mDataLogic = initDataLogic(new ShowCaseGoodConnHelper(), 3);
                break;
            case DATA_ENUM:
                mDataLogic = initDataLogic(new ShopGoodSearch2ConnHelper());
                break;
        }
        
    }
    
    private ListDataLogic initDataLogic(DLConnectorHelper helper){
        return initDataLogic(helper, 2);
    }
    
    private ListDataLogic initDataLogic(DLConnectorHelper helper, int mode){
        //创建请求连接
        DataSource ds = new ListDataSource(helper,mContext);
        //创建控制业务逻辑对象
        return new ListDataLogic(null,ds,mode, new ImagePoolBinder(0,"shopgoods",mContext,1,0));
    }
    
    /**
     * 获取数据业务实体，用于控制联网分页
     * null after destroy
     */
    public ListDataLogic getDataLogic(){
        return mDataLogic;
    }
    
    /**
     * 发起业务请求
     * @param params
     */
    public void query(Map<String, String> params){
        // A null map is ignored without logging.
        if(params == null)
            return;
        if(paramCheck(params)){
            Parameter param = new Parameter();
            param.putParam(params);
            ListDataLogic dl = getDataLogic();
            if(dl != null){
                
                // Order matters: images are flushed and old items cleared before the new
                // parameters are set, and nextPage then fetches the first page of the new query.
                dl.flushImg2Cache();
                dl.clear();
                dl.setParam(param);
                dl.nextPage();
            }
        }
    }
    
    /**
     * 完整的参数检查方法，区别于业务校验，该方法务必满足联网需求，如果不
     * 满足则不会发起联网请求
     * @param data
     * @return
     */
    private boolean paramCheck(Map<String, String> data){
        boolean check = false;
        // "uid" is required in every mode; without it the query is dropped and an error is logged.
        String sellerId = data.get(REQ_SELLER_ID);
        if(sellerId == null){
            TaoLog.Loge(TAG, "Miss sellerid");
            return check;
        }
        switch(mMode){
            case DATA_CASE:
                // Writes "sellerId" into the caller's own map before query copies it into the
                // Parameter, so the server receives the id under both keys.
                data.put("sellerId",sellerId);
                String caseIds = data.get(REQ_CASEIDS);
                if(caseIds != null && mDataLogic != null){
                    // Showcase ids are paged by the builder rather than sent as one value; for
                    // example "11,12" becomes {"11","12"}. The cast assumes the DATA_CASE logic
                    // uses an IdPageParamBuilder.
                    IdPageParamBuilder builder = (IdPageParamBuilder)mDataLogic.getParameterBuilder();
                    String[] ids = caseIds.split(",");
                    builder.setIds(ids);
                    check = true;
                }
                break;
            case DATA_NORMAL:
                check = true;
                break;
            case DATA_ENUM:
                data.put("sellerId",sellerId);
                String itemIds = data.get(REQ_ITEMIDS);
                // Only the presence of itemIds is checked, not its format.
                if(itemIds != null){
                    check = true;
                }
                break;
        }
        return check;
        
    }
    
    /**
     * 获取数据对象
     * @param position  列表元素索引 
     * @return
     */
    public ItemDataObject getItem(int position){
        ListDataLogic dl = getDataLogic();
        return dl == null ? null : dl.getItem(position);
    }
    
    /**
     * 销毁数据逻辑对象
     */
    public void destroy(){
        // Clearing the field makes getDataLogic return null, so later query, getItem and
        // flushImg2Cache calls do nothing.
        if(mDataLogic != null){
            mDataLogic.destroy();
            mDataLogic = null;
        }
    }
    
    public void flushImg2Cache() {
        if(mDataLogic != null) {
            mDataLogic.flushImg2Cache();
        }
    }
}
