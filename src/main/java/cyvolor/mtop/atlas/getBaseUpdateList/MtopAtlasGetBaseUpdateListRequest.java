/*
 * Update-check request with a fixed API name, version and flags. Every field is private, so a
 * caller fills the device, network, user and app fields through the setters before sending. Any
 * field not set keeps its default: null for the strings and 0 for netStatus.
 */
package cyvolor.mtop.atlas.getBaseUpdateList;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopAtlasGetBaseUpdateListRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.atlas.getBaseUpdateList";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = false;
    private boolean NEED_SESSION = false;

    private String androidVersion = null;
    private long netStatus = 0;
    private String group = null;
    private String name = null;
    /** The app's version name. */
    private String version = null;
    private String userId = null;
    private String brand = null;
    private String model = null;

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setNetStatus(long netStatus) {
        this.netStatus = netStatus;
    }

    /**
     * The update check asks under the group and name kept as AppConfig.GROUP and AppConfig.NAME.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
