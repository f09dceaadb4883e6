/*
 * Builds the share message for a mook from its MookManifest, following the same steps as the book
 * case. It filters the platform's types to those with title, description and webpage, fills the
 * text and a link formatted from auctionId and itemId, and tries image candidates before falling
 * back to text. The cover comes from manifest.picUrl. A cached copy in the mook directory is used
 * when present; otherwise the image is downloaded from the URL for the file, byte, icon and
 * thumbnail forms.
 */
package unnamed;

import android.content.Context;
import android.text.Html;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;
import com.taobao.reader.task.http.response.json.MookManifest;

import java.io.File;
import java.net.URL;

public class MookShareFactory implements SharePreparer {
    private Context context;
    private MookManifest manifest;

    public MookShareFactory(Context context, MookManifest mookManifest) {
        this.context = context;
        this.manifest = mookManifest;
    }

    @Override
    public ShareFlags prepare(SharePlatform platform) throws AuthException, PrepareException {
        // A null context, platform or manifest yields null, which callers treat as nothing to
        // share.
        if(platform == null || context == null || manifest == null){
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
        message.appName = "mook";
        message.title = Html.fromHtml(manifest.itemName).toString();
        // The link is the mook_share_url resource formatted with the auction id and the item id,
        // the same for every platform.
        message.linkUrl = context.getString(R.string.mook_share_url, Long.valueOf(manifest.auctionId), Long.valueOf(manifest.itemId));
        // Only SinaShareTask gets a formatted sentence from reader_share_mook; the others get the
        // author with HTML removed.
        if(platform instanceof SinaShareTask) {
            message.description = context.getString(R.string.reader_share_mook, message.title, "");
        } else {
            message.description = Html.fromHtml(manifest.author).toString();
        }

        /**
         * 封面URL+[Content,Icon,Thumbnail]
         * 本地封面路径+[Content,Icon,Thumbnail]
         * 图片数据+[Content,Icon,Thumbnail]
         * 最后只匹配[Content,Icon,Thumbnail]
         * 本地封面文件不存在时从封面URL获取图片
         */
        int[] matchSelectors = {ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_ICON, ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_ICON, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_ICON, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_ICON, ShareFlags.FLAG_THUMBNAIL};
        int[] matchTypes = ShareFlags.matchTypes(shareTypes, matchSelectors);
        if(!ShareFlags.isEmpty(matchTypes)){
            String url = null;
            try {
                new URL(manifest.picUrl);
                url = manifest.picUrl;
            }catch (Exception ex){
            }

            String localFile = null;
            // The cached path is the mook directory for the auction id plus the file name taken
            // from the cover URL. It is kept only if that file exists, so localFile is never set
            // without a parsed url.
            if(url != null) {
                localFile = StoragePaths.getInstance().getMookDir("" + manifest.auctionId) + MookUri.getFileName(url);
                if(!new File(localFile).exists()){
                    localFile = null;
                }
            }

            for(int shareType : matchTypes){
                // Reset for each candidate so image fields from a rejected candidate never reach
                // the returned message.
                message.imageData = null;
                message.imageTitle = null;
                message.imageUrl = null;
                // With url parsed, no branch here skips, and each of CONTENT, ICON and THUMBNAIL
                // below returns, so the first matched type carrying one of those is used. Without
                // url, localFile is null too: every branch here or below fails, and the loop ends
                // in the text fallback.
                if((ShareFlags.FLAG_IMAGE_URL & shareType) == ShareFlags.FLAG_IMAGE_URL){
                    if(url == null){
                        continue;
                    }
                    message.imageUrl = url;
                } else if((ShareFlags.FLAG_EXTRA & shareType) == ShareFlags.FLAG_EXTRA){
                    // 可以保持原文件路径
                    if(localFile != null){
                        message.imageTitle = localFile;
                    } else if(url != null) {
                        // With no cached file, the cover is downloaded into SHARE_IMAGE_PATH and
                        // the resulting path is used as imageTitle.
                        message.imageTitle = ShareImageUtils.downloadToFile(url, ShareImageUtils.SHARE_IMAGE_PATH);
                    } else {
                        continue;
                    }
                } else if((ShareFlags.FLAG_IMAGE_DATA & shareType) == ShareFlags.FLAG_IMAGE_DATA){
                    // 按平台限制读取图片数据
                    if(localFile != null) {
                        message.imageData = ShareImageUtils.readFileBytes(localFile, platform.getImageMaxBytes(shareType), 720);
                    } else if(url != null) {
                        // Bytes are capped by the platform's image limit whether they are read
                        // from the cache or downloaded.
                        message.imageData = ShareImageUtils.downloadImageBytes(url, platform.getImageMaxBytes(shareType), 720);
                    } else {
                        continue;
                    }
                }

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
                    } else if(url != null) {
                        message.shareType = shareType;
                        message.sourceName = ShareImageUtils.downloadToFile(url, ShareImageUtils.SHARE_THUMB_PATH);
                        return message;
                    }
                } else if((ShareFlags.FLAG_THUMBNAIL & shareType) == ShareFlags.FLAG_THUMBNAIL){
                    if(localFile != null) {
                        message.shareType = shareType;
                        message.thumbData = ShareImageUtils.readFileBytes(localFile, platform.getThumbMaxBytes(shareType), 150);
                        return message;
                    } else if(url != null) {
                        message.shareType = shareType;
                        // Downloaded thumbnail bytes are capped by the platform's thumbnail limit,
                        // the same as cached ones.
                        message.thumbData = ShareImageUtils.downloadImageBytes(url, platform.getThumbMaxBytes(shareType), 150);
                        return message;
                    }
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

        // The first remaining text-and-link type is used.
        message.shareType = shareTypes[0];
        return message;
    }

}
