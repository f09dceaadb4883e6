/*
 * Stand-in for the vendor's old API layer (android.taobao.datalogic.ListDataSource): gets list pages
 * from the server through a connector (ApiRequestMgr).
 */
package android.taobao.datalogic;

import android.app.Application;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;

public class ListDataSource implements DataSource {

    private final DLConnectorHelper connectorHelper;
    protected ApiProperty apiProperty;

    public ListDataSource(DLConnectorHelper connectorHelper, Application application) {
        this.connectorHelper = connectorHelper;
    }

    @Override
    public Object getData(Parameter param) {
        return getRemoteData(param);
    }

    protected Object getRemoteData(Parameter param) {
        connectorHelper.setParam(param);
        return ApiRequestMgr.getInstance().syncConnect(connectorHelper, apiProperty);
    }
}
