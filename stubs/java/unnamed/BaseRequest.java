// Stand-in for the WeChat SDK's base request (the message an app sends to WeChat), under the name
// the app's share classes use. A request writes itself into the extras of the intent for WeChat.
package unnamed;

import android.os.Bundle;

public abstract class BaseRequest {

    /** Ties WeChat's response to this request. */
    public String transaction;

    public abstract int getType();

    public void writeToBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    public void readFromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
    }

    abstract boolean checkArgs();
}
