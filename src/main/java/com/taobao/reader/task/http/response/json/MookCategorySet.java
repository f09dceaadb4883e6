/*
 * Holds a category list and the index to select first. Each MookCategory has an id, a name and an
 * array of MookManifest chapters, and writes itself to a Parcel.
 */
package com.taobao.reader.task.http.response.json;

import android.os.Parcel;
import android.os.Parcelable;

public class MookCategorySet {
	
	/**
	 * 默认选中分类索引
	 */
	public int initIndex;
	
	public MookCategory[] categoryList;
	
	public static class MookCategory implements Parcelable {
		public int categoryID;
		public String categoryName;
		public MookManifest[] chapters;
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(categoryID);
			dest.writeString(categoryName);
			// Each chapter is written through its own writeToParcel. The 1 is the
			// PARCELABLE_WRITE_RETURN_VALUE flag.
			dest.writeParcelableArray(chapters, 1);
		}
		
		public MookCategory(Parcel in) {
		}
		
		public MookCategory() {
		}
		
		public static final Parcelable.Creator<MookCategory> CREATOR = new Creator<MookCategory>() {
			
			@Override
			public MookCategory createFromParcel(Parcel in) {
				return new MookCategory(in);
			}

			@Override
			public MookCategory[] newArray(int size) {
				return new MookCategory[size];
			}
		};

	}
	
}
