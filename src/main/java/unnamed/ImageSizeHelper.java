/*
 * Adapts image requests and views to image size. appendSizeSuffix rounds a view's layout width up
 * to a fixed bucket and appends it to the URL as a square size suffix. fitImageHeight parses the
 * image dimensions from the URL and sets the view's height so the image keeps its aspect ratio at
 * screen width minus both margins.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.magazine.MookUri;

public class ImageSizeHelper {

    /**
     * 图片尺寸规范 150 200 250 300 400 大于400的图 请求尺寸也用400
     * 
     */
    public static String appendSizeSuffix(View logoView, String url) {
        if (logoView != null) {
            // This reads the layout width, not the measured one, and expects layout params to be
            // set. MATCH_PARENT and WRAP_CONTENT are negative, so they fall into the 150 bucket.
            int requiredWidth = logoView.getLayoutParams().width;
            if (requiredWidth <= 150) {
                requiredWidth = 150;
            } else if (requiredWidth <= 200) {
                requiredWidth = 200;
            } else if (requiredWidth <= 250) {
                requiredWidth = 250;
            } else if (requiredWidth <= 300) {
                requiredWidth = 300;
            } else if (requiredWidth <= 400) {
                requiredWidth = 400;
            } else {
                requiredWidth = 400;
            }
            // Example: width 220 rounds up to 250, so "cover.jpg" becomes "cover.jpg_250x250". Any
            // width over 400 is capped at 400.
            String convertUrl = String.format("%s_%dx%d", url, requiredWidth, requiredWidth);
            url = convertUrl;

        }
        return url;
    }

    /**
     * 按屏幕宽度减去两侧边距，等比例缩放
     * @param context
     * @param url
     * @param picView
     * @param margin
     */
    public static void fitImageHeight(Context context, String url, View picView, int margin) {
        if (context == null || picView == null || TextUtils.isEmpty(url)) {
            return;
        }
        int[] dimens = MookUri.parseImageDimenFromUrl(url);
        float width = dimens[0];
        float height = dimens[1];

        // If either parsed dimension is not positive, the view is left unchanged.
        if (width > 0 && height > 0) {
            int screenW = AndroidUtil.getScreenWidth(context);
            int marginspace = margin;
            //根据屏幕宽度按比例计算图片高度
            float viewHeight = (screenW - marginspace * 2) / width * height;
            // Example: a 1080 screen, margin 20 and an 800x600 image give (1080 - 40) / 800 * 600
            // = 780 px of height.
            ViewGroup.LayoutParams params = picView.getLayoutParams();
            params.height = (int) viewHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            picView.setLayoutParams(params);
        }
    }

}
