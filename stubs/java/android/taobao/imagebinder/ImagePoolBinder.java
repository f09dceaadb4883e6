/*
 * Stand-in for the vendor's old API layer image loader (android.taobao.imagebinder.ImagePoolBinder):
 * a named pool that would bind item pictures to list views. The stand-in loads no pictures, so
 * there is nothing to flush.
 */
package android.taobao.imagebinder;

import android.app.Application;

public class ImagePoolBinder {

    public ImagePoolBinder(String name, Application context, int poolType, int mode) {
    }

    public ImagePoolBinder(int type, String name, Application context, int poolType, int mode) {
    }

    public void flushImg2Cache() {
    }
}
