// Stand-in for the WeChat SDK's image share object: an image given by its data or by its URL.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;

    public String imageUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putByteArray("_wximageobject_imageData", imageData);
        bundle.putString("_wximageobject_imageUrl", imageUrl);
    }

    @Override
    public void unserialize(Bundle bundle) {
        imageData = bundle.getByteArray("_wximageobject_imageData");
        imageUrl = bundle.getString("_wximageobject_imageUrl");
    }

    @Override
    public boolean checkArgs() {
        return (imageData != null && imageData.length > 0) || (imageUrl != null && imageUrl.length() > 0);
    }
}
