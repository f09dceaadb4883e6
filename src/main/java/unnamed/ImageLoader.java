package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The app's image cache (ReaderRuntime.getDownloader). A cover the shelf asks for with its
 * BookInfo that is neither cached nor saved is made from the book's own file: a local EPUB gives
 * its cover, title and author through BookFileImporter.loadCoverBitmap.
 */
public class ImageLoader extends ImageCache {

	public ImageLoader(Context context, int maxTaskCount, boolean flowControl, int hardCacheSize, int softCacheSize, int hardFileCacheSize, boolean enableReferCount) {
		super(context, maxTaskCount, flowControl, hardCacheSize, softCacheSize, hardFileCacheSize, enableReferCount);
	}

	@Override
	protected Bitmap createTaskBitmap(ThumbnailTask task) {
		SizeInfo sizeInfo = getSizeInfo(task.getBitmapType());
		if (task.getTag() instanceof BookInfo && sizeInfo != null) {
			return BookFileImporter.loadCoverBitmap(context, (BookInfo) task.getTag(), sizeInfo.width, sizeInfo.height);
		}
		return null;
	}
}
