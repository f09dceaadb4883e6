/*
 * Stand-in for the vendor's old API layer (android.taobao.datalogic.IdPageParamBuilder): pages
 * through a list of ids, a page size of them per page, sent joined by "," as "ids".
 */
package android.taobao.datalogic;

import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.Parameter;
import android.text.TextUtils;

import java.util.Arrays;

public class IdPageParamBuilder extends ParameterBuilder {

    private String[] ids = new String[0];

    public void setIds(String[] ids) {
        this.ids = ids == null ? new String[0] : ids;
        clear();
    }

    @Override
    public Parameter getNxtPageParam() {
        int start = pageCount * pageSize;
        if (isFinished || param == null || start >= ids.length) {
            return null;
        }
        param.putParam("ids", TextUtils.join(",", Arrays.copyOfRange(ids, start, Math.min(ids.length, start + pageSize))));
        return param;
    }

    @Override
    public boolean putLstPage(PageDataObject pageInfo) {
        if (pageInfo == null) {
            return false;
        }
        pageCount++;
        totalNum = ids.length;
        isFinished = pageCount * pageSize >= ids.length;
        return pageInfo.data != null;
    }
}
