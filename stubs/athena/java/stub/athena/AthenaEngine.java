/*
 * Stand-in for the native book layout and render engine (libathena, libathenaAgent), which can't
 * be had: a plain engine behind ShadowAthena. It opens TXT, EPUB and serial books (BookContent),
 * lays a chapter out in lines measured with android.graphics.Paint at the screen size, margins,
 * font and size it is given, draws a page's lines into the caller's Bitmap in the font colour,
 * and answers positions (UTF-8 byte offsets into a chapter's text, as the callers count them),
 * selections, bookmarks and the table of contents from that layout. Text only: no images, links,
 * media, CSS, hyphenation or DRM. Like the native library its state is one per process.
 */
package stub.athena;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.taobao.reader.athena.DataObject;
import com.taobao.reader.athena.DataObject.AthBookmark;
import com.taobao.reader.athena.DataObject.AthImage;
import com.taobao.reader.athena.DataObject.AthKeyPoint;
import com.taobao.reader.athena.DataObject.AthLine;
import com.taobao.reader.athena.DataObject.AthMargin;
import com.taobao.reader.athena.DataObject.AthScreen;
import com.taobao.reader.athena.DataObject.AthTOC;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class AthenaEngine {

    /** The engine's result codes: 0 is success, 1 an error. */
    static final int OK = 0;
    static final int ERROR = 1;

    /** A bookmark's text is the page's first words, up to this many characters. */
    private static final int BOOKMARK_TEXT_LENGTH = 50;

    private static final String SYSTEM_FONT_DIR = "/system/fonts/";

    static final AthenaEngine INSTANCE = new AthenaEngine();

    /** The lines of one laid-out chapter. */
    static class Layout {
        final List<int[]> lines = new ArrayList<int[]>();   // {start, end, top, page}
        final List<Integer> pageFirstLines = new ArrayList<Integer>();
        int left;
        int fontPx;
        int lineHeightPx;

        int pageCount() {
            return Math.max(1, pageFirstLines.size());
        }

        /** The lines of a page, as indexes [from, to). */
        int[] pageLines(int page) {
            if (page < 0 || page >= pageFirstLines.size()) {
                return new int[] {0, 0};
            }
            int to = page + 1 < pageFirstLines.size() ? pageFirstLines.get(page + 1) : lines.size();
            return new int[] {pageFirstLines.get(page), to};
        }

        /** The page that holds a character index: the last line starting at or before it. */
        int pageOf(int charIndex) {
            int page = 0;
            for (int[] line : lines) {
                if (line[0] > charIndex) {
                    break;
                }
                page = line[3];
            }
            return page;
        }
    }

    static class Book {
        final BookContent content;
        final Map<Integer, Layout> layouts = new HashMap<Integer, Layout>();

        Book(BookContent content) {
            this.content = content;
        }
    }

    private final Map<Integer, Book> books = new HashMap<Integer, Book>();
    /** Handles start at 2: 1 is the engine's error code. */
    private int nextHandle = 2;

    private int screenWidth;
    private int screenHeight;
    private final AthMargin margin = new AthMargin();
    private int fontColor = 0xFF000000;
    private float fontPx = 16;
    private float lineHeight = 1.6f;
    private String fontFamily;
    private final Map<String, Typeface> fonts = new HashMap<String, Typeface>();
    private final List<Pattern> headings = new ArrayList<Pattern>();
    private final Map<String, String> toTraditional = new HashMap<String, String>();
    private final Map<String, String> toSimplified = new HashMap<String, String>();
    private int longestWord = 1;
    private int chineseCodeType = DataObject.CHINESE_CODE_TYPE_NONE;

    // ---- engine, fonts and style ----

    synchronized int initEngine(AthScreen screen) {
        if (screen == null || screen.width <= 0 || screen.height <= 0) {
            return ERROR;
        }
        screenWidth = screen.width;
        screenHeight = screen.height;
        return OK;
    }

    synchronized int destroyEngine() {
        books.clear();
        return OK;
    }

    /**
     * Registers a font file and answers its name (the file name without its extension), or null
     * when it can't be read. The host has no /system/fonts: a font named there that is missing
     * is the platform's default typeface, which is what that folder gives on a device.
     */
    synchronized String addFont(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String name = file.getName();
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        Typeface typeface = null;
        if (file.isFile() && file.length() > 0) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                typeface = null;
            }
        } else if (path.startsWith(SYSTEM_FONT_DIR) && !name.isEmpty()) {
            typeface = Typeface.DEFAULT;
        }
        if (typeface == null || name.isEmpty()) {
            return null;
        }
        fonts.put(name, typeface);
        return name;
    }

    /**
     * The font folders: fonts.conf names nothing the stand-in needs; regex.txt in the
     * configuration folder holds the heading patterns of TXT chapters, one Java regular
     * expression a line ('#' starts a comment), found in a trimmed line of at most 60 characters.
     */
    synchronized int setFontConfig(String fontDir, String configDir, String cacheDir) {
        if (fontDir == null || !new File(fontDir).isDirectory()) {
            return ERROR;
        }
        headings.clear();
        File regex = new File(configDir == null ? fontDir : configDir, "regex.txt");
        if (regex.isFile()) {
            try {
                for (String line : Files.readAllLines(regex.toPath(), StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        try {
                            headings.add(Pattern.compile(line));
                        } catch (PatternSyntaxException e) {
                            // A pattern Java can't read is left out.
                        }
                    }
                }
            } catch (IOException e) {
                return ERROR;
            }
        }
        return OK;
    }

    /** fontScale is relative to 16 px; lineHeight is the line advance in font sizes. */
    synchronized int initStyle(AthMargin pageMargin, int color, String family, double fontScale, double lineSpacing) {
        if (pageMargin != null) {
            margin.left = pageMargin.left;
            margin.right = pageMargin.right;
            margin.top = pageMargin.top;
            margin.bottom = pageMargin.bottom;
        }
        fontColor = color;
        fontFamily = family;
        fontPx = (float) (fontScale > 0 ? fontScale * 16 : 16);
        lineHeight = (float) (lineSpacing > 0 ? lineSpacing : 1.6);
        return OK;
    }

    synchronized int setFontColor(int color) {
        fontColor = color;
        return OK;
    }

    // ---- Chinese characters ----

    /**
     * The dictionary: UTF-8 text, one entry a line, a simplified form and its traditional form
     * separated by a tab, spaces, '=' or ','; '#' starts a comment.
     */
    synchronized int loadChineseCodeConvertDict(String path) {
        try {
            toTraditional.clear();
            toSimplified.clear();
            longestWord = 1;
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] pair = line.split("[\\t =,]+");
                if (pair.length >= 2) {
                    toTraditional.put(pair[0], pair[1]);
                    if (!toSimplified.containsKey(pair[1])) {
                        toSimplified.put(pair[1], pair[0]);
                    }
                    longestWord = Math.max(longestWord, Math.max(pair[0].length(), pair[1].length()));
                }
            }
            return OK;
        } catch (IOException e) {
            return ERROR;
        }
    }

    synchronized void setChineseCodeConvert(int type) {
        chineseCodeType = type;
    }

    /** Converts text to the script chosen by setChineseCodeConvert, longest entry first. */
    synchronized String convert(String text) {
        Map<String, String> table = chineseCodeType == DataObject.CHINESE_CODE_TYPE_TW ? toTraditional
                : chineseCodeType == DataObject.CHINESE_CODE_TYPE_SIMPLIFIED ? toSimplified : null;
        if (text == null || table == null || table.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            String found = null;
            int length = Math.min(longestWord, text.length() - i);
            for (; length > 0; length--) {
                found = table.get(text.substring(i, i + length));
                if (found != null) {
                    break;
                }
            }
            if (found != null) {
                out.append(found);
                i += length;
            } else {
                out.append(text.charAt(i));
                i++;
            }
        }
        return out.toString();
    }

    static int utf8Length(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    // ---- books ----

    synchronized int openBook(String path) {
        try {
            return addBook(BookContent.open(path, new ArrayList<Pattern>(headings)));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    synchronized int openFolder(String path) {
        try {
            return addBook(BookContent.openFolder(path));
        } catch (IOException e) {
            return 0;
        }
    }

    private int addBook(BookContent content) {
        int handle = nextHandle++;
        books.put(handle, new Book(content));
        return handle;
    }

    synchronized int closeBook(int handle) {
        return books.remove(handle) != null ? OK : ERROR;
    }

    synchronized int chapterCount(int handle) {
        Book book = books.get(handle);
        return book == null ? 0 : book.content.chapters.size();
    }

    synchronized int chapterIndex(int handle, String path) {
        Book book = books.get(handle);
        return book == null ? -1 : book.content.indexOfPath(path);
    }

    synchronized String chapterPath(int handle, int chapterIndex) {
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        return chapter == null ? null : chapter.path;
    }

    synchronized ArrayList<AthTOC> toc(int handle) {
        Book book = books.get(handle);
        return book == null ? null : book.content.buildToc();
    }

    private BookContent.Chapter chapter(int handle, int chapterIndex) {
        Book book = books.get(handle);
        return book == null ? null : book.content.chapter(chapterIndex);
    }

    synchronized int chapterSize(int handle, int chapterIndex) {
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        return chapter == null || chapter.encrypted ? 0 : chapter.utf8Size();
    }

    synchronized int chapterEncryption(int handle, int chapterIndex) {
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        return chapter != null && chapter.encrypted ? DataObject.TOC_OPTBITS_IS_ENCRYPTED : 0;
    }

    // ---- layout ----

    /** Lays a chapter out and answers its page count, or 0 when it can't be read. */
    synchronized int paginate(int handle, int chapterIndex) {
        Book book = books.get(handle);
        BookContent.Chapter chapter = book == null ? null : book.content.chapter(chapterIndex);
        if (chapter == null || chapter.encrypted || screenWidth <= 0) {
            return 0;
        }
        Layout layout = layout(chapter.text);
        book.layouts.put(chapterIndex, layout);
        return layout.pageCount();
    }

    /** Adds a serial chapter file from the book's folder and lays it out; no DRM keys. */
    synchronized int paginateAddedChapter(int handle, int chapterIndex, String fileName, boolean encrypted) {
        Book book = books.get(handle);
        if (book == null || encrypted || fileName == null) {
            return 0;
        }
        try {
            book.content.addChapter(chapterIndex, fileName);
        } catch (IOException e) {
            return 0;
        }
        return paginate(handle, chapterIndex);
    }

    synchronized int depaginate(int handle, int chapterIndex) {
        Book book = books.get(handle);
        if (book == null) {
            return ERROR;
        }
        book.layouts.remove(chapterIndex);
        return OK;
    }

    private Paint paint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeface = fontFamily == null ? null : fonts.get(fontFamily);
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        paint.setTextSize(fontPx);
        paint.setColor(fontColor);
        return paint;
    }

    /**
     * Paragraphs (split at '\n') broken into lines that fit the width between the margins, at a
     * space where the line has one; a page takes lines while they fit above the bottom margin.
     */
    private Layout layout(String text) {
        Paint paint = paint();
        Layout layout = new Layout();
        layout.left = margin.left;
        layout.fontPx = Math.round(fontPx);
        layout.lineHeightPx = Math.max(1, Math.round(fontPx * lineHeight));
        float width = Math.max(fontPx, screenWidth - margin.left - margin.right);
        int top = margin.top;
        int bottom = screenHeight - margin.bottom;
        int paragraphGap = layout.lineHeightPx / 4;
        int y = top;
        int page = 0;
        layout.pageFirstLines.add(0);
        int start = 0;
        while (start < text.length()) {
            int paragraphEnd = text.indexOf('\n', start);
            if (paragraphEnd < 0) {
                paragraphEnd = text.length();
            }
            int position = start;
            while (position < paragraphEnd) {
                int count = paint.breakText(text, position, paragraphEnd, true, width, null);
                int end = position + Math.min(paragraphEnd - position, Math.max(1, count));
                if (end < paragraphEnd && text.charAt(end) != ' ') {
                    int space = text.lastIndexOf(' ', end - 1);
                    if (space > position) {
                        end = space + 1;
                    }
                }
                if (y + Math.round(fontPx * 1.3f) > bottom && y > top) {
                    page++;
                    y = top;
                    layout.pageFirstLines.add(layout.lines.size());
                }
                layout.lines.add(new int[] {position, end, y, page});
                y += layout.lineHeightPx;
                position = end;
            }
            y += paragraphGap;
            start = paragraphEnd + 1;
        }
        return layout;
    }

    private Layout layoutOf(int handle, int chapterIndex) {
        Book book = books.get(handle);
        return book == null ? null : book.layouts.get(chapterIndex);
    }

    // ---- rendering ----

    /** Clears the bitmap and draws the page's lines in the font colour. */
    synchronized int render(int handle, AthImage image, int chapterIndex, int pageIndex, Bitmap bitmap) {
        Layout layout = layoutOf(handle, chapterIndex);
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        if (layout == null || chapter == null || bitmap == null || bitmap.isRecycled()
                || pageIndex < 0 || pageIndex >= layout.pageCount()) {
            return ERROR;
        }
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = paint();
        int[] range = layout.pageLines(pageIndex);
        for (int i = range[0]; i < range[1]; i++) {
            int[] line = layout.lines.get(i);
            String words = convert(chapter.text.substring(line[0], line[1]).trim());
            canvas.drawText(words, layout.left, line[2] + layout.fontPx, paint);
        }
        if (image != null) {
            image.chapterName = chapter.title;
            image.width = bitmap.getWidth();
            image.height = bitmap.getHeight();
            image.stride = bitmap.getRowBytes();
            image.format = DataObject.RDIMG_FORMAT_ARGB32;
        }
        return OK;
    }

    // ---- positions ----

    /** The x of each character boundary of a line, from the left margin. */
    private float[] edges(Layout layout, String text, int[] line) {
        Paint paint = paint();
        float[] widths = new float[line[1] - line[0]];
        paint.getTextWidths(text, line[0], line[1], widths);
        float[] edges = new float[widths.length + 1];
        edges[0] = layout.left;
        for (int i = 0; i < widths.length; i++) {
            edges[i + 1] = edges[i] + widths[i];
        }
        return edges;
    }

    /** The character of a page under a point: its line is the nearest one, its place by x. */
    private int charAt(Layout layout, String text, int pageIndex, int x, int y) {
        int[] range = layout.pageLines(pageIndex);
        if (range[0] >= range[1]) {
            return -1;
        }
        int[] line = layout.lines.get(range[0]);
        for (int i = range[0]; i < range[1]; i++) {
            if (layout.lines.get(i)[2] <= y) {
                line = layout.lines.get(i);
            }
        }
        float[] edges = edges(layout, text, line);
        for (int i = 0; i < edges.length - 1; i++) {
            if (x < edges[i + 1]) {
                return line[0] + i;
            }
        }
        return Math.max(line[0], line[1] - 1);
    }

    /** The lines covering characters [from, to), each cut to the part selected. */
    private ArrayList<AthLine> linesOf(Layout layout, String text, int from, int to) {
        ArrayList<AthLine> result = new ArrayList<AthLine>();
        for (int[] line : layout.lines) {
            if (line[1] <= from || line[0] >= to) {
                continue;
            }
            float[] edges = edges(layout, text, line);
            int start = Math.max(from, line[0]) - line[0];
            int end = Math.min(to, line[1]) - line[0];
            result.add(new AthLine(Math.round(edges[start]), line[2], Math.round(edges[end]),
                    line[2] + Math.round(layout.fontPx * 1.3f), line[3]));
        }
        return result;
    }

    /** Characters [from, to) for a selection dragged from (startX, startY) to (endX, endY). */
    private int[] selection(Layout layout, String text, int pageIndex, int startX, int startY, int endX, int endY) {
        int a = charAt(layout, text, pageIndex, startX, startY);
        int b = charAt(layout, text, pageIndex, endX, endY);
        if (a < 0 || b < 0) {
            return null;
        }
        return new int[] {Math.min(a, b), Math.max(a, b) + 1};
    }

    /** Characters [from, to) for a UTF-8 offset and length (cut at the chapter's end), or null. */
    private static int[] range(BookContent.Chapter chapter, int offset, int length) {
        int from = chapter.charIndexAt(offset);
        int to = chapter.charIndexAt(Math.min(offset + length, chapter.utf8Size()));
        if (from < 0 || to < 0 || to <= from) {
            return null;
        }
        return new int[] {from, to};
    }

    synchronized ArrayList<AthLine> selectedLines(int handle, int chapterIndex, int pageIndex,
            int startX, int startY, int endX, int endY) {
        Layout layout = layoutOf(handle, chapterIndex);
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        if (layout == null || chapter == null) {
            return null;
        }
        int[] range = selection(layout, chapter.text, pageIndex, startX, startY, endX, endY);
        return range == null ? null : linesOf(layout, chapter.text, range[0], range[1]);
    }

    synchronized ArrayList<AthLine> selectedLines(int handle, int chapterIndex, int offset, int length) {
        Layout layout = layoutOf(handle, chapterIndex);
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        int[] range = chapter == null ? null : range(chapter, offset, length);
        if (layout == null || range == null) {
            return null;
        }
        return linesOf(layout, chapter.text, range[0], range[1]);
    }

    private static int keypoint(BookContent.Chapter chapter, int chapterIndex, int[] range, AthKeyPoint keypoint) {
        if (range == null || keypoint == null) {
            return ERROR;
        }
        int[] offsets = chapter.utf8Offsets();
        keypoint.cIndex = chapterIndex;
        keypoint.offset = offsets[range[0]];
        keypoint.len = offsets[range[1]] - offsets[range[0]];
        keypoint.data = chapter.text.substring(range[0], range[1]);
        return OK;
    }

    synchronized int keypoint(int handle, int chapterIndex, int pageIndex, int startX, int startY,
            int endX, int endY, AthKeyPoint keypoint) {
        Layout layout = layoutOf(handle, chapterIndex);
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        if (layout == null || chapter == null) {
            return ERROR;
        }
        return keypoint(chapter, chapterIndex,
                selection(layout, chapter.text, pageIndex, startX, startY, endX, endY), keypoint);
    }

    synchronized int keypoint(int handle, int chapterIndex, int offset, int length, AthKeyPoint keypoint) {
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter == null) {
            return ERROR;
        }
        return keypoint(chapter, chapterIndex, range(chapter, offset, length), keypoint);
    }

    /** A text bookmark at the page's first character, with the page's first words. */
    synchronized int bookmarkInfo(int handle, int chapterIndex, int pageIndex, AthBookmark bookmark) {
        Layout layout = layoutOf(handle, chapterIndex);
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        if (layout == null || chapter == null || bookmark == null
                || pageIndex < 0 || pageIndex >= layout.pageCount()) {
            return ERROR;
        }
        bookmark.cIndex = chapterIndex;
        int[] range = layout.pageLines(pageIndex);
        if (range[0] >= range[1]) {
            bookmark.bmType = DataObject.BOOKMARK_PAGE;
            bookmark.offset = 0;
            bookmark.data = null;
            bookmark.datalen = 0;
            return OK;
        }
        int start = layout.lines.get(range[0])[0];
        int end = chapter.text.indexOf('\n', start);
        end = Math.min(end < 0 ? chapter.text.length() : end, start + BOOKMARK_TEXT_LENGTH);
        bookmark.bmType = DataObject.BOOKMARK_TEXT;
        bookmark.offset = chapter.utf8Offsets()[start];
        bookmark.data = chapter.text.substring(start, end).trim();
        bookmark.datalen = utf8Length(bookmark.data);
        return OK;
    }

    /** The page of a chapter that holds a bookmark's offset, or -1. */
    synchronized int bookmarkPage(int handle, AthBookmark bookmark) {
        Layout layout = bookmark == null ? null : layoutOf(handle, bookmark.cIndex);
        BookContent.Chapter chapter = bookmark == null ? null : chapter(handle, bookmark.cIndex);
        if (layout == null || chapter == null) {
            return -1;
        }
        int index = chapter.charIndexAt(bookmark.offset);
        return index < 0 ? -1 : layout.pageOf(index);
    }

    /** Finds a bookmark's text in a chapter and points the bookmark at it; 1 when it is absent. */
    synchronized int translateBookmark(int handle, int chapterIndex, String key, AthBookmark bookmark) {
        BookContent.Chapter chapter = chapter(handle, chapterIndex);
        String words = key == null ? "" : key.trim();
        int index = chapter == null || words.isEmpty() ? -1 : chapter.text.indexOf(words);
        if (index < 0 || bookmark == null) {
            return ERROR;
        }
        bookmark.cIndex = chapterIndex;
        bookmark.offset = chapter.utf8Offsets()[index];
        bookmark.bmType = DataObject.BOOKMARK_TEXT;
        bookmark.data = words;
        bookmark.datalen = utf8Length(words);
        return OK;
    }

    /** The page in its chapter of a path with an optional #fragment, or -1. */
    synchronized int pageOfPath(int handle, String path) {
        Book book = books.get(handle);
        if (book == null || path == null) {
            return -1;
        }
        int chapterIndex = book.content.indexOfPath(path);
        Layout layout = book.layouts.get(chapterIndex);
        if (layout == null) {
            return -1;
        }
        int hash = path.indexOf('#');
        Integer anchor = hash < 0 ? null : book.content.chapter(chapterIndex).anchors.get(path.substring(hash + 1));
        return anchor == null ? 0 : layout.pageOf(anchor);
    }
}
