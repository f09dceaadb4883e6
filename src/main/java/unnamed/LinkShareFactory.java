package unnamed;

import android.text.TextUtils;

import java.net.URL;

/**
 * Builds a share message for a web link. A platform is offered only the parts that the caller
 * supplied and that are non-empty.
 */
public class LinkShareFactory implements SharePreparer {
    private String title;
    private String description;
    private String linkUrl;
    private String imageUrl;
    public LinkShareFactory(String title, String description, String link, String imgUrl) {
        this.title = title;
        this.description = description;
        this.linkUrl = link;
        // imageUrl is kept only if it parses as a URL; otherwise it stays null and every image
        // flag is masked out.
        try{new URL(imgUrl);this.imageUrl=imgUrl;}catch (Exception ex){}
    }

    @Override
    public ShareMessage prepare(SharePlatform platform) throws AuthException, PrepareException {
        if(platform == null){
            return null;
        }

        // 测试此应用是否支持
        int[] shareTypes = platform.getSupportedTypes();
        if(ShareMessage.isEmpty(shareTypes)){
            return null;
        }

        // The mask starts at zero and gains a flag only for content that exists, so types needing
        // absent content are filtered out.
        int sealMask = 0;
        if(!TextUtils.isEmpty(title)){
            sealMask |= ShareMessage.FLAG_TITLE;
        }

        if(!TextUtils.isEmpty(description)){
            sealMask |= ShareMessage.FLAG_DESCRIPTION;
        }

        if(!TextUtils.isEmpty(linkUrl)){
            sealMask |= ShareMessage.FLAG_WEBPAGE;
        }

        if(!TextUtils.isEmpty(imageUrl)){
            // One image URL backs every image flag. Each flag is later served by passing the URL,
            // downloading a file or downloading bytes.
            sealMask |= ShareMessage.FLAG_CONTENT | ShareMessage.FLAG_ICON | ShareMessage.FLAG_THUMBNAIL | ShareMessage.FLAG_IMAGE_URL | ShareMessage.FLAG_EXTRA | ShareMessage.FLAG_IMAGE_DATA;
        }

        shareTypes = ShareMessage.filterByMask(shareTypes, sealMask);
        if(ShareMessage.isEmpty(shareTypes)){
            return null;
        }

        /**
         * 图片类型选择器与文字类型选择器，
         * 优先带链接，其次带图，再其次带文字
         */
        int[] matchSelectors = {ShareMessage.FLAG_IMAGE_URL | ShareMessage.FLAG_CONTENT, ShareMessage.FLAG_IMAGE_URL | ShareMessage.FLAG_ICON, ShareMessage.FLAG_IMAGE_URL | ShareMessage.FLAG_THUMBNAIL, ShareMessage.FLAG_EXTRA | ShareMessage.FLAG_CONTENT, ShareMessage.FLAG_EXTRA | ShareMessage.FLAG_ICON, ShareMessage.FLAG_EXTRA | ShareMessage.FLAG_THUMBNAIL, ShareMessage.FLAG_IMAGE_DATA | ShareMessage.FLAG_CONTENT, ShareMessage.FLAG_IMAGE_DATA | ShareMessage.FLAG_ICON, ShareMessage.FLAG_IMAGE_DATA | ShareMessage.FLAG_THUMBNAIL, ShareMessage.FLAG_CONTENT, ShareMessage.FLAG_ICON, ShareMessage.FLAG_THUMBNAIL};
        // Title plus description is preferred, then title alone, then description alone.
        int[] textSelectors = {ShareMessage.FLAG_TITLE | ShareMessage.FLAG_DESCRIPTION, ShareMessage.FLAG_TITLE, ShareMessage.FLAG_DESCRIPTION};

        int targetType = 0;
        // Webpage types come first. Within them, image types win, and an image type that also
        // carries text wins over one without.
        int[] matchTypes = ShareMessage.filterBySuperset(shareTypes, ShareMessage.FLAG_WEBPAGE);
        if(!ShareMessage.isEmpty(matchTypes)){
            int[] imageTypes = ShareMessage.matchTypes(matchTypes, matchSelectors);
            if(!ShareMessage.isEmpty(imageTypes)){
                int[] textTypes = ShareMessage.matchTypes(imageTypes, textSelectors);
                if(!ShareMessage.isEmpty(textTypes)){
                    targetType = textTypes[0];
                } else {
                    targetType = imageTypes[0];
                }
            } else {
                int[] textTypes = ShareMessage.matchTypes(matchTypes, textSelectors);
                if(!ShareMessage.isEmpty(textTypes)){
                    targetType = textTypes[0];
                } else {
                    // When no image or text type matches, the first webpage type is used as it is.
                    targetType = matchTypes[0];
                }
            }
        } else {
            int[] imageTypes = ShareMessage.matchTypes(shareTypes, matchSelectors);
            if(!ShareMessage.isEmpty(imageTypes)){
                int[] textTypes = ShareMessage.matchTypes(imageTypes, textSelectors);
                if(!ShareMessage.isEmpty(textTypes)){
                    targetType = textTypes[0];
                } else {
                    targetType = imageTypes[0];
                }
            } else {
                int[] textTypes = ShareMessage.matchTypes(shareTypes, textSelectors);
                if(!ShareMessage.isEmpty(textTypes)){
                    targetType = textTypes[0];
                } else {
                    // With no webpage, image or text type there is nothing to share.
                    return null;
                }
            }
        }

        // Also rejects a zero type taken from the platform's list.
        if(targetType <= 0){
            return null;
        }

        ShareMessage message = new ShareMessage();
        message.appName = "h5";
        message.shareType = targetType;
        // Each field is set only when the chosen type carries its flag.
        if((ShareMessage.FLAG_TITLE & targetType) == ShareMessage.FLAG_TITLE){
            message.title = title;
        }
        if((ShareMessage.FLAG_DESCRIPTION & targetType) == ShareMessage.FLAG_DESCRIPTION){
            message.description = description;
        }
        if((ShareMessage.FLAG_WEBPAGE & targetType) == ShareMessage.FLAG_WEBPAGE){
            message.linkUrl = linkUrl;
        }
        if((ShareMessage.FLAG_IMAGE_URL & targetType) == ShareMessage.FLAG_IMAGE_URL){
            message.imageUrl = imageUrl;
        } else if((ShareMessage.FLAG_EXTRA & targetType) == ShareMessage.FLAG_EXTRA){
            // Extra and icon download the image to files. Image data and thumbnail download bytes
            // under the platform's limits for this type.
            message.imageTitle = ShareImageUtil.downloadToFile(imageUrl, ShareImageUtil.SHARE_IMAGE_PATH);
        } else if((ShareMessage.FLAG_IMAGE_DATA & targetType) == ShareMessage.FLAG_IMAGE_DATA){
            message.imageData = ShareImageUtil.downloadImageBytes(imageUrl, platform.getImageMaxBytes(targetType), 720);
        }

        if((ShareMessage.FLAG_CONTENT & targetType) == ShareMessage.FLAG_CONTENT){
            message.summary = imageUrl;
        } else if((ShareMessage.FLAG_ICON & targetType) == ShareMessage.FLAG_ICON){
            message.sourceName = ShareImageUtil.downloadToFile(imageUrl, ShareImageUtil.SHARE_THUMB_PATH);
        } else if((ShareMessage.FLAG_THUMBNAIL & targetType) == ShareMessage.FLAG_THUMBNAIL){
            message.thumbData = ShareImageUtil.downloadImageBytes(imageUrl, platform.getThumbMaxBytes(targetType), 150);
        }

        return message;
    }


}
