package cyvolor.com.taobao.client.sys.getAppToken;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ComTaobaoClientSysGetAppTokenResponseData implements IMTOPDataObject {
    /** Token that the login request sends back. */
    public String token = null;
    /** Public key the password is encrypted with. */
    public String pubKey = null;
}
