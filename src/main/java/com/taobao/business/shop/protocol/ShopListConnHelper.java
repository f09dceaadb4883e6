package com.taobao.business.shop.protocol;

import android.taobao.apirequest.ApiResponse;
import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;

import org.json.JSONArray;

/**
 * A shop API request for a page of goods: the answer becomes a PageDataObject whose items are the
 * entries of the data's "itemList" (each an org.json JSONObject) and whose total is "total".
 */
public abstract class ShopListConnHelper extends ShopConnHelper {

    protected ShopListConnHelper(String api) {
        super(api);
    }

    @Override
    public Object syncPaser(byte[] data) {
        PageDataObject page = new PageDataObject();
        try {
            ApiResponse response = new ApiResponse();
            response.parseResult(new String(data, "UTF-8"));
            page.errorCode = response.errCode;
            page.errStr = response.errInfo;
            page.totalnum = response.data == null ? 0 : response.data.optInt("total");
            JSONArray list = response.data == null ? null : response.data.optJSONArray("itemList");
            if (list != null) {
                page.data = new ItemDataObject[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    page.data[i] = new ItemDataObject();
                    page.data[i].setData(list.opt(i));
                }
            }
        } catch (Exception e) {
            page.errorCode = "1";
            page.errStr = e.toString();
        }
        return page;
    }
}
