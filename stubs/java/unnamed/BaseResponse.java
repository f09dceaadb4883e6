// Stand-in for the WeChat SDK's base response (WeChat's answer to a request), under the name the
// app's share classes use. errCode 0 is success, -2 cancelled, -4 refused.
package unnamed;

import android.os.Bundle;

public class BaseResponse {

    public int errCode;

    public String errStr;

    public String transaction;

    public void readFromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }
}
