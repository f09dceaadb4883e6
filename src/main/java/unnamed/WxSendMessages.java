/*
 * Holds the WeChat send-message request and its response, each carried through a Bundle via
 * BaseRequest or BaseResponse.
 */
package unnamed;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WxSendMessages {
    /**
     * 用户在分享到微信的界面操作反馈
     *
     */
    public static class WxSendResponse extends BaseResponse {

        public WxSendResponse() {
        }

        public WxSendResponse(Bundle bundle) {
            readFromBundle(bundle);
        }

        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);
        }
    }

    public static class WxSendRequest extends BaseRequest {

        /**
         * the message to be sent
         */
        public  WXMediaMessage message;

        /**
         * Written to and read from the bundle under its own key; reading a bundle without that key
         * gives 0.
         */
        public int scene;


        public int getType() {
            // Type code 2 distinguishes this request from the text request (3) and the share
            // request (4).
            return 2;
        }


        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);
            // The message's bundle entries are copied flat into the same bundle as the base
            // fields.
            Bundle messageBundle = WXMediaMessage.Builder.toBundle(message);
            bundle.putAll(messageBundle);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
        }


        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);
            message = WXMediaMessage.Builder.fromBundle(bundle);
            this.scene = bundle.getInt("_wxapi_sendmessagetowx_req_scene");

        }

        final boolean checkArgs() {
            // A null message is logged and rejected; otherwise the message's own checkArgs
            // decides.
            if (message == null) {
                AppLog.error("MicroMsg.SDK.SendMessageToWX.Req", "checkArgs fail ,message is null");
                return false;
            }

            return  message.checkArgs();
        }
    }
}
