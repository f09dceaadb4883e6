/*
 * Wraps a native reading engine, loaded in the static block, so Java callers can start the engine,
 * open a book, paginate chapters, render pages into Bitmaps, and query selections, bookmarks, key
 * points and embedded objects. Most wrappers return early unless engineReady is set and bookHandle
 * is nonzero, and only then call the matching native method. Engine and book lifetime calls
 * (initEngine, destroyEngine, openBook, closeBook) take the write lock, while queries, pagination
 * and rendering take the read lock. Page bookkeeping lives in per-chapter ChapterInfo records:
 * paginateChapter fills in one chapter and reflows the chapters after it, and the page-mapping
 * methods convert between book-wide and chapter-local page numbers. The expected order is
 * initEngine, then openBook (which loads the chapter count and TOC), then paginateChapter before
 * rendering or querying a chapter, and release at the end.
 */
package com.taobao.reader.athena;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.taobao.reader.athena.DataObject.AthBookmark;
import com.taobao.reader.athena.DataObject.AthImage;
import com.taobao.reader.athena.DataObject.AthKeyPoint;
import com.taobao.reader.athena.DataObject.AthLine;
import com.taobao.reader.athena.DataObject.AthMargin;
import com.taobao.reader.athena.DataObject.AthObject;
import com.taobao.reader.athena.DataObject.AthScreen;
import com.taobao.reader.athena.DataObject.AthTOC;

import unnamed.BookInfo;
import unnamed.Chapter;
import unnamed.KeyCodec;
import unnamed.BookKeyManager;
import unnamed.DownloadInfo;
import unnamed.ReaderUtils;
import unnamed.FileUtils3;
import unnamed.NativeLoader;
import unnamed.StringUtils2;

public class Athena {
	/**
	 * True only if both native libraries load. An Error thrown while loading, such as a failed
	 * link, is caught and clears the flag instead of failing class initialization.
	 */
	public static boolean librariesLoaded;

	static {
		// Starts true and is cleared by either failed load, so both libraries must load for it to
		// stay true.
		librariesLoaded = true;
		try {
			if (!NativeLoader.loadLibrary("athena", 1))
				librariesLoaded = false;
			if (!NativeLoader.loadLibrary("athenaAgent", 1))
				librariesLoaded = false;
		} catch (Error e) {
			librariesLoaded = false;
		}
	}

	/**
	 * Static, so it is shared by every instance: initEngine sets it on a zero result and
	 * destroyEngine clears it, which makes the guards of all instances fail afterwards.
	 */
	private static boolean engineReady = false;

	private final String TAG = "Athena";

	private BookInfo bookDO       					= null;
	/**
	 * Native handle of the open book; 0 means no book is open, and openBook treats any positive
	 * value as already open.
	 */
	private int bookHandle        					= 0;

	private int screenWidth       					= 0;
	private int screenHeight      					= 0;
	/**
	 * Key for the chapter being added in charge type 5 books: null when sp is 1, and taken from
	 * BookKeyManager when sp is 0.
	 */
	private byte[] keyBytes  						= null;
	private Chapter currentChapter					= null;

	private int chapterCount      					= 0;
	/**
	 * Per-chapter page data, where lastPageIndex is the 0-based book-wide index of the chapter's
	 * last page. For example, counts 3 and 2 give lastPageIndex values 2 and 4.
	 */
	private ChapterInfo[] chapterInfos				= null;
	/**
	 * Snapshot built by buildCumulativeInfos. Its lastPageIndex is a running total, one more than
	 * the 0-based index, but the methods that read it only use pageCount.
	 */
	private ChapterInfo[] cumulativeChapterInfos	= null;

	/**
	 * Last color passed to initStyle or setFontColor, kept so that setFontColor can skip a
	 * repeated native call.
	 */
	private long fontColor = 0;
	private double fontSize = 0;

	private int chineseCodeType = 0;
	/**
	 * Selects the page table: false uses cumulativeChapterInfos with linear scans over page
	 * counts, and true uses chapterInfos with lastPageIndex arithmetic and a binary search.
	 */
	private boolean paginationEnd  = false;

	/**
	 * The read lock lets many native queries run together, while the write lock keeps engine init
	 * or destroy and book open or close from overlapping any of them.
	 */
	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final Lock readLock = readWriteLock.readLock();
	private final Lock writeLock = readWriteLock.writeLock();

	/**
	 * Maps a font path to the name athAddFont returned, so each path reaches native code once;
	 * null names are not cached and are retried.
	 */
	private final HashMap<String, String> fontCache = new HashMap<String, String>();

	/**
	 * Closes the book before destroying the engine, because closeBook returns without calling
	 * native code once engineReady is false. The TOC cache and authorization bits are not cleared
	 * here.
	 */
	public void release() {
		closeBook();
		destroyEngine();
		if (chapterIndexCache != null) {
			chapterIndexCache.clear();
		}
		
		if (fontCache != null) {
			fontCache.clear();
		}
	}

	public BookInfo getBookDO() {
		return bookDO;
	}

	public static boolean isEngineReady() {
		return engineReady;
	}

	public boolean isBookOpen() {
		return bookHandle != 0;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}


	/**
	 * Copies the first chapterCount entries as page counts and rebuilds lastPageIndex as a running
	 * sum minus one. For example, [3,2,4] gives 2, 4 and 8. An array shorter than chapterCount is
	 * ignored, and the paginated flags are left unchanged.
	 */
	public void setChapterPageCounts(int[] chapterAry) {
		if (engineReady && bookHandle != 0
				&& chapterAry != null && chapterAry.length >= chapterCount
				&& chapterInfos != null) {

			synchronized (chapterLock) {
				for (int i = 0; i < chapterCount; i++) {
					int count = chapterAry[i];
					chapterInfos[i].pageCount = count;
					if (i == 0) {
						chapterInfos[i].lastPageIndex = count - 1;
					} else {
						chapterInfos[i].lastPageIndex = chapterInfos[i - 1].lastPageIndex + count;
					}
				}
			}
		}
	}

	/**
	 * Resets every chapter to one page for charge type 5 and to zero pages otherwise. With zero
	 * pages, every lastPageIndex becomes -1; with one page they become 0, 1, 2 and so on.
	 */
	public void initChapterCounts() {
		if (engineReady && bookHandle != 0
				&& chapterInfos != null && bookDO != null) {

			final int count = (5 == bookDO.getChargeType()) ? 1 : 0;

			synchronized (chapterLock) {
				for (int i = 0; i < chapterCount; i++) {
					chapterInfos[i].pageCount = count;
					if (i == 0){
						chapterInfos[i].lastPageIndex = count - 1;
					} else {
						chapterInfos[i].lastPageIndex = chapterInfos[i - 1].lastPageIndex + count;
					}
				}
			}
		}
	}

	/**
	 * Loads the style only when the path is non-empty and names an existing file; the native
	 * result is discarded.
	 */
	public void loadBookDefaultStyle(String stylePath){
		if (engineReady && bookHandle != 0) {
			if (!StringUtils2.isEmpty(stylePath) && FileUtils3.fileExists(stylePath)) {
				athLoadBookDefaultStyle(bookHandle, stylePath);
			}
		}
	}

	//初始化累加页数
	public void buildCumulativeInfos() {
		// Builds fresh objects, so later pagination into chapterInfos does not change this
		// snapshot; a null chapterInfos leaves the previous snapshot in place. lastPageIndex here
		// is the running total: counts 3 and 2 give 3 and 5.
		if (engineReady && bookHandle != 0 && chapterInfos != null) {
			cumulativeChapterInfos = new ChapterInfo[chapterCount];
			int total = 0;
			for (int i = 0; i < chapterCount; i++) {
				cumulativeChapterInfos[i] = new ChapterInfo();
				cumulativeChapterInfos[i].paginated = chapterInfos[i].paginated;
				cumulativeChapterInfos[i].pageCount = chapterInfos[i].pageCount;
				cumulativeChapterInfos[i].chapterSize = chapterInfos[i].chapterSize;
				total += chapterInfos[i].pageCount;
				cumulativeChapterInfos[i].lastPageIndex = total;
			}
		}
	}
	//交换页数数组
	public void setPaginationEnd(boolean isEnd) {
		// Flipping this changes which table getPageInChapter, getChapterIndexByPage,
		// getTotalPageIndex and getTotalPageCount read.
		this.paginationEnd = isEnd;
	}
	//获取交换页数数组完成
	public boolean isPaginationEnd() {
		return this.paginationEnd;
	}
	//渲染开关
	private boolean renderPaused = false;

	public void setRenderPaused(boolean paused) { renderPaused = paused; }

	public boolean isRenderPaused() { return renderPaused; }

	/**
	 * Serializes changes to chapterInfos made by pagination, depagination and the page-count
	 * setters.
	 */
	private final Object chapterLock = new Object();
	
	/**
	 * renderedChapters is keyed by the chapter index as a decimal string.
	 */
	public void clearRenderedChapters() {
		if (renderedChapters != null){	
			synchronized (renderedChapters) {
				renderedChapters.clear();
			}
		}
	}
	
	/**
	 * True for a chapter that renderPage drew, whether or not the draw succeeded, until
	 * depaginateChapter or clearRenderedChapters removes it.
	 */
	public boolean isChapterRendered(int chapter) {
		synchronized (renderedChapters) {
			return renderedChapters.containsKey("" + chapter);
		}
	}
	
	private final HashMap<String,Integer> renderedChapters = new HashMap<String,Integer>();

	//获取书签在当前页码的位置
	public int getPageIndexOfBookmark(int chapterIndex, int offset, int type) {
		AthBookmark d = new AthBookmark();
		d.cIndex = chapterIndex;
		d.offset = offset;
		d.bmType = type;
		int pageIndex = getBookmarkPage(d);
		if (pageIndex == -1) {
			pageIndex = 0;
		}
		return getTotalPageIndex(chapterIndex, pageIndex);
	}
	
	//获取选择选择字所在的页码
	public int getPageIndexByOffset(int chapterIndex, int offset, int len) {
		int pageIndex = 0;
		ArrayList<AthLine> alList = getSelectedLines(chapterIndex, offset, len);
		if (alList != null && alList.size() != 0) {
			AthLine athLine = alList.get(0);
			if (athLine != null) {
				pageIndex = athLine.pIndex;
			}
			return getTotalPageIndex(chapterIndex, pageIndex);
		}
		return 0;
	}

	//获取章节页码是否所有的页码一次分页成功了
	public boolean isChapterPaginated(int chapterIndex) {
		// Reads the field once into a local, so the bounds checks and the final read use the same
		// array even if chapterInfos is reassigned meanwhile.
		final ChapterInfo[] chapterAry = chapterInfos;
		return engineReady && bookHandle != 0
				&& chapterIndex >= 0 && chapterIndex < chapterCount
				&& chapterAry != null && chapterIndex < chapterAry.length
				&& chapterAry[chapterIndex] != null
				? chapterAry[chapterIndex].paginated : false;
	}

	//获取章节的页数
	public int getChapterPageCount(int chapterIndex) {
		return engineReady && bookHandle != 0
				&& chapterIndex >= 0 && chapterIndex < chapterCount
				&& chapterInfos != null && chapterIndex < chapterInfos.length
				&& chapterInfos[chapterIndex] != null
				? chapterInfos[chapterIndex].pageCount : 0;
	}

	//获取现在页码与所属章节的页码比较
	public int getPageInChapter(int pageIndex) {

		// Linear mode subtracts each chapter's page count until the remainder goes negative; the
		// value just before that subtraction is the local page. With counts 3 and 2 and page 4: 4
		// becomes 1, then -1 at chapter 1, so the local page is 1. A page past the end gives 0.
		ChapterInfo[] chapterAry = paginationEnd ? chapterInfos : cumulativeChapterInfos; 
		int pageInChapter = 0;

		if (chapterAry != null && pageIndex >= 0) {

			if(!paginationEnd){

				for (int i = 0, off = pageIndex; i < chapterAry.length; i++) {
					int remaining = off;
					off  -= chapterAry[i].pageCount;
					if (off < 0) {
						pageInChapter = remaining;
						break;
					}
				}

			}else{

				// In table mode the chapter's first page is lastPageIndex minus (count - 1). For
				// example, last 4 and count 2 give first page 3, so page 4 maps to local page 1. A
				// -1 from the search leaves the result at 0.
				int iChapterIndex = getChapterIndexByPage(pageIndex);

				if(iChapterIndex >= 0) {

					final int count = chapterAry[iChapterIndex].pageCount;
					final int last  = chapterAry[iChapterIndex].lastPageIndex;
					final int first = last - (count - 1);
					pageInChapter = pageIndex - first;
				}

			}

		}

		return pageInChapter;
	}

	/**
	 * Recursive binary search in which each chapter covers [lastPageIndex - pageCount + 1,
	 * lastPageIndex]. It returns the chapter containing the key, or -1 once the range is empty.
	 * With lastPageIndex 2, 4, 8 and counts 3, 2, 4, key 5 probes chapter 1 (pages 3 to 4), goes
	 * right, and matches chapter 2 (pages 5 to 8). A zero-page chapter has its first page one past
	 * its last, so it never matches.
	 */
	private int binarySearchChapter(final ChapterInfo[] chapterInfoArray , int key, int startPosition, int endPosition) {

		int midPosition = -1;

		if (chapterInfoArray != null && chapterInfoArray.length != 0 && startPosition <= endPosition &&
				startPosition <= chapterInfoArray.length - 1 && endPosition <= chapterInfoArray.length - 1 &&
				startPosition >= 0 && endPosition >= 0) {
			midPosition = (startPosition + endPosition) / 2;
			int firstPageIndex = chapterInfoArray[midPosition].lastPageIndex
					- (chapterInfoArray[midPosition].pageCount - 1);
			if (key < firstPageIndex) {

				// 在前半部分                  
				midPosition = binarySearchChapter(chapterInfoArray, key, startPosition, midPosition - 1);                                                          
			} else if (key > chapterInfoArray[midPosition].lastPageIndex) {

				// 在后半部分   
				midPosition = binarySearchChapter(chapterInfoArray, key, midPosition + 1, endPosition);     
			}             

		}
		return midPosition;   

	}
	//获取用累加的页数获取章节的下标
	public int getChapterIndexByPage(int pageIndex) {

		// Returns 0 for a null table or a negative page. In linear mode it also returns 0 for a
		// page past the end, and null chapters count as zero pages. In table mode an uncovered
		// page gives -1.
		ChapterInfo[] chapterAry = paginationEnd ? chapterInfos : cumulativeChapterInfos; 
		int chapterIndex = 0;

		if ( chapterAry != null && pageIndex >= 0 ) {

			if(!paginationEnd){

				for (int i = 0, off = pageIndex; i < chapterAry.length; i++) {

					if (chapterAry[i] != null) {
						off  -= chapterAry[i].pageCount;
					}

					if (off < 0) {
						chapterIndex = i;
						break;
					}
				}
			}else{

				chapterIndex =  binarySearchChapter(chapterAry, pageIndex,0,(chapterAry.length-1));
			}
		}

		return chapterIndex;

	}

	//章节的页码加上所有章节的页码就是当前所有页面的页码
	public int getTotalPageIndex(int chapterIndex, int pageIndex) {

		// Linear mode adds the page counts of all earlier chapters to pageIndex: counts 3 and 2,
		// chapter 1, page 1 gives 4. Table mode adds pageIndex to the chapter's first page.
		// pageIndex is not checked against the chapter's page count.
		ChapterInfo[] chapterAry = paginationEnd ? chapterInfos : cumulativeChapterInfos; 
		int totalPageIndex = 0;

		if (chapterAry != null 
				&& chapterIndex >= 0 && pageIndex >= 0 
				&& chapterIndex < chapterAry.length) {

			if(!paginationEnd){

				for (int i = 0; i < chapterIndex; i++) {
					totalPageIndex += chapterAry[i].pageCount;
				}
				totalPageIndex += pageIndex;

			}else{

				final int count = chapterAry[chapterIndex].pageCount;
				final int last  = chapterAry[chapterIndex].lastPageIndex;
				final int first = last - (count - 1);
				totalPageIndex  = first + pageIndex; 	
			}
		}

		return totalPageIndex;
	}

	//获取当前章节的所有页数
	public int getTotalPageCount() {

		ChapterInfo[] chapterAry = paginationEnd ? chapterInfos : cumulativeChapterInfos;

		int totalPageCount = 0;

		if (chapterAry != null && bookDO != null && engineReady) {

			// Sums page counts in linear mode and for charge type 5. Otherwise it uses the last
			// chapter's lastPageIndex + 1, which equals the sum while the running indexes are
			// current.
			if(!paginationEnd || 5 == bookDO.getChargeType()) {

				for (int i = 0; i < chapterAry.length; i++) {
					if (chapterAry[i] != null) {
						totalPageCount += chapterAry[i].pageCount;
					}
				}

			}else{

				totalPageCount = chapterAry[chapterAry.length - 1].lastPageIndex + 1;

			}
		}

		return totalPageCount;
	}


	/*
	 * 处理式的接口封装
	 */

	// 初始化引擎
	public int initEngine(AthScreen screen) {
		// The native result is returned as is; only 0 marks the engine ready, and the screen size
		// is stored even when init fails.
		int ret = 1;

		writeLock.lock();
		try {
			ret = athInitEngine(screen);
		} finally {
			writeLock.unlock();
		}

		if (0 == ret) {
			engineReady = true;
		}

		this.screenWidth = screen.width;
		this.screenHeight = screen.height;

		return ret;
	}

	// 销毁引擎
	public int destroyEngine() {
		// Returns 1 without a native call when the engine is not ready. After the call it clears
		// engineReady whatever the result.
		int ret = 1;

		if (!engineReady) {
			return ret;
		}

		writeLock.lock();
		try {
			ret = athDestroyEngine();
		} finally {
			writeLock.unlock();
		}

		engineReady = false;
		return ret;
	}

	// 添加字体
	public String addFont(String fontPath) {

		String fontName = null;

		if (!engineReady) {
			return fontName;
		} else if (fontCache.containsKey(fontPath)) {
			fontName = fontCache.get(fontPath);
			return fontName;
		}

		readLock.lock();
		try {
			fontName = athAddFont(fontPath);
			if (fontName != null) {
				fontCache.put(fontPath, fontName);
			}
		} finally {
			readLock.unlock();
		}

		return fontName;
	}

	// 设置字体配置文件
	public int setFontConfig(String fontDir, String configDir, String fontCacheDir) {

		int ret = 1;

		if (!engineReady) {
			return ret;
		}

		readLock.lock();
		try {
			ret = athSetFontConfig(fontDir, configDir, fontCacheDir);
		} finally {
			readLock.unlock();
		}

		return ret;
	}

	// 初始化（或改变）版式
	public int initStyle(AthMargin margin, int fontColor, String fontFamily, double fontSize, double lineHeight) {

		int ret = 1;

		if (!engineReady) {
			return ret;
		}

		this.fontColor = fontColor;
		this.fontSize = fontSize;

		readLock.lock();
		// Scales the font relative to a 16px base: 24 gives 1.5. The -1 passed before the color
		// goes to the styleFlag parameter.
		double finalFontSize = fontSize / 16; // 基于 16px 进行缩放为最终字体大小
		try {
			ret = athInitStyle(margin, -1, fontColor, fontFamily, finalFontSize, lineHeight);
		} finally {
			readLock.unlock();
		}

		return ret;
	}

	// 打开书
	public int openBook(BookInfo book) {
		// The book is stored before the engine check, so bookDO changes even when 1 is returned.
		// The result is 1 for a null book or an engine that is not ready, 0 if a book is already
		// open, and otherwise the new handle.
		if (book != null) {
			this.bookDO = book;
		} else {
			return 1;
		}

		if (!engineReady) {
			return 1;
		}

		if (bookHandle > 0) {
			return 0;
		}

		if (5 != bookDO.getChargeType()) {

			// The DRM flag is 1 exactly when the book carries an encryption key.
			int drm = (bookDO.getEncryptKey() != null ? 1 : 0);

			writeLock.lock();
			try {
				bookHandle = athOpenBook(bookDO.getBookFilePath(), bookDO.getEncryptKey(), drm);
			} finally {
				writeLock.unlock();
			}

			// Must follow the open call, because loadChapterCount and getTOC return early while
			// bookHandle is 0.
			loadChapterCount();

			// 获取目录信息
			getTOC();

		} else {

			writeLock.lock();
			try {
				// Charge type 5 books are opened with an empty key and DRM 0; their chapters are
				// added one at a time by paginateChapter.
				bookHandle = athOpenBookEx(bookDO.getBookFilePath(), "".getBytes(), 0, 2, 1);
			} finally {
				writeLock.unlock();
			}

			List<Chapter> tocList = bookDO.getTocList();
			// An empty or null TOC list leaves chapterCount and chapterInfos as they were.
			if ((tocList != null) && (tocList.size() > 0)) {
				initChapterInfos(tocList.size());
			}
		}

		return bookHandle;
	}

	// 关闭书
	public int closeBook() {
		int ret = 1;

		if (!engineReady || bookHandle == 0) {
			return ret;
		}

		int tempBookHandle = bookHandle;
		// Clears the field before locking, so other threads' guards see no open book at once. The
		// handle is kept in a local for the native call, which waits under the write lock for
		// in-flight read-locked calls to finish. chapterCount is not reset, so a reopened book
		// keeps the old count, because loadChapterCount returns early when it is positive.
		bookHandle = 0;
		// 写操作
		writeLock.lock();
		try {
			ret = athCloseBook(tempBookHandle);
		} finally {
			writeLock.unlock();
		}

		return ret;
	}

	// 设置字体颜色
	public int setFontColor(int argb) {
		// Returns 1 both when the engine is not ready and when the color is unchanged; otherwise
		// it returns the native result.
		int ret = 1;

		if (!engineReady) {
			return ret;
		} else if (fontColor == argb) {
			return ret;
		}

		fontColor = argb;
		readLock.lock();
		try {
			ret = athSetFontColor(argb);
		} finally {
			readLock.unlock();
		}

		return ret;
	}

	// 获取当前字体颜色
	public int getFontColor() {
		return (int)fontColor;
	}

	// 设置繁简中文转换
	public int setChineseCodeConvert(int type) {
		// Always returns 1, since the native setter returns nothing; the type is recorded before
		// the call.
		int ret = 1;

		if (!engineReady) {
			return ret;
		} else if (chineseCodeType == type) {
			return ret;
		}

		chineseCodeType = type;

		readLock.lock();
		try {
			athSetChineseCodeConvert(type);
		} finally {
			readLock.unlock();
		}

		return ret;
	}

	// 获取繁简中文转换类型
	public int getChineseCodeConvert() {

		return chineseCodeType;
	}

	private boolean isPaginating = false;

	public boolean isPaginating() {

		return isPaginating;
	}

	// 对某一章进行分页
	public int paginateChapter(int index) {
		int count = 0;

		if (!engineReady || bookHandle == 0
				|| bookDO == null || index < 0 || index >= chapterCount || chapterInfos == null 
				|| chapterInfos[index] == null) {
			return count;
		}

		readLock.lock();
		try {
			if (!engineReady || bookHandle == 0) {
				return count;
			}
			synchronized (chapterLock) {

				if (chapterInfos[index].paginated) {
					return chapterInfos[index].pageCount;
				}

				count = chapterInfos[index].pageCount;
				boolean paginated = false; 

				// Reset in the finally block, so every early return inside clears it; the
				// enclosing finally also releases the read lock.
				isPaginating = true;
				try {

				if(5 == bookDO.getChargeType()){

					if (bookDO.getTocList() == null || index >= bookDO.getTocList().size()) {

						return 0;
					}

					currentChapter = bookDO.getTocList().get(index);
					String chapterAuthorInfo = bookDO.getChapterAuthInfo();

					// Stops when there is no authorization info at all, or when a type 1 chapter's
					// sequence number is not authorized. In both cases the local chapter file is
					// deleted.
					if (TextUtils.isEmpty(chapterAuthorInfo) || 1 == currentChapter.getType() && !ReaderUtils.isChapterAuthorized(currentChapter.getSeqId(), chapterAuthorInfo)) {
						FileUtils3.deleteFile(bookDO.getBookFilePath()+bookDO.getChapterFileName(currentChapter.getSeqId()));
						return count;
					}

					if (1 == bookDO.getSp()) {

						// With sp equal to 1, the chapter file must already exist and is added
						// without a key, with the encrypted argument 0.
						File file = new File(bookDO.getChapterFilePath(currentChapter.getSeqId()));
						if (file == null || !file.exists()) {
							return count;
						}
						keyBytes = null;

					} else if (0 == bookDO.getSp()) {

						// With sp equal to 0, the key string must be valid, fetching the key must
						// succeed and the file must exist. The chapter is then added with the
						// fetched key and the encrypted argument 1.
						String keyStr = currentChapter.getKey();
						if (!StringUtils2.isValidKey(keyStr)) {
							return count;
						}
						DownloadInfo di = BookKeyManager.getOnlineBookTocKey(keyStr);
						if (!di.isSuccess()) {
							return count;
						}
						keyBytes = di.getKeyBytes();

						File file = new File(bookDO.getChapterFilePath(currentChapter.getSeqId()));
						if (file == null || !file.exists()) {
							return count;
						}

					} else {
						return count;
					}

					// Set only after every check passes, so failure paths leave the chapter
					// unpaginated and a later call tries again.
					paginated = true;

					count = athPaginateAutoAddChapter(bookHandle, index, bookDO.getChapterFileName(currentChapter.getSeqId()), 
							keyBytes, (1 == bookDO.getSp()) ? 0 : 1);

				} else {

					// An encrypted chapter in a book without a key gets one placeholder page and
					// stays unpaginated.
					if (isChapterEncrypted(index) && null == bookDO.getEncryptKey()) {

						count = 1;

					} else {

						paginated = true;
						count = athPaginatebyIndex(bookHandle, index);
					}
				}

				} finally {
					isPaginating = false;
				}

				// A native result of 0 or less leaves the chapter's stored data untouched.
				if (count > 0) {  

					chapterInfos[index].pageCount = count;
					chapterInfos[index].paginated = paginated;

					if (chapterInfos[index].chapterSize == 0) { 
						// getChapterSize takes the read lock again; the read lock is reentrant, so
						// the nested acquire does not block.
						chapterInfos[index].chapterSize = getChapterSize(index);        			
					}        			  

					if (index == 0) {	
						chapterInfos[index].lastPageIndex = count - 1;
					} else {
						// Chains from the previous chapter: previous last index 4 plus 3 pages
						// gives 7. updateChapterOffsets then shifts every later chapter.
						chapterInfos[index].lastPageIndex = chapterInfos[index - 1].lastPageIndex + count;
					}

					// 更新章节偏移量
					updateChapterOffsets(index);
				}		
			}
		} finally {
			readLock.unlock();
		}

		return count;
	}


	// 章节是否加密
	public boolean isChapterEncrypted(int chapterIndex) {

		boolean isEncrypted = false;

		if (engineReady && bookHandle != 0 && bookDO != null && chapterIndex >= 0 && chapterIndex < chapterCount) {

			// Only bit 0 of the native flags is tested.
			int encryed = athGetChapterEncryptInfo(bookHandle, chapterIndex);
			if ((encryed & 1) == 1) {

				isEncrypted = true;
			}
		}
		return isEncrypted;
	}


	// 更新章节offset
	private void updateChapterOffsets(int index) 
	{
		// 检查章节 
		if (chapterInfos == null || index < 0 || index >= chapterInfos.length) {
			return;		
		}

		// 更新后面的章节
		int i = index + 1;

		// Rebuilds each later chapter's lastPageIndex from its own page count. For example, if
		// chapter 0 now ends at 4, a 2-page chapter 1 ends at 6.
		while (i < chapterInfos.length) {	  
			chapterInfos[i].lastPageIndex = chapterInfos[i-1].lastPageIndex + chapterInfos[i].pageCount;
			i += 1;	  
		}
	}

	// 取消章节分页
	public int depaginateChapter(int chapterIndex) {

		int res = 1;

		// Clears the flag before the native call. It holds the chapter's own monitor, the same one
		// renderPage holds while drawing, so it waits for an in-flight render of that chapter.
		// pageCount and lastPageIndex are kept, so page mapping is unchanged until the chapter is
		// paginated again. The result is 1 when the guards fail.
		if (engineReady && bookHandle != 0
				&& chapterIndex >= 0 && chapterIndex < chapterCount
				&& chapterInfos != null
				&& chapterInfos[chapterIndex].paginated) {

			readLock.lock();
			try {            	
				synchronized (chapterLock) {
					synchronized (chapterInfos[chapterIndex]) {
						chapterInfos[chapterIndex].paginated = false;
						res = athDepaginatebyIndex(bookHandle, chapterIndex);
						if (renderedChapters != null) {
							synchronized (renderedChapters) {
								renderedChapters.remove(new String("" + chapterIndex));
							}
						}
					}
				}            	
			} finally {
				readLock.unlock();
			}
		}

		return res;
	}


	// 获取章节编码大小
	public int getChapterSize(int chapterIndex)
	{
		int size = 0;

		if (engineReady && bookHandle != 0 && chapterIndex >= 0 && chapterIndex < chapterCount && chapterInfos != null)  {

			// A positive stored size is returned directly. Otherwise the native size is returned
			// without being stored; paginateChapter is the code that stores it.
			if (chapterInfos[chapterIndex].chapterSize > 0) {
				size = chapterInfos[chapterIndex].chapterSize;
			} else {
				//读锁
				readLock.lock();
				try{
					size = athGetChapterSize(bookHandle, chapterIndex);
				} finally{
					readLock.unlock();
				}
			}
		}

		return size;
	}

	// 对某一页进行渲染
	public boolean renderPage(AthImage image, int chapterIndex, int pageIndex, Bitmap bitmap) {

		boolean ret = false;

		if (!engineReady || (bookHandle == 0)) {
			return ret;
		}

		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return ret;
		}

		if (chapterInfos == null || bitmap == null) {
			return ret;
		}

		if (!bitmap.isRecycled()) {
			if (chapterInfos[chapterIndex].paginated) {

				if (pageIndex >= 0 && pageIndex < chapterInfos[chapterIndex].pageCount) {
					// 读锁
					if (!renderPaused) { 
						int res;
						readLock.lock();
						try {
							// Checked again under the lock, because closeBook may have cleared the
							// handle while this thread waited.
							if (!engineReady || (bookHandle == 0)) {
								return ret;
							}
							synchronized (chapterInfos[chapterIndex]) {

								System.currentTimeMillis();
								res = athRenderbyIndex(bookHandle, image, chapterIndex, pageIndex, bitmap);
								System.currentTimeMillis();

								if (renderedChapters != null) {
									synchronized (renderedChapters) {
										renderedChapters.put(new String("" + chapterIndex), chapterIndex);
									}
								}
							}
						} finally {
							readLock.unlock();
						}
						ret = res == 0 ? true : false;
					}
				}
			}
		}

		return ret;
	}

	// 加载章节数量
	public int loadChapterCount() {
		int tocCount = 0;

		if (!engineReady || bookHandle == 0) {
			return tocCount;
		}

		// For charge type 5 the count comes from initChapterInfos. Other books ask native code
		// only while chapterCount is 0, and then create zeroed ChapterInfo records.
		if (null != bookDO && 5 == bookDO.getChargeType()) {
			tocCount = chapterCount;
		} else if (chapterCount > 0) {
			tocCount = chapterCount;
		} else {
			readLock.lock();
			try {
				chapterCount = athGetChapterCount(bookHandle);
			} finally {
				readLock.unlock();
			}

			if (chapterCount > 0) {
				chapterInfos = new ChapterInfo[chapterCount];
				synchronized (chapterLock) {
					for (int i = 0; i < chapterCount; i++) {
						chapterInfos[i] = new ChapterInfo();
					}
				}
			}

			tocCount = chapterCount;
		}

		return tocCount;
	}

	/**
	 * Gives every chapter one placeholder page, so lastPageIndex runs 0, 1, 2 and so on.
	 */
	private void initChapterInfos(int tocCount) {
		if (tocCount > 0) {
			chapterCount = tocCount;
			chapterInfos = new ChapterInfo[chapterCount];
			synchronized (chapterLock) {
				for (int i = 0; i < chapterCount; i++) {
					chapterInfos[i] = new ChapterInfo();
					chapterInfos[i].pageCount = 1;
					if (i == 0) {
						chapterInfos[i].lastPageIndex = 0;
					} else {
						chapterInfos[i].lastPageIndex = chapterInfos[i - 1].lastPageIndex + chapterInfos[i - 1].pageCount;
					}
				}
			}
		}
	}

	/**
	 * Filled on the first getTOC call and not reset by closeBook or release.
	 */
	private ArrayList<AthTOC> tocCache = null;

	// 加载所有的目录信息
	public ArrayList<AthTOC> getTOC() {
		if (!engineReady || bookHandle == 0) {
			return null;
		}

		if (tocCache == null) {
			if (null != bookDO && 5 == bookDO.getChargeType()) {
				tocCache = buildVolumeTOC();
			} else {
				readLock.lock();
				try {

					tocCache = markTOCAuthorization(athGetTOC(bookHandle));

				} finally {
					readLock.unlock();
				}
			}
		}

		return tocCache;
	}



	// 标记目录项的类型与授权状态
	private ArrayList<AthTOC> markTOCAuthorization(ArrayList<AthTOC> athTOC) {

		// Only charge types 2, 100 and 101 are marked. Entries that need a key get type 1 and are
		// authorized only if they hold a key; all other entries get type 0 and are authorized.
		// Other charge types return the list unchanged.
		if (bookDO != null && (2 == bookDO.getChargeType() || 100 == bookDO.getChargeType() || 101 == bookDO.getChargeType())) {

			for(AthTOC item : athTOC) {
				if (item.needKey()) {
					item.type = 1;
					if (item.hasKey()) {
						item.isAuthorized = true;
					} else {
						item.isAuthorized = false;
					}
				} else {
					item.type = 0;
					item.isAuthorized = true;
				}
			}
		}

		return athTOC;
	}
	
	// 获取章节对应的目录下标
	public ArrayList<Integer> getTOCIndexesOfChapter(int chpaterIndex) {
		ArrayList<AthTOC> tocList = getTOC();
		ArrayList<Integer> retList = new ArrayList<Integer>();
		
		if (tocList == null) {
			retList = null;
		} else {
			for (int i = 0; i < tocList.size(); i++) {
				AthTOC toc = tocList.get(i);
				// Resolves an index still at -1 lazily and writes it back into the cached TOC
				// entry, so later calls skip the lookup. getChapterIndexByPath gives 0 for an
				// empty path or a missing book, so such entries match chapter 0.
				if (toc.chapterIndex == -1) {
					toc.chapterIndex = getChapterIndexByPath(toc.chapterPath);
				}
				if (toc.chapterIndex == chpaterIndex) {
					retList.add(i);
				}
			}
		}
		
		return retList;
	}

	/**
	 * 构建卷章节
	 */
	private ArrayList<AthTOC> buildVolumeTOC() {
		ArrayList<AthTOC> resultList = new ArrayList<AthTOC>();
		if (bookDO != null) {
			List<Chapter> list = bookDO.getTocList();
			if (list != null && list.size() > 0) {
				int volNum = 0;
				for (int i = 0; i < list.size(); i++) {
					Chapter toc = list.get(i);
					// Adds a volume entry before a chapter whose volume number exceeds every
					// earlier one. Volume numbers 1, 1, 2 give vol, ch, ch, vol, ch, and volume 0
					// never gets an entry.
					if (toc.getVolNo() > volNum) {
						volNum = toc.getVolNo();
						AthTOC athToc = new AthTOC(toc.getVolName(), 1, false);
						resultList.add(athToc);
					}	
					AthTOC athToc = new AthTOC(toc.getName(), toc.getName(), 2, toc.getSeqId(), isSeqAuthorized(toc.getSeqId()), toc.getType());
					resultList.add(athToc);
				}
			}
		}
		return resultList;
	}

	/**
	 * Decoded from the book's authorization info on first use and not reset afterwards.
	 */
	private byte[] authBits = null;
	// 按位读取章节序号的授权状态
	private boolean isSeqAuthorized(int seq) {
		boolean ret = false;

		if (seq >= 0 && bookDO != null && !StringUtils2.isEmpty(bookDO.getChapterAuthInfo())) {

			if (authBits == null) {
				authBits = KeyCodec.decode(bookDO.getChapterAuthInfo());
			}

			// Sequence numbers map to bits least-significant first: seq 10 reads byte 1 with mask
			// 1<<2, which is 4. A byte past the end of the data means not authorized.
			int index = seq / 8;
			if (authBits != null && index < authBits.length) {
				ret = (authBits[index] & (1 << (seq % 8))) != 0;
			}
		}
		return ret;
	}


	/**
	 * 获取选中的行信息
	 * 
	 * @param chapterIndex
	 * @param offset
	 * @param len
	 * @return
	 */
	public ArrayList<AthLine> getSelectedLines(int chapterIndex, int offset, int len) {
		ArrayList<AthLine> result = null;
		if (!engineReady || (bookHandle == 0)) {
			return null;
		}

		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return null;
		}
		if (len == 0) {
			return null;
		}
		if (isChapterPaginated(chapterIndex)) {
			readLock.lock();
			try {
				result = athGetSelectedLinesbyOffset(bookHandle, chapterIndex, offset, len);
			} finally {
				readLock.unlock();
			}
			// Marks the first and last lines of the selection; a single line is marked as both.
			if (result != null && result.size() > 0) {
				AthLine athLine = result.get(result.size() - 1);
				if (athLine != null) {
					athLine.isLast = true;
				}
				athLine = result.get(0);
				if (athLine != null) {
					athLine.isFirst = true;
				}
			}
		}
		return result;
	}

	/**
	 * 获取选中的行信息
	 * 
	 * @param chapterIndex
	 * @param pageIndex
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @return
	 */
	public ArrayList<AthLine> getSelectedLinesByIndex(int chapterIndex, int pageIndex, int startX,
			int startY, int endX, int endY) {
		ArrayList<AthLine> result = null;
		if (!engineReady || bookHandle == 0) {
			return null;
		}

		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return null;
		}

		// Unlike the offset variant, an unpaginated chapter returns null before any lock is taken.
		if (!isChapterPaginated(chapterIndex)) {
			return null;
		}

		readLock.lock();
		try {
			result = athGetSelectedLinesbyIndex(bookHandle, chapterIndex, pageIndex, startX, startY,
					endX, endY);
		} finally {
			readLock.unlock();
		}
		if (result != null && result.size() > 0) {
			AthLine athLine = result.get(result.size() - 1);
			if (athLine != null) {
				athLine.isLast = true;
			}
			athLine = result.get(0);
			if (athLine != null) {
				athLine.isFirst = true;
			}
		}
		return result;
	}

	/**
	 * 获取对象文件数据
	 * 
	 * @param chapterIndex
	 * @param len
	 * @param path
	 * @return
	 */
	public byte[] getObjectData(int chapterIndex, int len, String path) {
		byte[] result = null;
		if (!engineReady || bookHandle == 0) {
			return null;
		}

		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return null;
		}

		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// An unpaginated chapter returns null rather than triggering pagination.
		if (isChapterPaginated(chapterIndex)) {
			readLock.lock();
			try {
				result = athGetObjectDatabyIndex(bookHandle, chapterIndex, len, path);
			} finally {
				readLock.unlock();
			}
		}
		return result;
	}
	/**
	 * Caches whatever native code returns for a path, so each path is looked up once until release
	 * clears the cache.
	 */
	private final HashMap<String, Integer> chapterIndexCache = new HashMap<String, Integer>();
	/**
	 * 获取章节 index
	 * 
	 * @param path
	 * @return
	 */
	public int getChapterIndexByPath(String path) {
		int index = 0;
		if (!engineReady || bookHandle == 0) {
			return index;
		}

		if (TextUtils.isEmpty(path)) {
			return index;
		}
		if (chapterIndexCache == null) {
			return 0;
		}
		Object o = chapterIndexCache.get(path);
		if (o != null) {
			index = (Integer)o;
		} else {
			readLock.lock();
			try {
				index = athGetChapterIndexbyPath(bookHandle, path);
			} finally {
				readLock.unlock();
			}
			chapterIndexCache.put(path, index);
		}

		return index;
	}


	/**
	 * 获取章节path
	 * 
	 * @param chapterIndex
	 * @return
	 */
	public String getChapterPathByIndex(int chapterIndex) {
		String chapterPath = null;
		if (!engineReady || bookHandle == 0 || bookDO == null) {
			return chapterPath;
		}
		readLock.lock();
		try {
			chapterPath = athGetChapterPathbyIndex(bookHandle, chapterIndex);
		} finally {
			readLock.unlock();
		}
		return chapterPath;
	}


	/**
	 * 获取书签页面信息
	 * 
	 * @param bookmark
	 * @return
	 */
	public int getBookmarkPage(AthBookmark bookmark) {
		// -1 means the engine or book is not ready, or the chapter is not paginated. The bookmark
		// must be non-null, since its chapter index is read.
		int page = -1;
		if (!engineReady || bookHandle == 0) {
			return page;
		}
		if (!isChapterPaginated(bookmark.cIndex)) {
			return page;
		}
		readLock.lock();
		try {
			page = athGetChapterPagebyBookmark(bookHandle, bookmark);
		} finally {
			readLock.unlock();
		}
		return page;
	}

	/**
	 * 获取点击对象信息
	 * 
	 * @param chapterIndex
	 * @param pageIndex
	 * @param x
	 * @param y
	 * @return
	 */
	public AthObject getObjectInfo(int chapterIndex, int pageIndex, int x, int y) {
		AthObject object = null;
		if (!engineReady || bookHandle == 0) {
			return object;
		}

		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return object;
		}
		if (isChapterPaginated(chapterIndex)) {
			readLock.lock();
			try {
				object = athGetObjectInfobyIndex(bookHandle, chapterIndex, pageIndex, x, y);
			} finally {
				readLock.unlock();
			}
		}

		return object;
	}

	/** 获取一个页面下的所有对象列表
	 * @param chapterIndex
	 * @param pageIndex
	 * @return
	 */
	public ArrayList<AthObject> getObjectsInfo(int chapterIndex, int pageIndex) {
		ArrayList<AthObject> object = null;
		if (!engineReady || bookHandle == 0) {
			return object;
		}

		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return object;
		}
		if (isChapterPaginated(chapterIndex)) {
			readLock.lock();
			try {
				object = athGetObjectsInfo(bookHandle, chapterIndex, pageIndex);
			} finally {
				readLock.unlock();
			}
		}

		return object;
	}


	/** 通过章节路径获取章节页码index
	 * @param chapterPath
	 * @return
	 */
	public int getChapterPageByPath(String chapterPath) {
		int pageIndex = 0;
		if (!engineReady || bookHandle == 0 || bookDO == null) {
			return pageIndex;
		}
		// Charge type 5 books always give 0, and a negative native result is clamped to 0.
		if (5 != bookDO.getChargeType()) {
			readLock.lock();
			try {
				pageIndex = athGetChapterPageByChapterPath(bookHandle, chapterPath);
			} finally {
				readLock.unlock();
			}
			if (pageIndex < 0) {
				pageIndex = 0;
			}
		}
		return pageIndex;
	}


	/**
	 * 获取书签信息包含页码等
	 * 
	 * @param chapterIndex
	 * @param pageIndex
	 * @param bookmark
	 * @return
	 */
	public int getBookmarkInfo(int chapterIndex, int pageIndex, AthBookmark bookmark) {
		int ret = 1;

		if (!engineReady || bookHandle == 0) {
			return ret;
		}

		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return ret;
		}

		if (!isChapterPaginated(chapterIndex)) {
			return ret;
		}
		// Accepts pages 0 to count - 1, so a 5-page chapter accepts 0 to 4.
		if ((pageIndex < 0) || (pageIndex > (getChapterPageCount(chapterIndex) - 1))) {
			return ret;
		}

		readLock.lock();
		try {
			ret = athGetBookMarkInfo(bookHandle, chapterIndex, pageIndex, bookmark);
		} finally {
			readLock.unlock();
		}

		// Set after the native call, so the chapter index the caller passed wins over anything
		// native code wrote into the bookmark.
		bookmark.cIndex = chapterIndex;

		return ret;
	}

	/**
	 * 获取长按要做笔记的关键字
	 * @return
	 */
	public int getKeypointByIndex(int chapterIndex, int pageIndex, int startX,int startY, 
			int endX,int endY,AthKeyPoint keypoint) {
		int ret = 1;
		if (!engineReady || bookHandle == 0) {
			return ret;
		}
		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return ret;
		}
		if (!isChapterPaginated(chapterIndex)) {
			return ret;
		}
		readLock.lock();
		try {
			ret = athGetKeypoint(bookHandle, chapterIndex, pageIndex, startX, startY, endX, endY,keypoint);
		} finally {
			readLock.unlock();
		}
		return ret;
	}

	/** 获取选中的笔记的关键字
	 * @param chapterIndex
	 * @param offset
	 * @param len
	 * @param keypoint
	 * @return
	 */
	public int getKeypointByOffset(int chapterIndex, int offset, int len, AthKeyPoint keypoint) {
		int result = 1;
		if (!engineReady || bookHandle == 0) {
			return result;
		}
		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return result;
		}
		if (isChapterPaginated(chapterIndex)) {
			readLock.lock();
			try {
				result = athGetKeypointByOffset(bookHandle, chapterIndex, offset, len, keypoint);
			} finally {
				readLock.unlock();
			}
		}
		return result;
	}

	/** 是否需要升级书籍
	 * @return
	 */
	public boolean needUpgrade() {
		int value = 0;
		if (!engineReady || bookHandle == 0) {
			return false;
		}
		readLock.lock();
		try {
			value = athIsNeedUpgrade(bookHandle);
		} finally {
			readLock.unlock();
		}
		// Any positive native value means an upgrade is needed.
		return value > 0 ? true : false;
	}


	/**
	 * 对书签进行同步的位置校准
	 * @param chapterIndex
	 * @param keyStr
	 * @param bookmark
	 * @return
	 */
	public int translateBookmark(int chapterIndex, String keyStr, AthBookmark bookmark){
		int result = 1;
		if (!engineReady || bookHandle == 0) {
			return result;
		}
		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return result;
		}

		if (keyStr == null){
			return result;
		}

		readLock.lock();
		try {
			result = athTranslateBookmark(bookHandle, chapterIndex, keyStr, bookmark);
		} finally {
			readLock.unlock();
		}
		return result;
	}


	/**
	 * 获取笔记划线UTF-8编码的长度
	 * @param key
	 * @return
	 */
	public int getUtf8Len(String key) {
		int result = 0;
		// Calls native code without checking engineReady or taking a lock; an empty key gives 0.
		if (TextUtils.isEmpty(key)) {
			return result;
		}
		result = athUtf8Len(key);
		return result;
	}

	/**
	 * 加载 Hyphen 字典
	 * @param filePath
	 */
	public void loadHyphenDict(String filePath)
	{
		if (!engineReady) {
			return;
		}
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		readLock.lock();
		try {
			athLoadHyphenDict(filePath);
		}finally {
			readLock.unlock();
		}
	}

	/*
	 * 加载繁简转换字典
	 */

	public void loadChineseCodeConvertDict(String filePath) {
		if (!engineReady) {
			return;
		}
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		readLock.lock();
		try {
			athLoadChineseCodeConvertDict(filePath);
		} finally {
			readLock.unlock();
		}
		}

	/*
	 * 转换繁简字符
	 */

	public String convertChineseCode(String word) {
		String trans = null;
		if (!engineReady) {
			return trans;
		}
		if (TextUtils.isEmpty(word)) {
			return trans;
		}
		// No lock is taken for this conversion; an empty word or an engine that is not ready gives
		// null.
		trans = athConvertCodeForChineseString(word);
		return trans;
	}

	/**
	 * 将对象数据复制到文件
	 * @param chapterIndex
	 * @param objectPath
	 * @param newFilePath
	 * @param bufferSize
	 * @return
	 */
	public int copyObjectDataToFile(int chapterIndex, String objectPath, String newFilePath, int bufferSize) {
		int result = 1;
		if (!engineReady || bookHandle == 0) {
			return result;
		}
		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return result;
		}
		if (newFilePath == null){
			return result;
		}


		readLock.lock();
		try {
			// Passes 0 to the native stop setter before every copy, using a nested read-lock
			// acquire that is reentrant.
			stopCopyFile(0);
			result = athCopyObjectDataToFilebyIndex(bookHandle, chapterIndex, 
					objectPath, newFilePath, bufferSize);
		} finally {
			readLock.unlock();
		}
		return result;
	}

	/**
	 * 获取对象文件大小
	 * @param chapterIndex
	 * @param objectPath
	 * @return
	 */
	public int getFileSize(int chapterIndex, String objectPath) {
		// 1 is returned when the guards fail or the path is empty.
		int result = 1;
		if (!engineReady || bookHandle == 0) {
			return result;
		}
		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return result;
		}
		if (TextUtils.isEmpty(objectPath)){
			return result;
		}


		readLock.lock();
		try {
			result = athGetFileSize(bookHandle, chapterIndex, objectPath);
		} finally {
			readLock.unlock();
		}
		return result;
	}



	/**
	 * 停止复制文件
	 * @param stopvalue
	 */
	public void stopCopyFile(int stopvalue) {
		if (!engineReady) {
			return;
		}

		readLock.lock();
		try {
			athStopCopyFile(stopvalue);
		} finally {
			readLock.unlock();
		}
	}

	/** 获取章节内的媒体对象列表
	 * @param chapterIndex
	 * @return
	 */
	public ArrayList<AthObject> getMediaObjects(int chapterIndex) {
		if (!engineReady || bookHandle == 0) {
			return null;
		}
		if (chapterIndex < 0 || chapterIndex >= chapterCount) {
			return null;
		}
		readLock.lock();
		ArrayList<AthObject> athObjectArray = null;
		try {
			athObjectArray =  athGetAthObjectStructChapterMediaList(bookHandle, chapterIndex);
		} finally {
			readLock.unlock();
		}

		if (athObjectArray !=  null) {
			// Walks backwards so that removing an entry does not shift entries not yet visited. It
			// keeps only non-null objects of type 6 that have media, tags each with its chapter,
			// and sets pageTo to Integer.MAX_VALUE for media whose range is 2. An empty result
			// becomes null.
			for (int i = athObjectArray.size() -1; i >=0; i--) {
				
				AthObject data = athObjectArray.get(i);
				if (data == null
						|| data.media == null
						|| data.objectType != 6
						) {
					athObjectArray.remove(i);
				} else {
					data.chapterIndex = chapterIndex;
					switch (data.media.range) {
						case 2:
							data.media.pageTo = Integer.MAX_VALUE;
							break;
						default:
							break;
					}
				}
			}
			if (athObjectArray.size() == 0)
				athObjectArray = null;
		}
		return athObjectArray;
	}

	/**
	 * Held for callers; nothing else in this class reads it.
	 */
	private List<AthObject> mediaList = null;

	public void setMediaList(List<AthObject> mediaList) {
		this.mediaList = mediaList;
	}

	public List<AthObject> getMediaList() {
		return mediaList;
	}

	/**
	 * Native entry points resolved from the libraries loaded in the static block; the wrappers
	 * above call them with the handle and lock guards.
	 */
	public native String athAddFont(String fontPath);

	public native int athCloseBook(int bookHandle);

	public native String athConvertCodeForChineseString(String text);

	public native int athCopyObjectDataToFilebyIndex(int bookHandle, int chapterIndex, String objectPath, String outputPath, int bufferSize);

	public native int athDepaginatebyIndex(int bookHandle, int chapterIndex);

	public native int athDestroyEngine();

	public native ArrayList<AthObject> athGetAthObjectStructChapterMediaList(int bookHandle, int chapterIndex);

	public native int athGetBookMarkInfo(int bookHandle, int chapterIndex, int pageIndex, AthBookmark bookmark);

	public native int athGetChapterCount(int bookHandle);

	public native int athGetChapterEncryptInfo(int bookHandle, int chapterIndex);

	public native int athGetChapterIndexbyPath(int bookHandle, String chapterPath);

	public native int athGetChapterPageByChapterPath(int bookHandle, String chapterPath);

	public native int athGetChapterPagebyBookmark(int bookHandle, AthBookmark bookmark);

	public native String athGetChapterPathbyIndex(int bookHandle, int chapterIndex);

	public native int athGetChapterSize(int bookHandle, int chapterIndex);

	public native int athGetFileSize(int bookHandle, int chapterIndex, String objectPath);

	public native int athGetKeypoint(int bookHandle, int chapterIndex, int pageIndex, int startX, int startY, int endX, int endY, AthKeyPoint keypoint);

	public native int athGetKeypointByOffset(int bookHandle, int chapterIndex, int offset, int len, AthKeyPoint keypoint);

	public native byte[] athGetObjectDatabyIndex(int bookHandle, int chapterIndex, int len, String path);

	public native AthObject athGetObjectInfobyIndex(int bookHandle, int chapterIndex, int pageIndex, int x, int y);

	public native ArrayList<AthObject> athGetObjectsInfo(int bookHandle, int chapterIndex, int pageIndex);

	public native ArrayList<AthLine> athGetSelectedLinesbyIndex(int bookHandle, int chapterIndex, int pageIndex, int startX, int startY,
			int endX, int endY);

	public native ArrayList<AthLine> athGetSelectedLinesbyOffset(int bookHandle, int chapterIndex, int offset, int len);

	public native ArrayList<AthTOC> athGetTOC(int bookHandle);

	public native int athInitEngine(AthScreen screen);

	public native int athInitStyle(AthMargin margin, int styleFlag, int fontColor, String fontFamily, double fontScale, double lineHeight);

	public native int athIsNeedUpgrade(int bookHandle);

	public native int athLoadBookDefaultStyle(int bookHandle, String stylePath);

	public native int athLoadChineseCodeConvertDict(String dictPath);

	public native void athLoadHyphenDict(String dictPath);

	public native int athOpenBook(String bookPath, byte[] key, int drm);

	public native int athOpenBookEx(String bookPath, byte[] key, int drm, int format, int flags);

	public native int athPaginateAutoAddChapter(int bookHandle, int chapterIndex, String chapterPath, byte[] key, int encrypted);

	public native int athPaginatebyIndex(int bookHandle, int chapterIndex);

	public native int athRenderbyIndex(int bookHandle, AthImage image, int chapterIndex, int pageIndex, Bitmap bitmap);

	public native void athSetChineseCodeConvert(int type);

	public native int athSetFontColor(int color);

	public native int athSetFontConfig(String fontDir, String configDir, String fontCacheDir);

	public native void athStopCopyFile(int stop);

	public native int athTranslateBookmark(int bookHandle, int chapterIndex, String keyStr, AthBookmark bookmark);

	public native int athUtf8Len(String text);

	// 章节分页信息
	static class ChapterInfo {
		int lastPageIndex;
		int chapterSize;
		int pageCount = 0;
		boolean paginated = false;

		private ChapterInfo() {}
	}
}
