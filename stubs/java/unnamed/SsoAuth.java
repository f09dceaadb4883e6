// Stand-in for the vendor's single-sign-on (SSO) client SDK: its error when the SSO sign-in
// service cannot be used.
package unnamed;

public class SsoAuth {

    public static class SsoException extends Exception {

        public SsoException(String message) {
            super(message);
        }
    }
}
