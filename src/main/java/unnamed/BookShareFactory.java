/*
 * Builds the share message for a book. It narrows the platform's supported share types to those
 * carrying title, description and webpage, then fills the text and the link from BookInfo. It then
 * walks the image-capable candidates and returns the first one whose image source is available:
 * the cover URL from getThumbnailUrl, or the item directory path when it exists. If no image
 * candidate can be filled, the same message goes out as a text-and-link share using the first
 * remaining type; a null result means the platform cannot take a book share.
 */
package unnamed;

import android.content.Context;
import android.text.Html;

import com.taobao.reader.R;

import java.io.File;
import java.net.URL;

/*
书籍分享消息的构造：
1、按平台支持的类型进行初筛，保留带标题、描述、链接的类型
2、优先匹配带封面图片的类型
3、匹配不到图片时采用纯文本
*/
public class BookShareFactory implements SharePreparer {
    private Context context;
    private BookInfo bookDO;

    /**
     * Used only for the SinaShareTask description; a non-positive id makes prepare return null at
     * the first check.
     */
    private int shareTextResId = R.string.reader_share_book;
    public BookShareFactory(Context context, BookInfo bookDO) {
        this.context = context;
        this.bookDO = bookDO;
    }

    @Override
    public ShareFlags prepare(SharePlatform platform) throws AuthException, PrepareException {
        if(platform == null || context == null || bookDO == null || shareTextResId <= 0){
            return null;
        }

        // 测试此应用是否支持
        int[] shareTypes = platform.getSupportedTypes();
        if(ShareFlags.isEmpty(shareTypes)){
            return null;
        }

        // 过滤不支持的所有信息项目
        int sealMask = ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_CONTENT | ShareFlags.FLAG_ICON | ShareFlags.FLAG_THUMBNAIL | ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_WEBPAGE;
        // Drops types with flags outside this mask, so later steps only see kinds of content this
        // class knows how to fill.
        shareTypes = ShareFlags.filterByMask(shareTypes, sealMask);
        if(ShareFlags.isEmpty(shareTypes)){
            return null;
        }

        // 过滤必要的信息
        int baseSettings = ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION | ShareFlags.FLAG_WEBPAGE;
        // Every message built below fills title, description and linkUrl, so types lacking any of
        // them are of no use here.
        shareTypes = ShareFlags.filterBySuperset(shareTypes, baseSettings);
        if(ShareFlags.isEmpty(shareTypes)){
            return null;
        }

        // 构造消息对象的基本信息
        ShareFlags message = new ShareFlags();
        message.appName = "book";
        message.title = Html.fromHtml(bookDO.getName()).toString();
        // SinaShareTask gets a formatted sentence built from the title, with an empty second
        // argument; other platforms get the author, with HTML markup stripped by Html.fromHtml.
        if(platform instanceof SinaShareTask) {
            message.description = context.getString(shareTextResId, message.title, "");
        } else {
            message.description = Html.fromHtml(bookDO.getAuthor()).toString();
        }

        // WeChatShare and LaiwangShareSender ask buildShareUrl with true, every other platform
        // with false.
        if(platform instanceof WeChatShare || platform instanceof LaiwangShareSender) {
            message.linkUrl = ShareImageUtils.buildShareUrl(context, bookDO, true);
        } else {
            message.linkUrl = ShareImageUtils.buildShareUrl(context, bookDO, false);
        }

        /**
         * 封面URL+[Content,Icon,Thumbnail]
         * 本地封面路径+[Content,Icon,Thumbnail]
         * 图片数据+[Content,Icon,Thumbnail]
         * 最后只匹配[Content,Icon,Thumbnail]
         */
        int[] matchSelectors = {ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_ICON, ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_ICON, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_ICON, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_ICON, ShareFlags.FLAG_THUMBNAIL};
        int[] matchTypes = ShareFlags.matchTypes(shareTypes, matchSelectors);
        if(!ShareFlags.isEmpty(matchTypes)){
            String url = null;
            try {
                // new URL throws on null or malformed text and leaves url null, so only a parsable
                // cover URL reaches IMAGE_URL and CONTENT candidates.
                new URL(bookDO.getThumbnailUrl());
                url = bookDO.getThumbnailUrl();
            }catch (Exception ex){
            }

            String localFile = null;
            if(new File(bookDO.getItemDirPath()).exists()){
                localFile = bookDO.getItemDirPath();
            }

            for(int shareType : matchTypes){
                // Clearing the image fields on each pass keeps a skipped candidate from leaving
                // its image in the message that is finally returned.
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

                // A candidate returns only if its second part can be filled: CONTENT needs the
                // URL, which is also copied to summary, while ICON and THUMBNAIL need the local
                // path; otherwise the loop moves on. Example: an unparsable cover URL with an
                // existing directory skips the IMAGE_URL candidates and stops at the first EXTRA
                // or IMAGE_DATA candidate paired with ICON or THUMBNAIL.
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

        // The first remaining type wins, so the platform's own ordering decides among the
        // text-only types.
        message.shareType = shareTypes[0];
        return message;
    }
}
