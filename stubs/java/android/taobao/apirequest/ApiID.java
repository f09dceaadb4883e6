/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.ApiID): the handle of a
 * request that has been started.
 */
package android.taobao.apirequest;

import java.util.concurrent.Future;

public class ApiID {

    public ApiID(Future<?> future) {
    }
}
