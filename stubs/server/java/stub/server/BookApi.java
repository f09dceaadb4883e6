/*
 * Stands in for the app's backend licence and book resource service. It always refuses keys,
 * licences and resources of paid books (no key is ever made), so the app's purchase, licence and
 * DRM checks stay in force. It serves the book infos, the serial chapter list and the free
 * chapters' text.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A serial's chapters of type 0 are free: their text is handed out without a key. Chapters of type
 * 1 must be bought, and the user's licences grant none, since orders never complete.
 */
public class BookApi {

    private static final int CHAPTER_PAGE = 50;

    private final DataSet data;

    public BookApi(DataSet data) {
        this.data = data;
    }

    public void register(Server server) {
        server.route("/key/get_pub.do", this::refuseKey);
        server.route("/key/get.do", this::refuseKey);
        server.route("/key/put.do", this::refuseKey);
        server.route("/api2/getBookResourceV2.do", this::refuseResource);
        server.route("/api2/book/getBookInfos.do", this::bookInfos);
        server.route("/book/getAuthItem.do", this::licences);
        server.route("/book/syncSerialChapters.do", this::chapters);
        server.route("/api2/book/getSerialBookExtraInfo.do", this::serialExtraInfo);
        server.routePrefix("/chapter/", this::chapterText);
    }

    /** Book keys and device binding: always refused. */
    private void refuseKey(Request request) throws IOException {
        request.sendJson(DataSet.refused(1004, "no licence"));
    }

    /**
     * The encrypted resource of a bought or VIP book: refused, as the user holds no licence (the
     * app reads result code -14 as a deleted book).
     */
    private void refuseResource(Request request) throws IOException {
        request.sendJson(DataSet.refused(1004, "no licence"));
    }

    private static JsonObject chapter(JsonObject book, long seqId) {
        if (book == null || !book.has("chapters")) {
            return null;
        }
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            if (chapter.getAsJsonObject().get("seqId").getAsLong() == seqId) {
                return chapter.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * With "ids", the catalogue details of those books. With itemId and seqId, the download of one
     * serial chapter: free chapters only (sp 1, no key); paid ones are refused.
     */
    private void bookInfos(Request request) throws IOException {
        String ids = request.param("ids");
        if (ids != null) {
            List<JsonObject> books = new ArrayList<JsonObject>();
            for (String id : ids.split(",")) {
                JsonObject book = data.book(id.trim());
                if (book != null) {
                    books.add(book);
                }
            }
            JsonObject json = DataSet.ok();
            json.add("books", data.bookInfos(request, books));
            request.sendJson(json);
            return;
        }
        JsonObject book = data.book(request.param("itemId"));
        JsonObject chapter = chapter(book, request.paramLong("seqId", -1));
        if (chapter == null) {
            request.sendJson(DataSet.refused(5, "no such chapter"));
            return;
        }
        if (chapter.get("type").getAsInt() != 0) {
            request.sendJson(DataSet.refused(1004, "chapter not bought"));
            return;
        }
        JsonObject json = DataSet.ok();
        json.addProperty("resultCode", "1");
        json.addProperty("sp", 1);
        json.addProperty("key", "");
        json.addProperty("pkey", "");
        json.addProperty("downloadURL", request.base() + "/chapter/" + book.get("id").getAsString()
                + "/" + chapter.get("seqId").getAsLong() + ".html");
        request.sendJson(json);
    }

    /**
     * The licences of a serial: one bit per chapter, set for bought chapters. The user has bought
     * none, so every bit is clear.
     */
    private void licences(Request request) throws IOException {
        JsonObject book = data.book(request.param("itemId"));
        if (book == null || !book.has("chapters")) {
            request.sendJson(DataSet.refused(5, "no such serial"));
            return;
        }
        byte[] bits = new byte[book.getAsJsonArray("chapters").size() / 8 + 1];
        JsonObject json = DataSet.ok();
        json.addProperty("licenses", Base64.getEncoder().encodeToString(bits));
        request.sendJson(json);
    }

    /** The chapters after the version (last seqId) the app has, one page at a time. */
    private void chapters(Request request) throws IOException {
        JsonObject book = data.book(request.param("itemId"));
        if (book == null || !book.has("chapters")) {
            request.sendJson(DataSet.refused(5, "no such serial"));
            return;
        }
        long version = request.paramLong("version", 0);
        List<JsonObject> newer = new ArrayList<JsonObject>();
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            if (element.getAsJsonObject().get("seqId").getAsLong() > version) {
                newer.add(element.getAsJsonObject());
            }
        }
        List<JsonObject> page = DataSet.page(newer, 1, CHAPTER_PAGE);
        JsonArray chapters = new JsonArray();
        long last = version;
        for (JsonObject chapter : page) {
            JsonObject out = new JsonObject();
            out.add("seqId", chapter.get("seqId"));
            out.add("sort", chapter.get("seqId"));
            out.add("name", chapter.get("name"));
            out.add("type", chapter.get("type"));
            out.addProperty("price", "" + chapter.get("price").getAsLong());
            out.addProperty("volNo", 1);
            out.addProperty("volName", "");
            File file = data.file(chapter.get("file").getAsString());
            out.addProperty("wordCount", file == null ? 0 : file.length());
            out.add("gmtCreate", book.get("publishDate"));
            out.add("gmtModified", book.get("lastUpdateTime"));
            chapters.add(out);
            last = chapter.get("seqId").getAsLong();
        }
        JsonObject json = DataSet.ok();
        json.addProperty("count", chapters.size());
        json.addProperty("remain", newer.size() - page.size());
        json.addProperty("version", "" + last);
        json.add("chapters", chapters);
        request.sendJson(json);
    }

    /** The sku and chapter list an order form for serial chapters needs ("data" JSON). */
    private void serialExtraInfo(Request request) throws IOException {
        String sent = request.param("data");
        JsonObject params = sent != null && sent.trim().startsWith("{")
                ? JsonParser.parseString(sent).getAsJsonObject() : new JsonObject();
        JsonObject book = params.has("itemId") ? data.book(params.get("itemId").getAsString()) : null;
        if (book == null || !book.has("chapters")) {
            request.sendJson(DataSet.refused(5, "no such serial"));
            return;
        }
        JsonArray chapterIds = new JsonArray();
        JsonArray asked = params.has("chapterIds") ? params.getAsJsonArray("chapterIds") : new JsonArray();
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            if (chapter.get("type").getAsInt() != 0 && (asked.size() == 0 || asked.contains(chapter.get("seqId")))) {
                chapterIds.add(chapter.get("seqId"));
            }
        }
        JsonObject chapters = new JsonObject();
        chapters.add("data", chapterIds);
        JsonObject json = DataSet.ok();
        json.addProperty("skuId", "sku" + book.get("id").getAsString());
        json.addProperty("ebookChapters", chapters.toString());
        request.sendJson(json);
    }

    /** /chapter/<book id>/<seqId>.html: a free chapter's text as a page. */
    private void chapterText(Request request) throws IOException {
        String[] parts = request.path().substring("/chapter/".length()).split("/");
        JsonObject book = parts.length == 2 ? data.book(parts[0]) : null;
        long seqId = parts.length == 2 ? parseSeqId(parts[1]) : -1;
        JsonObject chapter = chapter(book, seqId);
        File file = chapter == null ? null : data.file(chapter.get("file").getAsString());
        if (file == null || chapter.get("type").getAsInt() != 0) {
            request.sendStatus(chapter == null ? 404 : 403);
            return;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(chapter.get("name").getAsString())).append("</title></head><body>\n");
        for (String paragraph : text.split("\n\\s*\n")) {
            html.append("<p>").append(escape(paragraph.trim())).append("</p>\n");
        }
        request.sendHtml(html.append("</body></html>\n").toString());
    }

    private static long parseSeqId(String name) {
        try {
            return Long.parseLong(name.replace(".html", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
