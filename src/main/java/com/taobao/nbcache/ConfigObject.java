/*
 * Holds a cache block's settings (a size limit and three on/off switches) so they can cross
 * processes as a Parcelable and be stored as JSON through fastjson; the parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.taobao.nbcache;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/*
 * 配置对象类
 */
public class ConfigObject implements Parcelable {
	// JSON 键保持与已保存配置一致
	@JSONField(name = "a")
	public int maxSize;
	@JSONField(name = "b")
	public boolean encrypted;
	@JSONField(name = "c")
	public boolean compressed;
	@JSONField(name = "d")
	public boolean enabled;

	public static final Parcelable.Creator<ConfigObject> CREATOR = new Parcelable.Creator<ConfigObject>() {

		@Override
		public ConfigObject createFromParcel(Parcel source) {
			return new ConfigObject(source);
		}

		@Override
		public ConfigObject[] newArray(int size) {
			return new ConfigObject[size];
		}

	};
	public ConfigObject() {
		super();
	}

	public ConfigObject(Parcel source) {
		// Reads in the exact order writeToParcel writes: one int, then three bytes where any
		// nonzero byte means true.
		maxSize = source.readInt();
		encrypted = source.readByte() != 0;
		compressed = source.readByte() != 0;
		enabled = source.readByte() != 0;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(maxSize);
		dest.writeByte((byte) (encrypted ? 1: 0));
		dest.writeByte((byte) (compressed ? 1: 0));
		dest.writeByte((byte) (enabled ? 1: 0));
	}

}
