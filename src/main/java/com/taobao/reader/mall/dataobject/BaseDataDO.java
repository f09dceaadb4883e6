/*
 * Holds the data objects a mall server response is parsed into, with each field bound to its JSON
 * key by a Gson annotation. BookInfo carries one book record and can travel between Android
 * components as a Parcelable. It can then be turned either into the local book model through
 * copyTo or into database column values through toContentValues. Both conversions first map the
 * server's type through unnamed.BookInfo.mapServerChargeType, and the later steps branch on that
 * local charge type.
 */
package com.taobao.reader.mall.dataobject;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.ServerResponse;

/**
 * Base class for mall responses; isSuccess reads the inherited status field, not the resultCode
 * parsed here.
 */
public class BaseDataDO extends ServerResponse {
    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("resultCode")
    public int resultCode;

    @Expose
    @SerializedName("message")
    public String message;

    @Override
    public boolean isSuccess() {
        // Success depends only on status being 0, so a response with status 0 passes even when
        // resultCode or message say otherwise.
        return status == 0;
    }

    public static class ItemBase {
        @Expose
        @SerializedName("id")
        public long id;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("type")
        public int type;
    }

    public static class BookInfo extends ItemBase implements Parcelable {
        @Expose
        @SerializedName("picUrl")
        public String picUrl;
        @Expose
        @SerializedName("author")
        public String author;
        @Expose
        @SerializedName("publisher")
        public String publisher;
        @Expose
        @SerializedName("description")
        public String description;
        @Expose
        @SerializedName("score")
        public int score;
        @Expose
        @SerializedName("price")
        public long price;
        @Expose
        @SerializedName("wanbenPrice")
        public long wanbenPrice;
        @Expose
        @SerializedName("chargeUnit")
        public String chargeUnit;
        @Expose
        @SerializedName("promotion")
        public long promotion;
        @Expose
        @SerializedName("promotionName")
        public String promotionName;
        @Expose
        @SerializedName("fileSize")
        public long fileSize;
        @Expose
        @SerializedName("fileAddress")
        public String fileAddress;
        @Expose
        @SerializedName("authorize")
        public int authorize;
        @Expose
        @SerializedName("startTime")
        public long startTime;
        @Expose
        @SerializedName("endTime")
        public long endTime;
        @Expose
        @SerializedName("charactorInfo")
        public int charactorInfo = -1;
        @Expose
        @SerializedName("tocVersion")
        public int tocVersion;
        @Expose
        @SerializedName("chapterNums")
        public int chapterNums;
        @Expose
        @SerializedName("tocName")
        public String tocName;
        @Expose
        @SerializedName("isDone")
        public int isDone;
        @Expose
        @SerializedName("sp")
        public int sp;
        @Expose
        @SerializedName("rankValue")
        public double rankValue;
        // 书籍出版日期
        @Expose
        @SerializedName("publishDate")
        public long publishDate;
        
        // 分类名称
        @Expose
        @SerializedName("categoryName")
        public String categoryName;
        
        // 最后更新时间
        @Expose
        @SerializedName("lastUpdateTime")
        public long lastUpdateTime;
        
        @Expose
        @SerializedName("hisid")
        public long hisid;
        
        @Expose
        @SerializedName("option")
        public int option;
        
        @Expose
        @SerializedName("auctionStatus")
        public int auctionStatus;
        
        public BookInfo() {
            
        }

        public String getItemId() {
            // Same derivation toContentValues stores as item_id: the server type becomes a local
            // charge type, which then decides how the numeric id is turned into the item id.
            int localChargeType = unnamed.BookInfo.mapServerChargeType(type);            
            return unnamed.BookInfo.resolveItemId(localChargeType, Long.toString(id));
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor field for field,
            // and it does not follow declaration order, so a new field has to go in the same slot
            // in both. sp, wanbenPrice and chargeUnit are not written, so a copy rebuilt from a
            // Parcel holds 0 or null for them.
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeInt(type);
            dest.writeString(picUrl);
            dest.writeString(author);
            dest.writeString(publisher);
            dest.writeString(description);
            dest.writeInt(score);
            dest.writeLong(price);
            dest.writeLong(promotion);
            dest.writeString(promotionName);
            dest.writeLong(fileSize);
            dest.writeString(fileAddress);
            dest.writeInt(authorize);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeInt(charactorInfo);
            dest.writeInt(tocVersion);
            dest.writeString(tocName);
            dest.writeInt(isDone);
            dest.writeDouble(rankValue);
            dest.writeLong(publishDate);
            dest.writeInt(chapterNums);
            dest.writeString(categoryName);
            dest.writeLong(lastUpdateTime);
            dest.writeLong(hisid);
            dest.writeInt(option);
            dest.writeInt(auctionStatus);
        }

        public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
            @Override
            public BookInfo createFromParcel(Parcel in) {
                return new BookInfo(in);
            }

            @Override
            public BookInfo[] newArray(int size) {
                return new BookInfo[size];
            }
        };

        public boolean isOptionAllowed() {
            // True when no option bits are set or when bit 2 (value 4) is set; for example option
            // 6 passes through bit 2, while option 3 fails because it has bits but not that one.
            return option == 0 || (option & (1 << 2))!= 0;
        }
        
        /**
         * Reads fields in exactly the sequence writeToParcel wrote them; any mismatch would shift
         * every later value into the wrong field.
         */
        protected BookInfo(Parcel in) {
            id = in.readLong();
            name = in.readString();
            type = in.readInt();
            picUrl = in.readString();
            author = in.readString();
            publisher = in.readString();
            description = in.readString();
            score = in.readInt();
            price = in.readLong();
            promotion = in.readLong();
            promotionName = in.readString();
            fileSize = in.readLong();
            fileAddress = in.readString();
            authorize = in.readInt();
            startTime = in.readLong();
            endTime = in.readLong();
            charactorInfo = in.readInt();
            tocVersion = in.readInt();
            tocName = in.readString();
            isDone = in.readInt();
            rankValue = in.readDouble();
            publishDate = in.readLong();
            chapterNums = in.readInt();
            categoryName = in.readString();
            lastUpdateTime = in.readLong();
            hisid = in.readLong();
            option = in.readInt();
            auctionStatus = in.readInt();
        }

        public boolean isAuctionPending() {
            // Statuses -1 and -4 count as pending and -2 and -3 as closed; 0 and any other value
            // fall in neither group.
            return auctionStatus == -1 || auctionStatus == -4;
        }
        
        public boolean isAuctionClosed() {
            return auctionStatus == -2 || auctionStatus == -3;
        }
        
        public boolean hasCharactorFlag() {
            // The positive check keeps the default -1, whose low bit is set, from counting; 3
            // gives true, while 2 and -1 give false.
            return charactorInfo > 0 && (charactorInfo & 0x01) == 1;
        }
        
        /**
         * Does nothing for a null target; otherwise overwrites the target's name, author, images,
         * size, sp and flags regardless of whether these fields are empty.
         */
        public void copyTo(unnamed.BookInfo bookDO) {
            if (bookDO == null)
                return;
            bookDO.setName(name);
            bookDO.setAuthor(author);
            bookDO.setPictureUrl(picUrl);
            // The single server picture URL serves as both full picture and thumbnail.
            bookDO.setThumbnailUrl(picUrl);
            bookDO.setFileSize(fileSize);
            bookDO.setSp(sp);
            bookDO.setBookCharactorInfo(charactorInfo);
            
            int localChargeType = unnamed.BookInfo.mapServerChargeType(type);
            bookDO.setChargeType(localChargeType);
            // Relies on setChargeType having run just above, since isPurchasedType is judged on
            // the target's new charge type; id 123 then becomes "th123", otherwise "123". Unlike
            // getItemId and toContentValues, the id is built here without resolveItemId.
            if (bookDO.isPurchasedType()) {
                bookDO.setItemId("th" + String.valueOf(id));
            } else {
            	bookDO.setItemId(String.valueOf(id));
            }

            // A download URL is copied only for local charge type 4 and only when the server sent
            // a non-empty address; otherwise the target keeps its previous value.
            if (bookDO.getChargeType() == 4
                    && !TextUtils.isEmpty(fileAddress)) {
                bookDO.setDownloadUrl(fileAddress);
            }
            
            // The server authorize value is kept only for charge type 2; every other type gets -1.
            if (bookDO.getChargeType() == 2) {
                bookDO.setAuthorizationType(authorize);
            } else {
                bookDO.setAuthorizationType(-1);
            }
            
            // Completion state is copied only for charge type 5 and left untouched for the rest.
            if (bookDO.getChargeType() == 5) {
                bookDO.setIsDone(isDone);
            }
        }

        /**
         * Builds a partial row: null or empty strings and a file size of 0 or less get no column
         * at all, while sp, charactor info, charge type and item id are always present.
         */
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(name))
                cv.put("name", name);
            if (!TextUtils.isEmpty(author))
                cv.put("author", author);
            if (!TextUtils.isEmpty(picUrl)) {
                cv.put("thumbnail_url", picUrl);
                cv.put("picture_url", picUrl);
            }

            if (fileSize > 0)
                cv.put("file_size", fileSize);

            cv.put("sp", sp);
            cv.put("book_charactor_info", charactorInfo);
            int localChargeType = unnamed.BookInfo.mapServerChargeType(type);
            cv.put("charge_type", localChargeType);
            cv.put("item_id",
                    unnamed.BookInfo.resolveItemId(localChargeType, Long.toString(id)));

            // Mirrors copyTo: download_url for charge type 4 with an address, is_done only for
            // charge type 5.
            if (localChargeType == 4
                    && !TextUtils.isEmpty(fileAddress)) {
                cv.put("download_url", fileAddress);
            }

            if (localChargeType == 5) {
                cv.put("is_done", isDone);
            }
            return cv;
        }
    }
}
