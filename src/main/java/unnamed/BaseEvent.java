/*
 * Base for typed events: a type string fixed at construction plus an optional Bundle of extras,
 * created only on the first put. While no Bundle exists, the getters return the given default, or
 * null for strings. Each put returns this, so calls can be chained.
 */
package unnamed;

import android.os.Bundle;

public abstract class BaseEvent {
	
	private String eventType;
	private Bundle bundle;
	
	public BaseEvent(String type) {
		this.eventType = type;
	}
	
	
	public String getEventType() {
		return eventType;
	}
	
	
	public boolean getBoolean(String key, boolean defaultValue) {
    	return bundle != null ? bundle.getBoolean(key, defaultValue) : defaultValue;
    }
    
    public int getInt(String key, int defaultValue) {
    	return bundle != null ? bundle.getInt(key, defaultValue) : defaultValue;
    }
    
    public long getLong(String key, long defaultValue) {
    	return bundle != null ? bundle.getLong(key, defaultValue): defaultValue;
    }

	
    public String getString(String key) {
        return bundle == null ? null : bundle.getString(key);
    }
    
	/**
	 * Each put method creates the Bundle lazily, so an event without extras keeps a null bundle,
	 * and every getter checks for it before reading.
	 */
	public BaseEvent putBoolean(String key, boolean value) {
    	if(bundle == null) {
    		bundle = new Bundle();
    	}
    	
        bundle.putBoolean(key, value);
        return this;
    }
    
	public BaseEvent putInt(String key, int value) {
		if(bundle == null) {
    		bundle = new Bundle();
    	}
		
        bundle.putInt(key, value);
        return this;
    }
    
	public BaseEvent putLong(String key, long value) {
		if(bundle == null) {
    		bundle = new Bundle();
    	}
		
        bundle.putLong(key, value);
        return this;
    }
	
	public BaseEvent putString(String key, String value) {
		if(bundle == null) {
    		bundle = new Bundle();
    	}
		
        bundle.putString(key, value);
        return this;
    }
}
