/*
 * Holds the WeChat share request, type code 4, which carries a WXMediaMessage through a Bundle.
 */
package unnamed;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WxShareMessages {

    public static class WxShareRequest extends BaseRequest {

        public WXMediaMessage message;


        public WxShareRequest() {
        }

        public WxShareRequest(Bundle bundle) {
            readFromBundle(bundle);
        }

        public int getType() {
            return 4;
        }

        public void writeToBundle(Bundle bundle) {
            Bundle messageBundle = WXMediaMessage.Builder.toBundle(message);
            // Base fields are written into the message bundle after the message, so on a shared
            // key the base value wins when everything is copied into bundle.
            super.writeToBundle(messageBundle);
            bundle.putAll(messageBundle);
        }

        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);
            message = WXMediaMessage.Builder.fromBundle(bundle);
        }

        final boolean checkArgs() {
            return message == null ? false : message.checkArgs();
        }
    }
}
