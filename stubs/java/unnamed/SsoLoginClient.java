// Stand-in for the vendor's single-sign-on (SSO) client SDK: the connection to the device's shared
// SSO account. The sign-in service is not rebuilt, so no device has an SSO account.
package unnamed;

import android.content.Context;

public class SsoLoginClient {

    public SsoLoginClient(Context context) {
    }
}
