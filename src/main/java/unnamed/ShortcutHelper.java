/*
 * Broadcasts a launcher install-shortcut intent for a book. The launch intent targets
 * ReadBookActivity and carries the item and user ids and the book file URI. Its icon starts from
 * the cached cover, or the default cover when none is cached. makeShortcutIcon crops that to the
 * shortcut frame's size, masks it and draws the frame on top. No broadcast is sent without an
 * image cache or when PNG encoding fails, and any exception is swallowed.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;

import java.io.File;

/**
 * 提供创建书籍快捷方式的功能.
 */
public class ShortcutHelper {

	/**
	 * 创建书籍快捷方式.
	 * 
	 * @param activiy
	 * @param book
	 */
	public static void addShortcut(FragmentActivity activiy, BookInfo book) {
		if (book != null) {
			try {
				Intent shortcutIntent = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");

				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						book.getName());

				// Sets the launcher's duplicate extra to false.
				shortcutIntent.putExtra("duplicate", false);

				Intent paddingIntent = new Intent(activiy,
						ReadBookActivity.class);
				paddingIntent.setAction("shortcut_action");
				paddingIntent.putExtra("item_id", book.getItemId());
				paddingIntent.putExtra("user_id", book.getUserId());

				Uri uri = Uri
						.fromFile(new File(book.getBookFilePath()));

				paddingIntent.setData(uri);

				ImageCache imageCache = ReaderRuntime
						.getInstance().getDownloader();
				if (imageCache != null) {
					// May be null; makeShortcutIcon then substitutes the default cover.
					Bitmap cacheBitmap = imageCache.getCachedBitmap(book.getItemId(), 1);

					cacheBitmap = makeShortcutIcon(activiy, cacheBitmap);
					// The icon is encoded to PNG and decoded back at the same width and height
					// before being attached as the icon extra.
					byte[] iconByteArray = BitmapUtils.bitmapToBytes(cacheBitmap,
							Bitmap.CompressFormat.PNG);

					if (iconByteArray == null) {
						// Encoding failed: the icon is recycled and no broadcast is sent.
						BitmapUtils.recycleBitmap(cacheBitmap);
					} else {
						shortcutIntent.putExtra(
								Intent.EXTRA_SHORTCUT_ICON,
								BitmapUtils.decodeSampledBitmap(iconByteArray,
										cacheBitmap.getWidth(),
										cacheBitmap.getHeight()));
						shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
								paddingIntent);
						activiy.sendBroadcast(shortcutIntent);
						BitmapUtils.recycleBitmap(cacheBitmap);
					}
				}

			} catch (Exception e) {
			}
		}
	}

	private static Bitmap makeShortcutIcon(FragmentActivity activiy,
			Bitmap cacheBitmap) {
		Bitmap srcBitmap = cacheBitmap;
		Resources resources = activiy.getResources();
		// If decoding the default cover runs out of memory, null is returned, and the caller's PNG
		// step gets a null bitmap.
		if (srcBitmap == null) {
			// 使用默认Bitmap
			try {
				srcBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.category_default_bookcover);
			} catch (OutOfMemoryError ooe) {
				return srcBitmap;
			}

		}

		// 创建快捷方式最终Bitmap
		Bitmap shortcutBitmap = null;

		Drawable shortcut = activiy.getResources().getDrawable(
				R.drawable.shortcut);

		// Without the frame drawable, the source is returned uncropped and unmasked.
		if (shortcut != null) {
			Drawable shortcutMask = activiy.getResources().getDrawable(
					R.drawable.shortcut_mask);

			// The source is scaled and centre-cropped to the frame's intrinsic size, so left and
			// top below come out 0. The mask is applied before the frame is drawn over it.
			Rect srcRect = new Rect(0, 0, srcBitmap.getWidth(),
					srcBitmap.getHeight());
			Rect designRect = new Rect(0, 0, shortcut.getIntrinsicWidth(),
					shortcut.getIntrinsicHeight());
			srcBitmap = BitmapUtils.scaleBitmapToRect(srcBitmap, srcRect, designRect);

			int left = (srcBitmap.getWidth() - shortcut.getIntrinsicWidth()) / 2;
			int top = (srcBitmap.getHeight() - shortcut.getIntrinsicHeight()) / 2;
			left = left < 0 ? 0 : left;
			top = top < 0 ? 0 : top;

			// Cuts a region of exactly the frame's intrinsic size from the scaled bitmap, which
			// must be at least that large.
			Bitmap resultBitmap = Bitmap.createBitmap(srcBitmap, left, top,
					shortcut.getIntrinsicWidth(), shortcut.getIntrinsicHeight());
			// The mask yields a new bitmap; the canvas draws the frame on it, so the frame ends up
			// on top of the masked cover.
			shortcutBitmap = BitmapUtils.maskBitmap(resultBitmap,
					shortcutMask, resultBitmap.getWidth(),
					resultBitmap.getHeight());
			Canvas canvas = new Canvas(shortcutBitmap);
			shortcut.setBounds(0, 0, shortcut.getIntrinsicWidth(),
					shortcut.getIntrinsicHeight());
			shortcut.draw(canvas);
			canvas.save(Canvas.ALL_SAVE_FLAG);
		} else {
			return srcBitmap;
		}
		return shortcutBitmap;
	}

}
