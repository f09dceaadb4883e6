/*
 * Carries an SSL public key, as module and exponent bytes, together with a sequence number and an
 * error code across a Parcel. writeToParcel and readFromParcel must agree on one field order:
 * module length and bytes, exponent length and bytes, seqnum, then errorCode. CREATOR sends
 * unparceling to readFromParcel. describeContents reports the parcel size recorded by the most
 * recent write.
 */
package anetwork.channel.aidl.ssl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import mtopsdk.common.util.TBSdkLog;

/**
 * 公钥数据实体类
 */
@SuppressWarnings("rawtypes")
public class ParcelableSslPublickey implements Parcelable {
    /** 模 */
    public byte[] module;
    /** 指数 */
    public byte[] exponent;
    /**
     * 序列号,以1作为起始值
     */
    public int seqnum = 1;

    /**
     * Stays -1 after the no-argument constructor. readFromParcel overwrites it unless reading
     * fails first.
     */
    public int errorCode = -1;

    /**
     * Set only in the finally block of writeToParcel, from dest.dataSize(). It is therefore 0
     * until the object has been written once, and it counts everything already in the destination
     * parcel.
     */
    private int dataSize;


    /** Default Constructor */
    public ParcelableSslPublickey() {

    }


    public ParcelableSslPublickey(byte[] module, byte[] exponent, int seqnum, int error) {
        this.module = module;
        this.exponent = exponent;
        this.seqnum = seqnum;
        this.errorCode = error;
    }


    @Override
    public int describeContents() {
        return dataSize;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (null == dest) {
            return;
        }
        try {
            int length = 0;
            // A null or empty array is written as a lone zero length, so on reading both come back
            // as null rather than as an empty array.
            if (null != this.module && 0 != this.module.length) {
                length = module.length;
                // The explicit length lets the reader allocate the array before readByteArray,
                // which needs an array of the matching size. writeByteArray also writes its own
                // length prefix.
                dest.writeInt(length);
                dest.writeByteArray(this.module);
            } else {
                dest.writeInt(0);
            }

            if (null != this.exponent && 0 != this.exponent.length) {
                length = exponent.length;
                dest.writeInt(length);
                dest.writeByteArray(this.exponent);
            } else {
                dest.writeInt(0);
            }

            dest.writeInt(this.seqnum);
            dest.writeInt(this.errorCode);
        } catch (Throwable e) {
            // A failure part-way leaves a truncated parcel. The error is logged rather than
            // thrown, and dataSize is still updated.
            TBSdkLog.e(TAG, "[writeToParcel]", e);
        } finally {
            this.dataSize = dest.dataSize();
        }
    }


    public static ParcelableSslPublickey readFromParcel(Parcel source) {

        ParcelableSslPublickey wrapper = new ParcelableSslPublickey();

        try {
            int size = 0;
            // Reads must follow the write order exactly. A length of 0 or less skips the array,
            // leaving the field null.
            size = source.readInt();
            if (size > 0) {
                wrapper.module = new byte[size];
                source.readByteArray(wrapper.module);
            }
            size = source.readInt();
            if (size > 0) {
                wrapper.exponent = new byte[size];
                source.readByteArray(wrapper.exponent);
            }

            wrapper.seqnum = source.readInt();
            wrapper.errorCode = source.readInt();
        } catch (Throwable e) {
            // On failure the partly filled object is still returned. Any field not yet read keeps
            // its default, for example seqnum 1 and errorCode -1.
            TBSdkLog.e(TAG, "[readFromParcel]", e);
        }

        return wrapper;
    }


    // 必须要定义的成员
    public static final Creator<ParcelableSslPublickey> CREATOR = new Creator() {

        @Override
        public ParcelableSslPublickey createFromParcel(Parcel source) {
            return readFromParcel(source);
        }


        @Override
        public ParcelableSslPublickey[] newArray(int size) {

            return new ParcelableSslPublickey[size];
        }
    };


    @Override
    public String toString() {
        // The module bytes are shown as text in the platform default charset, while the exponent
        // is listed as numbers.
        return "ParcelableSslPublickey [module=" + ((null == this.module) ? "" : new String(this.module)) + ", exponent=" + Arrays.toString(this.exponent) + ", seqnum=" + this.seqnum
                + ", error=" + this.errorCode + ", dataSize=" + dataSize + "]";
    }

    private static final String TAG = "ANet.SSL-ParcelablePublickey";
}
