/*
 * Request for a new device id, sent without session or ecode. It carries the device's global id
 * and a new-device flag, and every field stays unset until the caller fills it.
 */
package cyvolor.mtop.sys.newDeviceId;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopSysNewDeviceIdRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.sys.newDeviceId";
    public String VERSION  = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String device_global_id = null;
    public boolean new_device = false;
    public String c0 = null;
    public String c1 = null;
    public String c2 = null;
    public String c3 = null;
    public String c4 = null;
    public String c5 = null;
    public String c6 = null;
}
