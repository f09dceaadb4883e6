/*
 * Stands in for the app's backend book store: detail, search, ranks, categories, topics, tags,
 * cards, VIP books, banners and recommendations, answered from books.json and store.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * List answers page by the app's page and pageSize parameters and give the whole count as total.
 */
public class MallApi {

    private static final long DAY = 24L * 3600 * 1000;

    private final DataSet data;
    private final SnsApi sns;
    /** Short link code to the long link (getTinyUrls). */
    private final Map<String, String> shortLinks = new ConcurrentHashMap<String, String>();

    public MallApi(DataSet data, SnsApi sns) {
        this.data = data;
        this.sns = sns;
    }

    public void register(Server server) {
        server.route("/api2/getDetail.do", this::detail);
        server.route("/api2/search.do", this::search);
        server.route("/api2/getSpecialRank.do", this::rank);
        server.route("/api3/getRanks.do", this::ranks);
        server.route("/api2/getCategoryInfo.do", this::category);
        server.route("/api2/getTopicInfo.do", this::topic);
        server.route("/api2/getTopicList.do", this::topicList);
        server.route("/api2/book/getTagBooks.do", this::tagBooks);
        server.route("/api2/getCardInfo.do", this::card);
        server.route("/api2/queryVIPBooks.do", this::vipBooks);
        server.route("/api2/getPageInfo.do", this::pageInfo);
        server.route("/api2/getBanners.do", this::banners);
        server.route("/api2/getGuesses.do", this::guesses);
        server.route("/advert/adsData.do", this::ads);
        server.route("/api/survey/check.do", this::survey);
        server.route("/api2/getTinyUrls.do", this::tinyUrls);
        server.routePrefix("/t/", this::shortLink);
        server.route("/book/sample_info.do", this::sampleInfo);
    }

    private static int page(Request request) {
        return request.paramInt("page", 1);
    }

    private static int pageSize(Request request) {
        return request.paramInt("pageSize", 20);
    }

    private void detail(Request request) throws IOException {
        JsonObject book = data.book(request.param("itemId"));
        if (book == null) {
            request.sendJson(DataSet.refused(5, "no such book"));
            return;
        }
        JsonObject json = DataSet.ok();
        json.add("book", data.bookInfo(request, book));
        List<JsonObject> group = new ArrayList<JsonObject>();
        for (JsonObject other : data.books()) {
            if (other != book && other.get("author").equals(book.get("author"))) {
                group.add(other);
            }
        }
        json.add("gbooks", data.bookInfos(request, group));
        if (book.get("type").getAsInt() == 1 && book.has("file")) {
            json.addProperty("previewUrl", data.fileUrl(request, book.get("file").getAsString()));
        }
        JsonArray tags = new JsonArray();
        for (JsonElement tag : book.getAsJsonArray("tags")) {
            JsonObject tagInfo = new JsonObject();
            tagInfo.addProperty("tagId", tag.getAsString());
            tagInfo.addProperty("tagName", tag.getAsString());
            tagInfo.addProperty("tagRank", tagged(tag.getAsString()).size());
            tags.add(tagInfo);
        }
        json.add("tags", tags);
        List<JsonObject> comments = sns.comments(book.get("id").getAsLong());
        json.add("comments", sns.commentItems(request, DataSet.page(comments, 1, 3)));
        json.addProperty("totalComments", comments.size());
        request.sendJson(json);
    }

    private static boolean contains(JsonObject book, String key, String word) {
        return book.has(key) && book.get(key).toString().toLowerCase(Locale.ROOT).contains(word);
    }

    private void search(Request request) throws IOException {
        String word = request.param("content", "GB2312", "").trim().toLowerCase(Locale.ROOT);
        long categoryId = request.paramLong("categoryId", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject book : data.books()) {
            boolean matches = contains(book, "name", word) || contains(book, "author", word)
                    || contains(book, "tags", word);
            if (!word.isEmpty() && matches
                    && (categoryId <= 0 || book.get("categoryId").getAsLong() == categoryId)) {
                found.add(book);
            }
        }
        JsonObject json = DataSet.ok();
        json.addProperty("total", found.size());
        json.add("books", data.bookInfos(request, DataSet.page(found, page(request), pageSize(request))));
        request.sendJson(json);
    }

    private List<JsonObject> vipOnly(List<JsonObject> books, boolean vipOnly) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject book : books) {
            if (!vipOnly || data.isVip(book)) {
                list.add(book);
            }
        }
        return list;
    }

    /** A rank, category, card or topic with one page of its books, in the app's shape. */
    private JsonObject listInfo(Request request, JsonObject source, List<JsonObject> books,
            int page, int pageSize) {
        JsonObject info = new JsonObject();
        info.add("id", source.get("id"));
        info.add("name", source.get("name"));
        info.addProperty("type", source.has("type") ? source.get("type").getAsInt() : 0);
        info.addProperty("total", books.size());
        info.add("books", data.bookInfos(request, DataSet.page(books, page, pageSize)));
        return info;
    }

    private JsonObject findRank(String rankId) {
        for (JsonElement group : data.store().getAsJsonArray("rankGroups")) {
            JsonObject rank = data.find(group.getAsJsonObject().getAsJsonArray("ranks"), "id", rankId);
            if (rank != null) {
                return rank;
            }
        }
        return null;
    }

    private void rank(Request request) throws IOException {
        JsonObject rank = findRank(request.param("rankId"));
        if (rank == null) {
            request.sendJson(DataSet.refused(10, "no such rank"));
            return;
        }
        List<JsonObject> books = vipOnly(data.books(rank.getAsJsonArray("bookIds")),
                request.paramInt("isVip", 0) == 1);
        JsonObject json = DataSet.ok();
        json.add("rank", listInfo(request, rank, books, page(request), pageSize(request)));
        request.sendJson(json);
    }

    private void ranks(Request request) throws IOException {
        JsonArray groups = new JsonArray();
        for (JsonElement element : data.store().getAsJsonArray("rankGroups")) {
            JsonObject group = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("initType", group.get("initType"));
            out.add("rankBookType", group.get("rankBookType"));
            JsonArray ranks = new JsonArray();
            for (JsonElement rank : group.getAsJsonArray("ranks")) {
                JsonObject source = rank.getAsJsonObject();
                ranks.add(listInfo(request, source, data.books(source.getAsJsonArray("bookIds")), 1, 3));
            }
            out.add("ranks", ranks);
            groups.add(out);
        }
        JsonObject json = DataSet.ok();
        json.add("ranks", groups);
        request.sendJson(json);
    }

    private void category(Request request) throws IOException {
        long categoryId = request.paramLong("categoryId", 0);
        JsonArray categories = data.store().getAsJsonArray("categories");
        JsonObject category = data.find(categories, "id", "" + categoryId);
        List<JsonObject> books = new ArrayList<JsonObject>();
        for (JsonObject book : data.books()) {
            if (categoryId <= 0 || book.get("categoryId").getAsLong() == categoryId) {
                books.add(book);
            }
        }
        if (category == null) {
            category = new JsonObject();
            category.addProperty("id", categoryId);
            category.addProperty("name", "");
        }
        JsonObject json = DataSet.ok();
        json.addProperty("total", books.size());
        json.add("category", listInfo(request, category, books, page(request), pageSize(request)));
        json.add("categoryTitle", categories);
        request.sendJson(json);
    }

    private JsonArray bannerItems(Request request, JsonArray ids, int count) {
        JsonArray banners = new JsonArray();
        for (JsonElement element : data.store().getAsJsonArray("banners")) {
            JsonObject banner = element.getAsJsonObject();
            if ((ids == null || ids.contains(banner.get("id"))) && banners.size() < count) {
                JsonObject item = new JsonObject();
                item.add("id", banner.get("id"));
                item.add("name", banner.get("name"));
                item.add("type", banner.get("type"));
                item.addProperty("picUrl", data.fileUrl(request, banner.get("cover").getAsString()));
                item.add("link", banner.get("link"));
                banners.add(item);
            }
        }
        return banners;
    }

    private void topic(Request request) throws IOException {
        JsonObject topic = data.find(data.store().getAsJsonArray("topics"), "id", request.param("topicId"));
        if (topic == null) {
            request.sendJson(DataSet.refused(10, "no such topic"));
            return;
        }
        JsonObject info = listInfo(request, topic, data.books(topic.getAsJsonArray("bookIds")),
                page(request), pageSize(request));
        info.addProperty("picUrl", data.fileUrl(request, topic.get("cover").getAsString()));
        info.add("description", topic.get("description"));
        JsonObject json = DataSet.ok();
        json.add("topic", info);
        json.add("banners", bannerItems(request, null, request.paramInt("bannerCount", 2)));
        request.sendJson(json);
    }

    /** One page of the topics, each with its picture and description, without its books. */
    private void topicList(Request request) throws IOException {
        List<JsonObject> topics = new ArrayList<JsonObject>();
        for (JsonElement element : data.store().getAsJsonArray("topics")) {
            topics.add(element.getAsJsonObject());
        }
        JsonArray items = new JsonArray();
        for (JsonObject topic : DataSet.page(topics, page(request), pageSize(request))) {
            JsonObject item = new JsonObject();
            item.add("id", topic.get("id"));
            item.add("name", topic.get("name"));
            item.addProperty("picUrl", data.fileUrl(request, topic.get("cover").getAsString()));
            item.add("description", topic.get("description"));
            items.add(item);
        }
        JsonObject json = DataSet.ok();
        json.addProperty("total", topics.size());
        json.add("topics", items);
        request.sendJson(json);
    }

    /** The books that carry the tag. */
    private List<JsonObject> tagged(String tag) {
        List<JsonObject> books = new ArrayList<JsonObject>();
        for (JsonObject book : data.books()) {
            for (JsonElement bookTag : book.getAsJsonArray("tags")) {
                if (bookTag.getAsString().equalsIgnoreCase(tag)) {
                    books.add(book);
                }
            }
        }
        return books;
    }

    private void tagBooks(Request request) throws IOException {
        String tag = request.param("tagId", "GB2312", "");
        List<JsonObject> books = vipOnly(tagged(tag), request.paramInt("isVip", 0) == 1);
        JsonObject json = DataSet.ok();
        json.addProperty("total", books.size());
        json.add("books", data.bookInfos(request, DataSet.page(books, page(request), pageSize(request))));
        request.sendJson(json);
    }

    private void card(Request request) throws IOException {
        JsonObject card = data.find(data.store().getAsJsonArray("cards"), "id", request.param("cardId"));
        if (card == null) {
            request.sendJson(DataSet.refused(10, "no such card"));
            return;
        }
        JsonObject json = DataSet.ok();
        json.add("card", listInfo(request, card, data.books(card.getAsJsonArray("bookIds")),
                page(request), pageSize(request)));
        request.sendJson(json);
    }

    private void vipBooks(Request request) throws IOException {
        List<JsonObject> books = vipOnly(data.books(), true);
        JsonObject json = DataSet.ok();
        json.addProperty("total", books.size());
        json.add("books", data.bookInfos(request, DataSet.page(books, page(request), pageSize(request))));
        request.sendJson(json);
    }

    private void pageInfo(Request request) throws IOException {
        JsonArray pages = data.store().getAsJsonArray("pages");
        JsonObject page = data.find(pages, "categoryId", request.param("categoryId"));
        if (page == null) {
            page = data.find(pages, "categoryId", "home");
        }
        JsonArray cards = new JsonArray();
        for (JsonElement id : page.getAsJsonArray("cardIds")) {
            JsonObject card = data.find(data.store().getAsJsonArray("cards"), "id", id.getAsString());
            List<JsonObject> books = data.books(card.getAsJsonArray("bookIds"));
            JsonObject info = listInfo(request, card, books, 1, books.size());
            if (card.get("type").getAsInt() == 2) {
                // A limited-free card: its first book is free today (UTC), the next tomorrow, ...
                long today = System.currentTimeMillis() / DAY * DAY;
                JsonArray free = info.getAsJsonArray("books");
                for (int i = 0; i < free.size(); i++) {
                    free.get(i).getAsJsonObject().addProperty("startTime", today + i * DAY);
                    free.get(i).getAsJsonObject().addProperty("endTime", today + (i + 1) * DAY - 1);
                }
            }
            cards.add(info);
        }
        JsonObject json = DataSet.ok();
        json.add("banners", bannerItems(request, page.getAsJsonArray("bannerIds"), Integer.MAX_VALUE));
        json.add("cards", cards);
        request.sendJson(json);
    }

    private void banners(Request request) throws IOException {
        JsonObject json = DataSet.ok();
        json.add("banners", bannerItems(request, null, Integer.MAX_VALUE));
        request.sendJson(json);
    }

    /** Other books of the same category as the one just read. */
    private void guesses(Request request) throws IOException {
        JsonObject book = data.book(request.param("itemId"));
        List<JsonObject> books = new ArrayList<JsonObject>();
        for (JsonObject other : data.books()) {
            if (book != null && other != book && other.get("categoryId").equals(book.get("categoryId"))) {
                books.add(other);
            }
        }
        JsonObject json = DataSet.ok();
        json.add("books", data.bookInfos(request, books));
        request.sendJson(json);
    }

    /** The book's advert (books.json "adUrl", a page of this server), and whether it changed. */
    private void ads(Request request) throws IOException {
        JsonObject book = data.book(request.param("itemId"));
        if (book == null) {
            request.sendJson(DataSet.refused(5, "no such book"));
            return;
        }
        String editTime = "" + book.get("lastUpdateTime").getAsLong();
        JsonObject json = DataSet.ok();
        json.addProperty("ad_url", DataSet.string(book, "adUrl") == null ? "" : request.base() + book.get("adUrl").getAsString());
        json.addProperty("isChanged", !editTime.equals(request.param("editTime")));
        json.addProperty("editTime", editTime);
        if ("true".equals(request.param("needSaleType"))) {
            json.addProperty("saleType", "" + book.get("type").getAsInt());
        }
        request.sendJson(json);
    }

    private void survey(Request request) throws IOException {
        JsonObject surveys = data.store().getAsJsonObject("surveys");
        String itemId = request.param("itemId", "UTF-8", "");
        String raw = itemId.startsWith("th") ? itemId.substring(2) : itemId;
        if (!surveys.has(raw)) {
            request.sendJson(DataSet.refused(10, "no survey"));
            return;
        }
        JsonObject json = DataSet.ok();
        json.addProperty("url", request.base() + surveys.get(raw).getAsString());
        request.sendJson(json);
    }

    private void tinyUrls(Request request) throws IOException {
        JsonObject urls = new JsonObject();
        for (String url : request.param("urls", "UTF-8", "").split(",")) {
            if (!url.isEmpty()) {
                String code = Accounts.md5(url).substring(0, 8);
                shortLinks.put(code, url);
                urls.addProperty(url, request.base() + "/t/" + code);
            }
        }
        JsonObject json = DataSet.ok();
        json.add("urls", urls);
        request.sendJson(json);
    }

    private void shortLink(Request request) throws IOException {
        String url = shortLinks.get(request.path().substring("/t/".length()));
        if (url == null) {
            request.sendStatus(404);
        } else {
            request.redirect(url);
        }
    }

    /** A book's order-style record (title, pictUrl, downloadUrl ...) for a hand-back open. */
    private void sampleInfo(Request request) throws IOException {
        JsonObject book = data.book(request.param("itemId"));
        if (book == null) {
            request.sendJson(DataSet.refused(5, "no such book"));
            return;
        }
        request.sendJson(UserApi.orderRecord(data, request, book));
    }
}
