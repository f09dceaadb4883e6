/*
 * Response of the device-id call; getData returns the typed payload holding the device id.
 */
package cyvolor.mtop.sys.newDeviceId;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopSysNewDeviceIdResponse extends BaseOutDo {
    private MtopSysNewDeviceIdResponseData data;

    @Override
    public MtopSysNewDeviceIdResponseData getData() {
        return this.data;
    }
}
