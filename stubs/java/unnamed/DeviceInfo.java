// Stand-in for the UUID SDK's device description, as DeviceInfoFactory reads it from the platform.
package unnamed;

public class DeviceInfo {

    String imei = "";
    String imsi = "";
    String aid = "";
    String wifi = "";
    String bluetooth = "";
    String cpu = "";
    String freq = "";
    String model = "";
    String os = "";
    String ram = "";
    String resolution = "";
    String sd = "";
    String serial = "";
    String sim = "";
    String storage = "";
    String utdid = "";

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getAid() {
        return aid;
    }

    public String getWifi() {
        return wifi;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public String getCpu() {
        return cpu;
    }

    public String getFreq() {
        return freq;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getRam() {
        return ram;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSd() {
        return sd;
    }

    public String getSerial() {
        return serial;
    }

    public String getSim() {
        return sim;
    }

    public String getStorage() {
        return storage;
    }

    public String getUtdid() {
        return utdid;
    }
}
