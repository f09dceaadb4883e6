/*
 * Describes one Mook item as received in JSON: ids, names, cover, type, sale id, counters,
 * resource files, and parent and child lists. toBookDO copies part of it into a BookInfo, taking
 * the download URL and MD5 from the first resource. It is Parcelable, but only the ten fields from
 * itemId to label go through the parcel, written and read in the same order.
 */
package com.taobao.reader.task.http.response.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.BookInfo;

/**
 * 获取书的清单信息
 */
public class MookManifest implements Parcelable {
    /**
     * 书籍ID
     */
    public long itemId;

    /**
     * 书名
     */
    public String itemName;

    /**
     * 作者
     */
    public String author;

    /**
     * 简介
     */
    public String description;

    /**
     * 封面图
     */
    public String picUrl;

    /**
     * 书籍类型
     */
    public int itemType;

    /**
     * 售卖id
     */
    public long auctionId;

    public int sequence;

    public long version;

    /**
     * 销售标签
     */
    public String label;

    /**
     * 阅读人数
     */
    public long readerCount;

    /**
     * 收藏人数
     */
    public long favoriteCount;

    /**
     * 资源列表
     */
    public List<MookResInfo> res;

    /**
     * Linked parent manifests. This list is not parcelled, so a parcelled copy has it null.
     */
    public List<MookManifest> father;

    /**
     * Linked child manifests. Like father, this list is not parcelled.
     */
    public List<MookManifest> children;

    /**
     * 资源信息
     */
    public static class MookResInfo {
        /**
         * 资源URL
         */
        public String url;

        /**
         * 资源大小
         */
        public long size;

        /**
         * MD5
         */
        public String md5;
    }

    /**
     * 构建BookDO对象
     */
    public void toBookDO(BookInfo bookDO) {
        if (bookDO != null) {
            bookDO.setName(itemName);
            bookDO.setAuthor(author);
            bookDO.setPictureUrl(picUrl);
            bookDO.setThumbnailUrl(picUrl);
            // The BookInfo item id comes from auctionId, not itemId, written as a decimal string.
            bookDO.setItemId("" + auctionId);
            bookDO.setChargeType(99);

            // Only the first resource is used. An empty list or a null first entry leaves the
            // download URL and MD5 unset.
            if (res != null && res.size() > 0) {
                MookResInfo info = res.get(0);
                if (info != null) {
                    bookDO.setDownloadUrl(info.url);
                    bookDO.setPreMd5(info.md5);
                }
            }
        }
    }

    public MookManifest() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added to one must be
     * added to the other at the same position, or every later field reads shifted data.
     */
    public MookManifest(Parcel in) {
        itemId = in.readLong();
        itemName = in.readString();
        author = in.readString();
        description = in.readString();
        picUrl = in.readString();
        itemType = in.readInt();
        auctionId = in.readLong();
        sequence = in.readInt();
        version = in.readLong();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeString(itemName);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(picUrl);
        dest.writeInt(itemType);
        dest.writeLong(auctionId);
        dest.writeInt(sequence);
        dest.writeLong(version);
        dest.writeString(label);
    }

    public static final Parcelable.Creator<MookManifest> CREATOR = new Creator<MookManifest>() {

        @Override
        public MookManifest createFromParcel(Parcel in) {
            return new MookManifest(in);
        }

        @Override
        public MookManifest[] newArray(int size) {
            return new MookManifest[size];
        }
    };

}
