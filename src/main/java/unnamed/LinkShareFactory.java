/*
 * Builds a share message for an arbitrary link from the title, description, link and image URL
 * given at construction. Which flags the platform's types may carry depends on which inputs are
 * present. A single target type is then picked, preferring webpage types, then types with an image
 * part, then those that also carry text. Fields are filled only for flags the chosen type carries,
 * and the image is downloaded to a file or into bytes when the type asks for that instead of a
 * URL.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URL;

public class LinkShareFactory implements SharePreparer {
    private String title;
    private String description;
    private String linkUrl;
    private String imageUrl;
    public LinkShareFactory(String title, String description, String link, String imgUrl) {
        this.title = title;
        this.description = description;
        this.linkUrl = link;
        // imageUrl stays null unless imgUrl parses as a URL, and that switches off every image
        // flag in prepare.
        try{new URL(imgUrl);this.imageUrl=imgUrl;}catch (Exception ex){}
    }

    @Override
    public ShareFlags prepare(SharePlatform platform) throws AuthException, PrepareException {
        if(platform == null){
            return null;
        }

        // 测试此应用是否支持
        int[] shareTypes = platform.getSupportedTypes();
        if(ShareFlags.isEmpty(shareTypes)){
            return null;
        }

        // Example: a title and a link with an unparsable image give TITLE | WEBPAGE, so types that
        // need a description or any image part are filtered out.
        int sealMask = 0;
        if(!TextUtils.isEmpty(title)){
            sealMask |= ShareFlags.FLAG_TITLE;
        }

        if(!TextUtils.isEmpty(description)){
            sealMask |= ShareFlags.FLAG_DESCRIPTION;
        }

        if(!TextUtils.isEmpty(linkUrl)){
            sealMask |= ShareFlags.FLAG_WEBPAGE;
        }

        if(!TextUtils.isEmpty(imageUrl)){
            sealMask |= ShareFlags.FLAG_CONTENT | ShareFlags.FLAG_ICON | ShareFlags.FLAG_THUMBNAIL | ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_IMAGE_DATA;
        }

        shareTypes = ShareFlags.filterByMask(shareTypes, sealMask);
        if(ShareFlags.isEmpty(shareTypes)){
            return null;
        }

        /**
         * 图片类型选择器与文字类型选择器，
         * 优先带链接，其次带图，再其次带文字
         */
        int[] matchSelectors = {ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_ICON, ShareFlags.FLAG_IMAGE_URL | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_ICON, ShareFlags.FLAG_EXTRA | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_ICON, ShareFlags.FLAG_IMAGE_DATA | ShareFlags.FLAG_THUMBNAIL, ShareFlags.FLAG_CONTENT, ShareFlags.FLAG_ICON, ShareFlags.FLAG_THUMBNAIL};
        int[] textSelectors = {ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION, ShareFlags.FLAG_TITLE, ShareFlags.FLAG_DESCRIPTION};

        int targetType = 0;
        // Order of choice: webpage types first. Within them, image candidates that also match a
        // text selector come first, then any image candidate, then text candidates, then simply
        // the first webpage type. Without webpage types the same steps run on the whole list, but
        // having neither an image nor a text match returns null.
        int[] matchTypes = ShareFlags.filterBySuperset(shareTypes, ShareFlags.FLAG_WEBPAGE);
        if(!ShareFlags.isEmpty(matchTypes)){
            int[] imageTypes = ShareFlags.matchTypes(matchTypes, matchSelectors);
            if(!ShareFlags.isEmpty(imageTypes)){
                int[] textTypes = ShareFlags.matchTypes(imageTypes, textSelectors);
                if(!ShareFlags.isEmpty(textTypes)){
                    targetType = textTypes[0];
                } else {
                    targetType = imageTypes[0];
                }
            } else {
                int[] textTypes = ShareFlags.matchTypes(matchTypes, textSelectors);
                if(!ShareFlags.isEmpty(textTypes)){
                    targetType = textTypes[0];
                } else {
                    targetType = matchTypes[0];
                }
            }
        } else {
            int[] imageTypes = ShareFlags.matchTypes(shareTypes, matchSelectors);
            if(!ShareFlags.isEmpty(imageTypes)){
                int[] textTypes = ShareFlags.matchTypes(imageTypes, textSelectors);
                if(!ShareFlags.isEmpty(textTypes)){
                    targetType = textTypes[0];
                } else {
                    targetType = imageTypes[0];
                }
            } else {
                int[] textTypes = ShareFlags.matchTypes(shareTypes, textSelectors);
                if(!ShareFlags.isEmpty(textTypes)){
                    targetType = textTypes[0];
                } else {
                    return null;
                }
            }
        }

        // Guards against a zero type value coming back from the lists above.
        if(targetType <= 0){
            return null;
        }

        ShareFlags message = new ShareFlags();
        message.appName = "h5";
        message.shareType = targetType;
        // Each field is copied only when the chosen type carries its flag, so unused inputs stay
        // out of the message.
        if((ShareFlags.FLAG_TITLE & targetType) == ShareFlags.FLAG_TITLE){
            message.title = title;
        }
        if((ShareFlags.FLAG_DESCRIPTION & targetType) == ShareFlags.FLAG_DESCRIPTION){
            message.description = description;
        }
        if((ShareFlags.FLAG_WEBPAGE & targetType) == ShareFlags.FLAG_WEBPAGE){
            message.linkUrl = linkUrl;
        }
        // Image part: the URL is kept as it is, downloaded to SHARE_IMAGE_PATH for EXTRA, or
        // downloaded as bytes within the platform's image limit for IMAGE_DATA.
        if((ShareFlags.FLAG_IMAGE_URL & targetType) == ShareFlags.FLAG_IMAGE_URL){
            message.imageUrl = imageUrl;
        } else if((ShareFlags.FLAG_EXTRA & targetType) == ShareFlags.FLAG_EXTRA){
            message.imageTitle = ShareImageUtils.downloadToFile(imageUrl, ShareImageUtils.SHARE_IMAGE_PATH);
        } else if((ShareFlags.FLAG_IMAGE_DATA & targetType) == ShareFlags.FLAG_IMAGE_DATA){
            message.imageData = ShareImageUtils.downloadImageBytes(imageUrl, platform.getImageMaxBytes(targetType), 720);
        }

        // Second part: CONTENT puts the URL in summary, ICON gets a file downloaded to
        // SHARE_THUMB_PATH, and THUMBNAIL gets bytes within the thumbnail limit.
        if((ShareFlags.FLAG_CONTENT & targetType) == ShareFlags.FLAG_CONTENT){
            message.summary = imageUrl;
        } else if((ShareFlags.FLAG_ICON & targetType) == ShareFlags.FLAG_ICON){
            message.sourceName = ShareImageUtils.downloadToFile(imageUrl, ShareImageUtils.SHARE_THUMB_PATH);
        } else if((ShareFlags.FLAG_THUMBNAIL & targetType) == ShareFlags.FLAG_THUMBNAIL){
            message.thumbData = ShareImageUtils.downloadImageBytes(imageUrl, platform.getThumbMaxBytes(targetType), 150);
        }

        return message;
    }


}
