/*
 * Stand-in for the vendor's old API layer (android.taobao.common.i.DLConnectorHelper): a request
 * (ApiCallback) whose URL is built from the parameters set on it.
 */
package android.taobao.common.i;

import android.taobao.apirequest.ApiCallback;
import android.taobao.util.Parameter;

public interface DLConnectorHelper extends ApiCallback {

    void setParam(Parameter parameter);
}
