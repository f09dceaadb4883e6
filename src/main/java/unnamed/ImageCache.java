/*
 * Caches decoded bitmaps under keys built from an item key and a bitmap type, and loads missing
 * ones through thumbnail tasks that run on this task manager or on a parent one. A lookup tries
 * the size-limited LRU hard cache first. It then tries a second store: a soft-reference map, or,
 * when reference counting is on, a map of bitmaps that image views still hold. On a miss, a
 * ThumbnailTask decodes from in-memory file bytes, a local file or a download, then scales and
 * masks the result by the type's SizeInfo. The task posts MSG_BITMAP_LOAD_FINISH, and
 * handleOtherMessage notifies listeners and sets the bitmap on the view still waiting for that
 * key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.widget.BaseImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses customise the cache through decodeBitmap, createTaskBitmap, isReusable, onReuseBitmap
 * and getExtraSize. By default these return null, null, false, nothing and zero.
 */
public class ImageCache extends TaskManager {
	
	/**
	 * Called from notifyListeners. onBitmapPrepared fires on a cache hit in loadBitmapForce or on
	 * a successful load message. onBitmapFailed fires with the task's error code otherwise. obj is
	 * the value passed with the request.
	 */
	public static interface BitmapListener {
		public void onBitmapPrepared(String key, Bitmap bitmap, Object obj);
		public void onBitmapFailed(String key, int errorCode, Object obj);
	}
	
	/**
	 * Works in three phases that share decodedBitmap. onStart decodes bytes that are already
	 * available, doWork downloads only if that produced nothing, and onFinish publishes or
	 * discards the result.
	 */
	public class ThumbnailTask extends DownloadTask {

		/**
		 * May be null; loadBitmapAndCache always creates tasks without a path.
		 */
		private final String localPath;
		
		/**
		 * Bytes taken from the hard file cache. When they are present, onStart decodes them
		 * directly and does not store them in the file cache again.
		 */
		private byte[] fileData;
		private Bitmap decodedBitmap = null;
		private int bitmapType = 0;
		private boolean putToCache = true;
		/**
		 * Passed to createBitmap, and from there to each ImageDecoder as its second argument. It
		 * already carries any SizeInfo suffix that the load methods appended.
		 */
		private String originalUrl;

		public ThumbnailTask(final Context context, final String downloadUrl, final String localPath, final int bitmapType, final byte[] fileData) {
			super(context, downloadUrl, null);

			this.localPath = localPath;
			this.context = context;
			this.bitmapType = bitmapType;
			// Type 2 is the value that cancelAllTasks and release pass to cancelTasksByType, so
			// every thumbnail task is reached by those calls.
			this.type = 2;
			this.fileData = fileData;
			this.originalUrl = downloadUrl;
		}

		public void setPutToCache(boolean putToCache) {
			this.putToCache = putToCache;
		}

		public int getBitmapType() {
			return bitmapType;
		}

		@Override
		protected void onStart() {
			super.onStart();

			// A local copy is used so this.fileData stays null when the bytes come from disk; the
			// check below relies on that to store only disk-read bytes in the file cache.
			byte[] fileData = this.fileData;
			if (fileData == null && !TextUtils.isEmpty(localPath)) {
				fileData = FileUtils3.readFileBytes(localPath);
			}
			
			if (fileData != null) {
				decodedBitmap = createBitmap(bitmapType, originalUrl, fileData, false);
				if (decodedBitmap != null) { // 文件缓存
					if (this.fileData == null && putToCache) {
						putFileData(identifier, fileData);
					}
				} else {
					// Bytes that fail to decode have their local file deleted, and doWork then
					// tries the download again.
					FileUtils3.deleteFile(localPath);
				}
			} else {
				// No bytes in memory or on disk: the subclass hook may supply a bitmap. With the
				// default null, doWork downloads when a URL is set.
				decodedBitmap = createTaskBitmap(this);
			}
		}
		
		@Override
		protected void doWork() {
			// Runs only when onStart produced no bitmap and there is a URL to fetch.
			if (decodedBitmap == null && !TextUtils.isEmpty(downloadUrl)) {
				// Offline requests stop before any network call. Error code 5 reaches onFinish,
				// which forwards it as arg1 so listeners receive it through onBitmapFailed.
				if (context != null && !AndroidUtil.isNetworkAvailable(context)) {
					errorCode = 5;
					return;
				}
				FileUtils3.createParentDir(localPath);
				super.doWork();// 网络下载返回的byte流
				// Only error code 0 continues, which matches handleOtherMessage treating arg1 0 as
				// success.
				if (errorCode == 0) {
					byte[] bmpBytes = getData();
					if (bmpBytes == null) {
						errorCode = 7;
					} else {
						decodedBitmap = createBitmap(bitmapType, originalUrl, bmpBytes, true);
						// With a path but no bitmap, saveThumbnail still writes the raw bytes. The
						// cover branch writes nothing in that case, because createMookCover
						// returns null for a null bitmap.
						if (decodedBitmap != null || !TextUtils.isEmpty(localPath)) {
							// For these covers the composed PNG is written to disk, so a later
							// read of localPath decodes the composite and not the downloaded
							// image.
							if(isMookCover()){
								decodedBitmap = createMookCover(decodedBitmap);
								saveBitmapToFile(localPath,decodedBitmap,originalUrl);
							}else{
								saveThumbnail(localPath, decodedBitmap, bmpBytes);
							}
						}
					}
				}
			}
		}

		@Override
		protected void onFinish() {
			// Success needs both the base task's result and a decoded bitmap.
			if (isSuccessful() && decodedBitmap != null) {
				BitmapInfo info = new BitmapInfo();
				info.key = identifier;
				info.type = bitmapType;
				info.bitmap = decodedBitmap;
				info.value = getTag();
				
				if (putToCache) {
					// Without reference counting the bitmap enters the hard cache at once. With
					// it, the bitmap waits in referencedBitmaps until handleOtherMessage moves it
					// into the hard cache when arg2 is 1.
					if (!enableReferCount) {
						putBitmapInfo(info.key, info);
					} else {
						if (referencedBitmaps != null)
							referencedBitmaps.put(info.key, info);
					}
				}
				
				// arg1 carries the error code and arg2 says whether the result should be cached.
				// The handler reads both.
				Message message = ImageCache.this.handler.obtainMessage(MSG_BITMAP_LOAD_FINISH, errorCode, putToCache ? 1 : 0, info);
				ImageCache.this.handler.sendMessage(message);
			} else {
				BitmapInfo info = new BitmapInfo();
				info.key = identifier;
				info.type = bitmapType;
				info.value = getTag();
				
				// 取消
				boolean canceled = cancelled;// 标记删除Task
				boolean reUse = false;
				// A cancelled task sends no message. Its bitmap goes to onReuseBitmap only if
				// isReusable accepts it (default false), and is recycled otherwise.
				if(canceled) {
					reUse= isReusable(info);// 复用
                    if(reUse) {
                        onReuseBitmap(info);
                    }else{
                        BitmapUtils.recycleBitmap(decodedBitmap);
                        decodedBitmap = null; //丢给GC回收
                    }
                }else {
                    // Also reached when the download succeeded but decoding gave null. arg1 is
                    // then 0 while info.bitmap is null, so handleOtherMessage reports
                    // onBitmapFailed with code 0.
                    Message message = ImageCache.this.handler.obtainMessage(MSG_BITMAP_LOAD_FINISH, errorCode, 0, info);
                    ImageCache.this.handler.sendMessage(message);
                    // 错误
                    BitmapUtils.recycleBitmap(decodedBitmap);
                    decodedBitmap = null;
                }
			}
			super.onFinish();
		}

		/**
		 * Encodes the bitmap as PNG at quality 100 and creates parent directories first. An
		 * IOException is dropped without reporting, so the task still ends as successful.
		 */
		private void saveBitmapToFile(String localPath, Bitmap bmp, String imageData) {
			if (bmp != null && !TextUtils.isEmpty(localPath)) {
				File thumbFile = new File(localPath);
				thumbFile.getParentFile().mkdirs();

					try {
						thumbFile.createNewFile();
						OutputStream fOut = new FileOutputStream(thumbFile);
						try {
							bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}
					} catch (IOException e) {

					}
			}
		}
		/**
		 * 判断是否公共图书封面
		 */
		private boolean isMookCover() {
			// True only for bitmap type 1 with a BookInfo tag whose charge type is 99. The
			// instanceof test already rules out a null tag.
			boolean isMookCover =false;
			Object tag = getTag();
			if (tag!=null && tag instanceof BookInfo ) {
				if(bitmapType == 1){
					BookInfo bookDO=(BookInfo)tag;
					if(bookDO.getChargeType()==99){
						isMookCover=true;
					}
				}
			}
			return isMookCover;
		}
		
		/**
		 * 如果是公共图书，则先组合Bitmap
		 */
		private Bitmap createMookCover(Bitmap bmp) {
			Bitmap ret = null;
			if(bmp==null){
				return ret;
			}
			
			// The result takes the shadow drawable's intrinsic size, whatever the downloaded
			// cover's dimensions.
			Drawable background_mook = context.getResources().getDrawable(R.drawable.bookshelf_cover_shadow);
			int bgWidth = background_mook.getIntrinsicWidth(); 
			int bgHeight = background_mook.getIntrinsicHeight();

			// 获取公共图书的标识图片
			BitmapDrawable book_mask = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bookshelf_cover_mook_mark);
			
			// Places the mark at the bottom-left. For example, a 160 px tall shadow and a 30 px
			// tall mark give y = 130.
			float bookCoverY = bgHeight - book_mask.getIntrinsicHeight();

			LogUtils.verbose("CreateCover", "mook cover org: (" + bmp.getWidth() + ", " + bmp.getHeight() + ")");
			ret = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(ret);
			
			int picWidth = bgWidth;
			Matrix matrix = new Matrix();
			// The cover is stretched to fill the shadow. For example, 240x360 into a 120x160
			// shadow gives 0.5 and 0.444.
			float scaleWidth = (picWidth * 1.0f)/bmp.getWidth();
			float scaleHeight =(bgHeight * 1.0f)/bmp.getHeight();
			LogUtils.verbose("CreateCover", "mook cover org: (" + scaleWidth + ", " + scaleHeight + ")");
			canvas.save();
			matrix.setScale(scaleWidth, scaleHeight);
			canvas.drawBitmap(bmp, matrix, null);
			canvas.restore();
			
			canvas.save();
			// Drawn unscaled after the cover, so the mark sits on top of it.
			canvas.drawBitmap(book_mask.getBitmap(), 0, bookCoverY, null);
			canvas.restore();
			
			return ret;
		}

		@Override
		protected void onError(final Exception ex) {
			super.onError(ex);
		}
		
		@Override
		public void onCleanup() {
			super.onCleanup();
			// Only references are dropped; the bitmap is not recycled, because onFinish may
			// already have put it into a cache or a message.
			decodedBitmap = null;
			fileData = null;
		}
	}

	/**
	 * trimUnusedBitmaps keeps the hard-cache entries whose keys appear in the returned map, and it
	 * removes those keys from that map as it goes.
	 */
	public static interface UsingKeysProvider {
		public Map<String, String> getUsingKeys();
	}
	
	/**
	 * Decoders are tried in the order they were added. They are used only when decodeBitmap
	 * returns null and the bytes are neither JPEG nor PNG; the first decoder whose canDecode
	 * returns true decodes the bytes.
	 */
	public static interface ImageDecoder {
		public boolean canDecode(byte[] imageData, String abTest);
		public Bitmap decode(byte[] imageData, String abTest);
	}

	private static final int MSG_BITMAP_LOAD_FINISH = 100;

	/**
	 * In reference-counting mode, inHardCache is true while the entry sits in both the hard cache
	 * and unusedBitmaps. refCount is raised by addReference and lowered by releaseReference.
	 */
	public static class BitmapInfo {
		public String key;
		public Object value; // Bookinfo，可以根据关联的book类型做部分的处理
		public Bitmap bitmap; // 图片Bitmap
		public int type; // 图片类型
		public boolean inHardCache;
		public int refCount;
		
		public void recycle() {
			BitmapUtils.recycleBitmap(bitmap);
			bitmap = null;
		}
	}

	/**
	 * Looked up by bitmap type. Without an entry, decoding uses width and height 0, the MATRIX
	 * scale type, no mask and no URL suffix.
	 */
	public static class SizeInfo {
		public String suffix; // 图片尾缀
		public int type;
		public int width;
		public int height;
		public Drawable mask; // mask
		public ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;
	}
	
	/**
	 * Counts entries, not bytes, and is read by the soft map's removeEldestEntry.
	 */
	private int softCacheSize = 50;
	/**
	 * 5 acts as the default: only other values are applied to new tasks.
	 */
	private int priority = 5;
	
	/**
	 * Fixed by the constructor. It selects the second-level store: unusedBitmaps when on,
	 * softBitmapCache when off.
	 */
	private boolean enableReferCount = false;
	
	/**
	 * When set, new tasks may be executed by this manager instead, and getTask and cancelTask
	 * search it after this one.
	 */
	private TaskManager parentCache;
	
	/**
	 * Bounded in bytes through sizeOf. Removal side effects are handled in entryRemoved.
	 */
	private LruCache<String, BitmapInfo> hardBitmapCache;
	private LruCache<String, byte[]> hardFileCache;
	private LinkedHashMap<String, SoftReference<BitmapInfo>> softBitmapCache;

	private UsingKeysProvider usingKeysProvider;

	/**
	 * Maps each key to the view waiting for that load. The latest view for a key wins, and the
	 * entry is removed when the load message is handled.
	 */
	private final ConcurrentHashMap<String, ImageView> imageViews = new ConcurrentHashMap<String, ImageView>(32);

	/**
	 * Created only when reference counting is on. It holds newly decoded bitmaps between onFinish
	 * and the handler, and load methods consult it on a cache miss.
	 */
	private ConcurrentHashMap<String, BitmapInfo> referencedBitmaps = null;

	private SparseArray<SizeInfo> sizeInfos = new SparseArray<SizeInfo>();
	/**
	 * In reference-counting mode every entry put in the hard cache is also put here. It stays here
	 * after eviction, so getBitmapInfo can restore it while views still use it.
	 */
	private ConcurrentHashMap<String, BitmapInfo> unusedBitmaps = new ConcurrentHashMap<String, BitmapInfo>();

	private ArrayList<BitmapListener> bitmapListeners = new ArrayList<BitmapListener>();
	
	// 2G or 3G setting flag
	private boolean downloadOnly = false;

	/**
	 * BaseImageView reports its references here once setReferenceImageView has installed this
	 * listener.
	 */
	private final BaseImageView.OnReferenceImageListener referenceListener = new BaseImageView.OnReferenceImageListener() {
		@Override
		public void onReferenceImage(String key) {
			ImageCache.this.addReference(key);
		}
		@Override
		public void onUnReferenceImage(String key) {
			ImageCache.this.releaseReference(key);
		}
	};
	
	/**
	 * The hard and file cache sizes are in bytes as measured by sizeOf, and the soft size is in
	 * entries. A size of 0 leaves that store null.
	 */
	public ImageCache(Context context, int maxTaskCount, boolean flowControl, int hardCacheSize, int softCacheSize, int hardFileCacheSize, boolean enableReferCount) {
		super(context, maxTaskCount, flowControl);
		
		this.enableReferCount = enableReferCount;
		setHardCacheSize(hardCacheSize);
		setSoftCacheSize(softCacheSize);
		setFileCacheSize(hardFileCacheSize);
		if (this.enableReferCount) {
			referencedBitmaps = new ConcurrentHashMap<String, BitmapInfo>(10);
		}
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Replaces any earlier entry for the type and affects only later decodes and URLs.
	 */
	public void putSizeInfo(int type, int width, int height, ImageView.ScaleType scaleType, String imageSuffix, Drawable mask) {
		SizeInfo sizeInfo = new SizeInfo();
		sizeInfo.type = type;
		sizeInfo.width = width;
		sizeInfo.height = height;
		sizeInfo.scaleType = scaleType;
		sizeInfo.suffix = imageSuffix;
		sizeInfo.mask = mask;
		if (sizeInfos != null) {
			sizeInfos.put(type, sizeInfo);
		}
	}
	
	public void setParentManager(TaskManager manager) {
		parentCache = manager;
	}

	public void setUsingKeysProvider(UsingKeysProvider provider) {
		usingKeysProvider = provider;
	}

	/**
	 * Duplicates are checked by identity, so the same listener is never added twice.
	 */
	public void addListener(BitmapListener l) {
		if (l == null || bitmapListeners == null)
			return;
		
		synchronized (bitmapListeners) {
			for (int i = 0; i < bitmapListeners.size(); i++) {
				BitmapListener temp = bitmapListeners.get(i);
				if (temp == l)
					return;
			}
			bitmapListeners.add(l);
		}
	}

	public void removeListener(BitmapListener l) {
		if (l == null || bitmapListeners == null)
			return;
		
		synchronized (bitmapListeners) {
			for (int i = 0; i < bitmapListeners.size(); i++) {
				BitmapListener temp = bitmapListeners.get(i);
				if (temp == l) {
					bitmapListeners.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Listeners are called while the list lock is held.
	 */
	private void notifyListeners(boolean success, String key, Bitmap bmp, int errorCode, Object object) {
		if (bitmapListeners == null)
			return;
		
		synchronized (bitmapListeners) {
			final int size = bitmapListeners.size();
			for (int i = 0; i < size; i++) {
				BitmapListener l = bitmapListeners.get(i);
				if (l != null) {
					if (success) {
						l.onBitmapPrepared(key, bmp, object);
					} else {
						l.onBitmapFailed(key, errorCode, object);
					}
				}
			}
		}
	}

	@Override
	public void release() {
		super.release();

		// Pending load messages are removed first, so no result reaches listeners or views after
		// release.
		handler.removeMessages(MSG_BITMAP_LOAD_FINISH);

		if (bitmapListeners != null) {
			synchronized (bitmapListeners) {
				bitmapListeners.clear();
				bitmapListeners = null;
			}
		}
		
		if (parentCache != null) {
			parentCache.cancelTasksByType(2);
			parentCache = null;
		}
		
		cancelAllTasks();
		// 清除所有的Task，等待GC
		if (sizeInfos != null) {
			sizeInfos.clear();
			sizeInfos = null;
		}

		if (unusedBitmaps != null) {
			recycleMap(unusedBitmaps);
			unusedBitmaps = null;
		}

		// Bitmaps are recycled from a snapshot and the cache is dropped rather than evicted, so
		// entryRemoved does not run for them.
		if (hardBitmapCache != null) {
			if (hardBitmapCache.size() > 0) {
				Map<String, BitmapInfo> map = hardBitmapCache.snapshot();
				recycleMap(map);
			}
			hardBitmapCache = null;
		}

		if (softBitmapCache != null) {
			for (Map.Entry<String, SoftReference<BitmapInfo>> entry : softBitmapCache.entrySet()) {
				SoftReference<BitmapInfo> reference = entry.getValue();
				if (reference != null) {
					BitmapInfo info = reference.get();
					if (info != null) {
						info.recycle();
					}
				}
			}
			softBitmapCache.clear();
			softBitmapCache = null;
		}
		usingKeysProvider = null;
	}

	/**
	 * Removes hard entries one by one so entryRemoved runs for each one: in soft mode they move to
	 * the soft map, and in reference mode unreferenced ones are recycled or reused. The other two
	 * maps are cleared without recycling.
	 */
	public void clearMemory() {
		if (hardBitmapCache != null && hardBitmapCache.size() > 0) {
			Map<String, BitmapInfo> map = hardBitmapCache.snapshot();
			if (map == null) 
				return;
			
			Iterator<Map.Entry<String, BitmapInfo>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, BitmapInfo> entry = it.next();
				String key = entry.getKey();
				if (key != null) {
					hardBitmapCache.remove(key);
				}
			}
		}

		if (referencedBitmaps != null) {
			referencedBitmaps.clear();
		}

		if (unusedBitmaps != null) {
			unusedBitmaps.clear();
		}
	}
	
	/**
	 * Example: the hard cache holds A, B and C and the provider returns {B}. A and C are removed
	 * through entryRemoved, B stays, and B is deleted from the provider's map.
	 */
	public void trimUnusedBitmaps() {
		if (hardBitmapCache != null && hardBitmapCache.size() > 0) {
			Map<String, BitmapInfo> map = hardBitmapCache.snapshot();
			if (map == null) 
				return;

			Map<String, String> usingKeys = null;
			if (usingKeysProvider != null) {
				usingKeys = usingKeysProvider.getUsingKeys();
			}

			Iterator<Map.Entry<String, BitmapInfo>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, BitmapInfo> entry = it.next();
				String key = entry.getKey();
				if (key != null) {
					if (usingKeys != null && usingKeys.containsKey(key)) {
						usingKeys.remove(key);
						continue;
					}
					
					hardBitmapCache.remove(key);
				}
			}
		}
	}
	
	/**
	 * Empties the whole file cache, one entry at a time.
	 */
	public void trimFileCache() {
		if (hardFileCache != null && hardFileCache.size() > 0) {
			Map<String, byte[]> map = hardFileCache.snapshot();
			if (map == null) 
				return;
			
			Iterator<Map.Entry<String, byte[]>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, byte[]> entry = it.next();
				String key = entry.getKey();
				if (key != null) {
					hardFileCache.remove(key);
				}
			}
		}
	}
	
	@Override
	public boolean cancelTask(String itemKey) {
		boolean cancelledParent = false;
		// The parent is asked only when this manager did not cancel the task. The waiting view is
		// dropped either way.
		boolean cancelledSelf = super.cancelTask(itemKey);
		if (!cancelledSelf && parentCache != null) {
			cancelledParent = parentCache.cancelTask(itemKey);
		}

		if (imageViews != null && itemKey != null) {
			imageViews.remove(itemKey);
		}
		return cancelledSelf || cancelledParent;
	}

	@Override
	public void cancelAllTasks() {
		// 批处理
		if (imageViews != null) {
			imageViews.clear();
		}
		
		// Thumbnail tasks are type 2, here and on the parent manager.
		cancelTasksByType(2);
		
		if (parentCache != null) {
			parentCache.cancelTasksByType(2);
		}
	}

	/**
	 * Removes matching thumbnail tasks from both task maps through the iterator, stops them and
	 * forgets their waiting views. Tasks of other classes are left alone.
	 */
	public void removeThumbnailTasks(final int bitmapType) {
		if (tasks == null) 
			return;

		Iterator<Map.Entry<String, BaseTask>> it = null;
		it = tasks.entrySet().iterator();
		if (it != null) {
			while (it.hasNext()) {
				Map.Entry<String, BaseTask> entry = it.next();
				String key = entry.getKey();
				BaseTask task = entry.getValue();
				if (task instanceof ThumbnailTask) {
					ThumbnailTask thumbnailTask = (ThumbnailTask) task;
					if (bitmapType == thumbnailTask.getBitmapType()) {
						it.remove();
						stopTask(task);
						if (imageViews != null && task.getIdentifier() != null) {
							imageViews.remove(task.getIdentifier());
						}
					}
				}
			}
			
			if (parentCache != null && parentCache.tasks != null) {
				it = parentCache.tasks.entrySet().iterator();
				if (it != null) {
					while (it.hasNext()) {
						Map.Entry<String, BaseTask> entry = it.next();
						String key = entry.getKey();
						BaseTask task = entry.getValue();
						if (task instanceof ThumbnailTask) {
							ThumbnailTask thumbnailTask = (ThumbnailTask) task;
							if (bitmapType == thumbnailTask.getBitmapType()) {
								it.remove();
								stopTask(task);
								if (imageViews != null && task.getIdentifier() != null) {
									imageViews.remove(task.getIdentifier());
								}
							}
						}
					}
				}
			}
		}
	}

	private void recycleMap(Map<String, BitmapInfo> map) {
		if (map == null) return;
		for (Map.Entry<String, BitmapInfo> entry : map.entrySet()) {
			BitmapInfo info = entry.getValue();
			if (info != null) {
				info.recycle();
			}
		}
		// The map is emptied after its bitmaps are recycled, so no recycled entry remains in it.
		map.clear();
	}

	@Override
	public BaseTask getTask(String itemKey) {
		BaseTask task = super.getTask(itemKey);
		if (task == null && parentCache != null) {
			task = parentCache.getTask(itemKey);
		}
		return task;
	}
	
	/**
	 * For example, item "123" with type 1 gives "ImageCache#123#1". The load methods treat any key
	 * containing '#' as already built.
	 */
	public String buildKey(String itemKey, int bitmapType) {
		return "ImageCache#" + itemKey + "#" + bitmapType;
	}

	public Bitmap loadBitmap(final String key, final int bitmapType, final ImageView imageView, final boolean putToCache, final Object value) {
		// No URL or path is passed, so a miss with no file-cache bytes can only be served by
		// createTaskBitmap.
		return loadBitmapAndCache(key, bitmapType, null, null, imageView, putToCache, value);
	}

	/**
	 * With putToCache false the caches are skipped and a task is queued unless one already exists
	 * for the key. A hit sets the image but, unlike loadBitmapForce, does not notify listeners.
	 */
	public Bitmap loadBitmapAndCache(String key, final int bitmapType, String downloadUrl, final String localPath, final ImageView imageView, final boolean putToCache, final Object value) {
		if (key == null) {
			return null;
		}
		
		if (!key.contains("#")) {
			key = buildKey(key, bitmapType);
		}
		
		Bitmap bmp = null;
		if (putToCache) {
			bmp = getBitmap(key);
			
			if (bmp == null && enableReferCount && referencedBitmaps != null) {
				BitmapInfo info = referencedBitmaps.get(key);
				if (info != null) {
					bmp = info.bitmap;
				}
			}
		}
		
		if (imageView != null) {
			// The tag is set before any async work, so handleOtherMessage can check that the view
			// still shows this key and skip a view that has since been reused.
			imageView.setTag(key);
		}

		if (bmp != null) {
			if (imageView != null) {
				if (enableReferCount && (imageView instanceof BaseImageView)) {
					BaseImageView biv = (BaseImageView) imageView;
					biv.setImageBitmap(key, bmp);
				} else {
					imageView.setImageBitmap(bmp);
				}
			}
		} else {
			// With downloadOnly set and no Wi-Fi, a cache miss returns here and starts no task.
			if (downloadOnly && !AndroidUtil.isWifiConnected(context)) { // 2G/3G设置为只下载 && 当前使用2G/3G && 请求网络获取图片的时候
				return bmp;
			}
			// download task
			if (imageViews != null && imageView != null) {
				// The latest view for the key replaces any earlier one, so only it is updated when
				// the load finishes.
				imageViews.remove(key);
				imageViews.put(key, imageView); // 以ImageCache中的key为准
			}
			
			// An existing task for the key, on either manager, is reused. The view registered
			// above still receives its result.
			ThumbnailTask task = (ThumbnailTask) getTask(key);
			if (task == null) {
				byte[] cpuData = null;
				if (putToCache && hardFileCache != null) {
					cpuData = hardFileCache.get(key);
				}
				
				SizeInfo sizeInfo = getSizeInfo(bitmapType);
				// For example, with downloadUrl "cover/1.jpg" and suffix "_s.jpg", the task
				// fetches "cover/1.jpg_s.jpg".
				if(sizeInfo != null && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(sizeInfo.suffix)){
					downloadUrl = downloadUrl.trim();
					if(!TextUtils.isEmpty(downloadUrl)){
						downloadUrl += sizeInfo.suffix;
					}
				}
				
				// File-cache bytes go into the task, so onStart can decode them without touching
				// disk or network.
				ThumbnailTask downloadTask = new ThumbnailTask(context, downloadUrl, null, bitmapType, cpuData);
				downloadTask.setIdentifier(key);
				downloadTask.setTag(value); // bookInfo
				downloadTask.setPutToCache(putToCache);
				downloadTask.setQueuePriority(100L);
				if (priority != 5) {
					downloadTask.setPriority(priority);
				}
				if (parentCache == null) {
					// When a parent is set it always runs these tasks.
					executeTask(downloadTask, true, false);
				} else {
					parentCache.executeTask(downloadTask, true, false);
				}
			}
		}
		return bmp;
	}
	
	public Bitmap loadBitmapByUrl(String key, int bitmapType, String downloadUrl, String localPath, ImageView imageView) {
		return loadBitmapWithValue(key, bitmapType, downloadUrl, localPath, imageView, null);
	}
	
	public Bitmap loadBitmapWithValue(String key, int bitmapType, String downloadUrl, String localPath, ImageView imageView, Object value) {
		return loadBitmapForce(key, bitmapType, downloadUrl, localPath, imageView, value, false);
	}

	/**
	 * forceDownload only bypasses the downloadOnly gate; the cache lookups and the task reuse stay
	 * the same.
	 */
	public Bitmap loadBitmapForce(String key, int bitmapType, String downloadUrl, String localPath, ImageView imageView, Object value, boolean forceDownload) {
		if (key == null) {
			return null;
		}
		
		if (!key.contains("#")) {
			key = buildKey(key, bitmapType);
		}

		Bitmap bmp = getBitmap(key);
		if (bmp == null && enableReferCount && referencedBitmaps != null) {
			BitmapInfo info = referencedBitmaps.get(key);
			if (info != null) {
				bmp = info.bitmap;
			}
		}

		if (imageView != null) {
			imageView.setTag(key);
		}

		if (bmp != null) {
			if (imageView != null) {
				if (enableReferCount && (imageView instanceof BaseImageView)) {
					BaseImageView biv = (BaseImageView) imageView;
					biv.setImageBitmap(key, bmp);
				} else {
					imageView.setImageBitmap(bmp);
				}
			}
			// Listeners hear about hits synchronously, on the calling thread.
			notifyListeners(true, key, bmp, 0, value);
		} else {
			if (downloadOnly && !AndroidUtil.isWifiConnected(context) && !forceDownload) { // 2G/3G设置为只下载 && 当前使用2G/3G
				return bmp;
			}
			// download task
			if (imageViews != null && imageView != null) {
				imageViews.remove(key);
				imageViews.put(key, imageView); // 以ImageCache中的key为准
			}
			
			ThumbnailTask task = (ThumbnailTask) getTask(key);
			if (task == null) {
				byte[] cpuData = null;
				if (hardFileCache != null) {
					cpuData = hardFileCache.get(key);
				}
				
				SizeInfo sizeInfo = getSizeInfo(bitmapType);
				if(sizeInfo != null && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(sizeInfo.suffix)){
					downloadUrl = downloadUrl.trim();
					// A URL equal to "invalid" is kept as it is, without the suffix.
					if(!TextUtils.isEmpty(downloadUrl) && !downloadUrl.equals("invalid")){
						downloadUrl +=sizeInfo.suffix;
					}
				}
				ThumbnailTask downloadTask = new ThumbnailTask(context, downloadUrl, localPath, bitmapType, cpuData);
				downloadTask.setIdentifier(key);
				downloadTask.setTag(value); // bookInfo
				downloadTask.setQueuePriority(100L);//队列优先级
				if (priority != 5) {
					downloadTask.setPriority(priority);
				}
				// A task whose local file already exists runs on this manager. Otherwise it runs
				// on the parent, when one is set.
				if(parentCache != null && !FileUtils3.fileExists(localPath))
				{
					parentCache.executeTask(downloadTask, true, false);
				}
				else
				{
					executeTask(downloadTask, true, false);
				}
			}
		}
		return bmp;
	}
	
	public Bitmap loadBitmapByPath(String key, int bitmapType, String downloadUrl, String localPath) {
		return loadBitmapByUrl(key, bitmapType, downloadUrl, localPath, null);
	}

	/**
	 * Never starts a task and does not consult referencedBitmaps. It uses plain setImageBitmap
	 * even in reference-counting mode.
	 */
	public Bitmap loadCachedBitmap(String key, int bitmapType, ImageView imageView) {
		if (key == null) {
			return null;
		}
		
		if (!key.contains("#")) {
			key = buildKey(key, bitmapType);
		}

		Bitmap bmp = getBitmap(key);
		if (imageView != null) {
			imageView.setTag(key);
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			} 
		}
		return bmp;
	}
	
	public Bitmap getCachedBitmap(String key, int bitmapType) {
		if (key != null) {
			if (!key.contains("#")) {
				key = buildKey(key, bitmapType);
			}
			return loadCachedBitmap(key, bitmapType, null);
		}
		return null;
	}
	
	/**
	 * Does not recycle directly. What happens to the bitmap is decided by the hard cache's
	 * entryRemoved.
	 */
	public void removeBitmapByType(String key, int bitmapType) {
		if (key == null)
			return;
		
		if (!key.contains("#")) {
			key = buildKey(key, bitmapType);
		}
		
		BitmapInfo info = null;
		if (hardBitmapCache != null) {
			info = hardBitmapCache.remove(key);
		}
		// The secondary map is cleared too, since removing from the hard cache may have moved the
		// entry there.
		if (enableReferCount) {
			if (unusedBitmaps != null) {
				unusedBitmaps.remove(key);
			}
		} else {
			if (softBitmapCache != null) {
				synchronized (softBitmapCache) {
					softBitmapCache.remove(key);
				}
			}
		}
	}

	/**
	 * Acts only on ids that are already built keys, so the type 0 passed on never changes the key.
	 * It drops the cached bitmap and leaves tasks alone.
	 */
	public void removeTaskById(String id) {
		if (id == null)
			return;

		if (id.contains("#")) {
			removeBitmapByType(id, 0);
		}
	}

	/**
	 * Needed in reference-counting mode: without it the view's references never reach addReference
	 * and releaseReference.
	 */
	public void setReferenceImageView(BaseImageView imageView) {
		if (imageView != null) {
			imageView.setOnReferenceImageListener(referenceListener);
		}
	}

	public SizeInfo getSizeInfo(int type) {
		return (sizeInfos == null) ? null : sizeInfos.get(type);
	}

	/**
	 * 解码图片
	 */
	protected Bitmap decodeBitmap(byte[] bmpBytes, int desWidth, int desHeight, boolean download) {
		// The default returns null, so createBitmap falls back to JPEG/PNG sampling or the
		// registered decoders. download tells an override whether the bytes were just fetched.
		return null;
	}
	
	private Bitmap createBitmap(int bitmapType, String downloadUrl, byte[] fileData, boolean download) {
		if (fileData == null) return null;
		
		SizeInfo sizeInfo = getSizeInfo(bitmapType);
		ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;
		if (sizeInfo != null) {
			scaleType = sizeInfo.scaleType;
		}
		
		// Without a SizeInfo the target size is 0 by 0, and sampling and scaling receive those
		// zeros.
		int desWidth = 0;
		if (sizeInfo != null) desWidth = sizeInfo.width;
		int desHeight = 0;
		if (sizeInfo != null) desHeight = sizeInfo.height;
		
		Bitmap bmp = decodeBitmap(fileData, desWidth, desHeight, download);
		Bitmap newBmp = null;
			
		if (bmp == null) {
			// Bytes in another format go to the decoders. If none accepts them, the result is null
			// and the caller treats that as a failed decode.
			if (BitmapUtils.isJpeg(fileData) || BitmapUtils.isPng(fileData)) {
				bmp = BitmapUtils.decodeSampledBitmap(fileData, desWidth, desHeight);
			} else {
				// AUTO HELPER
				for (ImageDecoder helper : decoders) {
					if(helper.canDecode(fileData, downloadUrl)) {
						bmp = helper.decode(fileData, downloadUrl);
						break;
					}
				}
			}
		}
		// Every decoded bitmap is scaled and masked, including ones that a decodeBitmap override
		// returns.
		if (bmp != null) {
			newBmp = scaleBitmap(scaleType, bmp, desWidth, desHeight, sizeInfo);
		}
		
		return newBmp;
	}

	private Bitmap scaleBitmap(ImageView.ScaleType scaleType, Bitmap bmp, int desWidth, int desHeight, SizeInfo sizeInfo) {
		Bitmap reBmp = BitmapUtils.scaleBitmapByType(scaleType, bmp, desWidth, desHeight);
		Bitmap newBmp = applyMask(reBmp, sizeInfo);
		
		return newBmp;
	}

	private Bitmap applyMask(Bitmap bmp, SizeInfo sizeInfo) {
		if (bmp == null)
			return null;
		
		// The mask is applied at the SizeInfo width and height, not at the bitmap's own size.
		return (sizeInfo == null || sizeInfo.mask == null) ? bmp : BitmapUtils.maskBitmap(bmp, sizeInfo.mask, sizeInfo.width, sizeInfo.height);
	}

	private boolean putFileData(String itemKey, byte[] imageData) {
		if (hardFileCache != null && imageData != null) {
			hardFileCache.put(itemKey, imageData);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * In reference mode the entry is also registered in unusedBitmaps and flagged inHardCache.
	 * Putting a key that already exists makes LruCache pass the old value to entryRemoved.
	 */
	private boolean putBitmapInfo(String itemKey, BitmapInfo info) {
		if (hardBitmapCache != null && itemKey != null && info != null) {
			if (enableReferCount) {
				if (unusedBitmaps != null) {
					info.inHardCache = true;
					unusedBitmaps.put(itemKey, info);
				}
			}
			hardBitmapCache.put(itemKey, info);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A second-level hit is put back into the hard cache, so repeated lookups stay in the faster
	 * store. Entries whose bitmap was recycled count as misses.
	 */
	public BitmapInfo getBitmapInfo(String itemKey) {
		if (hardBitmapCache == null || itemKey == null) {
			return null;
		}

		BitmapInfo info = hardBitmapCache.get(itemKey);
		if (info == null || info.bitmap == null || info.bitmap.isRecycled()) {
			info = null;
			if (enableReferCount) {
				do {
					if (unusedBitmaps == null)
						break;
					
					info = unusedBitmaps.get(itemKey);
					if (info != null && info.bitmap != null && !info.bitmap.isRecycled()) {
						putBitmapInfo(itemKey, info);
						break;
					} else {
						info = null;
					}
				} while(false);
			} else {
				do {
					if (softBitmapCache == null)
						break;
					
					SoftReference<BitmapInfo> reference;
					synchronized (softBitmapCache) {
						// The soft entry is removed first. putBitmapInfo then moves it back into
						// the hard cache, so the key is never held by both at once.
						reference = softBitmapCache.remove(itemKey);
					}
					if (reference != null) {
						info = reference.get();
						if (info != null && info.bitmap != null && !info.bitmap.isRecycled()) {
							putBitmapInfo(itemKey, info);
							break;
						} else {
							info = null;
						}
					}
				} while(false);
			}
		}
		return info;
	}

	private Bitmap getBitmap(String itemKey) {
		BitmapInfo info = getBitmapInfo(itemKey);
		return (info != null) ? info.bitmap : null;
	}

	/**
	 * getBitmapInfo may promote the entry. A bitmap that is still in flight is found in
	 * referencedBitmaps, so a view can count it before the handler caches it.
	 */
	private void addReference(String itemKey) {
		BitmapInfo info = getBitmapInfo(itemKey);
		if (info == null && enableReferCount && referencedBitmaps != null) {
			info = referencedBitmaps.get(itemKey);
		}
		if (info != null) {
			info.refCount++;
		}
	}

	/**
	 * Only entries tracked in unusedBitmaps are counted down, and a count that is already 0 is
	 * left as it is.
	 */
	private void releaseReference(String itemKey) {
		if (unusedBitmaps == null || itemKey == null)
			return;
		
		BitmapInfo info = unusedBitmaps.get(itemKey);
		if (info != null) {
			if (info.refCount > 0) {
				info.refCount--;
				if (info.refCount == 0) {
					boolean reusable = isReusable(info);
					if (reusable) {
						unusedBitmaps.remove(itemKey);
						
						BitmapInfo temp = info;
						// inHardCache is cleared before the remove, so entryRemoved, which acts
						// only on flagged entries, does not recycle or reuse this bitmap a second
						// time.
						if (info.inHardCache) {
							info.inHardCache = false;
							temp = hardBitmapCache.remove(itemKey);
						}
						onReuseBitmap(temp);
					} else {
						// An entry still in the hard cache keeps its bitmap; only one that was
						// already evicted is recycled here.
						if (!info.inHardCache) {
							unusedBitmaps.remove(itemKey);
							info.recycle();
						}
					}
				}
			}
		}
	}

	protected Bitmap createTaskBitmap(ThumbnailTask task) {
		return null;
	}

	/**
	 * Writes the downloaded bytes unchanged rather than re-encoding bmp. Errors are printed and
	 * otherwise ignored.
	 */
	protected void saveThumbnail(String path, Bitmap bmp, byte[] imageData) {
		if (path != null && imageData != null) {
			File thumbFile = new File(path);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(thumbFile);
				out.write(imageData);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	protected boolean isReusable(BitmapInfo info) {
		return false;
	}

	protected void onReuseBitmap(BitmapInfo info) {}

	protected int getExtraSize(BitmapInfo thumbnailInfo) {
		return 0;
	}

	public void setHardCacheSize(final int size) {
		// Evicting before dropping the cache lets entryRemoved run for every entry. A nonzero size
		// replaces any existing cache with an empty one and does not pass the old entries to
		// entryRemoved.
		if (size == 0) {
			if (hardBitmapCache != null) {
				hardBitmapCache.evictAll();
				hardBitmapCache = null;
			}
		} else {
			hardBitmapCache = new LruCache<String, BitmapInfo>(size) {

				@Override
				protected int sizeOf(String key, BitmapInfo thumbnailInfo) {
					// Cost in bytes. For example, a 120x160 ARGB_8888 bitmap has 480 row bytes, so
					// it costs 480 * 160 = 76800 plus getExtraSize. An entry with no bitmap costs
					// 1.
					int size = 1;
					if (thumbnailInfo != null && thumbnailInfo.bitmap != null) {
						size = thumbnailInfo.bitmap.getRowBytes() * thumbnailInfo.bitmap.getHeight();
						int extraSize = getExtraSize(thumbnailInfo);
						size += extraSize;
					}
					return size;
				}
				
				@Override
				protected void entryRemoved(boolean evicted, String key, BitmapInfo oldValue, BitmapInfo newValue) {
					// In reference mode the entry is released only if it is still flagged,
					// unreferenced and not yet recycled. A referenced entry stays in
					// unusedBitmaps, and releaseReference recycles it later.
					if (enableReferCount && unusedBitmaps != null) {
						if (oldValue != null) {
							if (oldValue.inHardCache) {
								oldValue.inHardCache = false;
								do {
									if (oldValue.refCount > 0 || oldValue.bitmap == null || oldValue.bitmap.isRecycled())
										break;
									
									boolean reusable = isReusable(oldValue);
									if (!reusable) {
										oldValue.recycle();
									} else {
										onReuseBitmap(oldValue);
									}
								} while(false);
							}
						}
					} else {
						// In soft mode every removal, whether an eviction, an explicit remove or a
						// replacement, moves the old value into the soft map.
						if (softBitmapCache != null) {
							synchronized (softBitmapCache) {
								softBitmapCache.put(key, new SoftReference<ImageCache.BitmapInfo>(oldValue));
							}
						}
					}
				}
			};
		}
	}

	public void setFileCacheSize(final int size) {
		if (size == 0) {
			if (hardFileCache != null) {
				hardFileCache.evictAll();
				hardFileCache = null;
			}
		} else {
			hardFileCache = new LruCache<String, byte[]>(size) {

				@Override
				protected int sizeOf(String key, byte[] data) {
					// The cost is the byte length, so the limit bounds the total size of the
					// cached file bytes.
					return (data != null) ? data.length : 1;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
				}
			};
		}
	}

	public void setSoftCacheSize(final int size) {
		softCacheSize = size;

		if (size == 0) {
			if (softBitmapCache != null) {
				softBitmapCache.clear();
				softBitmapCache = null;
			}
		} else {
			// Access order is set to true, so a lookup refreshes an entry's age.
			softBitmapCache = new LinkedHashMap<String, SoftReference<BitmapInfo>>(
					softCacheSize, 0.75f, true) {

				@Override
				protected boolean removeEldestEntry(
						Map.Entry<String, SoftReference<BitmapInfo>> eldest) {
					// The eldest entry is dropped once the count exceeds softCacheSize. With the
					// default of 50, the 51st entry pushes out the least recently used one.
					if (size() > softCacheSize) {
						SoftReference<BitmapInfo> reference = eldest.getValue();
						if (reference != null) {
							BitmapInfo info = reference.get();
							if (info != null) {
								if (info.refCount <= 0 && enableReferCount) {
									// 缓存池超容量时的处理逻辑，引用不大于0的bitmap会被回收
									info.recycle();
								}
							}
						}
						return true;
					}
					return false;
				}
			};
		}
	}

	/**
	 * Checked on each cache miss: when set and Wi-Fi is not connected, no task is started.
	 */
	public void setDownloadOnly(boolean downloadOnly) {
		this.downloadOnly = downloadOnly;
	}
	
	@Override
	public void handleOtherMessage(Message msg) {
		switch (msg.what) {
		case MSG_BITMAP_LOAD_FINISH:
			BitmapInfo info = (BitmapInfo) msg.obj;
			if (info != null && info.key != null) {
				ImageView imageView = null;
				if (imageViews != null) {
					// The view mapping is consumed on success and on failure alike, so a later
					// load must register the view again.
					imageView = imageViews.remove(info.key);
				}
				
				// A bitmap with a nonzero arg1 still counts as a failure, and so does a missing
				// bitmap with arg1 0.
				if (msg.arg1 == 0 && info.bitmap != null) {
					notifyListeners(true, info.key, info.bitmap, 0, info.value);

					if (imageView != null) {
						Object tag = imageView.getTag();
						if (tag instanceof String) {
							String key = (String) tag;
							// The tag is compared with the key because the view may have been
							// given another key since the request.
							if (info.key.equals(key)) {
								if (enableReferCount && (imageView instanceof BaseImageView)) {
									BaseImageView biv = (BaseImageView) imageView;
									biv.setImageBitmap(key, info.bitmap);
								} else {
									imageView.setImageBitmap(info.bitmap);
								}
							}
						}
					}

					// Here referencedBitmaps hands the bitmap to the hard cache. With putToCache
					// false the bitmap is neither cached nor moved.
					if (enableReferCount && msg.arg2 == 1) {
						putBitmapInfo(info.key, info);
						if (referencedBitmaps != null) {
							referencedBitmaps.remove(info.key);	
						}
					}
				} else {
					notifyListeners(false, info.key, null, msg.arg1, info.value);
				}
			}
			break;
		}
	}

	/**
	 * Duplicates are found with contains, which uses equals.
	 */
	public void addDecoder(final ImageDecoder helper) {
		synchronized(decoders) {
			if(!decoders.contains(helper)) {
				decoders.add(helper);
			}
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this list exists even though it is
	 * declared last.
	 */
	private List<ImageDecoder> decoders = new ArrayList<ImageDecoder>();
}
