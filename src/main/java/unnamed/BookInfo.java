/*
 * Holds one book's record and converts it between three forms: a database row (fromCursor reads
 * it, toContentValues writes it), a server JSON object (parseJson) and a file on the device
 * (loadFromFile). The charge type these loaders set drives most later behaviour: it picks the item
 * id prefix, the file paths built from StoragePaths, which files deleteFiles removes, and the
 * readable, purchased and syncable checks. The table of contents is kept as tocList in memory and
 * as tocSource, which holds either raw JSON or the path of a .toc file. fromCursor builds the list
 * for charge type 5, and toContentValues writes it back to TocStore and the toc file. The object
 * is mutable and caches results between calls, notably authState and tocList.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses fields declared by BaseRecord, among them userId, itemId, props, createTime and modifyTime,
 * and overrides three of its protected methods to fill and save those fields together with its
 * own.
 */
public class BookInfo extends BaseRecord {

    // gene toc list and cache it
    private List<Chapter> tocList;

    /** 章节版权验证信息 */
    private String chapterAuthInfo;

    private String cloudSyncStamp;
    private String cloudSyncServerId;

    private String validString;
    private int categoryId;
    /**
     * The default of 1 gives a new record the _PROBATION suffix in getBookFilePath and
     * getBookTmpFilePath until parseJson, loadFromFile or fromCursor assigns another type.
     */
    private int chargeType = 1;
    /**
     * Stays -1 until fromCursor reads it or parseJson sees a saleType. isReadable treats charge
     * type 2 as readable whenever this is not 0, so -1 counts as readable.
     */
    private int authorizationType = -1;
    private int status = 0;
    private int categoryStatus = 0;
    private int saleType = -1;
    private int sp = -1;

    /**
     * Returns the stored array itself, so a caller that changes it changes this record's key. The
     * key is held only in memory: neither toContentValues nor fromCursor touches it.
     */
    public byte[] getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        this.encryptKey = encryptKey;
    }

    private byte[] encryptKey;

    private String name;
    private String author;
    private String pinYinName;
    private String pinYinAuthor;
    private String pyInitialName;
    private String pyInitialAuthor;
    /** 图书价格 */
    private long reservePrice;

    private String thumbnailUrl;
    private String pictureUrl;
    private String downloadUrl;
    private long fileSize;

    /** 图书的实际文件大小 */
    private long downloadedFileSize;
    private long totalWordCount;
    private int totalPageCount;
    private long downloadTime;
    private String tocVersion;

    /**
     * These three chapter fields exist only in memory through their accessors; no persistence
     * method in this class reads or writes them.
     */
    private int[] chapterOffsets;
    private int[][] chapterRanges;
    private int chapterSize;

    /**
     * -1 marks unread; toContentValues still writes it, and getReadProgress treats pages below 1 as 0%.
     */
    private long readWordCount = -1;
    /**
     * Also starts at -1. fromCursor can overwrite it from read_page_count, but toContentValues
     * never writes it or total_page_count back.
     */
    private int readPageCount = -1;
    private int openCount;
    private long lastReadTime;
    /**
     * mark_count, note_count, last_mark_time and last_note_time are read by fromCursor only;
     * toContentValues writes none of them.
     */
    private int markCount;
    private int noteCount;
    private long buyingTime;

    private long lastMarkTime;
    private long lastNoteTime;

    /**
     * Loaded from valid_str only when the shelf flag is off, and never written back by this class.
     */
    public String getValidString() {
        return validString;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setAuthorizationType(int authorizationType) {
        this.authorizationType = authorizationType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setReadWordCount(long readWordCount) {
        this.readWordCount = readWordCount;
    }

    public long getTotalWordCount() {
        return totalWordCount;
    }

    public void setTotalWordCount(long totalWordCount) {
        this.totalWordCount = totalWordCount;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getMarkCount() {
        return markCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public String getName() {
        return name;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public int getReadPageCount() {
        return readPageCount;
    }

    /**
     * Filled, together with lastChapterOffset, lastChapterType and lastChapterId, from the
     * comma-separated last_read_position column in fromCursor. toContentValues writes none of the
     * four.
     */
    private String lastEntryFile;

    public String getLastEntryFile() {
        return lastEntryFile;
    }

    public void setLastEntryFile(String lastEntryFile) {
        this.lastEntryFile = lastEntryFile;
    }

    public int getLastChapterId() {
        return lastChapterId;
    }

    public void setLastChapterId(int lastChapterId) {
        this.lastChapterId = lastChapterId;
    }

    public int getLastChapterOffset() {
        return lastChapterOffset;
    }

    public void setLastChapterOffset(int lastChapterOffset) {
        this.lastChapterOffset = lastChapterOffset;
    }

    public int getLastChapterType() {
        return lastChapterType;
    }

    public void setLastChapterType(int lastChapterType) {
        this.lastChapterType = lastChapterType;
    }

    private int lastChapterOffset;
    private int lastChapterType;
    private int lastChapterId;

    public int[] getChapterOffsets() {
        return chapterOffsets;
    }

    public void setChapterOffsets(int[] chapterOffsets) {
        this.chapterOffsets = chapterOffsets;
    }

    public int[][] getChapterRanges() {
        return chapterRanges;
    }

    public void setChapterRanges(int[][] chapterRanges) {
        this.chapterRanges = chapterRanges;
    }

    public void setChapterSize(int chapterSize) {
        this.chapterSize = chapterSize;
    }

    private long fontSize;

    public long getFontSize() {
        return fontSize;
    }

    public void setFontSize(long fontSize) {
        this.fontSize = fontSize;
    }

    /** 当前分页结果所用的分页缓存id，只保存在内存中 */
    private long cacheId;

    public long getCacheId() {
        return cacheId;
    }

    public void setCacheId(long cacheId) {
        this.cacheId = cacheId;
    }

    private String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** 【】《》括号内容 */
    private static Pattern titleBracketPattern = Pattern
            .compile("【[\\s\\S]*】|《|》");
    /** 【】()[]《》括号内容 */
    private static Pattern authorBracketPattern = Pattern
            .compile("【[\\s\\S]*】|\\([\\s\\S]*\\)|\\[[\\s\\S]*\\]|《|》");

    /**
     * Returns null for a null or empty name, otherwise the name with 【…】 groups and bare 《 》 marks
     * removed; for example 《三体》【精校】 becomes 三体. The 【 】 alternative is greedy, so two such groups
     * are removed together with all the text between them.
     */
    public String getCleanName() {
        if (TextUtils.isEmpty(name))
            return null;
        Matcher matcher = titleBracketPattern.matcher(name);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, "");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Works like getCleanName, but parentheses and square-bracket groups are also removed; for
     * example [清]曹雪芹(著) becomes 曹雪芹. Each group is greedy, spanning from its first opening mark to
     * its last closing mark.
     */
    public String getCleanAuthor() {
        if (TextUtils.isEmpty(author))
            return null;
        Matcher matcher = authorBracketPattern.matcher(author);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, "");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setTocList(List<Chapter> tocList) {
        this.tocList = tocList;
    }

    private boolean pendingFlag = false;
    private String srcMd5;

    public String getPinYinName() {
        return pinYinName;
    }

    public void setPinYinName(String pinYinName) {
        this.pinYinName = pinYinName;
    }

    public void setPyInitialName(String pyInitialName) {
        this.pyInitialName = pyInitialName;
    }

    public void setPyInitialAuthor(String pyInitialAuthor) {
        this.pyInitialAuthor = pyInitialAuthor;
    }

    public void setPinYinAuthor(String pinYinAuthor) {
        this.pinYinAuthor = pinYinAuthor;
    }

    public long getReservePrice() {
        return reservePrice;
    }

    public void setReservePrice(long reservePrice) {
        this.reservePrice = reservePrice;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedFileSize() {
        return downloadedFileSize;
    }

    public long getBuyingTime() {
        return buyingTime;
    }

    public void setBuyingTime(long buyingTime) {
        this.buyingTime = buyingTime;
    }

    private String tocSource; // the content or path of toc
    /**
     * Appended to the book and temp file names for charge type 1 in getBookFilePath and
     * getBookTmpFilePath.
     */
    private static String probationSuffix = "_PROBATION";
    /**
     * Defaults to 1. loadFromFile sets it to 0, which isDownloadPending reports as pending.
     */
    private int downloadStatus = 1;

    /**
     * Replaces only tocSource and leaves tocList untouched, so toContentValues still prefers a
     * non-empty tocList over this value.
     */
    public void setToc(String toc) {
        this.tocSource = toc;
    }

    public String getTocVersion() {
        return tocVersion;
    }

    public void setTocVersion(String tocVersion) {
        this.tocVersion = tocVersion;
    }

    public String getChapterAuthInfo() {
        return chapterAuthInfo;
    }

    public void setChapterAuthInfo(String chapterAuthInfo) {
        this.chapterAuthInfo = chapterAuthInfo;
    }

    public String getCloudSyncStamp() {
        return cloudSyncStamp;
    }

    public void setCloudSyncStamp(String cloudSyncStamp) {
        this.cloudSyncStamp = cloudSyncStamp;
    }

    public String getCloudSyncServerId() {
        return cloudSyncServerId;
    }

    /**
     * Text fields and most counters are put only when they are non-empty or positive, so an unset
     * field is left out of the values rather than put as null or 0. Status, type and category
     * fields are always put. Writing can have side effects: a non-empty tocList is saved to
     * TocStore and written to the toc file while the values are built.
     */
    @Override
    protected void toContentValues(ContentValues values) {
        if (values == null)
            return;

        if (!TextUtils.isEmpty(name))
            values.put("name", name);

        if (!TextUtils.isEmpty(author))
            values.put("author", author);

        if (!TextUtils.isEmpty(thumbnailUrl))
            values.put("thumbnail_url", thumbnailUrl);

        if (!TextUtils.isEmpty(pictureUrl))
            values.put("picture_url", pictureUrl);

        if (!TextUtils.isEmpty(downloadUrl))
            values.put("download_url", downloadUrl);

        if (!TextUtils.isEmpty(tocVersion))
            values.put("toc_version", tocVersion);
        values.put("need_completion", needCompletion);
        values.put("charge_type", chargeType);
        values.put("authorization_type", authorizationType);
        values.put("category_id", categoryId);
        values.put("status", status);
        values.put("download_status", downloadStatus);
        values.put("sp", sp);
        values.put("book_charactor_info", bookCharactorInfo);
        if (downloadTime > 0)
            values.put("download_time", downloadTime);
        if (totalWordCount > 0) {
            values.put("total_word_count", totalWordCount);
        }
        if (readWordCount >= -0x01) {
            values.put("read_word_count", readWordCount);
        }
        if (openCount > 0)
            values.put("open_count", openCount);
        if (lastReadTime > 0)
            values.put("last_read_time", lastReadTime);
        if (buyingTime > 0)
            values.put("buying_time", buyingTime);
        if (fileSize > 0)
            values.put("file_size", fileSize);
        values.put("category_status", categoryStatus);
        if (!TextUtils.isEmpty(pinYinName)) {
            values.put("pin_yin_name", pinYinName);
        }
        if (!TextUtils.isEmpty(pinYinAuthor)) {
            values.put("pin_yin_author", pinYinAuthor);
        }
        if (!TextUtils.isEmpty(pyInitialName)) {
            values.put("py_initial_name", pyInitialName);
        }

        if (!TextUtils.isEmpty(pyInitialAuthor)) {
            values.put("py_initial_author", pyInitialAuthor);
        }

        if (reservePrice > 0) {
            values.put("reserve_price", reservePrice);
        }

        // A non-empty toc goes both to TocStore and to the toc file, and the column stores the
        // file path, not the JSON. Without a toc list the toc source read or set last is written
        // back; with neither, "" clears the column.
        if (tocList != null && tocList.size() > 0) {
            TocStore.save(id, userId, tocList);
            // getTocString returns "" when userId or itemId is empty or when serializeToc yields
            // nothing. In that case the column is cleared even though the list was already saved
            // to TocStore.
            values.put("toc_string", getTocString());
        } else {
            values.put("toc_string", tocSource == null ? "" : tocSource);
        }
        if (!TextUtils.isEmpty(chapterAuthInfo))
            values.put("chapter_auth_info", chapterAuthInfo);
        if (!TextUtils.isEmpty(cloudSyncStamp))
            values.put("cloud_sync_stamp", cloudSyncStamp);
        if (!TextUtils.isEmpty(cloudSyncServerId))
            values.put("cloud_sync_server_id", cloudSyncServerId);

        if (!TextUtils.isEmpty(srcMd5))
            values.put("src_md5", srcMd5);

        // These last fields are put unconditionally, so a record built only from JSON writes its
        // defaults, for example category_parent -1 and backup_status 0.
        values.put("sale_type", saleType);

        values.put("category_sort", categorySort);
        values.put("category_parent", categoryParent);
        values.put("category_type", categoryType);
        values.put("category_sub_count", categorySubCount);

        values.put("is_done", isDone);
        values.put("update_flag", updateFlag);
        values.put("backup_status", backupStatus);
    }

    private int updateFlag;

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    private int isDone;

    public void setIsDone(int isDone) {
        this.isDone = isDone;
    }

    public int getIsDone() {
        return isDone;
    }

    public int getLocalChargeType() {
        return mapLocalChargeType(chargeType);
    }

    /**
     * Swaps 2 and 3 and turns 4 into 1. Every other value, including 1, comes back unchanged; for
     * example 4 gives 1 and 2 gives 3.
     */
    public static int mapLocalChargeType(int chargeType) {
        switch (chargeType) {
        case 2:
            chargeType = 3;
            break;
        case 3:
            chargeType = 2;
            break;
        case 4:
            chargeType = 1;
            break;
        }
        return chargeType;
    }

    /**
     * Maps 1 to 4 and swaps 2 and 3, passing all other values through. Local values 1 to 4
     * therefore become 4, 3, 2 and 1, and mapLocalChargeType turns each of them back into its
     * local value.
     */
    public static int mapServerChargeType(int chargeType) {
        switch (chargeType) {
        case 1:
            chargeType = 4;
            break;
        case 2:
            chargeType = 3;
            break;
        case 3:
            chargeType = 2;
            break;
        }
        return chargeType;
    }

    public int getAuthorizationType() {
        return authorizationType;
    }

    /**
     * Each field is set only when its column exists in the cursor, so a narrower projection leaves
     * the other fields at their current values. The cursor is read at its current row and never
     * moved. The block guarded by showInBookShelf is skipped for instances built with
     * BookInfo(true); it is the only place the toc, reading position, font and sync fields are
     * loaded.
     */
    @Override
    protected void fromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        int indexName = cursor.getColumnIndex("name");
        if (indexName >= 0) {
            name = cursor.getString(indexName);
        }
        int index = -1;
        index = cursor.getColumnIndex("author");
        if (index >= 0) {
            author = cursor.getString(index);
        }
        index = cursor.getColumnIndex("thumbnail_url");
        if (index >= 0) {
            thumbnailUrl = cursor.getString(index);
        }
        index = cursor.getColumnIndex("picture_url");
        if (index >= 0) {
            pictureUrl = cursor.getString(index);
        }
        index = cursor.getColumnIndex("download_url");
        if (index >= 0) {
            downloadUrl = cursor.getString(index);
        }
        index = cursor.getColumnIndex("charge_type");
        if (index >= 0) {
            chargeType = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("authorization_type");
        if (index >= 0) {
            authorizationType = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("category_id");
        if (index >= 0)
            categoryId = cursor.getInt(index);
        index = cursor.getColumnIndex("status");
        if (index >= 0)
            status = cursor.getInt(index);
        index = cursor.getColumnIndex("download_status");
        if (index >= 0)
            downloadStatus = cursor.getInt(index);
        index = cursor.getColumnIndex("download_time");
        if (index >= 0)
            downloadTime = cursor.getLong(index);
        index = cursor.getColumnIndex("total_word_count");
        if (index >= 0)
            totalWordCount = cursor.getLong(index);
        index = cursor.getColumnIndex("read_word_count");
        if (index >= 0)
            readWordCount = cursor.getLong(index);
        index = cursor.getColumnIndex("open_count");
        if (index >= 0)
            openCount = cursor.getInt(index);
        index = cursor.getColumnIndex("last_read_time");
        if (index >= 0)
            lastReadTime = cursor.getLong(index);

        index = cursor.getColumnIndex("mark_count");
        if (index >= 0) {
            markCount = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("note_count");
        if (index >= 0) {
            noteCount = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("buying_time");
        if (index >= 0)
            buyingTime = cursor.getLong(index);

        index = cursor.getColumnIndex("last_mark_time");
        if (index >= 0) {
            lastMarkTime = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("last_note_time");
        if (index >= 0) {
            lastNoteTime = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("file_size");
        if (index >= 0)
            fileSize = cursor.getLong(index);

        index = cursor.getColumnIndex("downloaded_file_size");
        if (index >= 0)
            downloadedFileSize = cursor.getLong(index);

        index = cursor.getColumnIndex("category_status");
        if (index >= 0)
            categoryStatus = cursor.getInt(index);

        index = cursor.getColumnIndex("total_page_count");
        if (index >= 0)
            totalPageCount = cursor.getInt(index);

        index = cursor.getColumnIndex("read_page_count");
        if (index >= 0)
            readPageCount = cursor.getInt(index);

        index = cursor.getColumnIndex("category_sort");
        if (index >= 0)
            categorySort = cursor.getInt(index);

        index = cursor.getColumnIndex("category_type");
        if (index >= 0)
            categoryType = cursor.getInt(index);

        index = cursor.getColumnIndex("category_parent");
        if (index >= 0)
            categoryParent = cursor.getInt(index);

        index = cursor.getColumnIndex("category_sub_count");
        if (index >= 0)
            categorySubCount = cursor.getInt(index);

        index = cursor.getColumnIndex("src_md5");
        if (index >= 0)
            srcMd5 = cursor.getString(index);

        index = cursor.getColumnIndex("is_done");
        if (index >= 0)
            isDone = cursor.getInt(index);

        index = cursor.getColumnIndex("update_flag");
        if (index >= 0)
            updateFlag = cursor.getInt(index);

        index = cursor.getColumnIndex("backup_status");
        if (index >= 0)
            backupStatus = cursor.getInt(index);
        
        index = cursor.getColumnIndex("book_charactor_info");
        if (index >= 0)
            bookCharactorInfo = cursor.getInt(index);

        // 书架列表不读取以下column
        if (!showInBookShelf) {
            index = cursor.getColumnIndex("toc_string");
            if (index >= 0)
                tocSource = cursor.getString(index);

            index = cursor.getColumnIndex("toc_version");
            if (index >= 0)
                tocVersion = cursor.getString(index);

            index = cursor.getColumnIndex("last_read_position");
            if (index >= 0) {
                String lastPosition = cursor.getString(index);
                if (!TextUtils.isEmpty(lastPosition)) {
                    String[] datas = lastPosition.split(",");
                    if (datas != null && datas.length > 0) {
                        try {
                            if (datas.length > 0) {
                                lastEntryFile = datas[0];
                                if (!TextUtils.isEmpty(lastEntryFile)) {
                                    lastEntryFile = lastEntryFile.replace("_@_",
                                            ",");
                                }
                            }
                            if (datas.length > 1) {
                                lastChapterOffset = Integer.valueOf(datas[1]);
                            }
                            if (datas.length > 2) {
                                lastChapterType = Integer.valueOf(datas[2]);
                            }
                            if (datas.length > 3) {
                                lastChapterId = Integer.parseInt(datas[3]);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            index = cursor.getColumnIndex("font_size");
            if (index >= 0)
                fontSize = cursor.getLong(index);

            index = cursor.getColumnIndex("valid_str");
            if (index >= 0)
                validString = cursor
                        .getString(index);

            index = cursor.getColumnIndex("chapter_auth_info");
            if (index >= 0) {
                chapterAuthInfo = cursor.getString(index);
            }

            index = cursor.getColumnIndex("cloud_sync_stamp");
            if (index >= 0) {
                cloudSyncStamp = cursor.getString(index);
            }

            index = cursor.getColumnIndex("cloud_sync_server_id");
            if (index >= 0) {
                cloudSyncServerId = cursor.getString(index);
            }

            index = cursor.getColumnIndex("sale_type");
            if (index >= 0) {
                saleType = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("need_completion");
            if (index >= 0) {
                needCompletion = cursor.getInt(index);
            }
            
            index = cursor.getColumnIndex("sp");
            if (index >= 0) {
                sp = cursor.getInt(index);
            }

            // For charge type 5 the toc is needed as a list. TocStore is tried first; if it has
            // nothing, loadTocList parses the source and the result is saved into TocStore. With
            // no source at all, tocVersion is dropped and the book path, which ends in a slash for
            // this type, is passed to FileUtils3.deleteFile.
            if (chargeType == 5) {
                // load toc list from the toc store, falling back to the toc source
                tocList = TocStore.load(id, userId);
                if (tocList == null) {
                    if (!StringUtils2.isEmpty(tocSource)) {
                        tocList = loadTocList();
                        TocStore.save(id, userId, tocList);
                    } else {
                        tocVersion = null;
                        FileUtils3
                                .deleteFile(getBookFilePath());
                    }
                }
            }
        }
    }

    @Override
    protected boolean parseJson(JSONObject obj) {
        if (obj == null)
            return false;
        try {
            // Preset so that an object without a type field is treated as charge type 2.
            chargeType = 2;
            if (obj.has("status"))
                status = obj.getInt("status");
            if (obj.has("title"))
                name = obj.getString("title");
            if (obj.has("author"))
                author = obj.getString("author");
            if (obj.has("pictUrl"))
                thumbnailUrl = obj.getString("pictUrl");
            if (obj.has("downloadUrl"))
                downloadUrl = obj.getString("downloadUrl");
            if (obj.has("props"))
                props = obj.getString("props");
            if (obj.has("reservePrice"))
                reservePrice = obj.getInt("reservePrice");
            if (obj.has("auctionId"))
                itemId = obj.getString("auctionId");
            if (obj.has("type"))
                chargeType = obj.getInt("type");

            // Built after the type is read because resolveItemId adds the th prefix only for
            // purchased types; for example auctionId 123 with type 3 yields th123.
            itemId = buildItemId();
            if (obj.has("gmtBuy"))
                buyingTime = obj.getLong("gmtBuy");
            if (obj.has("fileSize")) {
                // An empty fileSize string counts as 0 instead of making getLong throw.
                fileSize = StringUtils2.isEmpty(obj.getString("fileSize")) ? 0
                        : obj.getLong("fileSize");
            }
            if (obj.has("saleType")) {
                saleType = obj.getInt("saleType");
                // saleType 7 gives authorization type 2 and every other sale type gives 1. Without
                // a saleType, the authorization type keeps its current value.
                authorizationType = (saleType == 7) ? 2
                        : 1;
            }
            if (obj.has("srcMd5"))
                srcMd5 = obj.getString("srcMd5");
            if (obj.has("isDone")) {
                isDone = obj.getInt("isDone");
            }

            if (obj.has("tocVersion")) {
                tocVersion = obj.getString("tocVersion");
            }
            
            if (obj.has("sp"))
                sp = obj.getInt("sp");
            
            if(obj.has("charactorInfo"))
                bookCharactorInfo = obj.getInt("charactorInfo");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null, missing or empty file leaves the object unchanged. Charge type 0 makes
     * getBookFilePath return the absolute path stored in downloadUrl, and a story extension
     * switches to type 7 instead. Both status values are set to 0, so isDownloadPending is true.
     * All four timestamps share the same current time.
     */
    public void loadFromFile(File file) {
        if (file != null && file.exists() && file.length() > 0) {
            long currentTime = System.currentTimeMillis();

            status = 0;
            downloadStatus = 0;
            downloadTime = currentTime;
            lastReadTime = currentTime;

            itemId = buildLocalId(file);
            name = FileUtils3.getFileNameWithoutExt(file);
            downloadUrl = file.getAbsolutePath();
            chargeType = 0;

            if ("story".equalsIgnoreCase(FileUtils3.getFileExtension(file))) {
                chargeType = 7;
            }
            
            fileSize = file.length();

            createTime = currentTime;
            modifyTime = currentTime;

            sp = 0;
            bookCharactorInfo = 0;
        }
    }

    /**
     * Derives the id from String.hashCode of the absolute path with the sign dropped, so the same
     * path always gives the same id and different paths can share one. For example, a hash of
     * -12345 gives lo12345. isSyncable uses the lo prefix to exclude these records.
     */
    public static String buildLocalId(File file) {
        int hash = file.getAbsolutePath().hashCode();
        if (hash < 0) {
            hash = -hash;
        }
        return "lo" + hash;
    }

    /**
     * Types 3, 4 and 6, the same set that resolveItemId prefixes with th and getRawItemId strips.
     */
    public boolean isPurchasedType() {
        return chargeType == 3
                || chargeType == 6
                || chargeType == 4;
    }

    /**
     * Differs from isOnlineReadable only for type 2, which here also needs an authorization type
     * other than 0. Type 4 counts as purchased but is accepted by neither check.
     */
    public boolean isReadable() {
        return chargeType == 3
                || chargeType == 6
                || (chargeType == 2 && authorizationType != 0)
                || chargeType == 7
                || chargeType == 100
                || chargeType == 101;
    }

    public boolean isOnlineReadable() {
        return chargeType == 3
                || chargeType == 6
                || chargeType == 2
                || chargeType == 7
                || chargeType == 100
                || chargeType == 101;
    }

    public List<Chapter> getTocList() {
        return tocList;
    }

    private String buildItemId() {
        return resolveItemId(chargeType, itemId);
    }

    /**
     * For example, type 3 with 123 gives th123, while type 2 leaves 123 unchanged.
     */
    public static String resolveItemId(int chargeType, String itemId) {
        if (chargeType == 3
                || chargeType == 6
                || chargeType == 4) {
            // 购买类图书
            return "th" + itemId;
        }
        return itemId;
    }

    /**
     * Undoes resolveItemId for purchased types by cutting the first two characters of itemId.
     */
    public String getRawItemId() {
        if (isPurchasedType()) {
            return itemId.substring("th".length());
        }
        return itemId;
    }

    public boolean isDownloadPending() {
        return downloadStatus == 0;
    }

    /**
     * An empty path, possible for type 0 without a download url, counts as missing. Because
     * File.exists also accepts directories, a type 5 book directory counts as existing.
     */
    public boolean isLocalFileExisting() {
        String path = getBookFilePath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 不删除数据库中的记录
     */
    public void deleteFiles() {
        // For type 0, the book file itself is removed only when its path starts with the share
        // directory. The cover-side item and temp directories are removed whenever the download
        // url is non-null. Every other type removes the book and temp files, both license files
        // and the item directories, then removes the book path again as a directory, which covers
        // the type 5 chapter folder.
        switch (chargeType) {
        case 0:
            if (downloadUrl != null) {
                String sharepath = StoragePaths.getInstance().getShareDir();
                // 导入的图书不删除文件
                if (downloadUrl.startsWith(sharepath)) {
                    FileUtils3.deleteFile(downloadUrl);
                }

                FileUtils3.deleteFile(getItemDirPath());
                FileUtils3.deleteFile(getTmpDirPath());
            }
            break;
        default:
            FileUtils3.deleteFile(getBookFilePath());
            FileUtils3.deleteFile(getBookTmpFilePath());
            FileUtils3.deleteFile(getLicenseFilePath());
            FileUtils3.deleteFile(getLicenseFileWithSuffix());
            FileUtils3.deleteFile(getItemDirPath());
            FileUtils3.deleteFile(getTmpDirPath());
            FileUtils3.deleteDirectory(getBookFilePath());
            break;
        }
    }

    /**
     * Lives under the cover directory and is keyed by itemId; getTmpDirPath is the same path with
     * _TMP appended.
     */
    public String getItemDirPath() {
        return StoragePaths.getInstance().getCoverDir() + itemId;
    }

    public static String getItemDirPathById(String itemId) {
        return StoragePaths.getInstance().getCoverDir() + itemId;
    }

    public String getTmpDirPath() {
        return StoragePaths.getInstance().getCoverDir() + itemId + "_TMP";
    }

    /**
     * Chooses the path by charge type. Type 0 uses downloadUrl itself, and type 99 uses mook.mook
     * in the mook directory. Every other type uses <root><userId>/downloads/books/<itemId>
     * followed by a slash for type 5, story for type 7, and .epub otherwise, with _PROBATION
     * before it for type 1. For example, type 1 with user u and item 42 gives
     * <root>u/downloads/books/42_PROBATION.epub.
     */
    public String getBookFilePath() {
        String path = "";
        if (chargeType == 0) {
            path = downloadUrl;
        } else if (chargeType == 99) {
            path = StoragePaths.getInstance().getMookDir(itemId) + "mook.mook";
        } else {
            path = StoragePaths.getInstance().getRootDir() + userId + "/downloads/books/"
                    + itemId;

            if (chargeType == 5) {
                path += "/";
            } else if (chargeType == 7) {
                path = path + "story";
            } else {
                if (chargeType == 1) {
                    path = path + probationSuffix;
                }

                path = path + ".epub";
            }
        }
        return path;
    }

    /**
     * Places the toc inside the type 5 book directory at
     * <root><userId>/downloads/books/<itemId>/toc/<itemId>.toc. loadTocList recognises a stored
     * path by its .toc ending.
     */
    public static String getTocFilePathFor(String userId, String itemId) {
        StringBuilder path = new StringBuilder(StoragePaths.getInstance().getRootDir());
        path.append(userId);
        path.append("/downloads/books/").append(itemId);
        path.append("/toc/").append(itemId).append(".toc");
        return path.toString();
    }

    public String getTocFilePath() {
        return getTocFilePathFor(userId, itemId);
    }

    public String getCacheKey() {
        return itemId + "_" + userId;
    }

    /**
     * Returns "" while tocList is null or has fewer entries than seqId; otherwise <seqId>.html
     * inside the book directory. With 10 entries, seqId 10 gets a path and seqId 11 gets "".
     */
    public String getChapterFilePath(int seqId) {
        String path = "";
        if (tocList != null && tocList.size() >= seqId) {
            path = StoragePaths.getInstance().getRootDir() + userId
                    + "/downloads/books/" + itemId + "/" + seqId + ".html";
        }
        return path;
    }

    public String getChapterFileName(int seqId) {
        return seqId + ".html";
    }

    /**
     * Follows the same rule as getChapterFilePath, with the .html_TMP suffix.
     */
    public String getChapterTmpFilePath(int seqId) {
        String path = "";
        if (tocList != null && tocList.size() >= seqId) {
            path = StoragePaths.getInstance().getRootDir() + userId
                    + "/downloads/books/" + itemId + "/" + seqId + ".html_TMP";
        }
        return path;
    }

    /**
     * Mirrors getBookFilePath for the temp file but has no branches for types 0, 5 or 7, so those
     * types all get <itemId>.epub_TMP under the user's books directory.
     */
    public String getBookTmpFilePath() {
        String path = "";
        if (chargeType == 99) {
            path = StoragePaths.getInstance().getMookDir(itemId) + "tmp.tmp";
        } else {
            path = StoragePaths.getInstance().getRootDir() + userId + "/downloads/books/"
                    + itemId;
            if (chargeType == 1) {
                path = path + probationSuffix;
            }

            path = path + ".epub_TMP";
        }

        return path;
    }

    public String getLicenseFilePath() {
        return StoragePaths.getInstance().getRootDir() + userId
                + "/downloads/licences/" + itemId;
    }

    /**
     * Two license paths exist, a bare one and one with the .licene suffix; deleteFiles removes
     * both.
     */
    public String getLicenseFileWithSuffix() {
        return StoragePaths.getInstance().getRootDir() + userId
                + "/downloads/licences/" + itemId + ".licene";
    }


    public String getLicenseDir() {
        return StoragePaths.getInstance().getRootDir()
                + userId + "/downloads/licences/";
    }

    /**
     * For example, 3,145,728 bytes gives 3.0.
     */
    public float getFileSizeMb() {
        return fileSize / 1024f / 1024f;
    }

    /**
     * Adds one to readPageCount before the integer division, so 4 of 10 pages gives (4+1)*100/10 =
     * 50. An unset (-1) or zero count gives 0, and reading the last page or beyond gives 100.
     */
    public int getReadProgress() {
        if (readPageCount <= 0 || totalPageCount <= 0)
            return 0;

        if (readPageCount >= totalPageCount)
            return 100;

        return ((readPageCount + 1) * 100 / totalPageCount);
    }

    /**
     * Excludes ids with the lo prefix and types 0, 3 and 4; type 6, although a purchased type,
     * stays syncable.
     */
    public boolean isSyncable() {
        return !TextUtils.isEmpty(itemId) && !itemId.startsWith("lo")
                && chargeType != 0
                && chargeType != 3
                && chargeType != 4;
    }

    /**
     * Write the toc list of this book to its toc file
     * 
     * @return the toc file path
     */
    public String getTocString() {
        return writeTocFile(userId, itemId, tocList);
    }

    /**
     * Write the toc content to a file, and get the file path.
     * 
     * @param userId
     *            the user id
     * @param itemId
     *            the item id
     * @param tocList
     *            the toc list
     * @return the toc file path
     */
    public static String writeTocFile(String userId, String itemId, List<Chapter> tocList) {
        String tocPath = "";
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(itemId)) {
            tocPath = getTocFilePathFor(userId, itemId);
            String tocContent = serializeToc(tocList);
            // A list that serializes to nothing yields "" and writes no file, which
            // toContentValues then stores as an empty toc column.
            if (TextUtils.isEmpty(tocContent)) {
                tocPath = "";
            } else {
                FileUtils3.writeFile(tocPath, tocContent);
            }
        }
        return tocPath;
    }

    /**
     * Chapters whose toJson returns null are skipped, and an exception while building aborts the
     * whole list with null. Null or empty input also gives null.
     */
    public static String serializeToc(List<Chapter> tocList) {
        if (tocList == null || tocList.size() == 0)
            return null;
        JSONArray jsonArray = new JSONArray();
        try {
            for (Chapter toc : tocList) {
                JSONObject object = toc.toJson();
                if (object != null) {
                    jsonArray.put(jsonArray.length(), object);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return jsonArray.toString();
    }

    /**
     * tocSource holds either a .toc path or the raw JSON. A path is resolved through
     * getTocFilePath rather than read from tocSource. Raw JSON is written to that file and the
     * database column is pointed at it. A read or parse failure deletes the toc file, clears
     * tocSource and tocVersion both here and through BookDao, and returns null. Entries that
     * Chapter.parseJson rejects are dropped one by one.
     */
    private List<Chapter> loadTocList() {
        if (StringUtils2.isEmpty(tocSource)) {
            return null;
        }
        String tocPath = getTocFilePath();
        String tocString = null;
        if (tocSource.endsWith(".toc")) {
            // already save toc in file, read content from file
            try {
                tocString = FileUtils.readFileToString(new File(getTocFilePath()));
            } catch (IOException e) {
                LogUtils.warn("BookDO", "reader toc file exception: " + e.getMessage());
                FileUtils3.deleteFile(tocPath);
                tocSource = null;
                tocVersion = null;
                // clear toc version from db
                BookDao.updateTocAndVersion(ReaderRuntime.getInstance().getContext(), id, "", "");
            }
        } else {
            // not save toc in file before, write content to file
            tocString = new String(tocSource);
            if (FileUtils3.writeFile(tocPath, tocString)) {
                BookDao.updateTocString(ReaderRuntime.getInstance().getContext(), id, tocPath);
            }
            // Set after the write attempt, so a later toContentValues without a tocList stores the
            // path rather than the JSON.
            tocSource = tocPath;
        }

        if (TextUtils.isEmpty(tocString)) {
            return null;
        }

        List<Chapter> tocList = null;
        try {
            JSONArray jsonArray = new JSONArray(tocString);
            // An empty JSON array leaves the result null rather than an empty list.
            if (jsonArray != null && jsonArray.length() > 0) {
                tocList = new ArrayList<Chapter>(jsonArray.length());

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Chapter toc = new Chapter();
                    if (toc.parseJson(object)) {
                        tocList.add(toc);
                    }
                }
            }
        } catch (Exception e) {
            FileUtils3.deleteFile(tocPath);
            tocSource = null;
            tocVersion = null;
            // clear toc version from db
            BookDao.updateTocAndVersion(ReaderRuntime.getInstance().getContext(), id, "", "");
            tocList = null;
        }

        return tocList;
    }

    public int getSaleType() {
        return saleType;
    }

    /** 图书类型 */
    private int categoryType;

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    /** 分类图书的显示排序 */
    private int categorySort;

    public int getCategorySort() {
        return categorySort;
    }

    public void setCategorySort(int categorySort) {
        this.categorySort = categorySort;
    }

    /** 分类图书的父id */
    private long categoryParent = -1;

    public long getCategoryParent() {
        return categoryParent;
    }

    public void setCategoryParent(long cateogryParent) {
        this.categoryParent = cateogryParent;
    }

    /** 分类下图书数量 */
    private int categorySubCount;

    public int getCategorySubCount() {
        return categorySubCount;
    }

    /**
     * Memory only; the setter stores the given list itself and the getter returns that same list.
     */
    private ArrayList<Pair<String, String>> urlPairs;

    public void setUrlPairs(ArrayList<Pair<String, String>> pairs) {
        urlPairs = pairs;
    }

    public ArrayList<Pair<String, String>> getUrlPairs() {
        return urlPairs;
    }

    public void setSrcMd5(String srcMd5) {
        this.srcMd5 = srcMd5;
    }

    private String preMd5;
    private String previewUrl;

    public void setPreviewUrl(String preUrl) {
        previewUrl = preUrl;
    }

    /**
     * Written on every toContentValues call but read back only when the shelf flag is off.
     */
    private int needCompletion = 0;

    public void setNeedCompletion(int enc) {
        needCompletion = enc;
    }

    public void setPreMd5(String md5) {
        preMd5 = md5;
    }

    /**
     * Created on the first putExtra and kept only in memory. getExtra returns null both for a
     * missing key and before any put.
     */
    private Map<String, String> extras;

    public void putExtra(String key, String value) {
        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

    public void markBackupRequested() {
        backupStatus = 1;
    }

    /**
     * Turns a pending 1 into -1 and returns the new value. After markBackupRequested the first
     * call returns -1, and so do later calls; from the default 0 it returns 0.
     */
    public int consumeBackupStatus() {
        if (backupStatus == 1)
            backupStatus = -1;
        return backupStatus;
    }

    /**
     * A backupStatus of 0, the default, calls BookDao.deleteBook and stops. Any other value, 1 or
     * -1, hands the whole object to BookDao.resetBook instead.
     */
    public void persist(Context context) {
        if (backupStatus == 0) {
            BookDao.deleteBook(context, id);
            return;
        }
        BookDao.resetBook(context, this);
    }

    /**
     * Only checkChaptersAuthorized sets this. Once it is 1 or 2 it is never reset, so later
     * changes to chapterAuthInfo or tocList do not change that method's answer.
     */
    private int authState = 0; // 0-not initialized; 1-authed; 2-not authed
    /**
     * Set only by the constructor. When true, fromCursor skips the toc, reading position, font and
     * sync columns.
     */
    private boolean showInBookShelf = false;

    /**
     * 判断图书章节是否都验证通过了
     *
     * @return flag
     */
    public boolean checkChaptersAuthorized() {
        if (authState == 1) {
            return true;
        } else if (authState == 2) {
            return false;
        }
        // The result is cached only when chapterAuthInfo and a non-empty tocList are both present.
        // Otherwise false is returned uncached and the check runs again on the next call.
        if (authState == 0) {
            if (!StringUtils2.isEmpty(chapterAuthInfo)
                    && tocList != null && tocList.size() > 0) {
                // The loop runs over a copy of the list. The cast requires tocList to be an
                // ArrayList; any other List type throws ClassCastException.
                ArrayList<Chapter> tocList0 = (ArrayList<Chapter>) ((ArrayList<Chapter>) tocList)
                        .clone();
                for (Chapter toc : tocList0) {
                    // type == 1 的章节需通过授权验证，空章节视为未通过
                    if (toc != null && (1 != toc.getType()
                            || ReaderUtils.isChapterAuthorized(toc.getSeqId(), chapterAuthInfo))) {
                        continue;
                    }
                    authState = 2;
                    return false;
                }
                authState = 1;
                return true;
            }
        }
        return false;
    }

    public void setSp(int sp) {
        this.sp = sp;
    }

    public int getSp() {
        return sp;
    }

    private int backupStatus = 0;
    
    /**
     * Stays -1 until parseJson, fromCursor or the setter assigns it; toContentValues writes it
     * unconditionally.
     */
    private int bookCharactorInfo = -1;
    public void setBookCharactorInfo(int value){
        this.bookCharactorInfo = value;
    }
    
    /**
     * Tests only bit 0, and only for positive values: 3 returns true, while 2 and -1 return false.
     */
    public boolean hasBookCharactor(){
        if(bookCharactorInfo > 0 && ((bookCharactorInfo&1) == 1)){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Instances built this way read every column in fromCursor, including the toc and reading
     * position.
     */
    public BookInfo() {
    }

    public BookInfo(boolean showInBookShelf) {
        this.showInBookShelf = showInBookShelf;
    }

    /**
     * Includes only the name, the author, the word count and the four last-position fields; urls,
     * keys and the toc are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("name=").append(name).append(" author=").
                append(author).append(" totalWordCount=")
                .append(totalWordCount).append(" lastEntryFile=")
                .append(lastEntryFile).append(" lastChapterId=")
                .append(lastChapterId).append(" lastChapterOffset=")
                .append(lastChapterOffset).append(" lastChapterType=")
                .append(lastChapterType);
        return builder.toString();
    }
}
