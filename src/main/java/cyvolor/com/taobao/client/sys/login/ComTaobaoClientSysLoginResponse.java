/*
 * Response of the login call; getData returns the typed payload, which toLoginInfo turns into a
 * LoginInfo.
 */
package cyvolor.com.taobao.client.sys.login;

import mtopsdk.mtop.domain.BaseOutDo;

public class ComTaobaoClientSysLoginResponse extends BaseOutDo {
    private ComTaobaoClientSysLoginResponseData data;

    @Override
    public ComTaobaoClientSysLoginResponseData getData() {
        return this.data;
    }
}
