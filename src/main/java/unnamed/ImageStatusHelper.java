/*
 * Resets image download state through a content provider: every row under imagesUri whose
 * download_status is 1 is set back to 0.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class ImageStatusHelper {
	public static final Uri imagesUri = Uri.parse("content://com.taobao.reader/images");

	public static void resetDownloadStatus(Context mContext) {

		ContentResolver resolver = mContext.getContentResolver();

		if (resolver != null) {
			ContentValues cv = new ContentValues();
			cv.put("download_status", 0);
			String whereStatement = "download_status = ?";
			try {
				// Any exception from the provider is printed and dropped, so callers cannot tell
				// whether any rows changed.
				resolver.update(imagesUri, cv, whereStatement, new String[] {
						Integer.toString(1) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
