package cyvolor.com.taobao.client.sys.autoLogin;

import mtopsdk.mtop.domain.IMTOPDataObject;

import unnamed.LoginInfo;

public class ComTaobaoClientSysAutoLoginResponseData implements IMTOPDataObject {
    public String sid = null;
    public String ecode = null;
    public String nick = null;
    public String userId = null;
    public String topSession = null;
    public String[] cookies = null;
    /** Server time in seconds. */
    public String serverTime = null;

    /**
     * The signed-in user as LoginInfo; token, password and autoCheck are left to the caller.
     */
    public LoginInfo toLoginInfo() {
        LoginInfo info = new LoginInfo();
        info.setSessionId(sid);
        info.setErrorCode(ecode);
        info.setNickname(nick);
        info.setUserId(userId);
        info.setTopSession(topSession);
        info.setCookie(cookies);
        info.setLoginTime(serverTime);
        return info;
    }
}
