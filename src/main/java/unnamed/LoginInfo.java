/*
 * Holds the result of a login attempt in plain nullable fields with getters and setters and no
 * validation. When a login fails, LoginController reads only the error text and the check-code id
 * and URL from it. timestamp, topSession and errCode have setters but no getters, so values
 * written there cannot be read back through this class.
 */
package unnamed;

/**
 * 登录信息
 */
public class LoginInfo {
    private String sessionId = null;
    private String token = null;
    private String timestamp = null;
    private String topSession = null;
    private String errorInfo = null;
    private String nickname = null;
    /**
     * errorCode and errCode are separate fields; only errorCode can be read back.
     */
    private String errorCode = null;
    private String userId = null;
    private String errCode = null;
    /**
     * Set together with checkCodeUrl when a check code is required; LoginController shows the
     * check-code row only if both are non-empty.
     */
    private String checkCodeId = null;
    private String checkCodeUrl = null;
    /**
     * The only primitive field, so it defaults to false rather than null.
     */
    private boolean autoCheck = false;
    private String loginTime = null;
    private String cookie[] = null;
    private String ssoToken = null;
    private String password = null;
    private String checkCode;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sid) {
        this.sessionId = sid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(String time) {
        this.timestamp = time;
    }

    public void setTopSession(String topsession) {
        this.topSession = topsession;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errinfo) {
        this.errorInfo = errinfo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nick) {
        this.nickname = nick;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String ecode) {
        this.errorCode = ecode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userid) {
        this.userId = userid;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getCheckCodeId() {
        return checkCodeId;
    }

    public void setCheckCodeId(String checkCodeId) {
        this.checkCodeId = checkCodeId;
    }

    public String getCheckCodeUrl() {
        return checkCodeUrl;
    }

    public void setCheckCodeUrl(String checkCodeUrl) {
        this.checkCodeUrl = checkCodeUrl;
    }

    public boolean isAutoCheck() {
        return autoCheck;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Returns the stored array itself and setCookie keeps the caller's array, so changes to its
     * elements are shared.
     */
    public String[] getCookie() {
        return cookie;
    }

    public void setCookie(String[] cookie) {
        this.cookie = cookie;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
