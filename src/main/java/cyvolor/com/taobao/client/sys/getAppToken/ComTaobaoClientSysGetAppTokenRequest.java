/*
 * Request for the app-token call: the fixed API name and version, with no session or ecode, plus
 * the key sent.
 */
package cyvolor.com.taobao.client.sys.getAppToken;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ComTaobaoClientSysGetAppTokenRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.client.sys.getAppToken";
    public String VERSION  = "*";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String key = null;
}
