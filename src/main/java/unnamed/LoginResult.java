/*
 * Holds a login result's user, session, cookie and error fields as public strings; the success
 * flag is readable only through getSuccess.
 */
package unnamed;

/**
 * 单点登录返回的登录结果
 */
public class LoginResult {

    public String userId;

    public String sid;

    public String nick;

    public String ecode;

    public String topSession;

    public String[] loginCookies;

    public String errorCode;

    public String errorDetail;

    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
