// Stand-in for the WeChat SDK's media message (com.tencent.mm.sdk.openapi): the title, description,
// thumbnail and media object of a share, and its Bundle form for the intent sent to WeChat.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXMediaMessage {

    /**
     * The media part of a message: a web page or an image.
     */
    public interface IMediaObject {
        void serialize(Bundle bundle);

        void unserialize(Bundle bundle);

        boolean checkArgs();
    }

    /** WeChat limits a thumbnail to 32 KB. */
    private static final int THUMB_LENGTH_LIMIT = 32 * 1024;

    public String title;

    public String description;

    public byte[] thumbData;

    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public final boolean checkArgs() {
        if (thumbData != null && thumbData.length > THUMB_LENGTH_LIMIT) {
            return false;
        }
        return mediaObject == null || mediaObject.checkArgs();
    }

    /**
     * Turns a message into the extras of the intent sent to WeChat and back.
     */
    public static class Builder {

        public static Bundle toBundle(WXMediaMessage message) {
            Bundle bundle = new Bundle();
            bundle.putString("_wxobject_title", message.title);
            bundle.putString("_wxobject_description", message.description);
            bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
            if (message.mediaObject != null) {
                bundle.putString("_wxobject_identifier_", message.mediaObject.getClass().getName());
                message.mediaObject.serialize(bundle);
            }
            return bundle;
        }

        public static WXMediaMessage fromBundle(Bundle bundle) {
            WXMediaMessage message = new WXMediaMessage();
            message.title = bundle.getString("_wxobject_title");
            message.description = bundle.getString("_wxobject_description");
            message.thumbData = bundle.getByteArray("_wxobject_thumbdata");
            String identifier = bundle.getString("_wxobject_identifier_");
            if (WXWebpageObject.class.getName().equals(identifier)) {
                message.mediaObject = new WXWebpageObject();
            } else if (WXImageObject.class.getName().equals(identifier)) {
                message.mediaObject = new WXImageObject();
            }
            if (message.mediaObject != null) {
                message.mediaObject.unserialize(bundle);
            }
            return message;
        }
    }
}
