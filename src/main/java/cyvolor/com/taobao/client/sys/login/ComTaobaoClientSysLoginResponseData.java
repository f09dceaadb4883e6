package cyvolor.com.taobao.client.sys.login;

import mtopsdk.mtop.domain.IMTOPDataObject;

import unnamed.LoginInfo;

public class ComTaobaoClientSysLoginResponseData implements IMTOPDataObject {
    public String sid = null;
    public String ecode = null;
    public String nick = null;
    public String userId = null;
    /** Token for later automatic logins. */
    public String token = null;
    public String ssoToken = null;
    public String topSession = null;
    public String[] cookies = null;

    /**
     * The signed-in user as LoginInfo; password and autoCheck are left to the caller.
     */
    public LoginInfo toLoginInfo() {
        LoginInfo info = new LoginInfo();
        info.setSessionId(sid);
        info.setErrorCode(ecode);
        info.setNickname(nick);
        info.setUserId(userId);
        info.setToken(token);
        info.setSsoToken(ssoToken);
        info.setTopSession(topSession);
        info.setCookie(cookies);
        return info;
    }
}
