/*
 * Request data for the com.taobao.client.sys.autoLogin MTOP API, sent without ecode or session and
 * carrying only a token.
 */
package cyvolor.com.taobao.client.sys.autoLogin;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ComTaobaoClientSysAutoLoginRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.client.sys.autoLogin";
    public String VERSION  = "*";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String token = null;
}
