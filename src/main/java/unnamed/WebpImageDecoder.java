/*
 * Image decoder that accepts every input and passes the bytes to WebpUtil.decodeBitmap, which may
 * return null.
 */
package unnamed;

import android.graphics.Bitmap;

public class WebpImageDecoder implements ImageCache.ImageDecoder {

  @Override
  public boolean canDecode(byte[] b,String url) {
    return true;
  }

  @Override
  public Bitmap decode(byte[] b,String url) {
    return  WebpUtil.decodeBitmap(b);
  }

}
