/*
 * Payload of the device-id response: the device id the server returns.
 */
package cyvolor.mtop.sys.newDeviceId;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopSysNewDeviceIdResponseData implements IMTOPDataObject {
    public String device_id = null;
}
