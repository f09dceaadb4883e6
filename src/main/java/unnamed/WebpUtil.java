/*
 * Decodes WebP bytes into a Bitmap, using the native libwebp when the static initializer could
 * load it, and otherwise the platform decoder on SDK levels above 17. The native load is tried
 * only when the application context is already set at class load. decodeBitmap is synchronized, so
 * decodes run one at a time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.webp.libwebp;
import com.taobao.reader.ReaderAbstractApplication;

public class WebpUtil {

  static boolean webpSupported;
  static boolean libwebpLoaded;

  static boolean initDone = false;

  static {
    webpSupported = false;
    libwebpLoaded = false;
    Context ctx = ReaderAbstractApplication.sContext;
    if (ctx != null) {
      NativeLoader.loadLibrary("webp", 1);
      libwebpLoaded= libwebp.testLibraryLoaded();
      webpSupported = libwebpLoaded;
    }
    if (Build.VERSION.SDK_INT > 17) {
      webpSupported = true;
    }
  }

  public static synchronized Bitmap decodeBitmap(byte[] data) {

    // Null or empty data, or no usable decoder, gives null; any Exception or Error from the native
    // call is printed and also gives null.
    if (data == null || data.length == 0) {
      return null;
    }
    Bitmap bitmap = null;
    if (webpSupported) {
      if (libwebpLoaded) {
        try {
          bitmap = libwebp.WebPDecode(data);
        } catch (Exception e) {
          e.printStackTrace();
        } catch (UnsatisfiedLinkError e1) {
          e1.printStackTrace();
        } catch (Error e2) {
          e2.printStackTrace();
        }
      } else {
        if (Build.VERSION.SDK_INT > 17) {
          LogUtil2.d("TaoSdk.ImgPool", "system decode to bitmap");
          bitmap = BitmapUtils.decodeBitmap(data);
        }
      }

    }
    return bitmap;
  }
}
