/*
 * Stand-in for the native methods of com.taobao.reader.athena.Athena, which libathena and
 * libathenaAgent (the book layout and render engine) implement and which can't be had. A
 * Robolectric shadow: each native method hands on to the plain engine in AthenaEngine. Athena
 * itself is not changed. Objects other than text (images, links, media) are never laid out, so
 * the calls about them answer that there are none.
 */
package stub.athena;

import android.graphics.Bitmap;

import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject.AthBookmark;
import com.taobao.reader.athena.DataObject.AthImage;
import com.taobao.reader.athena.DataObject.AthKeyPoint;
import com.taobao.reader.athena.DataObject.AthLine;
import com.taobao.reader.athena.DataObject.AthMargin;
import com.taobao.reader.athena.DataObject.AthObject;
import com.taobao.reader.athena.DataObject.AthScreen;
import com.taobao.reader.athena.DataObject.AthTOC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;

@Implements(Athena.class)
public class ShadowAthena {

    private final AthenaEngine engine = AthenaEngine.INSTANCE;

    @Implementation
    protected int athInitEngine(AthScreen screen) {
        return engine.initEngine(screen);
    }

    @Implementation
    protected int athDestroyEngine() {
        return engine.destroyEngine();
    }

    @Implementation
    protected String athAddFont(String fontPath) {
        return engine.addFont(fontPath);
    }

    @Implementation
    protected int athSetFontConfig(String fontDir, String configDir, String fontCacheDir) {
        return engine.setFontConfig(fontDir, configDir, fontCacheDir);
    }

    @Implementation
    protected int athInitStyle(AthMargin margin, int styleFlag, int fontColor, String fontFamily,
            double fontScale, double lineHeight) {
        return engine.initStyle(margin, fontColor, fontFamily, fontScale, lineHeight);
    }

    @Implementation
    protected int athSetFontColor(int color) {
        return engine.setFontColor(color);
    }

    /** Hyphenation is not done: Latin lines break at spaces. */
    @Implementation
    protected void athLoadHyphenDict(String dictPath) {
    }

    @Implementation
    protected int athLoadChineseCodeConvertDict(String dictPath) {
        return engine.loadChineseCodeConvertDict(dictPath);
    }

    @Implementation
    protected void athSetChineseCodeConvert(int type) {
        engine.setChineseCodeConvert(type);
    }

    @Implementation
    protected String athConvertCodeForChineseString(String text) {
        return engine.convert(text);
    }

    @Implementation
    protected int athUtf8Len(String text) {
        return AthenaEngine.utf8Length(text);
    }

    /** The DRM key and flag are not used: a chapter the book encrypts is never read. */
    @Implementation
    protected int athOpenBook(String bookPath, byte[] key, int drm) {
        return engine.openBook(bookPath);
    }

    /** Format 2 is a serial book: a folder whose chapters come through athPaginateAutoAddChapter. */
    @Implementation
    protected int athOpenBookEx(String bookPath, byte[] key, int drm, int format, int flags) {
        return format == 2 ? engine.openFolder(bookPath) : engine.openBook(bookPath);
    }

    @Implementation
    protected int athCloseBook(int bookHandle) {
        return engine.closeBook(bookHandle);
    }

    /** The stand-in's books are all of its own version. */
    @Implementation
    protected int athIsNeedUpgrade(int bookHandle) {
        return 0;
    }

    /** Style sheets are not applied: text is laid out plain. */
    @Implementation
    protected int athLoadBookDefaultStyle(int bookHandle, String stylePath) {
        return new File(stylePath).isFile() ? AthenaEngine.OK : AthenaEngine.ERROR;
    }

    @Implementation
    protected int athGetChapterCount(int bookHandle) {
        return engine.chapterCount(bookHandle);
    }

    @Implementation
    protected ArrayList<AthTOC> athGetTOC(int bookHandle) {
        return engine.toc(bookHandle);
    }

    @Implementation
    protected int athGetChapterIndexbyPath(int bookHandle, String chapterPath) {
        return engine.chapterIndex(bookHandle, chapterPath);
    }

    @Implementation
    protected String athGetChapterPathbyIndex(int bookHandle, int chapterIndex) {
        return engine.chapterPath(bookHandle, chapterIndex);
    }

    @Implementation
    protected int athGetChapterSize(int bookHandle, int chapterIndex) {
        return engine.chapterSize(bookHandle, chapterIndex);
    }

    @Implementation
    protected int athGetChapterEncryptInfo(int bookHandle, int chapterIndex) {
        return engine.chapterEncryption(bookHandle, chapterIndex);
    }

    @Implementation
    protected int athPaginatebyIndex(int bookHandle, int chapterIndex) {
        return engine.paginate(bookHandle, chapterIndex);
    }

    @Implementation
    protected int athPaginateAutoAddChapter(int bookHandle, int chapterIndex, String chapterPath,
            byte[] key, int encrypted) {
        return engine.paginateAddedChapter(bookHandle, chapterIndex, chapterPath, encrypted != 0);
    }

    @Implementation
    protected int athDepaginatebyIndex(int bookHandle, int chapterIndex) {
        return engine.depaginate(bookHandle, chapterIndex);
    }

    @Implementation
    protected int athRenderbyIndex(int bookHandle, AthImage image, int chapterIndex, int pageIndex,
            Bitmap bitmap) {
        return engine.render(bookHandle, image, chapterIndex, pageIndex, bitmap);
    }

    @Implementation
    protected ArrayList<AthLine> athGetSelectedLinesbyIndex(int bookHandle, int chapterIndex,
            int pageIndex, int startX, int startY, int endX, int endY) {
        return engine.selectedLines(bookHandle, chapterIndex, pageIndex, startX, startY, endX, endY);
    }

    @Implementation
    protected ArrayList<AthLine> athGetSelectedLinesbyOffset(int bookHandle, int chapterIndex,
            int offset, int len) {
        return engine.selectedLines(bookHandle, chapterIndex, offset, len);
    }

    @Implementation
    protected int athGetKeypoint(int bookHandle, int chapterIndex, int pageIndex, int startX,
            int startY, int endX, int endY, AthKeyPoint keypoint) {
        return engine.keypoint(bookHandle, chapterIndex, pageIndex, startX, startY, endX, endY, keypoint);
    }

    @Implementation
    protected int athGetKeypointByOffset(int bookHandle, int chapterIndex, int offset, int len,
            AthKeyPoint keypoint) {
        return engine.keypoint(bookHandle, chapterIndex, offset, len, keypoint);
    }

    @Implementation
    protected int athGetBookMarkInfo(int bookHandle, int chapterIndex, int pageIndex,
            AthBookmark bookmark) {
        return engine.bookmarkInfo(bookHandle, chapterIndex, pageIndex, bookmark);
    }

    @Implementation
    protected int athGetChapterPagebyBookmark(int bookHandle, AthBookmark bookmark) {
        return engine.bookmarkPage(bookHandle, bookmark);
    }

    @Implementation
    protected int athTranslateBookmark(int bookHandle, int chapterIndex, String keyStr,
            AthBookmark bookmark) {
        return engine.translateBookmark(bookHandle, chapterIndex, keyStr, bookmark);
    }

    @Implementation
    protected int athGetChapterPageByChapterPath(int bookHandle, String chapterPath) {
        return engine.pageOfPath(bookHandle, chapterPath);
    }

    @Implementation
    protected AthObject athGetObjectInfobyIndex(int bookHandle, int chapterIndex, int pageIndex,
            int x, int y) {
        return null;
    }

    @Implementation
    protected ArrayList<AthObject> athGetObjectsInfo(int bookHandle, int chapterIndex, int pageIndex) {
        return new ArrayList<AthObject>();
    }

    @Implementation
    protected ArrayList<AthObject> athGetAthObjectStructChapterMediaList(int bookHandle,
            int chapterIndex) {
        return null;
    }

    @Implementation
    protected byte[] athGetObjectDatabyIndex(int bookHandle, int chapterIndex, int len, String path) {
        return null;
    }

    @Implementation
    protected int athCopyObjectDataToFilebyIndex(int bookHandle, int chapterIndex, String objectPath,
            String outputPath, int bufferSize) {
        return AthenaEngine.ERROR;
    }

    @Implementation
    protected int athGetFileSize(int bookHandle, int chapterIndex, String objectPath) {
        return -1;
    }

    @Implementation
    protected void athStopCopyFile(int stop) {
    }
}
