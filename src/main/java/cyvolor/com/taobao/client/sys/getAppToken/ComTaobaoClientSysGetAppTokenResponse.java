/*
 * Response of the app-token call; getData returns the typed payload carrying the token and public
 * key.
 */
package cyvolor.com.taobao.client.sys.getAppToken;

import mtopsdk.mtop.domain.BaseOutDo;

public class ComTaobaoClientSysGetAppTokenResponse extends BaseOutDo {
    private ComTaobaoClientSysGetAppTokenResponseData data;

    @Override
    public ComTaobaoClientSysGetAppTokenResponseData getData() {
        return this.data;
    }
}
