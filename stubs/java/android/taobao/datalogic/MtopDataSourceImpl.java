/*
 * Stand-in for the vendor's old API layer (android.taobao.datalogic.MtopDataSourceImpl): list pages
 * of an MTOP list API, sent with the given request properties.
 */
package android.taobao.datalogic;

import android.app.Application;
import android.taobao.apirequest.ApiCacheGroup;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.MTOPListConnectorHelper;

public class MtopDataSourceImpl extends ListDataSource {

    public MtopDataSourceImpl(MTOPListConnectorHelper connectorHelper, Application application,
                              ApiCacheGroup apiCacheGroup, ApiProperty defaultApiProperty) {
        super(connectorHelper, application);
        this.apiProperty = defaultApiProperty;
    }
}
