// Stand-in for the security SDK's AES helper that the "aes" operation uses. Its key lives in the
// security SDK, which can't be had, and the caller passes none: every call fails.
package unnamed;

public class AesCipher {

    public static final String encryptMode = "encrypt";

    public static final String decryptMode = "decrypt";

    private static final AesCipher instance = new AesCipher();

    public static AesCipher getInstance() {
        return instance;
    }

    public String encrypt(String value) {
        throw new IllegalStateException("AES encryption has no key");
    }

    public String decrypt(String value) {
        throw new IllegalStateException("AES decryption has no key");
    }
}
