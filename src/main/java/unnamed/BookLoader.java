/*
 * Loads a book into the Athena engine and paginates it on background tasks, posting each stage to
 * a main-thread Handler that drives the waiting dialog and a LoadListener. startLoad creates a
 * BookPagingTask, which runs loadEngine and then paginateBook. Pagination either reuses a cached
 * per-chapter page count or pages every chapter, showing the reading position early and then
 * saving counts, TOC pages and media objects to BookCacheDao. Bookmarks and notes get chapter
 * indexes and page numbers for the current layout. Font, font size and screen changes cancel any
 * running task and call startLoad again; exit and release cancel the tasks and clear shared state.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.taobao.reader.R;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject.AthBookmark;
import com.taobao.reader.athena.DataObject.AthLine;
import com.taobao.reader.athena.DataObject.AthMargin;
import com.taobao.reader.athena.DataObject.AthObject;
import com.taobao.reader.athena.DataObject.AthScreen;
import com.taobao.reader.athena.DataObject.AthTOC;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.ui.activity.FontDownloadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用来加载图书，包括两个异步任务
 */
public class BookLoader {

    /**
     * Each row is {asset path, file name under the resource dir}. The row index matters: in
     * loadEngine row 0 is loaded as the hyphenation dictionary and row 1 as the Chinese code
     * conversion dictionary, so reordering rows swaps them.
     */
    private static final String[][] dictFiles = new String[][]{{
            "dic/hyph_en_us.dic", "hyph_en_us.dic"
    }, {
            "dic/code_cnst.dic", "code_cnst.dic"
    }};

    /**
     * Rows are {asset path, file name under the font dir}, copied before setFontConfig reads that
     * directory.
     */
    private static final String[][] fontFiles = new String[][]{
            {"fonts.conf", "fonts.conf"}, 
            {"regex.txt", "regex.txt"}
    };

    
    /**
     * Background task that prepares the engine and then paginates the book, sharing the outer
     * loader's layout fields (margins, font, size, screen) and reporting through messageHandler.
     */
    class BookPagingTask extends BaseTask {
        /**
         * Set when a cached layout is reused after a first load has completed, and reset after a
         * fresh pagination; onFinish sends it as arg2 of the final SHOW_RESULT, which reaches the
         * listener as needClearCache.
         */
        private boolean reusingCache = false;

        /**
         * Number of chapters paged in this run; the numerator of the progress percentage.
         */
        private int pagedCount = 0;

        /**
         * Time of the last progress message, used to send at most one every 500 ms.
         */
        private long lastProgressTime = 0;
        /**
         * Chapter whose pagination was kept because the old reading position was anchored in it;
         * -1 until anchorBookmarksNotes sets it.
         */
        private int lastPagedChapter = -1;

        private final BookInfo bookInfo;
        private final Context context;

        public BookPagingTask(BookInfo bookDO, Context context) {
            this.bookInfo = bookDO;
            this.context = context;
        }

        /**
         * 加载书籍引擎，包括设置字典、字体和引擎样式，以及打开书籍
         */
        private void loadEngine() {
            // Returns at once if the engine is already ready, so a later task run (font or size
            // change) skips all setup, including the style step here; applyStyle covers that case.
            if (context == null || bookInfo == null || isCancelled())
                return;

            Athena athena = engine;

            if (athena == null || Athena.isEngineReady()) {// 引擎已设置好
                return;
            }

            // Dropping any queued wait message first keeps only one pending. The dialog appears
            // only if loading takes over 500 ms; arg2 = 1 makes it cancelable.
            messageHandler.removeMessages(Messages.SHOW_WAIT_DIALOG);
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(Messages.SHOW_WAIT_DIALOG, R.string.reader_loading_book, 1), 500);

            // 初始化引擎
            int res = athena.initEngine(screenInfo);

            // A nonzero result from any engine call in this method counts as failure: the user
            // gets a toast and the error is logged.
            if (res != 0) {
                reportLoadFailure(bookInfo);
                BookOpenManager.logOpenError(res, "athena initEngine",  "");
                return;
            }
            athena.setFontColor(bgColor);

            if (isCancelled())
                return;

            // The stored preference (default 0) overrides the field's initial value of 2 and is
            // passed to the engine.
            chineseCodeType = PreferenceUtils.getInt(bookInfo.getUserId(), context, "reader_chinese_code_type", 0);
            engine.setChineseCodeConvert(chineseCodeType);
            String resourcePath = StoragePaths.getInstance().getResourceDir();
            String cachePath = StoragePaths.getInstance().getCacheDir();
            FileUtils3.makeDirs(resourcePath);
            FileUtils3.makeDirs(cachePath);

            // 检查资源文件，主要是字典
            for (int i = 0; i < dictFiles.length; i++) {

                // Each dictionary is copied from assets only if missing, so a file already on disk
                // is never overwritten.
                String destFile = resourcePath + dictFiles[i][1];

                if (!FileUtils3.fileExists(destFile)) {
                    AndroidUtil.copyAssetFile(context, dictFiles[i][0], destFile);
                }

                // Checked again after the copy, because the copy may have failed. In that case the
                // dictionary is simply not loaded and loading goes on.
                if (FileUtils3.fileExists(destFile)) {
                    if (i == 0)
                        athena.loadHyphenDict(destFile);
                    else if (i == 1)
                        athena.loadChineseCodeConvertDict(destFile);
                }
            }

            String fontDir = StoragePaths.getInstance().getFontDir();

            // fontPath is a file name relative to the font dir when set from preferences by
            // restoreFontPath. When it is null or empty, the fallback below is taken.
            String defaultFont = fontDir + fontPath;

            // 复制字体配置文件
            for (int i = 0; i < fontFiles.length; i++) {
                String destFile = fontDir + fontFiles[i][1];

                if (!FileUtils3.fileExists(destFile))
                    AndroidUtil.copyAssetFile(context, fontFiles[i][0], destFile);
            }

            // addFont returns the engine's name for the font. An empty name means the file could
            // not be used.
            String fontName = athena.addFont(defaultFont);

            // Falls back to the system font when no font is chosen, the file is missing or the
            // engine rejects it. fontPath then holds the full system path, and the fallback font
            // file name and engine name are saved as the user's setting.
            if (TextUtils.isEmpty(fontPath) || !FileUtils3.fileExists(defaultFont) || TextUtils.isEmpty(fontName)) {
                defaultFont = "/system/fonts/" + systemFontPath;
                fontPath = defaultFont;
                fontName = athena.addFont(defaultFont);
                PreferenceUtils.saveFontSetting(context, bookInfo.getUserId(), systemFontPath, fontName);
            }

            // 加载所有自选字体
            try {
                // Registers every TTF file in the font dir so that any of them can be picked
                // later. Errors are swallowed, so a bad file cannot stop the load.
                File file = new File(fontDir);
                if (file.exists() && file.isDirectory()) {
                    File[] fileArray = file.listFiles();
                    for (int i = 0; i < fileArray.length; i++) {
                        String fileName = fileArray[i].getAbsolutePath();
                        if (ReaderUtils.isTtfFile(fileName)) {
                            athena.addFont(fileName);
                        }
                    }
                }
            } catch (Exception e) {

            }

            // The font dir is passed twice, plus the cache path; this must come after the config
            // files are copied and the fonts added.
            res = athena.setFontConfig(fontDir, fontDir, cachePath);

            if (res != 0) {
                reportLoadFailure(bookInfo);
                BookOpenManager.logOpenError(res, "athena setFontConfig",  "athena inited:" + Athena.isEngineReady() + " fontDir:" + fontDir + " cachePath:" + cachePath );
            }

            // Stops here if cancelled or if the font config failed.
            if (isCancelled() || res != 0) {
                return;
            }

            // 设置页边距，当发现设置改变时清除章的分段缓存

            String oldMargin = PreferenceUtils.getString("taobao_reader_config", context, "reader_page_margin", "");
            // The margins are joined as "left,top,right,bottom", for example "20,30,20,30", and
            // compared with the last stored string.
            String newMargin = "" + marginLeft + "," + marginTop
                    + "," + marginRight + "," + marginBottom;

            // Cached page counts depend on margins, so any change deletes the page cache for all
            // books before the new value is stored.
            if (!newMargin.equals(oldMargin)) {
                // 清除缓存
                BookCacheDao.deleteAll(context);
                PreferenceUtils.putString("taobao_reader_config", context,
                        "reader_page_margin", newMargin);
            }
            // Margins are rebuilt from the loader's fields because onScreenChanged may have
            // changed them since construction.
            AthMargin margin = new AthMargin();
            margin.left = BookLoader.this.marginLeft;
            margin.right = BookLoader.this.marginRight;
            margin.top = BookLoader.this.marginTop;
            margin.bottom = BookLoader.this.marginBottom;
            
            // Stored on the loader even when empty; paginateBook checks it and returns at once on
            // an empty name.
            BookLoader.this.fontName = fontName;
            // Without a usable font name the style cannot be set and the book is not opened. The
            // user is sent to the font screen, which also finishes this activity.
            if (TextUtils.isEmpty(fontName)) {
                ReaderUtils.showToast(R.string.reader_font_invalid);
                messageHandler.sendEmptyMessage(Messages.SHOW_FONTSET_ACTIVITY);
                BookOpenManager.logOpenError(0, "athena mDefaultFontName is null",  "defaultFontpath:" + defaultFont
                        + "Athena inited:" + Athena.isEngineReady()
                        + "Device:" + Build.BRAND + Build.MODEL);
            } else {
                // 1.6F is the line spacing, the same value as defaultLineSpacing, and also part of
                // every cache key used in this class.
                res = athena.initStyle(margin, bgColor, fontName, BookLoader.this.fontSize, 1.6F);

                if (res != 0) {
                    reportLoadFailure(bookInfo);
                    BookOpenManager.logOpenError(res, "athena initStyle",  "");
                }

                if (isCancelled() || res != 0) {
                    return;
                }

                // 打开书籍
                byte[] byteKey = null;
                // An empty key means the book is opened unencrypted (null key). Otherwise KeyCodec
                // turns the string into key bytes.
                if (TextUtils.isEmpty(bookKey)) {
                    byteKey = null;
                } else {
                    byteKey = KeyCodec.parseKey(bookKey);
                }
                bookInfo.setEncryptKey(byteKey);
                
                // A handle of 0 means the open failed. The value 1 is handled separately below.
                int bookHandle = athena.openBook(bookInfo);

                // For charge type 2 a failed open marks the book with download status 1, deletes
                // its files and shows a purchase-specific toast. Other types get the generic
                // failure toast. Either way the error is logged.
                if (bookHandle == 0) {
                    if (2 == bookInfo
                            .getChargeType()) {
                        bookInfo
                                .setDownloadStatus(1);

                        BookDao.updateDownloadState(activity, bookInfo.getId(),
                                1, 0L);
                        
                        bookInfo.deleteFiles();
                        ReaderUtils.showFormattedToast(
                                R.string.reader_loading_fail_buyed, new Object[] { bookInfo.getName() });
                    } else {
                        reportLoadFailure(bookInfo);
                    }
                    
                    BookOpenManager.logOpenError(0, "athena openBook",  "chargeType:" + 
                                (bookInfo == null ? "book is null"
                                        : bookInfo.getChargeType()
                                                + bookInfo.getItemId()));

                } else if (5 == bookInfo.getChargeType()) {
                    // Charge type 5 books load a default stylesheet, copied from assets on first
                    // use, after a successful open.
                    String defaultStylePath = resourcePath + "style/defaultStyle.css";
                    if (!FileUtils3.fileExists(defaultStylePath)) {
                        AndroidUtil.copyAssetFile(context, "style/defaultStyle.css", defaultStylePath);
                    }
                    if (FileUtils3.fileExists(defaultStylePath)) {
                        athena.loadBookDefaultStyle(defaultStylePath);
                    }
                }
                
                // A handle of 1 is only logged; loading continues.
                if (bookHandle == 1) {
                    BookOpenManager.logOpenError(0, "athena openBook ATH_ERROR", 
                                    "chargeType:"
                                        + (bookInfo == null ? "book is null"
                                                : bookInfo.getChargeType()
                                                        + bookInfo.getItemId())
                                        + "athena inited:"
                                        + Athena.isEngineReady());
                }
                
                // An engine that needs an upgrade only triggers a toast and a log entry; loading
                // goes on.
                if (athena.needUpgrade() == true) {
                    ReaderUtils.showToast(R.string.reader_sdk_too_old);
                    BookOpenManager.logOpenError(0, "athena sdk_too_old",  "");
                }
            }
        }

        /**
         * Sends the percentage of chapters paged, throttled to once per 500 ms. Example:
         * pagedCount 3 of 12 chapters gives 3 * 100 / 12 = 25. A count of 0 or less sends nothing,
         * so there is no division by zero.
         */
        private void reportProgress(int totalChapterCount) {
            if(totalChapterCount <= 0) {
                return;
            }
            
            long curTime = System.currentTimeMillis();

            if (curTime - lastProgressTime >= 500)
            {
                lastProgressTime = curTime;
                // Integer math truncates: 1 of 3 chapters gives 33.
                int value = pagedCount * 100 / totalChapterCount;
                messageHandler.sendMessage(messageHandler.obtainMessage(Messages.SHOW_PROGRESS, value, 0));
            }
        }

        /**
         * Prepares the engine for a layout pass before any chapter is paged.
         */
        private void applyStyle(Athena athena, int chapterCount) {

            if (athena == null)
                return;

            // cancelable becomes false after the first result has been shown. From then on every
            // run is a re-layout, so all old chapter pages, chapter counts and rendered chapters
            // are cleared first.
            if (!cancelable) {
                // 重新渲染时取消所有章的分页
                for (int i = 0; i < chapterCount; i++) {
                    athena.depaginateChapter(i);
                }

                athena.initChapterCounts();

                athena.clearRenderedChapters();
            }

            // Font or size changes pause rendering before startLoad. The style is re-applied with
            // the new font and size here, and rendering resumes.
            if (athena.isRenderPaused()) {
                AthMargin margin = new AthMargin();
                margin.left = BookLoader.this.marginLeft;
                margin.right = BookLoader.this.marginRight;
                margin.top = BookLoader.this.marginTop;
                margin.bottom = BookLoader.this.marginBottom;

                athena.initStyle(margin, bgColor,
                        fontName, fontSize, 1.6F);
                
                athena.setRenderPaused(false);
            }
        }

        /**
         * Works out page counts for the whole book, either from the cache or by paging every
         * chapter, keeping only the chapters near the reading position paged in the engine.
         */
        private void paginateBook() {
        	
            Athena athena = engine;

            // 非法状态
            pagedCount = 0;
            
            // pagedCount is reset before this guard so progress always starts at zero. Pagination
            // needs the ready engine and the font name set by loadEngine.
            if (athena == null || bookInfo == null
                    || !Athena.isEngineReady()
                    || TextUtils.isEmpty(fontName)
                    || isCancelled() || context == null) {
                return;
            }

            // A book with no chapters is left unpaged; onFinish still reports the result.
            int chapterCount = athena.loadChapterCount();

            // 没有章节
            if (chapterCount == 0) {
                return;
            }

            List<AthObject> mediaList = null;
            int[] chapterAry = null;
            String cachedChapterInfo = null;
            BookPageInfo chapterPageInfoDO = null;

            // 获取当前的阅读进度
            int currentChapter = 0;

            // Charge type 5 books keep the chapter index itself. Others keep the entry file path,
            // which the engine maps back to an index.
            if (5 == bookInfo.getChargeType()) {
                currentChapter = bookInfo.getLastChapterId();
            } else {
                currentChapter = athena.getChapterIndexByPath(bookInfo.getLastEntryFile());
            }

            // 当前章的偏移量
            int currentOffset = bookInfo.getLastChapterOffset();

            bookInfo.getLastChapterType();

            // For books other than charge type 5, the stored valid string is the book file's size
            // in decimal, for example "1048576".
            if (5 != bookInfo.getChargeType()) {
                // 校验书籍文件大小
                String validString = bookInfo.getValidString();
                long fileSize = FileUtils3.getSizeOfPath(bookInfo.getBookFilePath());
                String validStr = "" + fileSize;

                boolean isFileChanged = false;
                // A different size means the file was replaced, so this book's cached pagination
                // for this user is deleted. An empty stored value is treated as unknown, not as a
                // change.
                if (!TextUtils.isEmpty(validString) && !validStr.equals(validString)) {
                    isFileChanged = true;
                    // 清除历史
                    BookCacheDao.deleteByUserAndItem(context,
                            bookInfo.getUserId(), bookInfo.getItemId());
                }

                // The stored size is written on first load or after a change, so later loads
                // compare against the current file.
                if (isFileChanged
                        || TextUtils.isEmpty(validString)) {
                    BookDao.updateValidStr(context, bookInfo.getId(),
                            validStr);
                }
            }

            // 查询分页缓存
            ChapterCache bookCacheDO = BookCacheDao.query(context,
                    bookInfo.getItemId(), bookInfo.getUserId(), fontName, fontSize, 1.6f, 0, screenInfo.height, 1);

            // The cache key is item, user, font name, font size, line spacing, screen height and
            // cache type 1 (chapter page info).
            if (bookCacheDO != null) {
                cachedChapterInfo = bookCacheDO.getContent();
                // Stored page numbers of bookmarks and notes belong to the layout of the book's
                // recorded cache id. A different cache row, or none at all, means they must be
                // recomputed, so they are reset.
                if (bookCacheDO.getId() != bookInfo.getCacheId()) {
                    BookNoteResolver.resetPageNum(context, bookInfo.getUserId(),
                            bookInfo.getItemId());
                    BookNoteDao.clearPageNums(context, bookInfo.getUserId(),
                            bookInfo.getItemId());
                }
            } else {
                BookNoteResolver.resetPageNum(context, bookInfo.getUserId(),
                        bookInfo.getItemId());
                BookNoteDao.clearPageNums(context, bookInfo.getUserId(),
                        bookInfo.getItemId());
            }

            // The cached JSON gives per-chapter page counts, total pages and TOC pages.
            if (!TextUtils.isEmpty(cachedChapterInfo)) {
                chapterPageInfoDO = new BookPageInfo();
                chapterPageInfoDO.fromJson(cachedChapterInfo);
                chapterAry = chapterPageInfoDO.getChapterPages();

                // An entry with no chapter pages, or zero chapters or pages, is deleted and
                // ignored so the book is paged again.
                if (chapterAry == null || chapterPageInfoDO.getChapterCount() == 0 || chapterPageInfoDO.getTotalPageCount() == 0) {
                    // 缓存错误
                    BookCacheDao.deleteById(context, bookCacheDO.getId());
                    cachedChapterInfo = null;
                }

                // A different chapter count means the book's structure changed: chapter indexes
                // and page numbers of bookmarks and notes are reset and the cache is ignored.
                if (chapterPageInfoDO.getChapterCount() != chapterCount) {
                    // 清除缓存标记笔记数据
                    String userId = bookInfo.getUserId();
                    String itemId = bookInfo.getItemId();
                    BookNoteResolver.resetChapterIndex(context, userId, itemId);
                    BookNoteDao.clearChapterIndexes(context, userId, itemId);
                    BookNoteResolver.resetPageNum(context, userId, itemId);
                    BookNoteDao.clearPageNums(context, userId, itemId);
                    cachedChapterInfo = null;
                }
            }

            // 收集有标记笔记的章
            String userId = bookInfo.getUserId();
            String itemId = bookInfo.getItemId();

            // Refreshes chapter indexes from entry paths before they are collected, so the map
            // below matches the current book.
            BookLoader.this.updateMarkNoteChapters(userId, itemId);

            // Maps the decimal chapter index string to the index, for every chapter that holds
            // bookmarks or notes. Duplicate chapters collapse into one key.
            HashMap<String, Integer> hashMapChapterIndex = new HashMap<String, Integer>(25);

            BookNoteResolver.collectChapterIndexes(context, userId, itemId, hashMapChapterIndex);

            BookNoteDao.collectChapterIndexes(context, userId, itemId, hashMapChapterIndex);

            ArrayList<BookmarkEntry> listMarkPageNum = new ArrayList<BookmarkEntry>(20);
            ArrayList<NoteEntry> listNotePageNum = new ArrayList<NoteEntry>(20);
            // 有缓存数据则直接使用
            if (chapterPageInfoDO != null && !TextUtils.isEmpty(cachedChapterInfo)) {
                // Reusing the cache after a first load has completed is flagged so the listener
                // learns of it through onFinish.
                if (!cancelable) { // 之前已经打开了，重用缓存
                    reusingCache = true;
                }

                // The cached counts are copied into the book info and the engine, so no full
                // pagination is needed.
                bookInfo.setChapterOffsets(chapterAry);
                bookInfo.setFontSize(fontSize);
                bookInfo.setDisplayName(fontName);
                bookInfo.setTotalPageCount(chapterPageInfoDO.getTotalPageCount());
                bookInfo.setChapterRanges(chapterPageInfoDO.getTocPages());
                this.applyStyle(athena, chapterCount);

                if (isCancelled()) {
                    return;
                }

                athena.setChapterPageCounts(chapterAry);

                // 当前起始章未分页，分页
                if (currentChapter != 0 || currentOffset != 0) {
                    // Only the chapter holding the reading position is paged now. The cached
                    // counts cover the rest.
                    athena.paginateChapter(currentChapter);
                }

                // Cache type 3 holds the media objects as JSON. A parse failure only loses the
                // media list.
                String mediaInfoStr = BookCacheDao.queryBookPath(context, bookInfo.getItemId(), bookInfo.getUserId(),
                        fontName, fontSize, 1.6f, 0, screenInfo.height, 3);

                if (!TextUtils.isEmpty(mediaInfoStr)) {
                    try {
                        mediaList = AthObjectParser.parseAthObjects(mediaInfoStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When the cache row differs from the book's recorded one, the new id and its
                // total page count are saved.
                if (bookCacheDO.getId() != bookInfo.getCacheId()) {
                    bookInfo.setCacheId(bookCacheDO.getId());
                    BookDao.updateTotalPageCount(context,
                            bookInfo.getId(), chapterPageInfoDO.getTotalPageCount());
                }
                
                // Each chapter with bookmarks or notes is paged just long enough to compute their
                // page numbers, then dropped again unless it is the current or a rendered chapter.
                // Cancelling stops the loop early.
                if (hashMapChapterIndex.size() > 0) {

                    Iterator<Map.Entry<String, Integer>> iterator = hashMapChapterIndex.entrySet().iterator();

                    while (iterator.hasNext() && !isCancelled()) {
                        Map.Entry<String, Integer> entry = iterator.next();
                        int chapterIndex = entry.getValue();
                        athena.paginateChapter(chapterIndex);

                        this.attachChapterMarksNotes(athena, chapterIndex, hashMapChapterIndex, listMarkPageNum, listNotePageNum);

                        if (currentChapter != chapterIndex
                                && !athena.isChapterRendered(chapterIndex)) {
                            athena.depaginateChapter(chapterIndex);
                        }
                    }
                    
                    BookLoader.this.saveMarksNotes(athena, context, listMarkPageNum, listNotePageNum);
                }
            } else { // 没有缓存，重新分页
            	messageHandler.removeMessages(Messages.SHOW_WAIT_DIALOG);
            	// The paging dialog waits 1500 ms and can be cancelled only while no result has
            	// been shown yet (cancelable still true).
            	messageHandler.sendMessageDelayed(messageHandler.obtainMessage(Messages.SHOW_WAIT_DIALOG, R.string.reader_loading_paging, cancelable ? 1 : 0), 1500);
            	
            	StringBuilder chapterCountBuilder = new StringBuilder();
            	
                // One slot per chapter, filled by the full pass below.
                chapterAry = new int[chapterCount];
                mediaList = new ArrayList<AthObject>();
                this.applyStyle(athena, chapterCount);

                if (isCancelled()) {
                    return;
                }
                // 已先行分页的章
                HashMap<String, Integer> needPagingMap = new HashMap<String, Integer>();
                
                // Pages the current chapter first, then adds following and then preceding chapters
                // until about 20 pages exist, so the reader can show the position before the full
                // pass ends.
                int totalPage = 0;
                int cIndex = 0;
                // getTotalWordCount is -1 for legacy data (see the compatibility steps below).
                if (currentChapter >= 0
                        && bookInfo.getTotalWordCount() >= 0) {// 先分页当前章及其前后章

                	// paginateChapter returns the chapter's page count.
                	int totalPageCount = athena.paginateChapter(currentChapter);
                    
                    pagedCount++;
                    reportProgress(chapterCount);

                	totalPage = totalPageCount;
                	
                	needPagingMap.put("" + currentChapter, currentChapter);
                    
                    //向后重排，填满20页
                    for(cIndex = currentChapter; totalPage < 20 && cIndex < chapterCount - 1; )	{
                    	// Example: the current chapter 5 has 8 pages; chapter 6 adds 7 (15),
                    	// chapter 7 adds 9 (24), which stops both loops, so the backward loop
                    	// pages nothing.
                    	cIndex++;
                    	totalPage += athena.paginateChapter(cIndex);
                    	pagedCount++;
                        reportProgress(chapterCount);
                    	needPagingMap.put("" + cIndex, cIndex);
                    }
                    
                    //向前重排，填满20页
                    for(cIndex = currentChapter; totalPage < 20 && cIndex > 0; ) {
                    	// Runs only if the forward pages were not enough, such as near the end of
                    	// the book.
                    	cIndex--;
                        totalPage += athena.paginateChapter(cIndex);
                        pagedCount++;
                        reportProgress(chapterCount);
                        needPagingMap.put("" + cIndex, cIndex);
                    }
                    
                    // A partial result (arg1 = 0) lets the reader show the reading position at
                    // once while the full pass continues.
                    if (!isCancelled()) {
                        athena.buildCumulativeInfos();

                        // 根据记录的阅读位置显示内容
                        messageHandler.removeMessages(Messages.SHOW_WAIT_DIALOG);
                        messageHandler.sendMessage(messageHandler.obtainMessage(Messages.SHOW_RESULT, 0, 0));
                    }

                    // The pause is 300 ms plus 1 ms per eight chapters, for example 350 ms for 400
                    // chapters, after setPriority(4).
                    int delay = 300 + chapterCount / 8;
                    setPriority(4);

                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace(); 
                    }

                }
                
                // Times the periodic partial results. totalPage is reset because the full pass
                // below recounts every chapter.
                long oldTime = System.currentTimeMillis();
                totalPage = 0;
                ArrayList<BookmarkEntry> listmark = null;
                ArrayList<NoteEntry> listnote = null;
                // 旧数据兼容
                if (bookInfo.getTotalWordCount() == -1) {
                	// Legacy data (total word count -1) stores bookmark and note positions as
                	// offsets in the whole book. They are loaded here so anchorBookmarksNotes can
                	// map them to chapters during the pass.
                	String userID = null;
                    UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
                    if(userDO != null)
                    {
                        userID = userDO.getUserId();
                    }
					if(bookInfo.getMarkCount() > 0) {
						listmark = BookNoteResolver.getItemNotes(context, userID, bookInfo.getItemId());
					}
					
					if(bookInfo.getNoteCount() > 0) {
						listnote = BookNoteDao.queryActiveNotesWithChapter(context, userID, bookInfo.getItemId());
					} 
                }
             
                // The full pass pages every chapter in order; cancelling stops it and nothing is
                // written to the cache.
                for (cIndex = 0; cIndex < chapterCount && !isCancelled(); cIndex++) {
                	// Checked before paging so chapters already paged above are not counted twice
                	// in the progress.
                	boolean isPaged = athena.isChapterPaginated(cIndex);
                    int numOfPage = athena.paginateChapter(cIndex);
                    totalPage += numOfPage;

                    if(!isPaged) {
                    	pagedCount++;
                        reportProgress(chapterCount);
                    }
                    
                    // The per-chapter count is what gets cached and passed to the engine next
                    // time.
                    chapterAry[cIndex] = numOfPage;
                    chapterCountBuilder.append(numOfPage);
        			if(cIndex < chapterCount - 1) {
        				chapterCountBuilder.append(',');
        			}
        			
        			// Media objects of every chapter are gathered into one list, which is cached
        			// as type 3 and passed to the engine.
        			List<AthObject> audioTempList = athena.getMediaObjects(cIndex);
        			if (audioTempList != null && audioTempList.size() > 0) {
    					mediaList.addAll(audioTempList);
    				}
        			
        			 // 向每个toc 附加开始章页
                    ArrayList<Integer> tocListIndexs = athena.getTOCIndexesOfChapter(cIndex);
                    
                    // Each TOC entry that belongs to this chapter gets its start page, now that
                    // the chapter is paged. Indexes outside the TOC list are skipped.
                    ArrayList<AthTOC> tocList = athena.getTOC();
                    if (tocList != null) {
                        for(int i = 0; i < tocListIndexs.size(); i++) {
                            int currentIndex = tocListIndexs.get(i);
                            if (tocList.size() > currentIndex) {
                            	 AthTOC athTOC = tocList.get(currentIndex);
                                 int pageNumber = athena.getChapterPageByPath(athTOC.chapterPath);
                                 athTOC.pageNumber = pageNumber;
                            }
                        }
                    }

                    // 记录笔记，章分页完成
                    this.attachChapterMarksNotes(athena, cIndex, hashMapChapterIndex, listMarkPageNum, listNotePageNum);

                  //偏移书签	
                    boolean findbookMarkOrNote = this.anchorBookmarksNotes(athena, listmark, listnote ,cIndex);
                    
                    // 非当前章及相邻章、且未先行分页的章取消分页
                    currentChapter = bookInfo.getLastChapterId();
                    // Pagination is kept only for the current chapter and its two neighbours, for
                    // chapters paged early, and, for legacy data, for the chapter where the old
                    // reading position was anchored. currentChapter is read again because
                    // anchoring may have moved it.
                    if (currentChapter != cIndex && cIndex + 1 != currentChapter && cIndex - 1 != currentChapter) {
                        if(needPagingMap.get("" + cIndex) == null) {
                        	if (bookInfo.getTotalWordCount() == -1) {
                        		// 定位到阅读进度的章保留分页
                        		if(findbookMarkOrNote == false || lastPagedChapter != cIndex ) {
                        			athena.depaginateChapter(cIndex);
                        		}
                        	} else {
                        		athena.depaginateChapter(cIndex);
                        	}
                        }
                    }
                    
                    // 每隔20秒同步一次分页信息
                    long curTime = System.currentTimeMillis();
                    // Every 20 s of a long pass, except on the last chapter, the reader gets a
                    // partial result with the pages counted so far.
                    if (cIndex < chapterCount - 1
                            && !isCancelled()
                            && curTime - oldTime > 1000 * 20) {// 20s
                        oldTime = curTime;
                        athena.buildCumulativeInfos();
                        // 同步章信息，根据记录的阅读位置显示内容
                        messageHandler.removeMessages(Messages.SHOW_WAIT_DIALOG);
                        messageHandler.sendMessage(messageHandler.obtainMessage(Messages.SHOW_RESULT, 0, 0));   
                    }
                }

                // A cancelled pass writes nothing, so a half-counted book never enters the cache.
                if (isCancelled()) {
                    return;
                }

                // 旧数据兼容
                if (bookInfo.getTotalWordCount() == -1) {
                    // Legacy positions have now been converted, so the word count is set to 0 and
                    // the conversion is not repeated.
                    BookDao.updateTotalWordCount(context, bookInfo.getId(), 0L);
                }

                // 处理完成
                if (totalPage > 0) {
                    // Each TOC row becomes {chapter index, start page}, the form stored as TOC
                    // pages in the cache.
                    int[][] tocPageAry = null;
                    ArrayList<AthTOC> tocList = engine.getTOC();
                    tocPageAry = new int[tocList.size()][2];

                    for (int i = 0; i < tocList.size(); i++) {
                        tocPageAry[i][0] = tocList.get(i).chapterIndex;
                        tocPageAry[i][1] = tocList.get(i).pageNumber;
                    }

                    bookInfo.setChapterRanges(tocPageAry);
                    bookInfo.setFontSize(fontSize);
                    bookInfo.setDisplayName(fontName);
                    bookInfo.setTotalPageCount(totalPage);
                    bookInfo.setChapterOffsets(chapterAry);

                    // 持久化分页信息
                    try {
                    	// If the media JSON cannot be built, the insert below uses bookCacheDO as
                    	// it was before this block.
                    	String mediaInfo = JSON.toJSONString(mediaList);
                    	if (!TextUtils.isEmpty(mediaInfo)) {
                    		bookCacheDO = new ChapterCache(bookInfo.getItemId(), bookInfo.getUserId(), mediaInfo,
                    				fontName, fontSize, 1.6f, screenInfo.height, 3);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                    // The id returned by the insert is recorded as the book's cache id.
                    long cachedId = BookCacheDao.insert(context, bookCacheDO);
                    bookInfo.setCacheId(cachedId);

                    BookDao.updateTotalPageCount(context, bookInfo.getId(), totalPage);

                    // The page info is saved as cache type 1 under the same key that the lookup at
                    // the start of this method uses.
                    chapterPageInfoDO = new BookPageInfo();
                    chapterPageInfoDO.setTotalPageCount(totalPage);
                    chapterPageInfoDO.setChapterCount(chapterCount);
                    chapterPageInfoDO.setChapterPages(chapterAry);
                    chapterPageInfoDO.setTocPages(tocPageAry);
                    cachedChapterInfo = chapterPageInfoDO.toJson();

                    if (!TextUtils.isEmpty(cachedChapterInfo)) {
                        bookCacheDO = new ChapterCache(bookInfo.getItemId(), bookInfo.getUserId(), cachedChapterInfo,
                                fontName, fontSize, 1.6f, screenInfo.height, 1);
                        BookCacheDao.insert(context, bookCacheDO);
                    }

                    if (hashMapChapterIndex.size() > 0)
                    {
                        BookLoader.this.saveMarksNotes(athena, context, listMarkPageNum, listNotePageNum);
                    }
                    
                    // A fresh pagination never counts as reuse.
                    reusingCache = false;
                }
            }
            
            // The engine receives the media list only when there is at least one object, from the
            // cache or from the pass.
            if( mediaList != null && mediaList.size() != 0 ) {
            	athena.setMediaList(mediaList);
            }
            // Sets the book's flag to 0 once pagination is done.
            BookDao.updateBookFlag(context, itemId, 0);
        }

        /**
         * 章中有标记或笔记时计算其页码
         */
        private void attachChapterMarksNotes(Athena athena, int chapterIndex, HashMap<String, Integer> hashMapChapterIndex,
                                                    ArrayList<BookmarkEntry> listMarkPageNum, ArrayList<NoteEntry> listNotePageNum)
        {
            // Does nothing when no chapter has bookmarks or notes.
            if (athena == null || hashMapChapterIndex == null || hashMapChapterIndex.size() == 0) {
                return;
            }
            
            
        	String key = "" + chapterIndex;
            // Page numbers are computed only for chapters in the map, and only while the chapter
            // is paged in the engine.
            if (hashMapChapterIndex.containsKey(key) == true)
            {
            	BookLoader.this.attachMarksNotes(athena, context, bookInfo.getUserId(), bookInfo.getItemId(), chapterIndex, listMarkPageNum, listNotePageNum);
            }
        }
        
        /**
         * For legacy data, converts whole-book offsets of bookmarks, notes and the reading
         * position that fall in chapterIndex into chapter-relative positions and saves them.
         * Returns true if any item was anchored here, or if the reading position was anchored and
         * the method returned from that branch.
         */
        private boolean anchorBookmarksNotes(Athena athena, ArrayList<BookmarkEntry> listmark,
                ArrayList<NoteEntry> listnote, int chapterIndex) {
            boolean ret = false;
            // Only legacy books (total word count -1) have offsets to convert.
            if (bookInfo.getTotalWordCount() == -1 && athena != null) {
                String entryFile = athena.getChapterPathByIndex(chapterIndex);
                AthBookmark bookmark = new AthBookmark();
                //书签偏移
                if (bookInfo.getMarkCount() > 0 && listmark != null && listmark.size() > 0) {
                    int size = listmark.size();
                    // Walking backwards keeps indexes valid when a converted bookmark is removed,
                    // and removed items are not checked again for later chapters.
                    for (int i = size - 1; i >= 0; i--) {
                    	
                        if (isCancelled()) {
                            return false;
                        }
                        BookmarkEntry bookMarkDO = listmark.get(i);
                        // A bookmark that already has an entry file has been converted, so it is
                        // skipped.
                        if (!TextUtils.isEmpty(bookMarkDO.getEntryFile())) {
                            continue;
                        } else {
                            int position = (int) bookMarkDO.getStartPosition();
                            int tempPosition = position;
                            int tempChapterIndex = -1;
                            int k = 0;
                            // The chapter is found by subtracting chapter sizes until the offset
                            // goes negative. Example: sizes 100, 200, 150 and offset 250 give 150
                            // after chapter 0, then -50 in chapter 1, so the bookmark lies in
                            // chapter 1. An offset past the end leaves -1.
                            for (; k < athena.loadChapterCount(); k++) {
                                int chapterSize = athena.getChapterSize(k);
                                tempPosition -= chapterSize;
                                if(tempPosition < 0) {
                                    tempChapterIndex = k;
                                    break;
                                }
                            }
                            // Each call handles only its own chapter; other bookmarks wait for
                            // their chapter's turn in the pass.
                            if(tempChapterIndex != chapterIndex) {
                                continue;
                            }
                            
                            bookMarkDO.setBookmarkDescription(bookMarkDO
                                    .getBookmarkDescription().trim());
                            // The trimmed description text is matched in the chapter. Any result
                            // other than 1 counts as found, and the engine's offset and bookmark
                            // type are stored.
                            if (athena.translateBookmark(chapterIndex, bookMarkDO
                                    .getBookmarkDescription(), bookmark) != 1) {

                                bookMarkDO.setStartPosition(bookmark.offset);
                                bookMarkDO.setEntryFile(entryFile);
                                bookMarkDO.setBookmarkType("" + bookmark.bmType);
                                BookNoteResolver.updateBookmark(context, bookMarkDO);
                                listmark.remove(i);
                                ret = true;
                            }
                        }
                    }
                }
                //笔记偏移
                if (bookInfo.getNoteCount() > 0 && listnote != null && listnote.size() > 0) {
                    
                    int size = listnote.size();
                    for (int i = size - 1; i >= 0; i--) {
                        
                        if (isCancelled()) {
                            return false;
                        }
                        NoteEntry bookNoteDO = listnote.get(i);
                        // Notes already converted, or without content, are skipped.
                        if (!TextUtils.isEmpty(bookNoteDO.getEntryFile()) || bookNoteDO.getNoteContent() == null) {
                            continue;
                        }else {
                            int position = (int) bookNoteDO.getStartPosition();
                            int tempPosition = position;
                            int tempChapterIndex = -1;
                            int k = 0;
                            for (; k < athena.loadChapterCount(); k++) {
                                int chapterSize = athena.getChapterSize(k);
                                tempPosition -= chapterSize;
                                if(tempPosition < 0) {
                                    tempChapterIndex = k;
                                    break;
                                }
                            }
                            if(tempChapterIndex != chapterIndex) {
                                continue;
                            }
                            
                            bookNoteDO.setNoteContent(bookNoteDO
                                    .getNoteContent().trim());
                            if (athena.translateBookmark(chapterIndex, bookNoteDO
                                    .getNoteContent(), bookmark) != 1) {
                                
                                
                                // The note's start becomes the matched offset and its end the
                                // UTF-8 length of its content, as reported by the engine.
                                bookNoteDO.setStartPosition((long) bookmark.offset);
                                int len = athena.getUtf8Len(bookNoteDO
                                    .getNoteContent());
                                bookNoteDO.setEndPosition(len);
                                
                                bookNoteDO.setEntryFile(entryFile);
                                bookNoteDO.setFirstColor(0);
                                BookNoteDao.updateNote(context, bookNoteDO);
                                listnote.remove(i);
                                ret = true;
                            }
                            
                        }
                    }
                } 
                //阅读进度偏移
                int lastPageCount = bookInfo.getReadPageCount();
                // The old reading position, kept as a whole-book offset in the read page count, is
                // converted only while no entry file is stored. Once it is set, later chapters
                // skip this.
                if (lastPageCount != -1 && TextUtils.isEmpty(bookInfo.getLastEntryFile())) {
                  int k = 0;
                  for (; k < athena.loadChapterCount(); k++) {
                      int chapterSize = athena.getChapterSize(k);
                      // tempPosition holds the offset before subtracting this chapter, so when the
                      // total goes negative it is the position inside chapter k. Example: 250 with
                      // sizes 100, 200 gives chapter 1 at offset 150.
                      int tempPosition = lastPageCount;
                      lastPageCount -= chapterSize;
                      if(lastPageCount < 0) {
                          if (k != chapterIndex) {
                              return ret;
                          }
                          // If the offset maps to no page (-1), the start of the chapter is used
                          // instead.
                          int lastTotalPage = engine.getPageIndexOfBookmark(k, tempPosition, 0);
                          if(lastTotalPage == -1) {
                              tempPosition  = 0;
                              lastTotalPage = engine.getPageIndexOfBookmark(k, tempPosition, 0);
                          }
                          bookInfo.setLastEntryFile(entryFile);
                          bookInfo.setLastChapterOffset(tempPosition);
                          bookInfo.setLastChapterType(0);
                          bookInfo.setLastChapterId(k);
                          BookDao.saveReadPosition(
                                  context, bookInfo.getId(), k, entryFile, tempPosition, 0, lastTotalPage, bookInfo.getOpenCount() - 1,
                                  null);
                          // Lets paginateBook keep this chapter paged, since the reader opens at
                          // it.
                          lastPagedChapter = k;
                          return true;
                      } 
                  }
                  return ret;
                }

            }
            return ret;
        }
        
        /**
         * loadEngine must run first: paginateBook returns at once unless the engine is ready and a
         * font name has been set.
         */
        @Override
        protected void doWork() {
            setInterruptOnCancel(false);

            this.loadEngine();
            this.paginateBook();
        }

        /**
         * Shows the generic failure toast with the book's name; a null book shows nothing.
         */
        private void reportLoadFailure(BookInfo bookDO) {
            if (bookDO != null) {
                ReaderUtils.showFormattedToast(R.string.reader_loading_fail, bookDO.getName());
            }
        }

        /**
         * A task that finishes uncancelled sends the final result (arg1 = 1, arg2 = reuse flag),
         * replacing any queued partial one. A cancelled task just clears pagingTask, so a delayed
         * font or size change can start a new one.
         */
        @Override
        protected void onFinish() {
            super.onFinish();
            if (!isCancelled()) {
                messageHandler.removeMessages(Messages.SHOW_RESULT);
                messageHandler.sendMessage(messageHandler
                                .obtainMessage(Messages.SHOW_RESULT, 1,
                                        reusingCache ? 1 : 0));
            } else {
                pagingTask = null;
            }

            // An exit deferred by exit() while the engine was still paging is completed once the
            // task ends.
            if (pendingExit) {
                messageHandler.sendEmptyMessage(Messages.EXIT_READING);
            }
        }
    }
	
	
    /**
     * 书籍加载，同步标记笔记的异步任务
     *
     */
    class MarkNoteSyncTask extends BaseTask
    {
        private final BookInfo bookInfo;
        private final Context context;
        
        public MarkNoteSyncTask(BookInfo bookDO, Context context) {
            this.bookInfo = bookDO;
            this.context = context;
        }
        
        @Override
        protected void doWork()
        {
            // Recomputes page numbers of bookmarks and notes for the current layout, for example
            // after they change while reading, without re-paging the book.
            if (bookInfo == null || context == null)
            {
                return ;
            }
            
            Athena athena = BookLoader.this.engine;
            if (athena == null)
            {
                return;
            }
            
            String userId = bookInfo.getUserId();
            String itemId = bookInfo.getItemId();
            
            // Chapter indexes are refreshed from entry paths before the chapters with marks are
            // collected.
            BookLoader.this.updateMarkNoteChapters(userId, itemId);

            HashMap<String, Integer> hashMapChapterIndex = new HashMap<String, Integer>(25);

            BookNoteResolver.collectChapterIndexes(context, userId, itemId, hashMapChapterIndex);

            BookNoteDao.collectChapterIndexes(context, userId, itemId, hashMapChapterIndex);
            
            if (hashMapChapterIndex.size() > 0)
            {
                ArrayList<BookmarkEntry> listMarkPageNum = new ArrayList<BookmarkEntry>(20);
                ArrayList<NoteEntry> listNotePageNum = new ArrayList<NoteEntry>(20);
                
                Iterator<Map.Entry<String, Integer>> iterator = hashMapChapterIndex.entrySet().iterator();
                
                // Like the cached branch of paginateBook, but only chapters the engine has
                // rendered stay paged.
                while (iterator.hasNext() && !isCancelled())
                {
                    Map.Entry<String, Integer> entry = iterator.next();
                    int chapterIndex = entry.getValue();

                    athena.paginateChapter(chapterIndex);
                    BookLoader.this.attachMarksNotes(athena, context, bookInfo.getUserId(), bookInfo.getItemId(), chapterIndex, listMarkPageNum, listNotePageNum);
                    if (!athena.isChapterRendered(chapterIndex))
                    {
                        athena.depaginateChapter(chapterIndex);
                    }
                }
                
                // Results are saved only if the task ran to the end uncancelled.
                if (!isCancelled())
                {
                    BookLoader.this.saveMarksNotes(athena, context, listMarkPageNum, listNotePageNum);
                }
            }
        }
    }

   
    private final String loadTag = "LoadBook";

    private Activity activity;
    private Athena engine;
    private BookInfo bookInfo;

    
    /**
     * Overwritten by the constructor and setFontSize; part of the engine style and of every cache
     * key.
     */
    private int fontSize = 26;
    private int bgColor = 0xFF000000;

    /**
     * True until the first result message is handled. While true the wait dialog can be cancelled,
     * and applyStyle skips the full re-layout reset.
     */
    private boolean cancelable = true;
    private LoadListener listener;
    
    private int statusBarHeight = 0;
    private int marginLeft = 0, marginRight = 0, marginTop = 0, marginBottom = 0;
    private final float defaultLineSpacing = 1.6f;
    private final float doubleLineSpacing = 2.0f;
    private final float unitLineSpacing = 1.0f;

    private final int initialOffset = 0;
    private final int invalidIndex = -1;

    private float density = 1.0f;

    /**
     * File name relative to the font dir (set from preferences), or a full system font path after
     * the fallback in loadEngine.
     */
    private String fontPath;
    private final String systemFontPath;
    private String bookKey;
    private AthScreen screenInfo;

    private Dialog waitingDialog;
    private BookPagingTask pagingTask;
    private ChapterSyncTask downloadTask;
    private MarkNoteSyncTask markNoteSyncTask;

    /**
     * Replaced by the stored preference in loadEngine before it reaches the engine.
     */
    private int chineseCodeType = 2;

    /**
     * Set by exit() while the engine is still paging; onFinish then posts EXIT_READING, whose
     * handler clears it.
     */
    private boolean pendingExit = false;
    /**
     * The argument of the last exit() call, passed to the listener's onExit.
     */
    private boolean finishOnExit = false;
    
    /**
     * Engine name of the current font, from addFont. It is part of the style and of every cache
     * key, so a new name makes a new cache entry.
     */
    private String fontName;

    public void setBookKey(String key)
    {
        bookKey = key;
    }
    
    /**
     * Reads screen size, density and margins, restores the font choice and, for charge type 5
     * books, queues a chapter download task when the secondary cache is available. Loading starts
     * only with startLoad.
     */
    public BookLoader(Activity activity, BookInfo bookDO, Athena engine,
                      int statusbarHeight, int fontSize, int color, LoadListener listener) {
        this.activity = activity;
        this.bookInfo = bookDO;
        this.engine = engine;
        this.listener = listener;
        this.statusBarHeight = statusbarHeight;
        this.fontSize = fontSize;
        this.bgColor = color;
        
        // The activity must be non-null here; release() later clears it.
        Resources res = this.activity.getResources();
        
        screenInfo = new AthScreen();
        
        // Density and dpi come from the resources' metrics, while pixel size comes from the
        // window's default display below.
        DisplayMetrics disPlayMetrics = res.getDisplayMetrics();

        density = disPlayMetrics.density;
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        // 页边距值
        this.marginLeft = (int) res.getDimension(R.dimen.page_margin_left);
        this.marginRight = (int) res.getDimension(R.dimen.page_margin_right);
        this.marginTop = (int) res.getDimension(R.dimen.page_margin_top);
        this.marginBottom = (int) res.getDimension(R.dimen.page_margin_bottom);
        
        // Dimension values are cast to int, so fractional pixels are dropped. Example: 16.8
        // becomes 16.
        screenInfo.dpiX = disPlayMetrics.densityDpi;
        screenInfo.dpiY = disPlayMetrics.densityDpi;
        screenInfo.width = displayMetrics.widthPixels;
        screenInfo.height = displayMetrics.heightPixels;
        // The system font file name comes from a string resource and is used by loadEngine's
        // fallback.
        systemFontPath = res.getString(R.string.system_font_name);
        
        // Needs bookInfo set, since the font choice is stored per user.
        restoreFontPath();
        
        
        if (bookInfo != null) {
            // 启动下载任务
            if (5 == bookInfo.getChargeType()) {
                // Books of charge type 5 download chapters through the secondary cache; without it
                // no download task starts.
                OnlineTaskManager httpCache = ReaderRuntime.getInstance().getSecondaryCache();

        		if (httpCache != null) {
                    if (downloadTask == null) {
                        downloadTask = new ChapterSyncTask(this.activity.getApplicationContext(), "", bookInfo, null);
                        downloadTask.setIdentifier(bookInfo.getCacheKey());
                        
                    }
                    httpCache.addTask(downloadTask, false, false);
                }
            }
        }
        
    }
    
    /**
     * Sets fontPath to the stored font file name only if that file exists in the font dir. A
     * missing file resets the stored setting and leaves fontPath unchanged.
     */
    private void restoreFontPath() {
        if (bookInfo != null) {
            String currentFont = PreferenceUtils.getFontFile(activity, bookInfo.getUserId(), "");
            
            if (TextUtils.isEmpty(currentFont)) {
                fontPath = null;
            } else {
                // The local variable is the full path, used only for the existence check; the
                // field keeps the short name.
                String fontPath = StoragePaths.getInstance().getFontDir() + currentFont;
                
                if (FileUtils3.fileExists(fontPath)) {
                    this.fontPath = currentFont;
                } else {
                    ReaderUtils.resetFontSetting(currentFont);
                }
            }
        }
    }
    
    /**
     * The orientation argument is not used. The display is measured again, the margins are re-read
     * (they may differ by orientation) and the engine is re-initialized for the new size.
     * Pagination restarts only if that init returns 0.
     */
    public void onScreenChanged(int orientation) {

        if (activity != null) {
            
            Resources res = activity.getResources();
            
            screenInfo = new AthScreen();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            
            // 页边距值
            this.marginLeft = (int) res.getDimension(R.dimen.page_margin_left);
            this.marginRight = (int) res.getDimension(R.dimen.page_margin_right);
            this.marginTop = (int) res.getDimension(R.dimen.page_margin_top);
            this.marginBottom = (int) res.getDimension(R.dimen.page_margin_bottom);

            screenInfo.dpiX = displayMetrics.densityDpi;
            screenInfo.dpiY = displayMetrics.densityDpi;
            screenInfo.width = displayMetrics.widthPixels;
            screenInfo.height = displayMetrics.heightPixels;
            
            // Passes the new screen straight to the engine before startLoad.
            int res1 = this.engine.initEngine(screenInfo);
            
            if (res1 == 0)
            {
                this.startLoad();
            }
        }
    }
    
    /**
     * 设置字体颜色
     * 
     * @param color
     */
    public void setBgColor(int color) {
        // loadEngine passes this value to setFontColor as well as to the style.
        this.bgColor = color;
    }

    /**
     * Message codes of messageHandler. Tasks post them from the background, and the handler runs
     * them on the thread the Handler was created on.
     */
    private static final class Messages
    {
        public static final int SHOW_WAIT_DIALOG = 1;
        public static final int SHOW_RESULT = 2;
        public static final int CANCEL_WAIT_DIALOG = 3;
        public static final int EXIT_READING = 4;
        public static final int SHOW_PROGRESS = 5;
        public static final int HANDLE_FONTSIZE_CHANGE = 6;
        public static final int HANDLE_FONTPATH_CHANGE = 7;
        public static final int SHOW_FONTSET_ACTIVITY = 8;
    }
    
    /**
     * All UI effects of loading happen here. Messages are ignored once the activity is gone or
     * finishing, or after release() clears the engine.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null || activity.isFinishing()
                    || engine == null) {
                return;
            }

            switch (msg.what) {
            // arg1 is the string resource for the dialog text; arg2 = 1 lets the user cancel it,
            // which goes through cancelListener. onLoadStart is called each time the dialog is
            // shown.
            case Messages.SHOW_WAIT_DIALOG: {
                waitingDialog = AndroidUtil.showWaitingDialog(
                        activity,
                        waitingDialog,
                        R.layout.common_dialog_show_waiting,
                        R.id.textview_waiting_text, msg.arg1,
                        cancelListener);
                
                if (waitingDialog != null) {
                    if (msg.arg2 == 1) {
                        waitingDialog.setCancelable(true);
                    } else {
                        waitingDialog.setCancelable(false);
                    }
                }
                
                if (listener != null) {
                    listener.onLoadStart();
                }
                break;
            }

            // arg1 = 0 is a partial result during paging; arg1 = 1 is the final one from onFinish.
            case Messages.SHOW_RESULT: {
            	removeMessages(Messages.SHOW_WAIT_DIALOG);
            	AndroidUtil.dismissDialog(waitingDialog);
            	
            	boolean isLoadPart = msg.arg1 == 0;
            	boolean needClearCache = false;
           
                // On the final result the task is forgotten, the engine is told pagination has
                // ended, and a book with 0 total pages gets a failure toast and a log entry.
                if (!isLoadPart) {
                    pagingTask = null;

                    engine.setPaginationEnd(true);

                    if (bookInfo != null) {
                        if (bookInfo.getTotalPageCount() == 0) {
                            String text = activity.getResources().getString(R.string.reader_loading_fail, bookInfo.getName());

                            ReaderUtils.showToast(text);

                            BookOpenManager.logOpenError(0, "athena TotalPageCount=0", "");
                        }
                    }

                    // For the final result, arg2 carries the task's reuse flag.
                    needClearCache = msg.arg2 == 1;
                }

                if (listener != null) {
                	// The first argument is true when an earlier result has already been handled,
                	// that is, when this is a re-layout rather than the first open.
                	listener.onLoadComplete(cancelable == false, isLoadPart, needClearCache);
                }

                // From now on the wait dialog is not cancelable, and applyStyle resets old
                // pagination on every run.
                cancelable = false;
                break;
            }

            // Replaces the loading dialog with a non-cancelable "exiting" message while a
            // cancelled task finishes.
            case Messages.CANCEL_WAIT_DIALOG: {
            	this.removeMessages(Messages.SHOW_WAIT_DIALOG);
                AndroidUtil.dismissDialog(waitingDialog);

                String msgStr = activity.getString(R.string.reader_waitting_exit, bookInfo != null ? bookInfo.getName() : "");
                waitingDialog = AndroidUtil.showWaitingDialog(
                        activity,
                        null,
                        R.layout.common_dialog_show_waiting,
                        R.id.textview_waiting_text,
                        msgStr, null);
                
                if (waitingDialog != null) {
                    waitingDialog.setCancelable(false);
                }
                break;
            }

            // Sent by onFinish when an exit was deferred. It closes the dialog and tells the
            // listener whether to finish the activity.
            case Messages.EXIT_READING: {
                AndroidUtil.dismissDialog(waitingDialog);
                pendingExit = false;

                if (listener != null) {
                	listener.onExit(finishOnExit);
                }
                break;
            }
            
            case Messages.SHOW_PROGRESS: {
            	if(listener != null) {
            		listener.onLoadProgress(msg.arg1);
            	}
            	break;
            }
            
            // Delayed retries from setFontSize and setFontFile land here after the running task
            // has had time to stop.
            case Messages.HANDLE_FONTSIZE_CHANGE: {
            	BookLoader.this.setFontSize(msg.arg1);
            	break;
            }
            
            case Messages.HANDLE_FONTPATH_CHANGE: {
            	BookLoader.this.setFontFile((String)msg.obj);
            	break;
            }
            
            // Sent when no usable font exists. It opens the font download screen and finishes the
            // reader.
            case Messages.SHOW_FONTSET_ACTIVITY: {
            	if (activity != null) {
					Intent intent = new Intent();
					intent.setClass(activity, FontDownloadActivity.class);

					activity.startActivity(intent);
					activity.finish();
				}
            	break;
            }
            }

        }
    };

    /**
     * Changes the font size and re-paginates. If a task is running, it is cancelled and the same
     * call is retried 500 ms later. Only the latest pending retry survives, since earlier ones are
     * removed first.
     */
    public void setFontSize(int fontSize) {
    	
    	messageHandler.removeMessages(Messages.HANDLE_FONTSIZE_CHANGE);
    	
    	if (engine != null && this.fontSize != fontSize) {
    		// If onFinish has not cleared pagingTask by the retry, the task is cancelled again and
    		// the retry re-posted.
    		if (pagingTask != null) {
            	pagingTask.cancelTask();
            	messageHandler.sendMessageDelayed(messageHandler.obtainMessage(Messages.HANDLE_FONTSIZE_CHANGE, fontSize, 0), 500);
            } else {
            	// Pausing rendering makes applyStyle re-apply the style with the new size before
            	// paging.
            	engine.setRenderPaused(true);
            	
                this.fontSize = fontSize;
                
            	this.startLoad();
            }
        }
    }
    
    /**
     * Same retry scheme as setFontSize, keyed on the engine's font name. A rejected file only
     * shows a toast, and a file that maps to the current name changes nothing.
     */
    public void setFontFile(String fontPath) {
    	
    	messageHandler.removeMessages(Messages.HANDLE_FONTPATH_CHANGE);
    	
    	if (engine != null && fontPath != null) {
    		
    		// The font is added to the engine even when it is not new.
    		String fontName = engine.addFont(fontPath);
    		
    		if (TextUtils.isEmpty(fontName)) {
            	ReaderUtils.showToast(R.string.reader_font_invalid);
			} else if (!fontName.equals(this.fontName)) {
			
	            if (pagingTask != null) {
	            	pagingTask.cancelTask();
	            	messageHandler.sendMessageDelayed(messageHandler.obtainMessage(Messages.HANDLE_FONTPATH_CHANGE, 0, 0, fontPath), 500);
	            } else {
	            	engine.setRenderPaused(true);
	            	
	            	this.fontName = fontName;
	            	this.startLoad();
	            }
            }
        }
    }
    
    /**
     * 调用前需保证如下条件：
     * <p>
     * 1.Athena 已初始化好
     * <p>
     * 2.字体、字号、边距等变化的从当前页重新开始加载
     */
    public boolean startLoad() {
    	// Returns true only when a new paging task was started. Otherwise, if an engine exists,
    	// rendering is simply unpaused.
    	boolean ret = false;
    	if (pagingTask == null && bookInfo != null && activity != null && engine != null){
    		
    	        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
    	        
    	        // For charge type 5 with no user, or a user id below 0, this book's cached
    	        // pagination is deleted first so it is paged again.
    	        if(bookInfo.getChargeType() == 5 && (user == null || user.getId() < 0)) {
    	            String userId = user != null ? user.getUserId(): "";
    	            BookCacheDao.deleteByUserAndItem(activity, userId , bookInfo.getItemId());
    	        }
    		  ret = true;
    	      pagingTask = new BookPagingTask(bookInfo, activity.getApplicationContext());
    	      pagingTask.startTask();
    	      engine.setPaginationEnd(false);
    	} else if (engine != null){
    	      // A task is already running, or the book or activity is gone.
    	      engine.setRenderPaused(false); 
        }
    	return ret;
    }

    /**
     * Runs when the user cancels the wait dialog, which is possible only while cancelable is true.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          if (cancelable == true && activity != null)  {
              // If exit() defers the exit, this does nothing more. Otherwise any remaining tasks
              // are cancelled and the activity is finished at once.
              if (!exit(true)) {
                  
                  if (pagingTask != null)
                  {
                      pagingTask.cancelTask();
                      pagingTask = null;
                  }

                  if (downloadTask != null)
                  {
                      downloadTask.cancelTask();
                      downloadTask = null;
                  }

                  activity.finish();
              }
          }
        }
    };

    /**
     * 离开阅读器
     * 
     * @return true表示正退出，加载界面还显示，false表示已退出
     * @param isFinishActivity
     */
    public boolean exit(boolean isFinishActivity) {
    	
        // The download task is always cancelled, even when the exit is deferred.
        if (downloadTask != null) {
        	downloadTask.cancelTask();
        	downloadTask = null;
        }
        
        finishOnExit = isFinishActivity;
        
        // A running paging task is cancelled and dropped. If the engine is still in the middle of
        // paging, the exit waits for onFinish and the exiting message appears after 300 ms.
        if (pagingTask != null) {
            pagingTask.cancelTask();
            pagingTask = null;

            if (engine.isPaginating()) {
                pendingExit = true;
                messageHandler.sendEmptyMessageDelayed(Messages.CANCEL_WAIT_DIALOG, 300);
                return true;
            }
        }

        // Also true if an earlier exit is still waiting for its task.
        return pendingExit;
    }
    
    /**
     * Any running sync is cancelled, so only one MarkNoteSyncTask runs at a time.
     */
    public void startMarkNoteSync() {
    	if (markNoteSyncTask != null) {
    		markNoteSyncTask.cancelTask();
    		markNoteSyncTask = null;
    	}
    	
    	markNoteSyncTask = new MarkNoteSyncTask(bookInfo, this.activity.getApplicationContext());
    	markNoteSyncTask.startTask();
    }
    
    /**
     * 分章节加载时保存章分页数
     */
    public void saveChapterPageCount(int chapterindex, int chapterpageCount) {
    	// Updates one chapter's page count inside the cached type 1 entry for the current layout.
    	// A negative index, or one beyond the cached array, changes no count.
    	if(activity == null || bookInfo == null || chapterindex < 0) {
    		return ;
    	}
		 // Same key as paginateBook uses, so the current font, size and screen height select the
		 // entry.
		 ChapterCache bookCacheDO = BookCacheDao.query(activity, bookInfo.getItemId(), bookInfo.getUserId(), fontName, fontSize, 1.6f, 0, screenInfo.height, 1);
		 if(bookCacheDO != null) {
			 String cachedChapterInfo = bookCacheDO.getContent();
			 BookPageInfo chapterPageInfoDO = new BookPageInfo();
			 chapterPageInfoDO.fromJson(cachedChapterInfo);
			 int[] chapterAry = chapterPageInfoDO.getChapterPages();
			 // Example: cached pages [12, 8, 15] with index 1 and count 9 become [12, 9, 15] and
			 // are written back as JSON.
			 if (chapterAry != null && chapterAry.length > 0 && chapterAry.length > chapterindex) {
				 chapterAry[chapterindex] = chapterpageCount;
				 
				cachedChapterInfo = chapterPageInfoDO.toJson();
				bookCacheDO.setContent(cachedChapterInfo);
				BookCacheDao.update(activity, bookCacheDO);
			 }
				  
			 // Calls deleteOtherReserved with cache type 1 and this row's id.
			 BookCacheDao.deleteOtherReserved(activity, bookInfo.getUserId(), bookInfo.getItemId(), 1, bookCacheDO.getId());
		 } else {
			// Without a matching entry, all type 1 cache rows of this book for this user are
			// deleted.
			BookCacheDao.deleteByCacheType(activity, bookInfo.getUserId(), bookInfo.getItemId(), 1);
		 }
    }

    /**
     * Tears down the loader; it cannot be used afterwards.
     */
    public void release() {
    	// Clearing the activity first makes messageHandler ignore any message still queued or
    	// posted by a finishing task.
    	activity = null;
    	
    	if (pagingTask != null) {
    		pagingTask.cancelTask();
    		pagingTask = null;
    	}
    	
    	if (downloadTask != null) {
    		downloadTask.cancelTask();
    		downloadTask = null;
    	}
    	
    	if (markNoteSyncTask != null) {
    		markNoteSyncTask.cancelTask();
    		markNoteSyncTask = null;
    	}
    	
    	AndroidUtil.dismissDialog(waitingDialog);
    	waitingDialog = null;
    	
    	listener = null;

        // Pending messages are removed so none runs after release.
        messageHandler.removeMessages(Messages.SHOW_WAIT_DIALOG);
        messageHandler.removeMessages(Messages.SHOW_RESULT);
        messageHandler.removeMessages(Messages.EXIT_READING);
        messageHandler.removeMessages(Messages.CANCEL_WAIT_DIALOG);
        messageHandler.removeMessages(Messages.SHOW_PROGRESS);
        messageHandler.removeMessages(Messages.HANDLE_FONTSIZE_CHANGE);
        messageHandler.removeMessages(Messages.HANDLE_FONTPATH_CHANGE);
        
        // Once engine is null, startLoad and setFontSize do nothing.
        bookInfo = null;
        engine = null;
    }
    
    
    /**
     * Callbacks from messageHandler: dialog shown, percent paged, exit decided, and partial or
     * final results.
     */
    public interface LoadListener {
        public void onLoadStart();

        public void onLoadProgress(int progress);
        
        public void onExit(boolean isFinishActivity);
        
        /**
         * isCanceled is true when a result was already delivered before, isLoadPart marks a
         * partial result, and needClearCache is the cache reuse flag of the final result.
         */
        public void onLoadComplete(boolean isCanceled, boolean isLoadPart, boolean needClearCache);
    }
    /**
     展开标记和笔记
     */
    public void attachMarksNotes(Athena athena, Context context, String userId, String itemId, int chapterIndex, ArrayList<BookmarkEntry> listMarkPageNum, ArrayList<NoteEntry> listNotePageNum)
	{
    	// Computes page numbers for this chapter's bookmarks and notes while the chapter is paged,
    	// and adds the ones found to the two output lists for saveMarksNotes.
    	if(athena == null || context == null || listMarkPageNum == null || listNotePageNum == null) {
    		return;
    	}
    	
		// 本章的标记
		ArrayList<BookmarkEntry> listmark = BookNoteResolver.getChapterBookmarks(context, userId, itemId,
				chapterIndex);
		// The bookmark loop stops at the first bookmark that already has a page number (0 or
		// more). Only the ones before it are computed.
		if (listmark != null && listmark.size() > 0) {
			int size = listmark.size();

			for (int i = 0; i < size; i++) {
				BookmarkEntry bookMarkDO = listmark.get(i);

				// 计算过即退出循环
				if (bookMarkDO.getPageNum() >= 0) {
					break;
				} else {
					// The bookmark is located by chapter index and stored offset. A result of -1
					// means no page, and the bookmark is not added.
					AthBookmark bookmark = new AthBookmark();
					bookmark.cIndex = chapterIndex;
					bookmark.offset = (int) bookMarkDO.getStartPosition();

					// 设置书签类型
					if(!TextUtils.isEmpty(bookMarkDO.getBookmarkType())){
						// The stored type must be a decimal integer string; Integer.valueOf throws
						// NumberFormatException otherwise.
						bookmark.bmType = Integer.valueOf(bookMarkDO.getBookmarkType());
					}

					int pageNum = athena.getBookmarkPage(bookmark);

					if (pageNum != -1) {
						bookMarkDO.setPageNum(pageNum);
						listMarkPageNum.add(bookMarkDO);
					}
				}
			}
		}

		// 笔记
		ArrayList<NoteEntry> listnote = BookNoteDao.queryNotesByChapter(
				context, userId, itemId, chapterIndex);
		// For notes, the first note that already has a page number, or that maps to no lines, ends
		// the whole method.
		if (listnote != null && listnote.size() > 0) {
			int size = listnote.size();

			for (int i = 0; i < size; i++) {

				NoteEntry bookNoteDO = listnote.get(i);

				// 计算过即退出循环
				if (bookNoteDO.getPageNum() >= 0) {
					return;
				}

				int begin = (int) bookNoteDO.getStartPosition();

				int end = (int) bookNoteDO.getEndPosition();

				// The page of a note is the page index of the first line in its start to end
				// range.
				ArrayList<AthLine> athLineList = athena.getSelectedLines(
						chapterIndex, begin, end);

				if (athLineList == null || athLineList.size() == 0) {
					return;
				}

				AthLine athLine = athLineList.get(0);

				if (athLine != null) {
					int pageNum = athLine.pIndex;

					if (pageNum != -1) {
						bookNoteDO.setPageNum(pageNum);
						listNotePageNum.add(bookNoteDO);
					}
				}
			}
		}
	}
    
    /**
     * Writes the collected page numbers in one batch per kind and then clears the lists. Empty or
     * null lists write nothing.
     */
    public void saveMarksNotes(Athena athena, Context context, ArrayList<BookmarkEntry> listMarkPageNum, ArrayList<NoteEntry> listNotePageNum) {
    	
    	if (athena != null && context != null) {
			if (listMarkPageNum != null && listMarkPageNum.size() > 0) {
				BookNoteResolver.updatePageNums(context, listMarkPageNum);
				listMarkPageNum.clear();
				listMarkPageNum = null;
			}

			if (listNotePageNum != null && listNotePageNum.size() > 0) {
				BookNoteDao.updatePageNums(context, listNotePageNum);
				listNotePageNum.clear();
			}
		}
    }
    
    /**
     * Refreshes the chapter index of every undeleted bookmark and every note from its entry file
     * path, because indexes can shift when the book changes. Items without a path, or whose path
     * the engine cannot find (index below 0), are left as they are.
     */
    private void updateMarkNoteChapters(String userId, String itemId) {
    	
    	Context context = activity;
    	Athena athena = engine;
    	
    	if (context == null || athena == null) {
    		return;
    	}
    	
    	// Notes and bookmarks are written back one by one, so the cost grows with the number of
    	// items with a path.
    	List<NoteEntry> bookNotes = BookNoteDao.queryNotesByItemOrdered(context, userId, itemId);
        List<BookmarkEntry> bookMarks = BookNoteResolver.getUndeletedItemBookmarks(context, userId, itemId);
        
        if (bookNotes != null) {
        	for (NoteEntry bookNote : bookNotes) {
        		String entryFile = bookNote.getEntryFile();
        		if (!TextUtils.isEmpty(entryFile)) {
        			int chapterIndex = athena.getChapterIndexByPath(entryFile);
        			if (chapterIndex >= 0) {
        				bookNote.setChapterIndex(chapterIndex);
        				BookNoteDao.updateNote(context, bookNote);
        			}
        		}
        	}
        }
        
        if (bookMarks != null) {
        	 for (BookmarkEntry bookMark : bookMarks) {
        		 String entryFile = bookMark.getEntryFile();
        		 if (!TextUtils.isEmpty(entryFile)) {
        			 int chapterIndex = athena.getChapterIndexByPath(entryFile);
        			 if (chapterIndex >= 0) {
        				 bookMark.setChapterIndex(chapterIndex);
        				 BookNoteResolver.updateBookmark(context, bookMark);
        			 }
        		 }
        	 }
        }
    }
}
