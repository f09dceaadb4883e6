// Stand-in for the vendor's single-sign-on (SSO) client SDK: signs in with the account that other
// apps of the vendor share on the device. The sign-in service is not rebuilt: no SSO account is
// ever available, so the app signs in with its own token or password.
package unnamed;

import android.accounts.AuthenticatorException;
import android.content.Context;

import java.io.IOException;
import java.security.cert.CertificateException;

public class SsoLoginHelper {

    public SsoLoginHelper(SsoLoginClient client, Context context) {
    }

    /**
     * The sign-in result of the shared SSO account: null, as there is none.
     */
    public Object getResult() throws SsoAuth.SsoException, AuthenticatorException, CertificateException,
            IOException, ApiException {
        return null;
    }

    /**
     * Shares a sign-in with the device's SSO account: refused, as there is none.
     */
    public void login(String ssoToken, String nick) throws SsoAuth.SsoException, AuthenticatorException {
        throw new SsoAuth.SsoException("no SSO account available");
    }

    /**
     * Signs the device's SSO account out: nothing to do, as there is none.
     */
    public void logout(String nick) {
    }
}
