/*
 * Stands in for the app's backend web server: the mall's web pages (/client/*.php) made from the
 * data set, their offline package, activity pages, the fonts list, and the data set's files.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Pages link to the app's native screens with its waplugin:// links (detail, mook reader ...).
 * The offline package holds client/manifest.json (each file with its MD5) and the tab pages.
 */
public class WebApi {

    /** The mall tabs that have an offline page, by page name. */
    private static final String[] TABS = {"book", "boy", "girl", "good", "origin", "vip", "mook"};

    private final DataSet data;

    public WebApi(DataSet data) {
        this.data = data;
    }

    public void register(Server server) {
        server.routePrefix("/files/", this::file);
        server.route("/get_android_font_list.do", this::fonts);
        server.routePrefix("/client/", this::clientPage);
        server.route("/client/cache.php", this::cacheVersion);
        server.routePrefix("/client/package/", this::cachePackage);
        server.route("/act.htm", this::activity);
        server.route("/h5/magazine/linkProcess.do", this::linkProcess);
    }

    /**
     * A file of the data set. Picture URLs may carry the size and quality suffix the app appends
     * (e.g. garden.png_640x640Q85.jpg_.webp); the picture itself is served for them.
     */
    private void file(Request request) throws IOException {
        String relative = request.path().substring("/files/".length());
        File file = data.file(relative);
        int slash = relative.lastIndexOf('/');
        int suffix = relative.indexOf('_', slash + 1);
        if (file == null && suffix > 0) {
            file = data.file(relative.substring(0, suffix));
        }
        if (file == null) {
            request.sendStatus(404);
            return;
        }
        request.send(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".html")) {
            return "text/html;charset=UTF-8";
        } else if (lower.endsWith(".txt")) {
            return "text/plain;charset=UTF-8";
        } else if (lower.endsWith(".epub")) {
            return "application/epub+zip";
        } else if (lower.endsWith(".ttf")) {
            return "font/ttf";
        }
        return "application/octet-stream";
    }

    /** The fonts list: a bare JSON array, as the app's FontInfo.parseList reads it. */
    private void fonts(Request request) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.fonts()) {
            JsonObject font = element.getAsJsonObject();
            File file = data.file(font.get("file").getAsString());
            JsonObject out = new JsonObject();
            out.add("engName", font.get("engName"));
            out.add("chinaName", font.get("chinaName"));
            out.addProperty("fileSize", "" + (file == null ? 0 : file.length()));
            out.add("fileVersion", font.get("fileVersion"));
            out.add("fileVersionName", font.get("fileVersionName"));
            out.addProperty("url", data.fileUrl(request, font.get("file").getAsString()));
            list.add(out);
        }
        request.sendJson(list);
    }

    /** The books a mall tab shows (store.json "webTabs"). */
    private List<JsonObject> tabBooks(JsonObject tab) {
        if (tab.has("rankId")) {
            for (JsonElement group : data.store().getAsJsonArray("rankGroups")) {
                JsonObject rank = data.find(group.getAsJsonObject().getAsJsonArray("ranks"), "id",
                        tab.get("rankId").getAsString());
                if (rank != null) {
                    return data.books(rank.getAsJsonArray("bookIds"));
                }
            }
        }
        List<JsonObject> books = new ArrayList<JsonObject>();
        for (JsonObject book : data.books()) {
            boolean category = !tab.has("categoryIds") || tab.getAsJsonArray("categoryIds").contains(book.get("categoryId"));
            boolean type = !tab.has("types") || tab.getAsJsonArray("types").contains(book.get("type"));
            boolean vip = !tab.has("vip") || data.isVip(book);
            if (category && type && vip) {
                books.add(book);
            }
        }
        return books;
    }

    static String page(String title, CharSequence content) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + BookApi.escape(title)
                + "</title></head>\n<body>\n<h1>" + BookApi.escape(title) + "</h1>\n" + content + "</body></html>\n";
    }

    /** A list of book links; pictures use the absolute file URL when a base is given. */
    private String bookList(String base, List<JsonObject> books) {
        StringBuilder html = new StringBuilder("<ul class=\"books\">\n");
        for (JsonObject book : books) {
            String id = book.get("id").getAsString();
            html.append("<li><a href=\"waplugin://reader/detail?id=").append(id).append("\">");
            if (base != null && book.has("cover")) {
                html.append("<img src=\"").append(base).append("/files/").append(book.get("cover").getAsString())
                        .append("\" alt=\"\">");
            }
            html.append(BookApi.escape(book.get("name").getAsString())).append("</a> ")
                    .append(BookApi.escape(book.get("author").getAsString()));
            int price = book.get("price").getAsInt();
            html.append(price == 0 ? " (free)" : String.format(" (%d.%02d)", price / 100, price % 100));
            html.append("</li>\n");
        }
        return html.append("</ul>\n").toString();
    }

    private String mookList() {
        StringBuilder html = new StringBuilder("<ul class=\"mooks\">\n");
        for (JsonElement element : data.mooks().getAsJsonArray("mooks")) {
            JsonObject mook = element.getAsJsonObject();
            html.append("<li><a href=\"waplugin://reader/mook/reader?id=").append(mook.get("auctionId").getAsString())
                    .append("\">").append(BookApi.escape(mook.get("itemName").getAsString())).append("</a> ")
                    .append(BookApi.escape(mook.get("description").getAsString())).append("</li>\n");
        }
        return html.append("</ul>\n").toString();
    }

    /** A link to a screen of the app, as its URL rules (UrlResolver) read waplugin://reader/ links. */
    private static void link(StringBuilder html, String target, String name) {
        html.append("<li><a href=\"waplugin://reader/").append(target).append("\">")
                .append(BookApi.escape(name)).append("</a></li>\n");
    }

    private static String title(JsonObject item, String key) {
        return URLEncoder.encode(item.get(key).getAsString(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * The store's other lists, under a tab page's books: topics, the home page's cards, VIP books,
     * free books, and the magazines with their topics and categories.
     */
    private String storeLinks() {
        StringBuilder html = new StringBuilder("<ul class=\"more\">\n");
        for (JsonElement element : data.store().getAsJsonArray("topics")) {
            JsonObject topic = element.getAsJsonObject();
            link(html, "topic?id=" + topic.get("id") + "&title=" + title(topic, "name"), topic.get("name").getAsString());
        }
        for (JsonElement id : data.find(data.store().getAsJsonArray("pages"), "categoryId", "home").getAsJsonArray("cardIds")) {
            JsonObject card = data.find(data.store().getAsJsonArray("cards"), "id", id.getAsString());
            link(html, "list?id=" + card.get("id") + "&type=" + card.get("type") + "&title=" + title(card, "name"),
                    card.get("name").getAsString());
        }
        link(html, "viplist.php", data.store().getAsJsonObject("webTabs").getAsJsonObject("vip").get("title").getAsString());
        link(html, "free?title=Free%20books", "Free books");
        for (JsonElement element : data.mooks().getAsJsonArray("mooks")) {
            JsonObject mook = element.getAsJsonObject();
            link(html, "mook/reader?id=" + mook.get("auctionId"), mook.get("itemName").getAsString());
        }
        for (JsonElement element : data.mooks().getAsJsonArray("topics")) {
            JsonObject topic = element.getAsJsonObject();
            link(html, "mook/topic?id=" + topic.get("id") + "&title=" + title(topic, "name"), topic.get("name").getAsString());
        }
        for (JsonElement element : data.mooks().getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            link(html, "mook/category?id=" + category.get("id"), category.get("name").getAsString());
        }
        return html.append("</ul>\n").toString();
    }

    /** A mall page by name (book, boy, ..., mook, vip-intro ...); null for an unknown name. */
    private String tabPage(String name, String base) {
        JsonObject tabs = data.store().getAsJsonObject("webTabs");
        if (tabs.has(name)) {
            JsonObject tab = tabs.getAsJsonObject(name);
            return page(tab.get("title").getAsString(), bookList(base, tabBooks(tab)) + storeLinks());
        }
        switch (name) {
            case "mook":
            case "mook-all":
                return page("Magazines", mookList());
            case "vip-intro":
            case "pay-list":
            case "pay-entry":
                // VIP purchase is a billing service: this stand-in sells nothing.
                return page("VIP", "<p>VIP membership can't be bought here.</p>\n<h2>VIP books</h2>\n"
                        + bookList(base, tabBooks(tabs.getAsJsonObject("vip"))));
            case "index":
                StringBuilder home = new StringBuilder();
                for (JsonElement element : data.store().getAsJsonArray("cards")) {
                    JsonObject card = element.getAsJsonObject();
                    home.append("<h2><a href=\"waplugin://reader/list?id=").append(card.get("id").getAsString())
                            .append("&type=").append(card.get("type").getAsString()).append("\">")
                            .append(BookApi.escape(card.get("name").getAsString())).append("</a></h2>\n")
                            .append(bookList(base, data.books(card.getAsJsonArray("bookIds"))));
                }
                return page("Store", home);
            case "sort":
                StringBuilder categories = new StringBuilder("<ul>\n");
                for (JsonElement element : data.store().getAsJsonArray("categories")) {
                    JsonObject category = element.getAsJsonObject();
                    categories.append("<li><a href=\"waplugin://reader/category.php?id=")
                            .append(category.get("id").getAsString()).append("\">")
                            .append(BookApi.escape(category.get("name").getAsString())).append("</a></li>\n");
                }
                return page("Categories", categories.append("</ul>\n"));
            case "top":
                StringBuilder ranks = new StringBuilder("<ul>\n");
                for (JsonElement group : data.store().getAsJsonArray("rankGroups")) {
                    for (JsonElement element : group.getAsJsonObject().getAsJsonArray("ranks")) {
                        JsonObject rank = element.getAsJsonObject();
                        ranks.append("<li><a href=\"waplugin://reader/rank?id=").append(rank.get("id").getAsString())
                                .append("&type=").append(group.getAsJsonObject().get("rankBookType").getAsString())
                                .append("\">").append(BookApi.escape(rank.get("name").getAsString())).append("</a></li>\n");
                    }
                }
                return page("Ranks", ranks.append("</ul>\n"));
            case "free":
                return page("Free books", bookList(base, freeBooks()));
            case "guide":
                StringBuilder links = new StringBuilder("<ul>\n");
                for (String tab : tabs.keySet()) {
                    links.append("<li><a href=\"").append(tab).append(".php\">")
                            .append(BookApi.escape(tabs.getAsJsonObject(tab).get("title").getAsString()))
                            .append("</a></li>\n");
                }
                return page("Guide", links.append("</ul>\n"));
            default:
                return null;
        }
    }

    /** The books whose name, author or tags hold the word (search.php?keyword=). */
    private List<JsonObject> found(String word) {
        List<JsonObject> books = new ArrayList<JsonObject>();
        String lower = word.trim().toLowerCase();
        for (JsonObject book : data.books()) {
            String text = (book.get("name").getAsString() + " " + book.get("author").getAsString() + " "
                    + book.get("tags").toString()).toLowerCase();
            if (!lower.isEmpty() && text.contains(lower)) {
                books.add(book);
            }
        }
        return books;
    }

    /** /client/<name>.php */
    private void clientPage(Request request) throws IOException {
        String name = request.path().substring("/client/".length());
        String html = name.endsWith(".php") ? tabPage(name.substring(0, name.length() - 4), request.base()) : null;
        if ("search.php".equals(name)) {
            String word = request.param("keyword", "UTF-8", "");
            html = page("Search", "<form action=\"search.php\"><input name=\"keyword\" value=\""
                    + BookApi.escape(word) + "\"></form>\n" + bookList(request.base(), found(word)));
        }
        if (html == null) {
            request.sendStatus(404);
        } else {
            request.sendHtml(html);
        }
    }

    private String packageName() {
        return "client-" + data.startTime() + ".zip";
    }

    /** The offline package's version: its time and file name. */
    private void cacheVersion(Request request) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("lastModifyTime", data.startTime());
        json.addProperty("url", packageName());
        request.sendJson(json);
    }

    /** The offline package: client/manifest.json and the tab pages as client/<tab>.html. */
    private void cachePackage(Request request) throws IOException {
        if (!request.path().equals("/client/package/" + packageName())) {
            request.sendStatus(404);
            return;
        }
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        for (String tab : TABS) {
            files.put("client/" + tab + ".html", tabPage(tab, null).getBytes(StandardCharsets.UTF_8));
        }
        JsonArray manifest = new JsonArray();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("file", file.getKey());
            entry.addProperty("md5", MookApi.md5(file.getValue()));
            manifest.add(entry);
        }
        files.put("client/manifest.json", manifest.toString().getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                ZipEntry entry = new ZipEntry(file.getKey());
                entry.setTime(data.startTime());
                zip.putNextEntry(entry);
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        request.send(200, "application/zip", bytes.toByteArray());
    }

    private List<JsonObject> freeBooks() {
        List<JsonObject> free = new ArrayList<JsonObject>();
        for (JsonObject book : data.books()) {
            if (book.get("price").getAsInt() == 0) {
                free.add(book);
            }
        }
        return free;
    }

    /** act.htm?id=newfree: the free books. */
    private void activity(Request request) throws IOException {
        if (!"newfree".equals(request.param("id"))) {
            request.sendStatus(404);
            return;
        }
        request.sendHtml(page("Free books", bookList(request.base(), freeBooks())));
    }

    /** A magazine's outbound link: on to the original link. */
    private void linkProcess(Request request) throws IOException {
        String link = request.param("originalLink");
        if (link == null || !(link.startsWith("http://") || link.startsWith("https://"))) {
            request.sendStatus(404);
        } else {
            request.redirect(link);
        }
    }
}
