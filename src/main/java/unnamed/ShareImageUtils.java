/*
 * Builds share links and turns drawables, bitmaps, files and downloaded images into files or byte
 * arrays that fit size limits for sharing. Every byte-producing path ends in compressImageBytes.
 * When data exceeds maxBytes, that method decodes it, optionally scales its longer side down to
 * maxBound, and re-encodes it as JPEG at falling quality. Failures opening or reading a URL throw
 * AuthException, and failures creating or reading local files throw PrepareException. Null or
 * empty inputs give a null result instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.taobao.reader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

import unnamed.SharePreparer.AuthException;
import unnamed.SharePreparer.PrepareException;

public class ShareImageUtils {

	/**
	 * Fixed file names under the storage root; each write deletes and replaces the previous file
	 * at that path.
	 */
	public static final String SHARE_IMAGE_PATH = StoragePaths.getInstance()
			.getRootDir() + "share_image.png";

	public static final String SHARE_THUMB_PATH = StoragePaths.getInstance()
			.getRootDir() + "share_thumb.png";

	/**
	 * Returns null when context or bookInfo is null. Books without a raw item id, and charge types
	 * 0 and 6, link to the ebook index page. Others link to a detail page built from the item id,
	 * using the taohua detail template when isWeixin is true.
	 */
	public static String buildShareUrl(Context context, BookInfo bookInfo,
			boolean isWeixin) {
		String shareUrl;
		if (context == null || bookInfo == null) {
			shareUrl = null;
		} else {
			if (TextUtils.isEmpty(bookInfo.getRawItemId())) {
				shareUrl = context.getString(R.string.ebook_index_url);
			} else {
				switch (bookInfo.getChargeType()) {
				// 这两种类型分享电子书首页
				case 0:
				case 6:
					shareUrl = context.getString(R.string.ebook_index_url);
					break;
				default:
					shareUrl = isWeixin ? context.getString(
							R.string.detail_taohua_url, bookInfo.getRawItemId())
							: context.getString(R.string.detail_url,
									bookInfo.getRawItemId());

					break;
				}
			}
		}
		return shareUrl;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;
		if (drawable == null) {
			bitmap = null;
		} else {
			// Non-opaque drawables get ARGB_8888 so transparency survives; opaque ones use the
			// smaller RGB_565.
			Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565;
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), config);
			Canvas canvas = new Canvas(bitmap);
			// The bitmap and the bounds both use the intrinsic size, so the whole drawable is
			// painted once at its natural size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 下载网络文件到本地
	 * 
	 * @param url
	 *            网络链接
	 * @param path
	 *            本地路径
	 * @return 本地路径
	 */
	public static String downloadToFile(String url, String path)
			throws PrepareException, AuthException {
		String absoultePath;
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
			absoultePath = null;
		} else {
			InputStream in = null;
			FileOutputStream out = null;
			// Any existing file at path is deleted and recreated, so the download starts from an
			// empty file.
			File target = new File(path);
			if (target.exists()) {
				target.delete();
			}
			try {
				target.createNewFile();
				out = new FileOutputStream(target);
			} catch (IOException e) {
				throw new PrepareException();
			}
			try {
				URL httpUrl = new URL(url);
				in = httpUrl.openStream();
			} catch (IOException e) {
				// The output stream is closed here because the finally block further down is not
				// reached from this path.
				try {
					out.close();
				} catch (IOException e1) {
				}
				throw new AuthException();
			}
			byte[] buffer = new byte[1024];
			int length;
			try {
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.flush();
			} catch (IOException e) {
				throw new AuthException();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {

					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {

					}
				}
			}
			// Returns the absolute path of the written file, which may differ from the path string
			// passed in.
			absoultePath = target.getAbsolutePath();
		}
		return absoultePath;
	}

	/**
	 * Reads the whole response into memory, then shrinks it with compressImageBytes; returns null
	 * for an empty URL.
	 */
	public static byte[] downloadImageBytes(String imageUrl, int maxBytes,
			int maxBound) throws AuthException {
		byte[] imageData;
		if (TextUtils.isEmpty(imageUrl)) {
			imageData = null;
		} else {
			InputStream in = null;
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				URL url = new URL(imageUrl);
				in = url.openStream();
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.flush();
				imageData = out.toByteArray();
			} catch (IOException e) {
				throw new AuthException();
			} finally {

				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (IOException e) {

				}
			}
			// Runs after both streams are closed; if maxBytes is 0 or less, the downloaded bytes
			// come back unchanged.
			imageData = compressImageBytes(imageData, maxBytes, maxBound);
		}
		return imageData;
	}

	/**
	 * Replaces any file at targetPath with the bitmap encoded in the given format and quality.
	 * Returns null without writing when bitmap is null or the path is empty.
	 */
	public static String saveBitmapToFile(Bitmap bitmap, String targetPath,
			CompressFormat format, int quality) throws PrepareException {
		String absoultePath;
		if (bitmap == null || TextUtils.isEmpty(targetPath)) {
			absoultePath = null;
		} else {
			File target = new File(targetPath);
			FileOutputStream out = null;
			try {
				if (target.exists()) {
					target.delete();
				}
				target.createNewFile();
				out = new FileOutputStream(target);
				bitmap.compress(format, quality, out);
				out.flush();
			} catch (IOException e) {
				throw new PrepareException();
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
			absoultePath = target.getAbsolutePath();
		}
		return absoultePath;
	}

	/**
	 * Encodes in memory at the caller's format and quality, then passes the bytes through
	 * compressImageBytes. The result may therefore be JPEG even when format asks for PNG.
	 */
	public static byte[] bitmapToCompressedBytes(Bitmap bitmap,
			CompressFormat format, int quality, int maxBytes, int maxBound) {
		byte[] imageData;
		if (bitmap == null) {
			imageData = null;
		} else {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(format, quality, out);
			imageData = out.toByteArray();
			try {
				out.close();
			} catch (Exception e) {

			}
			imageData = compressImageBytes(imageData, maxBytes, maxBound);
		}
		return imageData;
	}

	/**
	 * Returns null when the path is empty or the file does not exist; otherwise returns the file
	 * bytes, limited by compressImageBytes.
	 */
	public static byte[] readFileBytes(String filePath, int maxBytes,
			int maxBound) throws PrepareException {
		byte[] imageData = null;
		if (!TextUtils.isEmpty(filePath)) {
			File sourceFile = new File(filePath);
			if (sourceFile.exists()) {
				FileInputStream in = null;
				ByteArrayOutputStream out = null;
				try {
					in = new FileInputStream(sourceFile);
					out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int length;
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
					out.flush();
					imageData = out.toByteArray();
				} catch (IOException e) {
					throw new PrepareException();
				} finally {
					try {
						if (in != null)
							in.close();
						if (out != null)
							out.close();
					} catch (IOException e) {

					}
				}
				imageData = compressImageBytes(imageData, maxBytes, maxBound);
			}
		}
		return imageData;
	}

	/**
	 * Input that is null, already within maxBytes, or not decodable as a bitmap comes back
	 * unchanged.
	 */
	public static byte[] compressImageBytes(byte[] maybeCompress, int maxBytes,
			int maxBound) {
		byte[] compressBytes;
		if ((maybeCompress == null) || (maxBytes <= 0)
				|| maybeCompress.length <= maxBytes) {
			compressBytes = maybeCompress;
		} else {
			Bitmap bitmap = BitmapFactory.decodeByteArray(maybeCompress, 0,
					maybeCompress.length);
			if (bitmap == null) {
				compressBytes = maybeCompress;
			} else {
				// Scales so the longer side equals maxBound, keeping the aspect ratio. For
				// example, a 1000x500 image with maxBound 200 gets s = 0.2 and becomes 200x100.
				// Square images take the height branch.
				if (maxBound > 0) {
					float s = 1.0f;
					if (bitmap.getWidth() > bitmap.getHeight()) {
						if (bitmap.getWidth() > maxBound) {
							s = maxBound / (float) bitmap.getWidth();
							bitmap = scaleBitmap(bitmap, s);
						}
					} else {
						if (bitmap.getHeight() > maxBound) {
							s = maxBound / (float) bitmap.getHeight();
							bitmap = scaleBitmap(bitmap, s);
						}
					}
				}

				// Tries JPEG quality 80, 40, 20 and then 10, stopping at the first result within
				// maxBytes. If even quality 10 is too large, that last result is returned anyway.
				int q = 80;
				do {
					ByteArrayOutputStream toOut = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.JPEG, q, toOut);
					compressBytes = toOut.toByteArray();
					IOUtils.closeQuietly(toOut);
					q /= 2;
				} while (compressBytes.length > maxBytes && q >= 10);
			}
		}
		return compressBytes;
	}

	/**
	 * Returns src itself when it is null or s is not positive; otherwise returns a new, filtered
	 * bitmap scaled by s on both axes.
	 */
	public static Bitmap scaleBitmap(Bitmap src, float s) {
		Bitmap dest;
		if (src == null || s <= 0.0f) {
			dest = src;
		} else {
			Matrix matrix = new Matrix();
			matrix.postScale(s, s);
			dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
		}
		return dest;
	}
}
