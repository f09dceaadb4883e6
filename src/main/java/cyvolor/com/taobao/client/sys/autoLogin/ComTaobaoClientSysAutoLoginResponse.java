/*
 * Response for the auto-login MTOP call; getData returns its data field, typed as
 * ComTaobaoClientSysAutoLoginResponseData.
 */
package cyvolor.com.taobao.client.sys.autoLogin;

import mtopsdk.mtop.domain.BaseOutDo;

public class ComTaobaoClientSysAutoLoginResponse extends BaseOutDo {
    private ComTaobaoClientSysAutoLoginResponseData data;

    @Override
    public ComTaobaoClientSysAutoLoginResponseData getData() {
        return this.data;
    }
}
