/*
 * Stand-in for the vendor's old API layer (android.taobao.common.i.IDeviceIDManager): the device id
 * source the layer asks.
 */
package android.taobao.common.i;

import android.content.Context;

import java.util.concurrent.Future;

public interface IDeviceIDManager {

    void clear(Context context, String appKey);

    Future<String> getDeviceID(Context context, String appKey);

    String getLocalDeviceID(Context context, String appKey);
}
