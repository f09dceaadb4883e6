/*
 * Stores cached chapter text together with the layout settings it was produced with: font name and
 * size, line and section spacing, page margin and a cache type. The full constructor fills it for
 * a new row, toContentValues writes it, and fromCursor reads it back. Outside code can only read
 * these fields, except content, which also has a setter.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class ChapterCache extends BaseRecord {
	private String content;
	private String fontName;
	/**
	 * These defaults hold for the no-argument constructor until fromCursor overwrites them: size
	 * 16, line space 1.6, section space 0.0, margin 0 and type 1.
	 */
	private int fontSize = 16;
	private float lineSpace = 1.6F;
	private float sectionSpace = 0.0F;
	private int pageMargin = 0;
	private int cacheType = 1;

	public ChapterCache() {
	}

	/**
	 * Sets the inherited itemId and userId along with the chapter data; sectionSpace keeps its 0.0
	 * default because no argument sets it.
	 */
	public ChapterCache(String bookItemId, String userId, String content,
			String fontname, int fontsize, float lineSpace, int pageHeight,
			int cacheType) {
		this.itemId = bookItemId;
		this.userId = userId;

		this.content = content;
		this.fontName = fontname;
		this.fontSize = fontsize;
		this.lineSpace = lineSpace;
		this.cacheType = cacheType;
		this.pageMargin = pageHeight;
	}

	public String getFontName() {
		return fontName;
	}

	public int getPageMargin() {
		return pageMargin;
	}

	public float getLineSpace() {
		return lineSpace;
	}

	public float getSectionSpace() {
		return sectionSpace;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getCacheType() {
		return cacheType;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	protected void toContentValues(ContentValues cv) {
		if (cv == null)
			return;
		cv.put("cache_type", cacheType);
		cv.put("font_size", fontSize);
		// The two float settings are stored as text, so 1.6F becomes "1.6"; fromCursor reads them
		// back with getFloat.
		cv.put("line_space", lineSpace + "");
		cv.put("section_space", sectionSpace + "");
		cv.put("page_margin", pageMargin);

		// Font name and content are written only when non-empty, while the five numeric settings
		// are always written.
		if (!TextUtils.isEmpty(fontName)) {
			cv.put("font_name", fontName);
		}

		if (!TextUtils.isEmpty(content)) {
			cv.put("content", content);
		}
	}

	@Override
	protected void fromCursor(Cursor cursor) {
		if (cursor == null)
			return;
		int index = cursor.getColumnIndex("content");
		if (index >= 0) {
			content = cursor.getString(index);
		}
		index = cursor.getColumnIndex("font_name");
		if (index >= 0) {
			fontName = cursor.getString(index);
		}
		index = cursor.getColumnIndex("font_size");
		if (index >= 0) {
			fontSize = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("line_space");
		if (index >= 0) {
			lineSpace = cursor.getFloat(index);
		}
		index = cursor.getColumnIndex("section_space");
		if (index >= 0) {
			sectionSpace = cursor.getFloat(index);
		}
		index = cursor.getColumnIndex("page_margin");
		if (index >= 0) {
			pageMargin = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("cache_type");
		if (index >= 0) {
			cacheType = cursor.getInt(index);
		}
	}

}
