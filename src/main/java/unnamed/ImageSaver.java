/*
 * Downloads an image from a URL on a new background thread and decodes it into a Bitmap. It
 * inserts the Bitmap into the device's MediaStore images and then reports the outcome to an
 * optional handler as an empty message.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * 把网页中的图片下载后存入系统相册，结果以消息404(成功)/405(失败)发给handler
 */
public class ImageSaver {

    private static final int MSG_SAVE_SUCCESS = 404;

    private static final int MSG_SAVE_FAIL = 405;

    public static void saveImage(final Context context, final String imageUrl, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This stays false on a connection error, on bytes that do not decode into a
                // Bitmap, or when insertImage returns null, so each of these sends the failure
                // code.
                boolean saved = false;
                InputStream in = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    in = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        // The image's title is the current time in milliseconds and its
                        // description is the source URL.
                        saved = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                bitmap, String.valueOf(System.currentTimeMillis()), imageUrl) != null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // If opening the connection failed, in is still null here, and closeQuietly
                    // accepts that.
                    IOUtils.closeQuietly(in);
                }
                // With a null handler, the result is not reported anywhere.
                if (handler != null) {
                    handler.sendEmptyMessage(saved ? MSG_SAVE_SUCCESS : MSG_SAVE_FAIL);
                }
            }
        }).start();
    }
}
