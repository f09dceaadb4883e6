/*
 * Imports a local book file into the current user's shelf and later fills in its metadata and
 * cover. importBookFile checks the extension and calls findOrCreateBook. findOrCreateBook builds a
 * BookInfo from the file, then either reuses the stored row for the same user and item id or
 * inserts a new one. loadCoverBitmap parses an epub file and copies a non-empty title and author
 * onto the record. It also decodes and saves the cover under the cover directory, keyed by item
 * id, and writes all changed fields back with one BookDao update.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BookFileImporter
{

	/**
	 * Returns null only for a null context. A non-book extension gives a failure with the
	 * unsupported-format message. When a record is found or created, the result is a success
	 * carrying the file name. Otherwise it is the generic failure message, which covers
	 * findOrCreateBook returning null and any exception thrown inside the try.
	 */
	public static Result2<Boolean> importBookFile(Context context, File file, boolean isFromWifi)
	{
		if (context == null)
			return null;

		try
		{
			if (!ReaderUtils.isBookFile(file.getName()))
			{
				return Result2.createFailure(0, context.getString(R.string.msg_unsupport_file_format), null);
			}
			else if (findOrCreateBook(context, file, isFromWifi) != null)
			{
				return Result2.createSuccess(Boolean.TRUE, 0,
						context.getString(R.string.uc_fu_upload_success, FileUtils3.getFileNameFromPath(file.getAbsolutePath())));
			}
		}
		catch (Exception e)
		{

		}

		return Result2.createFailure(0, context.getString(R.string.uc_fu_upload_fail), null);
	}

	/**
	 * Shows the content-empty toast and returns null when the file is null or has zero length. It
	 * shows a user-error toast and returns null when there is no current user. Otherwise it
	 * returns the stored row if one matches the user and item id, dropping the freshly loaded
	 * data, or the new item carrying the id that insertBookIfAbsent returned.
	 */
	public static BookInfo findOrCreateBook(Context context, File file, boolean isFromWifi)
	{
		BookInfo item = null;
		if (context != null && file != null && file.length() > 0)
		{
			item = new BookInfo();
			item.loadFromFile(file);
			UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
			if (userDO == null)
			{
				AndroidUtil.showToast(context, R.string.uc_fu_fe_local_user_error, Toast.LENGTH_SHORT);
				return null;
			}

			// The item id set by loadFromFile is the lookup key, so importing the same item twice
			// for one user yields the existing row instead of a second insert.
			BookInfo bookDo = BookDao.queryBookByUserAndItem(context, userDO.getUserId(), item.getItemId());

			if (bookDo == null)
			{
				// A single-space placeholder thumbnail; loadCoverBitmap later overwrites it with
				// "invalid" when no usable cover is found.
				item.setThumbnailUrl(" ");
				item.setUserId(userDO.getUserId());
				long bookId = BookDao.insertBookIfAbsent(context, item);
				item.setId(bookId);
			}
			else
				item = bookDo;
		}
		else
		{
			AndroidUtil.showToast(context, R.string.redaer_content_null, Toast.LENGTH_SHORT);
		}
		return item;
	}

	/**
	 * Returns null when the record is null or its file is missing, for any non-epub extension,
	 * when parsing fails, or when the book has no cover. It also returns null when a cover file
	 * already exists for this item id. Only a freshly decoded cover, sampled against widthMax and
	 * heightMax, is returned.
	 */
	public static Bitmap loadCoverBitmap(Context context, BookInfo bookDO, int widthMax, int heightMax)
	{
		Bitmap bmp = null;
		if (bookDO == null || !bookDO.isLocalFileExisting())
			return bmp;
		File bookFile = new File(bookDO.getBookFilePath());

		String format = FileUtils3.getFileExtension(bookFile);
		boolean hasError = false;
		boolean update = false;

		Book book = null;
		if (format != null && format.equals("epub"))
		{
			// The close after the try covers the case where parse throws before the first close
			// runs.
			InputStream in = null;
			try
			{
				in = new FileInputStream(bookFile);
				book = new EpubParser().parse(in, true, true);
				in.close();
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				hasError = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				hasError = true;
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					hasError = true;
				}
			}
		}

		// Only a successfully parsed epub reaches here; update records whether any field changed,
		// so the database is written at most once, at the end.
		if (book != null)
		{

			if (!TextUtils.isEmpty(book.getTitle()))
			{
				bookDO.setName(book.getTitle());
				update = true;
			}

			if (!TextUtils.isEmpty(book.getAuthor()))
			{
				bookDO.setAuthor(book.getAuthor());
				update = true;
			}

			// "invalid" is stored when parsing succeeded and the book has no cover, or when the cover
			// does not decode (below).
			if (book.getCoverImage() == null && !hasError)
			{
				bookDO.setThumbnailUrl("invalid");
				update = true;
			}

			try
			{
				StoragePaths paths = StoragePaths.getInstance();
				String coverPath = paths.getCoverDir();
				// Checking for an existing file at coverPath + itemId means the cover is decoded
				// and saved once per item; later calls skip decoding and return null.
				if (book.getCoverImage() != null && !FileUtils3.fileExists(coverPath + bookDO.getItemId()))
				{
					bmp = BitmapUtils.decodeSampledBitmap(book.getCoverImage().getData(), widthMax, heightMax);
					if (bmp == null)
					{
						// A cover that fails to decode is marked the same way as a missing one.
						bookDO.setThumbnailUrl("invalid");
						update = true;
					}
					BitmapUtils.saveBitmap(bmp, coverPath, bookDO.getItemId(), 80, Bitmap.CompressFormat.PNG);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Name, author and thumbnail are written together, keyed by item id, even when only
			// one of them changed.
			if(update)
				BookDao.updateBookInfo(context, bookDO.getItemId(), bookDO.getName(), bookDO.getAuthor(), bookDO.getThumbnailUrl());
		}

		return bmp;
	}
}
