/*
 * Stands in for the app's backend sync service: the cloud shelf and its groups, bookmarks, notes
 * and reading positions (cloudSync), the user's notes list, orders and the reading profile. What
 * the app sends is kept in memory and given back on later syncs.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every kept record carries "stamp", the server time it last changed; a sync answers the records
 * changed after the stamp the app sends.
 */
public class SyncApi {

    private static final long WEEK = 7L * 24 * 3600 * 1000;
    /** The chapter headings of the data set's TXT books. */
    private static final Pattern CHAPTER_HEADING = Pattern.compile("^(Chapter|CHAPTER)\\s+[0-9IVXLC]+");

    private final DataSet data;
    private final Accounts accounts;
    private final AtomicLong nextId = new AtomicLong(700001);
    private final AtomicLong lastStamp = new AtomicLong();
    /** user / item id to the bookmarks, notes, reading position and stars of that book. */
    private final Map<String, List<JsonObject>> cloud = new ConcurrentHashMap<String, List<JsonObject>>();
    /** user to shelf groups by server id. */
    private final Map<String, Map<Long, JsonObject>> groups = new ConcurrentHashMap<String, Map<Long, JsonObject>>();
    /** user to the free books claimed on the free page, which count as the user's orders. */
    private final Map<String, Set<String>> claims = new ConcurrentHashMap<String, Set<String>>();
    /** user to shelf books by book id. */
    private final Map<String, Map<Long, JsonObject>> shelves = new ConcurrentHashMap<String, Map<Long, JsonObject>>();
    /** user / item id to the time the app opened that book (its sync without a reading position). */
    private final Map<String, Long> opened = new ConcurrentHashMap<String, Long>();
    /** user to the time read: from a book's opening sync to the sync of its reading position. */
    private final Map<String, Long> readMillis = new ConcurrentHashMap<String, Long>();

    public SyncApi(DataSet data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
        // The notes users.json gives, kept as the app's cloud sync sends a note.
        for (JsonElement seed : data.users().getAsJsonArray("notes")) {
            JsonObject note = seed.getAsJsonObject();
            String time = note.get("time").getAsString();
            JsonObject record = new JsonObject();
            record.addProperty("serverId", "" + nextId.getAndIncrement());
            record.addProperty("type", "2");
            record.addProperty("status", "0");
            for (String key : new String[] {"content", "description", "startPosition", "size"}) {
                record.add(key, note.get(key));
            }
            record.addProperty("entryFile", "");
            record.addProperty("extra", "lineColor:0;lineStyle:0");
            record.addProperty("gmtCreate", time);
            record.addProperty("gmtModify", time);
            record.addProperty("stamp", stamp());
            records(note.get("userId").getAsString(), note.get("itemId").getAsString()).add(record);
        }
        // The cloud shelf users.json gives a user, as another device of that user left it.
        for (JsonElement seed : data.users().getAsJsonArray("users")) {
            JsonObject user = seed.getAsJsonObject();
            if (user.has("shelf")) {
                Map<Long, JsonObject> shelf = shelves.computeIfAbsent(user.get("userId").getAsString(),
                        key -> new LinkedHashMap<Long, JsonObject>());
                for (JsonElement id : user.getAsJsonArray("shelf")) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", id.getAsLong());
                    entry.addProperty("groupId", 0);
                    entry.addProperty("status", 0);
                    entry.addProperty("stamp", stamp());
                    shelf.put(id.getAsLong(), entry);
                }
            }
        }
    }

    public void register(Server server) {
        server.route("/api/cloudSync/syncDatas.do", this::cloudSync);
        server.route("/api2/getNotes.do", this::notes);
        server.route("/api2/user/syncShelfGroup.do", this::shelfGroups);
        server.route("/api2/user/syncBookShelf.do", this::shelf);
        server.route("/book/my_orders.do", this::orders);
        server.route("/api2/freeGet.do", this::claimFree);
        server.route("/activity/Mian.do", this::claimFree);
        server.route("/book/serialOrders.do", this::serialOrders);
        server.route("/api2/book/SyncSerialBookStat.do", this::serialStats);
        server.route("/api2/getReadingProfile.do", this::readingProfile);
    }

    /** A strictly rising server time, so that two changes never share a stamp. */
    private long stamp() {
        return lastStamp.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    private static String text(JsonObject object, String key, String fallback) {
        String value = DataSet.string(object, key);
        return value == null ? fallback : value;
    }

    private List<JsonObject> records(String userId, String itemId) {
        return cloud.computeIfAbsent(userId + "/" + itemId, key -> Collections.synchronizedList(new ArrayList<JsonObject>()));
    }

    private static JsonObject byServerId(List<JsonObject> records, String serverId) {
        for (JsonObject record : records) {
            if (record.get("serverId").getAsString().equals(serverId)) {
                return record;
            }
        }
        return null;
    }

    /** The one record of a type a user keeps per book (reading position "1", stars "3"). */
    private static JsonObject single(List<JsonObject> records, String type) {
        for (JsonObject record : records) {
            if (record.get("type").getAsString().equals(type)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Takes the app's changes (action 0 new, 1 changed, 2 deleted), answers what changed after its
     * lastTimeStamp on other syncs, and the server ids given to its new records.
     */
    private void cloudSync(Request request) throws IOException {
        JsonElement body = request.bodyJson();
        JsonObject params = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String userId = accounts.sessionUser(DataSet.string(params, "sid"));
        if (userId == null) {
            userId = accounts.userOf(request);
        }
        String itemId = text(params, "itemId", request.param("itemId", "UTF-8", ""));
        JsonObject json = new JsonObject();
        if (userId == null) {
            json.addProperty("status", "-1");
            json.addProperty("message", "not signed in");
            request.sendJson(json);
            return;
        }
        long since = parseLong(text(params, "lastTimeStamp", "0"));
        List<JsonObject> records = records(userId, itemId);
        Set<String> touched = new HashSet<String>();
        JsonArray execResult = new JsonArray();
        JsonArray sent = params.has("data") ? params.getAsJsonArray("data") : new JsonArray();
        boolean position = false;
        synchronized (records) {
            for (JsonElement element : sent) {
                JsonObject entry = element.getAsJsonObject();
                String action = text(entry, "action", "0");
                String type = text(entry, "type", "");
                position |= "1".equals(type);
                JsonObject record = byServerId(records, text(entry, "serverId", ""));
                if (record == null && ("1".equals(type) || "3".equals(type))) {
                    record = single(records, type);
                }
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("serverId", "" + nextId.getAndIncrement());
                    records.add(record);
                }
                for (String key : entry.keySet()) {
                    if (!"action".equals(key) && !"serverId".equals(key) && !"outerId".equals(key)) {
                        record.add(key, entry.get(key));
                    }
                }
                long stamp = stamp();
                record.addProperty("status", "2".equals(action) ? "1" : "0");
                record.addProperty("stamp", stamp);
                touched.add(record.get("serverId").getAsString());
                JsonObject result = new JsonObject();
                result.add("serverId", record.get("serverId"));
                result.add("outerId", entry.get("outerId"));
                result.addProperty("status", "0");
                result.addProperty("action", action);
                result.addProperty("timeStamp", "" + stamp);
                execResult.add(result);
            }
        }
        // The app syncs a book when it opens it and sends the reading position when it leaves it.
        String session = userId + "/" + itemId;
        if (!position) {
            opened.put(session, System.currentTimeMillis());
        } else if (opened.containsKey(session)) {
            readMillis.merge(userId, System.currentTimeMillis() - opened.remove(session), Long::sum);
        }
        JsonArray returnDatas = new JsonArray();
        synchronized (records) {
            for (JsonObject record : records) {
                if (record.get("stamp").getAsLong() > since
                        && !touched.contains(record.get("serverId").getAsString())) {
                    JsonObject out = record.deepCopy();
                    out.remove("stamp");
                    returnDatas.add(out);
                }
            }
        }
        json.addProperty("status", "0");
        json.addProperty("message", "");
        json.addProperty("resultCode", "0");
        json.addProperty("totalCount", "" + returnDatas.size());
        json.addProperty("itemId", itemId);
        json.addProperty("timeStamp", "" + stamp());
        json.add("returnDatas", returnDatas);
        json.add("execResult", execResult);
        request.sendJson(json);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user's notes by book: the books, or with itemId that book's notes, one page. */
    private void notes(Request request) throws IOException {
        String userId = accounts.userOf(request);
        if (userId == null) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        String only = request.param("itemId");
        String onlyRaw = only != null && only.startsWith("th") ? only.substring(2) : only;
        List<JsonObject> summaries = new ArrayList<JsonObject>();
        for (Map.Entry<String, List<JsonObject>> entry : cloud.entrySet()) {
            String[] key = entry.getKey().split("/", 2);
            String itemId = key[1].startsWith("th") ? key[1].substring(2) : key[1];
            if (!key[0].equals(userId) || !itemId.matches("\\d+")
                    || (onlyRaw != null && !onlyRaw.isEmpty() && !onlyRaw.equals(itemId))) {
                continue;
            }
            JsonArray details = new JsonArray();
            long latest = 0;
            synchronized (entry.getValue()) {
                for (JsonObject record : entry.getValue()) {
                    if ("2".equals(record.get("type").getAsString()) && "0".equals(record.get("status").getAsString())) {
                        JsonObject detail = new JsonObject();
                        detail.addProperty("id", parseLong(record.get("serverId").getAsString()));
                        detail.add("content", record.get("content"));
                        detail.add("description", record.get("description"));
                        long time = parseLong(text(record, "gmtModify", "0"));
                        detail.addProperty("publishDate", time);
                        latest = Math.max(latest, time);
                        details.add(detail);
                    }
                }
            }
            if (details.size() == 0) {
                continue;
            }
            JsonObject book = data.book(itemId);
            JsonObject summary = new JsonObject();
            summary.addProperty("id", Long.parseLong(itemId));
            if (book != null) {
                summary.add("name", book.get("name"));
                summary.add("type", book.get("type"));
                summary.add("author", book.get("author"));
                summary.addProperty("picUrl", data.fileUrl(request, DataSet.string(book, "cover")));
            }
            summary.addProperty("total", details.size());
            summary.add("details", details);
            summary.addProperty("latestNoteDate", latest);
            summary.addProperty("auctionStatus", book == null ? -1 : 0);
            summaries.add(summary);
        }
        summaries.sort((a, b) -> Long.compare(b.get("latestNoteDate").getAsLong(), a.get("latestNoteDate").getAsLong()));
        int page = request.paramInt("page", 1);
        int pageSize = request.paramInt("pageSize", 20);
        JsonObject json = DataSet.ok();
        if (only != null && !summaries.isEmpty()) {
            // One book: its notes are the list that pages.
            JsonObject summary = summaries.get(0);
            List<JsonElement> details = new ArrayList<JsonElement>();
            summary.getAsJsonArray("details").forEach(details::add);
            JsonArray pageDetails = new JsonArray();
            DataSet.page(details, page, pageSize).forEach(pageDetails::add);
            summary.add("details", pageDetails);
            json.addProperty("total", details.size());
            JsonArray notes = new JsonArray();
            notes.add(summary);
            json.add("notes", notes);
        } else {
            json.addProperty("total", summaries.size());
            JsonArray notes = new JsonArray();
            DataSet.page(summaries, page, pageSize).forEach(notes::add);
            json.add("notes", notes);
        }
        request.sendJson(json);
    }

    /** Keeps the groups sent (operation 1 add or change, 2 delete) and answers all of them. */
    private void shelfGroups(Request request) throws IOException {
        String userId = accounts.userOf(request);
        if (userId == null) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        Map<Long, JsonObject> userGroups = groups.computeIfAbsent(userId, key -> new LinkedHashMap<Long, JsonObject>());
        JsonElement body = request.bodyJson();
        JsonArray answer = new JsonArray();
        synchronized (userGroups) {
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has("groups")) {
                for (JsonElement element : body.getAsJsonObject().getAsJsonArray("groups")) {
                    JsonObject sent = element.getAsJsonObject();
                    long id = sent.has("id") ? sent.get("id").getAsLong() : 0;
                    JsonObject group = id > 0 ? userGroups.get(id) : null;
                    if (group == null) {
                        id = nextId.getAndIncrement();
                        group = new JsonObject();
                        group.addProperty("id", id);
                        userGroups.put(id, group);
                    }
                    group.add("groupId", sent.get("groupId"));
                    group.add("groupName", sent.get("groupName"));
                    group.addProperty("operation", sent.has("operation") ? sent.get("operation").getAsInt() : 1);
                }
            }
            userGroups.values().forEach(answer::add);
        }
        JsonObject json = DataSet.ok();
        json.add("groups", answer);
        request.sendJson(json);
    }

    /**
     * Keeps the books sent (operation 1 on the shelf, 2 removed: status -2, as the app's recycle bin
     * has it) and answers, one page at a time, the user's shelf books changed after the timestamp
     * sent, with their catalogue details.
     */
    private void shelf(Request request) throws IOException {
        String userId = accounts.userOf(request);
        if (userId == null) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        Map<Long, JsonObject> shelf = shelves.computeIfAbsent(userId, key -> new LinkedHashMap<Long, JsonObject>());
        JsonElement body = request.bodyJson();
        long since = request.paramLong("timestamp", 0);
        List<JsonObject> changed = new ArrayList<JsonObject>();
        synchronized (shelf) {
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has("books")) {
                for (JsonElement element : body.getAsJsonObject().getAsJsonArray("books")) {
                    JsonObject sent = element.getAsJsonObject();
                    long id = sent.get("id").getAsLong();
                    JsonObject entry = shelf.computeIfAbsent(id, key -> new JsonObject());
                    entry.addProperty("id", id);
                    entry.addProperty("groupId", sent.has("groupId") ? sent.get("groupId").getAsLong() : 0);
                    entry.addProperty("status", sent.has("operation") && sent.get("operation").getAsInt() == 2 ? -2 : 0);
                    entry.addProperty("stamp", stamp());
                }
            }
            for (JsonObject entry : shelf.values()) {
                if (entry.get("stamp").getAsLong() > since) {
                    changed.add(entry);
                }
            }
        }
        JsonArray books = new JsonArray();
        for (JsonObject entry : DataSet.page(changed, request.paramInt("page", 1), request.paramInt("pageSize", 100))) {
            JsonObject book = data.book(entry.get("id").getAsString());
            JsonObject info = book == null ? new JsonObject() : data.bookInfo(request, book);
            info.add("id", entry.get("id"));
            info.add("groupId", entry.get("groupId"));
            info.addProperty("operation", entry.get("status").getAsInt() == -2 ? 2 : 1);
            info.add("status", entry.get("status"));
            if (info.has("fileAddress")) {
                info.add("downloadUrl", info.get("fileAddress"));
            }
            info.addProperty("charactorInfo", -1);
            books.add(info);
        }
        JsonObject json = DataSet.ok();
        json.addProperty("timestamp", "" + stamp());
        json.addProperty("total", changed.size());
        json.add("books", books);
        request.sendJson(json);
    }

    /**
     * The user's orders (users.json "orders", books bought elsewhere). Orders made in the app never
     * complete, since the trade and payment stand-ins answer unpaid, so none is added here.
     */
    private void sendOrders(Request request, boolean serial) throws IOException {
        String userId = accounts.userOf(request);
        JsonObject json = new JsonObject();
        if (userId == null) {
            json.addProperty("status", -1);
            request.sendJson(json);
            return;
        }
        JsonObject user = accounts.user(userId);
        String itemId = request.param("itemId");
        JsonArray orders = new JsonArray();
        List<String> owned = new ArrayList<String>();
        if (user.has("orders")) {
            user.getAsJsonArray("orders").forEach(order -> owned.add(order.getAsString()));
        }
        owned.addAll(claims.getOrDefault(userId, Collections.<String>emptySet()));
        for (String order : owned) {
            JsonObject book = data.book(order);
            boolean isSerial = book != null && book.get("type").getAsInt() == 5;
            if (book != null && isSerial == serial
                    && (itemId == null || book == data.book(itemId))) {
                orders.add(UserApi.orderRecord(data, request, book));
            }
        }
        json.addProperty("status", 0);
        json.addProperty("count", orders.size());
        json.addProperty("remain", 0);
        json.addProperty("version", "" + data.startTime());
        json.add("orders", orders);
        request.sendJson(json);
    }

    /**
     * The free page's claim (itemId, or auctionId from the native page's claim button): a free book
     * (price 0), or the book a limited-free card offers today, becomes an order of the signed-in
     * user. Status -1 asks the app to sign in, status 2 tells it the user has claimed the book before.
     */
    private void claimFree(Request request) throws IOException {
        String userId = accounts.userOf(request);
        JsonObject book = data.book(request.param("itemId", "UTF-8", request.param("auctionId")));
        if (userId == null || book == null || (book.get("price").getAsInt() != 0 && !data.isFreeToday(book))) {
            JsonObject refused = DataSet.refused(userId == null ? 1003 : 10, "no free book to claim");
            refused.addProperty("status", userId == null ? -1 : 1);
            request.sendJson(refused);
            return;
        }
        JsonObject json = DataSet.ok();
        if (!claims.computeIfAbsent(userId, key -> ConcurrentHashMap.newKeySet()).add(book.get("id").getAsString())) {
            json.addProperty("status", 2);
        }
        request.sendJson(json);
    }

    private void orders(Request request) throws IOException {
        sendOrders(request, false);
    }

    private void serialOrders(Request request) throws IOException {
        sendOrders(request, true);
    }

    /** Whether each serial asked for ("data": [{itemId, tocVersion}]) is finished. */
    private void serialStats(Request request) throws IOException {
        JsonArray stats = new JsonArray();
        String sent = request.param("data");
        if (sent != null && sent.trim().startsWith("[")) {
            for (JsonElement element : com.google.gson.JsonParser.parseString(sent).getAsJsonArray()) {
                JsonObject book = data.book(element.getAsJsonObject().get("itemId").getAsString());
                if (book != null && book.has("chapters")) {
                    JsonObject stat = new JsonObject();
                    stat.add("itemId", book.get("id"));
                    stat.addProperty("isDone", book.has("isDone") ? book.get("isDone").getAsInt() : 0);
                    stats.add(stat);
                }
            }
        }
        JsonObject json = DataSet.ok();
        json.add("serialStats", stats);
        request.sendJson(json);
    }

    /**
     * Reading figures computed from what the user's app synced: books read (books with kept
     * records), books finished (reading position in the book's last chapter), hours read (from a
     * book's opening sync to the sync of its reading position), days read, and books per week over
     * the last "weeks" weeks, the latest first. Averages and ranks (the share of the other readers
     * below the user) compare them with users.json "readers", the other readers' figures.
     */
    private void readingProfile(Request request) throws IOException {
        String userId = accounts.userOf(request);
        if (userId == null) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        int weeks = Math.max(1, request.paramInt("weeks", 8));
        long now = System.currentTimeMillis();
        int[] history = new int[weeks];
        Set<String> books = new HashSet<String>();
        Set<String> finished = new HashSet<String>();
        Set<Long> days = new HashSet<Long>();
        for (Map.Entry<String, List<JsonObject>> entry : cloud.entrySet()) {
            if (!entry.getKey().startsWith(userId + "/")) {
                continue;
            }
            JsonObject book = data.book(entry.getKey().substring(userId.length() + 1));
            synchronized (entry.getValue()) {
                for (JsonObject record : entry.getValue()) {
                    long stamp = record.get("stamp").getAsLong();
                    books.add(entry.getKey());
                    days.add(stamp / (24L * 3600 * 1000));
                    if (!"1".equals(record.get("type").getAsString())) {
                        continue;
                    }
                    int week = (int) ((now - stamp) / WEEK);
                    if (week < weeks) {
                        history[week]++;
                    }
                    int chapters = book == null ? 0 : chapterCount(book);
                    if (chapters > 0 && parseLong(text(record, "seqId", "0")) >= chapters) {
                        finished.add(entry.getKey());
                    }
                }
            }
        }
        double hours = readMillis.getOrDefault(userId, 0L) / 3600000.0;
        JsonArray readers = data.users().has("readers") ? data.users().getAsJsonArray("readers") : new JsonArray();
        JsonObject readBook = new JsonObject();
        readBook.addProperty("total", books.size());
        readBook.addProperty("average", average(readers, "books", books.size()) / weeks);
        readBook.addProperty("rank", rank(readers, "books", books.size()));
        JsonArray readHistory = new JsonArray();
        JsonArray average = new JsonArray();
        // The other readers' books, spread evenly over the weeks.
        double othersWeekly = average(readers, "books", 0) * (readers.size() + 1) / weeks;
        for (int count : history) {
            readHistory.add(count);
            average.add((othersWeekly + count) / (readers.size() + 1));
        }
        readBook.add("readHistory", readHistory);
        readBook.add("averageReadHistory", average);
        JsonObject finishedBooks = new JsonObject();
        finishedBooks.addProperty("total", finished.size());
        finishedBooks.addProperty("average", average(readers, "finished", finished.size()));
        finishedBooks.addProperty("rank", rank(readers, "finished", finished.size()));
        JsonObject readDays = new JsonObject();
        readDays.addProperty("total", days.size());
        readDays.addProperty("rank", rank(readers, "days", days.size()));
        JsonObject readTime = new JsonObject();
        readTime.addProperty("total", hours);
        readTime.addProperty("rank", rank(readers, "hours", hours));
        JsonObject json = DataSet.ok();
        json.add("readFinishedBookDO", finishedBooks);
        json.add("readTime", readTime);
        json.add("readDays", readDays);
        json.add("readBookDO", readBook);
        request.sendJson(json);
    }

    /** The mean of a figure over the other readers and the user. */
    private static double average(JsonArray readers, String key, double mine) {
        double sum = mine;
        for (JsonElement reader : readers) {
            sum += reader.getAsJsonObject().get(key).getAsDouble();
        }
        return sum / (readers.size() + 1);
    }

    /** The percentage of the other readers whose figure is below the user's. */
    private static double rank(JsonArray readers, String key, double mine) {
        int below = 0;
        for (JsonElement reader : readers) {
            if (reader.getAsJsonObject().get(key).getAsDouble() < mine) {
                below++;
            }
        }
        return readers.size() == 0 ? 0 : 100.0 * below / readers.size();
    }

    /** The minutes the user has read, as the reading profile counts them. */
    public long readMinutes(String userId) {
        return userId == null ? 0 : readMillis.getOrDefault(userId, 0L) / 60000;
    }

    /**
     * A book's chapters as the reader counts them (its position's seqId is the chapter's index
     * plus one): a serial's chapter list, an EPUB's spine, or a TXT file's chapter headings with
     * the text before the first heading as a chapter of its own. 0 when unknown.
     */
    private int chapterCount(JsonObject book) {
        if (book.has("chapters")) {
            return book.getAsJsonArray("chapters").size();
        }
        File file = book.has("file") ? data.file(book.get("file").getAsString()) : null;
        if (file == null) {
            return 0;
        }
        try {
            if (file.getName().endsWith(".epub")) {
                try (ZipFile zip = new ZipFile(file)) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        if (entry.getName().endsWith(".opf")) {
                            String opf = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                            return opf.split("<itemref", -1).length - 1;
                        }
                    }
                }
                return 0;
            }
            int headings = 0;
            boolean preface = false;
            for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n")) {
                if (CHAPTER_HEADING.matcher(line.trim()).find()) {
                    headings++;
                } else if (headings == 0 && !line.trim().isEmpty()) {
                    preface = true;
                }
            }
            return headings + (preface ? 1 : 0);
        } catch (IOException e) {
            return 0;
        }
    }
}
