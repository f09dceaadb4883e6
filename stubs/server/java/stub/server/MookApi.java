/*
 * Stands in for the app's backend magazine service: a magazine's manifest and package, its home,
 * selection, categories and topics, and article likes (kept in memory), from mooks.json and the
 * pages under data/mook/.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The magazine answers wrap their data as the app's HttpResponse: status, resultCode, message and
 * "body", the data's JSON as a string. A magazine's package (mook.mook) is a zip of its pages and
 * pictures, each entry named by the path of its URL, as the app looks them up.
 */
public class MookApi {

    private final DataSet data;
    /** Article (or magazine) id to the devices that like it. */
    private final Map<String, Set<String>> likes = new ConcurrentHashMap<String, Set<String>>();

    public MookApi(DataSet data) {
        this.data = data;
    }

    public void register(Server server) {
        server.route("/api2/book/GetMookInfoByAuctionId.do", this::manifest);
        server.route("/api2/sns/setArticleFavorite.do", this::like);
        server.route("/api2/sns/getArticleFavoriteCount.do", this::likeCount);
        server.route("/h5/store/getMookHomePageInfo.do", this::home);
        server.route("/h5/store/getAllMookPageInfo.do", this::selection);
        server.route("/api2/book/getMookCategory.do", this::categories);
        server.route("/api2/getMookTopicInfo.do", this::topic);
        server.routePrefix("/mook/", this::mookPackage);
    }

    private static void sendBody(Request request, JsonElement body) throws IOException {
        JsonObject json = DataSet.ok();
        json.addProperty("message", "");
        json.addProperty("body", body.toString());
        request.sendJson(json);
    }

    private List<JsonObject> mooks() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement mook : data.mooks().getAsJsonArray("mooks")) {
            list.add(mook.getAsJsonObject());
        }
        return list;
    }

    private JsonObject mook(String auctionId) {
        return data.find(data.mooks().getAsJsonArray("mooks"), "auctionId", auctionId);
    }

    private static String pagePath(JsonObject mook, String file) {
        return "mook/" + mook.get("itemId").getAsString() + "/" + file;
    }

    private JsonObject resource(Request request, String relative) throws IOException {
        File file = data.file(relative);
        JsonObject res = new JsonObject();
        res.addProperty("url", data.fileUrl(request, relative));
        res.addProperty("size", file == null ? 0 : file.length());
        res.addProperty("md5", file == null ? "" : md5(Files.readAllBytes(file.toPath())));
        return res;
    }

    /** A magazine in the shape of the app's MookManifest; with its articles and package when full. */
    private JsonObject manifest(Request request, JsonObject mook, boolean full) throws IOException {
        JsonObject manifest = new JsonObject();
        for (String key : new String[] {"itemId", "auctionId", "itemName", "author", "description",
                "version", "label", "readerCount"}) {
            manifest.add(key, mook.get(key));
        }
        manifest.addProperty("picUrl", data.fileUrl(request, mook.get("cover").getAsString()));
        manifest.addProperty("itemType", 99);
        manifest.addProperty("favoriteCount", likes.getOrDefault(mook.get("auctionId").getAsString(),
                Set.<String>of()).size());
        if (full) {
            JsonArray res = new JsonArray();
            byte[] pack = pack(request, mook);
            JsonObject packRes = new JsonObject();
            packRes.addProperty("url", request.base() + "/mook/" + mook.get("auctionId").getAsString() + "/mook.mook");
            packRes.addProperty("size", pack.length);
            packRes.addProperty("md5", md5(pack));
            res.add(packRes);
            manifest.add("res", res);
            manifest.add("children", articles(request, mook));
        }
        return manifest;
    }

    /** The magazine's articles, each with its magazine as its father (the article rows show its name). */
    private JsonArray articles(Request request, JsonObject mook) throws IOException {
        JsonArray children = new JsonArray();
        JsonArray father = new JsonArray();
        father.add(manifest(request, mook, false));
        for (JsonElement element : mook.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            JsonObject article = new JsonObject();
            for (String key : new String[] {"itemId", "itemName", "author", "description", "sequence"}) {
                article.add(key, chapter.get(key));
            }
            article.add("auctionId", mook.get("auctionId"));
            article.addProperty("picUrl", data.fileUrl(request, chapter.get("cover").getAsString()));
            article.addProperty("favoriteCount", likes.getOrDefault(chapter.get("itemId").getAsString(),
                    Set.<String>of()).size());
            JsonArray res = new JsonArray();
            for (JsonElement page : chapter.getAsJsonArray("pages")) {
                res.add(resource(request, pagePath(mook, page.getAsString())));
            }
            article.add("res", res);
            article.add("father", father);
            children.add(article);
        }
        return children;
    }

    private void manifest(Request request) throws IOException {
        JsonObject mook = mook(request.param("auctionId"));
        if (mook == null) {
            request.sendJson(DataSet.refused(5, "no such magazine"));
            return;
        }
        sendBody(request, manifest(request, mook, true));
    }

    /** The magazine's package: its pages and pictures, zipped under their URL paths. */
    private byte[] pack(Request request, JsonObject mook) throws IOException {
        List<String> files = new ArrayList<String>();
        for (JsonElement chapter : mook.getAsJsonArray("chapters")) {
            for (JsonElement page : chapter.getAsJsonObject().getAsJsonArray("pages")) {
                files.add(page.getAsString());
            }
        }
        for (JsonElement resource : mook.getAsJsonArray("resources")) {
            files.add(resource.getAsString());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : files) {
                File file = data.file(pagePath(mook, name));
                if (file != null) {
                    ZipEntry entry = new ZipEntry("/files/" + pagePath(mook, name));
                    entry.setTime(data.startTime());
                    zip.putNextEntry(entry);
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** /mook/<auction id>/mook.mook */
    private void mookPackage(Request request) throws IOException {
        String[] parts = request.path().substring("/mook/".length()).split("/");
        JsonObject mook = parts.length == 2 && "mook.mook".equals(parts[1]) ? mook(parts[0]) : null;
        if (mook == null) {
            request.sendStatus(404);
            return;
        }
        request.send(200, "application/zip", pack(request, mook));
    }

    private static String device(Request request) {
        return request.param("deviceId", "UTF-8", "");
    }

    private void like(Request request) throws IOException {
        String itemId = request.param("itemId", "UTF-8", "");
        Set<String> likers = likes.computeIfAbsent(itemId, key -> ConcurrentHashMap.newKeySet());
        likers.add(device(request));
        JsonObject body = new JsonObject();
        body.addProperty("count", likers.size());
        sendBody(request, body);
    }

    private void likeCount(Request request) throws IOException {
        Set<String> likers = likes.getOrDefault(request.param("itemId", "UTF-8", ""), Set.<String>of());
        JsonObject body = new JsonObject();
        body.addProperty("deviceCount", likers.contains(device(request)) ? 1 : 0);
        body.addProperty("articleCount", likers.size());
        sendBody(request, body);
    }

    private JsonArray banners(Request request, JsonArray source) {
        JsonArray banners = new JsonArray();
        for (JsonElement element : source) {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            banner.addProperty("picUrl", data.fileUrl(request, banner.get("cover").getAsString()));
            banner.addProperty("smallPicUrl", banner.get("picUrl").getAsString());
            banner.remove("cover");
            banners.add(banner);
        }
        return banners;
    }

    /** Home: the banners and the articles of every magazine, newest magazine first. */
    private void home(Request request) throws IOException {
        JsonObject home = data.mooks().getAsJsonObject("home");
        JsonArray articles = new JsonArray();
        for (JsonObject mook : mooks()) {
            articles.addAll(articles(request, mook));
        }
        JsonObject body = new JsonObject();
        body.add("topBanners", banners(request, home.getAsJsonArray("topBanners")));
        body.add("chapters", articles);
        body.add("bottomBanners", banners(request, home.getAsJsonArray("bottomBanners")));
        sendBody(request, body);
    }

    private void selection(Request request) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject mook : mooks()) {
            list.add(manifest(request, mook, false));
        }
        JsonObject body = new JsonObject();
        body.add("otherMooks", list);
        sendBody(request, body);
    }

    /** All categories (type=1), or one category's articles (of its magazines), one page. */
    private void categories(Request request) throws IOException {
        long only = request.paramLong("categoryId", -1);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.mooks().getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            long id = category.get("id").getAsLong();
            if (only > 0 && id != only) {
                continue;
            }
            List<JsonElement> members = new ArrayList<JsonElement>();
            for (JsonObject mook : mooks()) {
                if (mook.getAsJsonArray("categoryIds").contains(category.get("id"))) {
                    members.addAll(articles(request, mook).asList());
                }
            }
            JsonArray chapters = new JsonArray();
            for (JsonElement article : DataSet.page(members, request.paramInt("page", 1),
                    only > 0 ? request.paramInt("pageSize", 10) : 0)) {
                chapters.add(article);
            }
            JsonObject out = new JsonObject();
            out.addProperty("categoryID", id);
            out.add("categoryName", category.get("name"));
            out.add("chapters", chapters);
            list.add(out);
        }
        JsonObject body = new JsonObject();
        body.addProperty("initIndex", 0);
        body.add("categoryList", list);
        sendBody(request, body);
    }

    private void topic(Request request) throws IOException {
        JsonObject topic = data.find(data.mooks().getAsJsonArray("topics"), "id", request.param("topicId"));
        if (topic == null) {
            request.sendJson(DataSet.refused(10, "no such topic"));
            return;
        }
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (JsonElement id : topic.getAsJsonArray("mookIds")) {
            JsonObject mook = mook(id.getAsString());
            if (mook != null) {
                members.add(mook);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject mook : DataSet.page(members, request.paramInt("page", 1), request.paramInt("pageSize", 10))) {
            list.add(manifest(request, mook, false));
        }
        JsonObject body = new JsonObject();
        body.add("id", topic.get("id"));
        body.addProperty("total", members.size());
        body.add("name", topic.get("name"));
        body.addProperty("picUrl", data.fileUrl(request, topic.get("cover").getAsString()));
        body.add("description", topic.get("description"));
        body.add("mooks", list);
        sendBody(request, body);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
