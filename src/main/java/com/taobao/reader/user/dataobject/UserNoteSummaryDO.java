/*
 * Maps a note summary response through Gson into a total count and an array of per-book summaries.
 * Each summary can classify its status code as unavailable or blocked. It can also travel through
 * a Parcel, but only its scalar and string fields are written, so the details array is null after
 * a round trip.
 */
package com.taobao.reader.user.dataobject;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class UserNoteSummaryDO extends BaseDataDO {
    @Expose
    @SerializedName("total")
    public int total;
    @Expose
    @SerializedName("notes")
    public NoteSummaryInfo[] notes;
    
    /**
     * id, name and type come from ItemBase, and the Parcel carries them together with this class's
     * own fields.
     */
    public static class NoteSummaryInfo extends BaseDataDO.ItemBase implements Parcelable {
        
        /**
         * One note entry, filled only from JSON and never written to a Parcel.
         */
        public static class NoteDetail extends BaseDataDO.ItemBase {
            @Expose
            @SerializedName("content")
            public String content;
            @Expose
            @SerializedName("description")
            public String description;
            @Expose
            @SerializedName("publishDate")
            public long publishDate;
        }

        @Expose
        @SerializedName("picUrl")
        public String picUrl;
        @Expose
        @SerializedName("author")
        public String author;
        @Expose
        @SerializedName("total")
        public int total;
        @Expose
        @SerializedName("details")
        public NoteDetail[] details;
        @Expose
        @SerializedName("latestNoteDate")
        public long latestNoteDate;
        @Expose
        @SerializedName("auctionStatus")
        public int auctionStatus;

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }
        
        public static final Parcelable.Creator<NoteSummaryInfo> CREATOR = new Creator<NoteSummaryInfo>() {
            @Override
            public NoteSummaryInfo createFromParcel(Parcel source) {
                return new NoteSummaryInfo(source);
            }

            @Override
            public NoteSummaryInfo[] newArray(int size) {
                return new NoteSummaryInfo[size];
            }
        };
        
        public boolean isUnavailable() {
            // Statuses -1 and -4, or an empty name, mark the item unavailable. For example, status
            // 0 with the name "" still counts as unavailable.
            return auctionStatus == -1 || auctionStatus == -4 || TextUtils.isEmpty(name);
        }
        
        public boolean isBlocked(){
            // Only -2 and -3 mean blocked, so status -1 is unavailable but not blocked.
            return auctionStatus == -2 || auctionStatus == -3;
        }
        
        /**
         * Reads must follow the exact order and types used in writeToParcel, or every later field
         * is read wrongly.
         */
        protected NoteSummaryInfo(Parcel in) {
            id = in.readLong();
            name = in.readString();
            type = in.readInt();
            picUrl = in.readString();
            author = in.readString();
            total = in.readInt();
            latestNoteDate = in.readLong();
            auctionStatus = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // details is left out, so an unparcelled copy has no note details.
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeInt(type);
            dest.writeString(picUrl);
            dest.writeString(author);
            dest.writeInt(total);
            dest.writeLong(latestNoteDate);
            dest.writeInt(auctionStatus);
        }

    }
}
