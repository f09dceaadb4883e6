/*
 * Walks the font's table directory to find the name table, then scores each name record and keeps
 * the highest-scoring non-empty string. parseFile must run before getFontName, and it resets
 * fontName first. A file with no name table or no usable record therefore leaves the name null.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the name of a TrueType or OpenType font file from its "name" table. The full name is
 * preferred to the family name, and a Chinese (PRC) name to any other.
 */
public class FontParser {

	private static final int NAME_FAMILY = 1;
	private static final int NAME_FULL = 4;
	private static final int PLATFORM_MAC = 1;
	private static final int PLATFORM_WINDOWS = 3;
	private static final int LANGUAGE_CHINESE_PRC = 0x0804;

	private String fontName;

	public void parseFile(String path) throws IOException {
		fontName = null;
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// The table count sits at offset 4. Table records start at 12 and take 16 bytes each:
			// tag, checksum, offset, length.
			file.seek(4);
			int tableCount = file.readUnsignedShort();
			long nameOffset = -1;
			for (int i = 0; i < tableCount; i++) {
				file.seek(12 + i * 16);
				byte[] tag = new byte[4];
				file.readFully(tag);
				file.readInt(); // checksum
				// The offset is unsigned 32-bit, masked into a long so values above 2^31 stay
				// positive.
				long offset = file.readInt() & 0xffffffffL;
				if ("name".equals(new String(tag, "ISO-8859-1"))) {
					nameOffset = offset;
					break;
				}
			}
			if (nameOffset < 0) {
				return;
			}
			file.seek(nameOffset + 2);
			int recordCount = file.readUnsignedShort();
			// The string storage offset is relative to the start of the name table.
			long stringsOffset = nameOffset + file.readUnsignedShort();
			int bestScore = 0;
			for (int i = 0; i < recordCount; i++) {
				// Name records start 6 bytes into the table, 12 bytes each.
				file.seek(nameOffset + 6 + i * 12);
				int platform = file.readUnsignedShort();
				file.readUnsignedShort(); // encoding
				int language = file.readUnsignedShort();
				int nameId = file.readUnsignedShort();
				int length = file.readUnsignedShort();
				int offset = file.readUnsignedShort();
				int score = score(platform, language, nameId);
				// Only a strictly higher score replaces the current name, so the first of equally
				// scored records is kept.
				if (score <= bestScore) {
					continue;
				}
				byte[] bytes = new byte[length];
				file.seek(stringsOffset + offset);
				file.readFully(bytes);
				// Windows names are read as UTF-16 big-endian, others as Latin-1.
				String name = new String(bytes, Charset.forName(platform == PLATFORM_WINDOWS
						? "UTF-16BE" : "ISO-8859-1")).trim();
				if (name.length() > 0) {
					fontName = name;
					bestScore = score;
				}
			}
		} finally {
			file.close();
		}
	}

	/**
	 * The font's name, or null when the file has none that can be read.
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * A full name adds 1. Windows PRC adds 6, other Windows 4 and Mac 2, so a Chinese family name
	 * (6) beats a non-Chinese Windows full name (5). Other name ids or platforms score 0 and are
	 * never chosen.
	 */
	private static int score(int platform, int language, int nameId) {
		if (nameId != NAME_FULL && nameId != NAME_FAMILY) {
			return 0;
		}
		int score = nameId == NAME_FULL ? 1 : 0;
		if (platform == PLATFORM_WINDOWS) {
			score += language == LANGUAGE_CHINESE_PRC ? 6 : 4;
		} else if (platform == PLATFORM_MAC) {
			score += 2;
		} else {
			return 0;
		}
		return score;
	}
}
