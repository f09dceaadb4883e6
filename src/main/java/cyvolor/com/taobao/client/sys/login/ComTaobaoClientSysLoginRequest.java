/*
 * Login request, sent without a session: user name and password, the token from the app-token
 * call, an optional check code with its id, and whether an SSO token is wanted.
 */
package cyvolor.com.taobao.client.sys.login;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ComTaobaoClientSysLoginRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.client.sys.login";
    public String VERSION  = "*";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String username = null;
    public String password = null;
    public String token = null;
    public String checkCode = null;
    public String checkCodeId = null;
    public boolean needSSOToken = false;
}
