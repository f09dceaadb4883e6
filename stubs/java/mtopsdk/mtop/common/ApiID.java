/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.common.ApiID): the handle of an asynchronous
 * call that has been started.
 */
package mtopsdk.mtop.common;

import java.util.concurrent.Future;

public class ApiID {

    private final Future<?> future;

    public ApiID(Future<?> future) {
        this.future = future;
    }
}
