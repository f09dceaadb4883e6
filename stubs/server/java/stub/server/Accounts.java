/*
 * Stands in for the app's backend sign-in service: its one user (users.json) and the sessions and
 * tokens it hands out, kept in memory.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Sign-in: getAppToken hands out a one-time token and an RSA public key; login takes the user name,
 * that token and the password encrypted with the key (PKCS#1, hex text), and accepts only the data
 * set's user with its password. A session id ("sid") then identifies the user on every call.
 */
public class Accounts {

    private final DataSet data;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();
    /** Session id to user id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** Auto sign-in token to user id. */
    private final Map<String, String> loginTokens = new ConcurrentHashMap<String, String>();
    /** Comment token by device id (see {@link #issueCommentToken}). */
    private final Map<String, String> commentTokens = new ConcurrentHashMap<String, String>();

    public Accounts(DataSet data) {
        this.data = data;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonObject user(String userId) {
        for (JsonElement user : data.users().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user of a request (its "sid" parameter), or null. */
    public String userOf(Request request) {
        return sessionUser(request.param("sid"));
    }

    public String sessionUser(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public String newToken() {
        return new BigInteger(130, random).toString(32);
    }

    public String issueAppToken() {
        String token = newToken();
        appTokens.add(token);
        return token;
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /**
     * Signs in with a token from getAppToken (used once) and the encrypted password. Returns the
     * sign-in data (sid, nick, userId, token for auto sign-in ...) or null when refused.
     */
    public JsonObject login(String username, String encryptedPassword, String appToken) {
        if (appToken == null || !appTokens.remove(appToken) || username == null) {
            return null;
        }
        JsonObject account = null;
        for (JsonElement user : data.users().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("nick").getAsString().equals(username)) {
                account = user.getAsJsonObject();
            }
        }
        String password = decrypt(encryptedPassword);
        if (account == null || password == null
                || !password.equals(account.get("password").getAsString())) {
            return null;
        }
        String userId = account.get("userId").getAsString();
        String loginToken = newToken();
        loginTokens.put(loginToken, userId);
        JsonObject result = signIn(userId);
        result.addProperty("token", loginToken);
        result.addProperty("ssoToken", newToken());
        return result;
    }

    /** Signs in again with the token that login gave; null when the token is unknown. */
    public JsonObject autoLogin(String loginToken) {
        String userId = loginToken == null ? null : loginTokens.get(loginToken);
        if (userId == null) {
            return null;
        }
        JsonObject result = signIn(userId);
        result.addProperty("serverTime", "" + System.currentTimeMillis() / 1000);
        return result;
    }

    private JsonObject signIn(String userId) {
        String sid = newToken();
        sessions.put(sid, userId);
        JsonObject result = new JsonObject();
        result.addProperty("sid", sid);
        result.addProperty("ecode", newToken());
        result.addProperty("nick", user(userId).get("nick").getAsString());
        result.addProperty("userId", userId);
        result.addProperty("topSession", sid);
        return result;
    }

    private String decrypt(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | NumberFormatException e) {
            return null;
        }
    }

    public String issueCommentToken(String deviceId) {
        String token = newToken();
        commentTokens.put(deviceId == null ? "" : deviceId, token);
        return token;
    }

    /**
     * Checks a comment's signature: the MD5 of session, app, app version, device id, the token
     * last issued to the device and the client's fixed suffix, as the app's CommentLoader signs.
     */
    public boolean verifyCommentSign(Request request) {
        String deviceId = request.param("deviceId", "UTF-8", "");
        String token = commentTokens.remove(deviceId);
        String sid = request.param("sid");
        if (token == null || sid == null || sessionUser(sid) == null) {
            return false;
        }
        String text = sid + request.param("app", "UTF-8", "") + request.param("appver", "UTF-8", "")
                + deviceId + token + "YOUR_SIGN_SECRET";
        return md5(text).equalsIgnoreCase(request.param("token", "UTF-8", ""));
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
