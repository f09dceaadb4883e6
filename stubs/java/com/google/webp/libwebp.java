// Stand-in for the libwebp JNI binding (com.google.webp.libwebp). There is no native libwebp here:
// decoding hands on to the platform's BitmapFactory, which reads WebP itself.
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class libwebp {

    /**
     * The platform decoder is always there, so decoding is available.
     */
    public static boolean testLibraryLoaded() {
        return true;
    }

    public static Bitmap WebPDecode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
