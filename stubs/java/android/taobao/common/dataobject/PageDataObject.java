/*
 * Stand-in for the vendor's old API layer (android.taobao.common.dataobject.PageDataObject): one
 * page of a list: its items, the total count, the error and the parsed answer.
 */
package android.taobao.common.dataobject;

import android.taobao.apirequest.ApiResult;

public class PageDataObject {
    public ItemDataObject[] data;
    public int totalnum;
    public String errorCode;
    public String errStr;
    public ApiResult result;
}
