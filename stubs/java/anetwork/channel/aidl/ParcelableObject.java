// Stand-in for the ANet network SDK's request context object, handed back with each network
// event. The app passes none with data in it.
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableObject implements Parcelable {

    public static final Creator<ParcelableObject> CREATOR = new Creator<ParcelableObject>() {
        @Override
        public ParcelableObject createFromParcel(Parcel source) {
            return new ParcelableObject();
        }

        @Override
        public ParcelableObject[] newArray(int size) {
            return new ParcelableObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
