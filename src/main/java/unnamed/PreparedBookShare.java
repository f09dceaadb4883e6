/*
 * Builds the share message for a reading note attached to a book. After narrowing the platform's
 * types to those with title, description and webpage, it fills in the book title, the note
 * (shortened for SinaShareTask) and the book link. Types that take image bytes or a file together
 * with a thumbnail or icon get a bitmap rendered from the book title, author and note by
 * buildNoteBitmap. Otherwise it falls back to matching the book cover, and finally to text and
 * link only.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.view.ShareBitmapFactoryView;

import java.io.File;
import java.net.URL;

public class PreparedBookShare implements SharePreparer {
    private Activity activity;
    private String note;
    private BookInfo bookDO;

    public PreparedBookShare(Activity activity, BookInfo bookDO, String note) {
        this.activity = activity;
        this.bookDO = bookDO;
        this.note = note;
    }

    @Override
    public ShareFlags prepare(SharePlatform platform) throws AuthException, PrepareException {
        // An empty note returns null, since the note is both the message body and the source of
        // the rendered image.
        if(platform == null || activity == null || bookDO == null || TextUtils.isEmpty(note)){
            return null;
        }

        // 测试此应用是否支持
        int[] shareTypes = platform.getSupportedTypes();
        if(ShareFlags.isEmpty(shareTypes)){
            return null;
        }

        // 过滤不支持的所有信息项目
        int sealMask = ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_CONTENT | ShareFlags.FLAG_ICON | ShareFlags.FLAG_THUMBNAIL | ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_WEBPAGE;
        shareTypes = ShareFlags.filterByMask(shareTypes, sealMask);
        if(ShareFlags.isEmpty(shareTypes)){
            return null;
        }

        // 过滤必要的信息
        int baseSettings = ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_WEBPAGE;
        shareTypes = ShareFlags.filterBySuperset(shareTypes, baseSettings);
        if(ShareFlags.isEmpty(shareTypes)){
            return null;
        }

        // 构造消息对象的基本信息
        ShareFlags message = new ShareFlags();
        message.appName = "note";
        message.title = Html.fromHtml(bookDO.getName()).toString();
        if(platform instanceof SinaShareTask) {
            String fullText = activity.getString(R.string.reader_share_note, note, message.title, "");
            // Keeps the Sina text at 140 characters. cutCount is the excess; the note loses
            // cutCount + 3 characters and then gets "..." appended, a net loss of cutCount.
            // Example: a 150-character text with a 100-character note gives cutCount 10, so the
            // note becomes 87 characters plus "..." and the text drops to 140.
            int cutCount = fullText.length() - 140;
            if(cutCount > 0) {
                fullText = activity.getString(R.string.reader_share_note, note.substring(0, note.length() - cutCount - 3) + "...", message.title, "");
            }
            message.description = fullText;
        } else {
            message.description = note;
        }

        // WeChatShare and LaiwangShareSender get buildShareUrl with true, other platforms with
        // false.
        if(platform instanceof WeChatShare || platform instanceof LaiwangShareSender) {
            message.linkUrl = ShareImageUtils.buildShareUrl(activity, bookDO, true);
        } else {
            message.linkUrl = ShareImageUtils.buildShareUrl(activity, bookDO, false);
        }
        /**
         * 匹配信息项目选择器，
         * 按照Thumbnail，Icon等顺序匹配shareTypes，
         * 图片均为自动生成的笔记图片
         */
        int[] matchSelectors = {ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_ICON, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_ICON};
        int[] matchTypes = ShareFlags.matchTypes(shareTypes, matchSelectors);
        if(!ShareFlags.isEmpty(matchTypes)){
            message.shareType = matchTypes[0];
            // Rendered once and reused for both the image and the thumbnail or icon.
            Bitmap shareBm = buildNoteBitmap(activity, bookDO.getName(), bookDO.getAuthor(), note);
            // IMAGE_DATA gets PNG bytes within the image limit; otherwise the bitmap is saved as a
            // PNG under SHARE_IMAGE_PATH and the path goes to imageTitle.
            if((message.shareType & ShareFlags.FLAG_IMAGE_DATA) == ShareFlags.FLAG_IMAGE_DATA){
                message.imageData = ShareImageUtils.bitmapToCompressedBytes(shareBm, Bitmap.CompressFormat.PNG, 100, platform.getImageMaxBytes(message.shareType), 720);
            } else {
                message.imageTitle = ShareImageUtils.saveBitmapToFile(shareBm, ShareImageUtils.SHARE_IMAGE_PATH, Bitmap.CompressFormat.PNG, 100);
            }

            // THUMBNAIL gets PNG bytes within the thumbnail limit; otherwise the bitmap is saved
            // under SHARE_THUMB_PATH and the path goes to sourceName.
            if((message.shareType & ShareFlags.FLAG_THUMBNAIL) == ShareFlags.FLAG_THUMBNAIL){
                message.thumbData = ShareImageUtils.bitmapToCompressedBytes(shareBm, Bitmap.CompressFormat.PNG, 100, platform.getThumbMaxBytes(message.shareType), 150);
            } else {
                message.sourceName = ShareImageUtils.saveBitmapToFile(shareBm, ShareImageUtils.SHARE_THUMB_PATH, Bitmap.CompressFormat.PNG, 100);
            }
        }
        /**
         * 匹配书籍封面图片，
         * 先测试封面url，再测试封面本地文件
         */
        else {
            // The cover selectors put the three CONTENT forms first, then the URL with an icon or
            // thumbnail, then the bare forms. EXTRA or IMAGE_DATA paired with ICON or THUMBNAIL is
            // not among them.
            matchSelectors = new int[]{ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_ICON, ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_ICON, ShareFlags.FLAG_THUMBNAIL};
            matchTypes = ShareFlags.matchTypes(shareTypes, matchSelectors);
            if(!ShareFlags.isEmpty(matchTypes)){
                String url = null;
                try {
                    // Only a cover URL that parses is used; new URL throws on null or malformed
                    // text.
                    new URL(bookDO.getThumbnailUrl());
                    url = bookDO.getThumbnailUrl();
                }catch (Exception ex){
                }

                String localFile = null;
                if(new File(bookDO.getItemDirPath()).exists()){
                    localFile = bookDO.getItemDirPath();
                }

                for(int shareType : matchTypes){
                    // Reset on each pass so a skipped candidate leaves no image in the returned
                    // message.
                    message.imageData = null;
                    message.imageTitle = null;
                    message.imageUrl = null;
                    if((ShareFlags.FLAG_IMAGE_URL & shareType) == ShareFlags.FLAG_IMAGE_URL){
                        if(url == null){
                            continue;
                        }
                        message.imageUrl = url;
                    } else if((ShareFlags.FLAG_EXTRA & shareType) == ShareFlags.FLAG_EXTRA){
                        // 可以保持原文件路径
                        if(localFile == null){
                            continue;
                        }
                        message.imageTitle = localFile;
                    } else if((ShareFlags.FLAG_IMAGE_DATA & shareType) == ShareFlags.FLAG_IMAGE_DATA){
                        // 按平台限制读取图片数据
                        if(localFile == null){
                            continue;
                        }
                        message.imageData = ShareImageUtils.readFileBytes(localFile, platform.getImageMaxBytes(shareType), 720);
                    }

                    // CONTENT returns only with a parsed URL, and ICON and THUMBNAIL only with an
                    // existing item directory path; a candidate that fails here falls through to
                    // the next one.
                    if((ShareFlags.FLAG_CONTENT & shareType) == ShareFlags.FLAG_CONTENT){
                        if(url != null){
                            message.shareType = shareType;
                            message.summary = url;
                            return message;
                        }
                    } else if((ShareFlags.FLAG_ICON & shareType) == ShareFlags.FLAG_ICON){
                        if(localFile != null) {
                            message.shareType = shareType;
                            message.sourceName = localFile;
                            return message;
                        }
                    } else if((ShareFlags.FLAG_THUMBNAIL & shareType) == ShareFlags.FLAG_THUMBNAIL){
                        if(localFile == null){
                            continue;
                        }
                        message.shareType = shareType;
                        message.thumbData = ShareImageUtils.readFileBytes(localFile, platform.getThumbMaxBytes(shareType), 150);
                        return message;
                    }
                }
            }

            // 匹配图片失败，进入纯文本信息的分享阶段
            message.imageData = null;
            message.imageTitle = null;
            message.imageUrl = null;
            shareTypes = ShareFlags.filterByMask(shareTypes, ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_WEBPAGE);
            if(ShareFlags.isEmpty(shareTypes)){
                return null;
            }

            message.shareType = shareTypes[0];
        }

        return message;
    }

    /**
     * Lays out the note view off screen and draws it into a new bitmap.
     */
    static private Bitmap buildNoteBitmap(Activity ctx, String bookTitle, String authors, String brief) {
        DisplayMetrics m = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(m);
        ShareBitmapFactoryView shareBitmapFactoryView = new ShareBitmapFactoryView(ctx);
        shareBitmapFactoryView.setContent(bookTitle, authors, brief);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        shareBitmapFactoryView.setLayoutParams(layoutParams);
        // Width is capped at 333 dp converted with the display density (999 px at density 3.0),
        // while height is left unconstrained, so the bitmap grows with the length of the note.
        shareBitmapFactoryView.measure(View.MeasureSpec.makeMeasureSpec((int) (m.density * 333.0F), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The bitmap takes the measured size in RGB_565. layout must run with that same size
        // before draw so the view paints at that size.
        Bitmap shareBm = Bitmap.createBitmap(shareBitmapFactoryView.getMeasuredWidth(), shareBitmapFactoryView.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas shareCanvas = new Canvas(shareBm);
        shareBitmapFactoryView.layout(0, 0, shareBitmapFactoryView.getMeasuredWidth(), shareBitmapFactoryView.getMeasuredHeight());
        shareBitmapFactoryView.draw(shareCanvas);
        return shareBm;
    }

}
