/*
 * Stand-in for the vendor's old API layer (android.taobao.datalogic.ParameterBuilder): the paging of
 * a list. This one pages forward by page number (keys "page" and "n" unless set); subclasses page
 * otherwise by overriding the page hooks.
 */
package android.taobao.datalogic;

import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.Parameter;

public class ParameterBuilder {

    protected Parameter param;
    protected boolean isFinished;
    protected int totalNum;
    protected int pageSize = 10;
    protected int pageCount;
    private String pageKey = "page";
    private String pageSizeKey = "n";

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public void setPageSizeKey(String pageSizeKey) {
        this.pageSizeKey = pageSizeKey;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setParam(Parameter param) {
        this.param = param;
        clear();
    }

    public void clear() {
        isFinished = false;
        totalNum = 0;
        pageCount = 0;
        clearState();
    }

    /** The parameters of the next page, or null when there is none. */
    public Parameter getNxtPageParam() {
        if (isFinished || param == null) {
            return null;
        }
        param.putParam(pageKey, Integer.toString(pageCount + 1));
        param.putParam(pageSizeKey, Integer.toString(pageSize));
        return param;
    }

    /** Takes in the page that came for getNxtPageParam; false when it holds nothing. */
    public boolean putLstPage(PageDataObject pageInfo) {
        if (pageInfo == null) {
            return false;
        }
        pageCount++;
        totalNum = pageInfo.totalnum;
        isFinished = pageInfo.data == null || pageInfo.data.length == 0 || pageCount * pageSize >= totalNum;
        return pageInfo.data != null;
    }

    /** Paging backwards: this builder only pages forward. */
    protected Parameter getPrePageParam() {
        return null;
    }

    protected Parameter getFstPageParam() {
        return null;
    }

    protected Parameter getLstPageParam() {
        return null;
    }

    protected Parameter getOriginPageParam() {
        return param;
    }

    protected boolean putFstPage(PageDataObject pageInfo) {
        return false;
    }

    protected boolean removeFstPage(PageDataObject pageInfo) {
        return false;
    }

    protected boolean removeLstPage(PageDataObject pageInfo) {
        return false;
    }

    /** Clears a subclass's own paging state. */
    protected void clearState() {
    }
}
