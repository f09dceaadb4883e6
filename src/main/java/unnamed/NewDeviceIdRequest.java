/*
 * Serializable request payload describing a device: its id, whether it is new, its model, OS and
 * app versions, channel, language, network and screen size, each set by its own setter.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

import java.io.Serializable;

public class NewDeviceIdRequest implements Serializable, IMTOPDataObject {

	/**
	 * Serialized instances only deserialize against a class with this same value; changing it
	 * makes old data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3427864224185730108L;

	/**
	 * API name and version strings, kept as private per-instance fields with no setter or getter.
	 */
	private String API_NAME = "mtop.sys.newDeviceId";
	private String VERSION = "1.0";
	
	private String deviceId;
	
	private boolean newDevice;
	
	private String model;
	
	private String osVersion;
	
	private String appVersion;
	
	private String channel;
	
	private String language;
	
	private String network;
	
	private String screenSize;
	
	public void setDeviceId(String device_global_id) {
		deviceId = device_global_id;
	}

	public void setNewDevice(boolean new_device) {
		newDevice = new_device;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

}
