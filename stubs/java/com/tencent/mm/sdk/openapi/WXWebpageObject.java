// Stand-in for the WeChat SDK's web page share object.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxwebpageobject_webpageUrl", webpageUrl);
    }

    @Override
    public void unserialize(Bundle bundle) {
        webpageUrl = bundle.getString("_wxwebpageobject_webpageUrl");
    }

    /**
     * WeChat's SDK also rejects a URL longer than 10240 characters; this stub does not.
     */
    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
