/*
 * Downloads a book's online table of contents in batches and keeps the book, the TOC store and the
 * database in step. doWork first fetches chapter licenses. It then repeats the sync request for as
 * long as the server reports chapters remaining. parseChapters merges each batch into the book's
 * TOC list and moves its TOC version forward, so each request asks from the newest version.
 * totalCount and remainCount, set while parsing, feed getProgressPercent. The listener is told at
 * most once, early when the list reaches 140 chapters or else at the end, and the TOC is saved
 * after the loop.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线书籍章节同步任务类
 *
 */
public class ChapterSyncTask extends HttpTask {
    private final BookInfo book;

    /**
     * 标记这个任务是否被停止
     */
    private final boolean stopped = false;
    private final SyncListener syncListener;

    /**
     * Holds the remain count of the first parsed batch and is then kept. Both counters stay -1
     * until a batch parses, which getProgressPercent reports as 0.
     */
    private int totalCount = -1;
    private int remainCount = -1;

    /**
     * Lets onChaptersReady run at most once per task, and tells doWork to post the done event
     * after an early notice.
     */
    private boolean notified = false;

    public ChapterSyncTask(Context context, String url, BookInfo bookDO, SyncListener onSyncOnlineChaptersListener) {
        super(context, url, null);
        this.syncListener = onSyncOnlineChaptersListener;
        this.book = bookDO;
    }

    /**
     * 获得当前的百分比
     */
    public int getProgressPercent() {
        int performence = 0;
        // Example: the first batch reported 500 remaining, so totalCount is 500; with remainCount
        // at 200 the result is (500 - 200) * 100 / 500 = 60.
        if (remainCount != -1 && totalCount != -1) {
            if (totalCount == 0) { // 已经下载好,防止除零
                performence = 0;
            } else
                performence = (totalCount - remainCount) * 100 / totalCount;
        }

        return performence;
    }

    /**
     * book must be non-null here, because fetchLicenses and the saves after the loop read it
     * without a check.
     */
    @Override
    protected void doWork() {
        long time = System.currentTimeMillis();
        if (!cancelled) {
            fetchLicenses();
        }
        // fetchRemain returns 0 only while the server reports remain above 0. The loop therefore
        // stops after the last batch, on a blank, failed or non-zero-status response, or on
        // cancel.
        while (!cancelled && 0 == fetchRemain()) {
            long timeCur = System.currentTimeMillis();
            // onProgress fires at most once per timeoutMs, and never before timeoutMs has passed
            // since doWork started.
            if (timeCur - time >= this.timeoutMs) {
                onProgress();
                time = timeCur;
            }

            // 章节数足够时提前通知
            if (null != this.book && null != this.book.getTocList() && this.book.getTocList().size() >= 140 && !notified && syncListener != null && !cancelled) {
                syncListener.onChaptersReady(book);
                notified = true;
            }
        }

        // Runs even after a cancel, so whatever batches were merged so far are kept.
        TocStore.save(book.getId(), book.getUserId(), book.getTocList());
        BookDao.updateTocAndVersion(context, book.getId(), book.getTocString(), book.getTocVersion());
        // After an early notice, the completed TOC is announced by this event instead of a second
        // onChaptersReady; a task without a listener (the open reader's own sync) announces it so.
        if (notified || (syncListener == null && !cancelled)) {
            ReadEvent readEvent = new ReadEvent("event_type_toc_sync_done");
            readEvent.putLong("book_id", book.getId());
            EventBus.getDefault().post(readEvent);
        }

        if (syncListener != null && !cancelled && !notified) {
            syncListener.onChaptersReady(book);
            notified = true;
        }
    }

    /**
     * 获取授权章节列表
     */
    private void fetchLicenses() {
        // The version sent is the TOC version the book held before this sync, since no chapter
        // batch has moved it yet.
        url = ReaderUtils.appendCommonParams(context, UrlBuilder.getAuthItemUrl()) +
                "&version=" + book.getTocVersion()
                + "&itemId=" + book.getItemId();

        // The inherited doWork runs with the url just set, and its response is read right after.
        super.doWork();

        String content = this.getResponse();
        if (!StringUtils2.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                int status = jsonObject.getInt("status");
                // Licenses are stored only on status 0; a blank body or unparsable JSON leaves the
                // book's auth info unchanged.
                if (status == 0) {
                    String licenses = jsonObject.getString("licenses");
                    book.setChapterAuthInfo(licenses);
                    BookDao.updateChapterAuth(context, book.getId(), licenses);
                }
            } catch (JSONException e) {

            }
        }
    }

    private int fetchRemain() {
        // Each call sends the book's current tocVersion, which the previous successful parse set
        // to the server's version, so successive calls walk forward through the TOC.
        url = ReaderUtils.appendCommonParams(context, UrlBuilder.getSyncSerialChaptersUrl())
                + "&version=" + book.getTocVersion()
                + "&itemId=" + book.getItemId();

        super.doWork();

        String source = getResponse();

        Map<String, Object> results = new HashMap<String, Object>();

        parseChapters(source, results);

        // A missing remain counts as 0 and ends the loop. It is missing after a blank body, a
        // non-zero status or a parse failure.
        int remain = results.get("remain") != null ? ((Integer) results.get("remain")).intValue() : 0;

        // Example: remain 37 gives 0 and the loop goes on; remain 0 gives -1 and it stops.
        return remain <= 0 ? -1 : 0;
    }

    private int parseChapters(String source, Map<String, Object> results) {
        int status = 1;
        if (StringUtils2.isBlank(source)) {
            return status;
        }
        try {
            JSONObject root = new JSONObject(source);
            status = root.getInt("status");
            if (status != 0) {
                return status;
            }

            int count = root.getInt("count");
            int remain = root.getInt("remain");

            // Only the first successfully parsed batch sets totalCount, so progress is measured
            // against what remained at the start.
            if (totalCount == -1) {
                this.totalCount = remain;
            }
            this.remainCount = remain;

            String version = root.getString("version");

            // Filled before the chapter array is read; remain is dropped again if the batch fails
            // to parse, so fetchRemain ends the loop.
            results.put("count", Integer.valueOf(count));
            results.put("remain", Integer.valueOf(remain));
            results.put("status", Integer.valueOf(status));
            results.put("version", version);
            JSONArray chapters = root.getJSONArray("chapters");

            // 本地已有章节
            List<Chapter> chapterList = this.book.getTocList();
            // Chapters are appended to the book's own list when it has one; otherwise a new list
            // is built and becomes the TOC at the end of the batch.
            if (null == chapterList) {
                chapterList = new ArrayList<Chapter>();
            }

            for (int i = 0; i < chapters.length(); ++i) {
                JSONObject jObject = (JSONObject) chapters.get(i);

                Chapter toc = new Chapter();

                // Entries without seqId are dropped. An entry is also skipped when a Chapter
                // holding only its seqId equals one already listed by Chapter.equals, so repeated
                // batches add no duplicates.
                if (jObject.has("seqId")) {
                    int seqId = jObject.getInt("seqId");
                    toc.setSeqId(seqId);
                } else {
                    continue;
                }
                if (chapterList.contains(toc)) {
                    continue;
                }

                if (jObject.has("gmtModified")) {
                    toc.setGmtModify(jObject.getLong("gmtModified"));
                }
                if (jObject.has("sort")) {
                    toc.setSort(jObject.getInt("sort"));
                }
                if (jObject.has("price")) {
                    // A price that StringUtils2.isNumeric rejects is stored as 0.
                    if (StringUtils2.isNumeric(jObject.getString("price"))) {
                        toc.setPrice(jObject.getLong("price"));
                    } else {
                        toc.setPrice(0L);
                    }
                }
                if (jObject.has("volName")) {
                    String tempStr = jObject.getString("volName") == null ? "" : jObject.getString("volName");
                    toc.setVolName(tempStr.trim());
                }
                if (jObject.has("gmtCreate")) {
                    toc.setGmtCreate(jObject.getLong("gmtCreate"));
                }
                if (jObject.has("name")) {
                    String tempStr = jObject.getString("name") == null ? "" : jObject.getString("name");
                    toc.setName(tempStr.trim());
                }
                if (jObject.has("wordCount")) {
                    toc.setWordCount(jObject.getLong("wordCount"));
                }
                if (jObject.has("type")) {
                    toc.setType(jObject.getInt("type"));
                }
                if (jObject.has("volNo")) {
                    toc.setVolNo(jObject.getInt("volNo"));
                }
                chapterList.add(toc);
            }

            // Reached only when the whole array parsed; an exception skips both setters, leaving
            // the TOC version as it was.
            this.book.setTocList(chapterList);
            this.book.setTocVersion(version);
        } catch (Exception e) {
            results.remove("remain");
        }
        status = 1;

        return status;
    }

    /**
     * 目录下载状态回调
     *
     */
    public interface SyncListener {
        /**
         * 新目录信息
         */
        void onChaptersReady(BookInfo book);
    }
}
