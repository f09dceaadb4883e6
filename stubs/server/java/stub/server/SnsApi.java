/*
 * Stands in for the app's backend comment and message service: comments on books and magazine
 * articles, likes, replies and the user's messages. Comments posted and likes given are kept in
 * memory and listed afterwards.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Posting needs a signed-in user and the signature the app builds from a token of genToken. A reply
 * becomes a comment message of the user replied to. Messages count as unread until the app reports
 * them read (updateMessageStatus, messageHit).
 */
public class SnsApi {

    /** The app's message types: 2 its notifications, 1 the replies to its comments. */
    private static final int MESSAGE_SYSTEM = 2;
    private static final int MESSAGE_COMMENT = 1;

    private final DataSet data;
    private final Accounts accounts;
    private final AtomicLong nextId = new AtomicLong(900001);
    /** Comments, newest first: id, itemId, userId, nick, content, time, and for replies recId. */
    private final List<JsonObject> comments = new CopyOnWriteArrayList<JsonObject>();
    /** Comment id to the users (or devices) that like it. */
    private final Map<Long, Set<String>> likes = new ConcurrentHashMap<Long, Set<String>>();
    /** Reply messages by the user they are for. */
    private final Map<String, List<JsonObject>> replies = new ConcurrentHashMap<String, List<JsonObject>>();
    /** Per reader: the time up to which each message type was read, and single messages read. */
    private final Map<String, Long> readUntil = new ConcurrentHashMap<String, Long>();
    private final Set<String> readMessages = ConcurrentHashMap.newKeySet();

    public SnsApi(DataSet data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
        List<JsonObject> seeds = new ArrayList<JsonObject>();
        for (JsonElement seed : data.users().getAsJsonArray("comments")) {
            JsonObject comment = seed.getAsJsonObject().deepCopy();
            comment.addProperty("id", nextId.getAndIncrement());
            // "replyTo" is the index of the seed comment this one replies to.
            if (comment.has("replyTo")) {
                JsonObject parent = seeds.get(comment.remove("replyTo").getAsInt());
                comment.add("recId", parent.get("id"));
                replies.computeIfAbsent(parent.get("userId").getAsString(),
                        key -> new CopyOnWriteArrayList<JsonObject>()).add(0, comment);
            }
            seeds.add(comment);
            comments.add(0, comment);
        }
    }

    public void register(Server server) {
        server.route("/api/sns/getCommentList.do", this::commentList);
        server.route("/api/genToken.do", this::genToken);
        server.route("/api/sns/publishComment.do", this::publish);
        server.route("/api2/sns/setFavorite.do", this::setFavorite);
        server.route("/api2/sns/myCommentList.do", this::myComments);
        server.route("/api2/message/getMessageNum.do", this::messageNum);
        server.route("/api2/message/getMessage.do", this::systemMessages);
        server.route("/api2/message/GetCommentMsg.do", this::commentMessages);
        server.route("/api2/message/messageHit.do", this::messageHit);
        server.route("/api2/message/updateMessageStatus.do", this::messageStatus);
    }

    /** Who reads: the signed-in user, else the device. */
    private String reader(Request request) {
        String userId = accounts.userOf(request);
        return userId != null ? userId : "device:" + request.param("deviceId", "UTF-8", "");
    }

    public List<JsonObject> comments(long itemId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject comment : comments) {
            if (comment.get("itemId").getAsLong() == itemId) {
                list.add(comment);
            }
        }
        return list;
    }

    private JsonObject comment(long id) {
        for (JsonObject comment : comments) {
            if (comment.get("id").getAsLong() == id) {
                return comment;
            }
        }
        return null;
    }

    /** Comments in the shape of the app's CommentListData.CommentItem2. */
    public JsonArray commentItems(Request request, List<JsonObject> list) {
        String reader = reader(request);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray items = new JsonArray();
        for (JsonObject comment : list) {
            long id = comment.get("id").getAsLong();
            Set<String> likers = likes.getOrDefault(id, Collections.<String>emptySet());
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("proUserId", Long.parseLong(comment.get("userId").getAsString()));
            item.add("proUserNick", comment.get("nick"));
            item.add("content", comment.get("content"));
            item.addProperty("gmtModified", format.format(new Date(comment.get("time").getAsLong())));
            item.addProperty("count", likers.size());
            item.addProperty("haveFavorite", likers.contains(reader) ? 1 : 0);
            JsonObject parent = comment.has("recId") ? comment(comment.get("recId").getAsLong()) : null;
            if (parent != null) {
                item.addProperty("parentId", parent.get("id").getAsLong());
                item.add("recContent", parent.get("content"));
                item.add("recUserNick", parent.get("nick"));
            }
            JsonObject book = data.book(comment.get("itemId").getAsString());
            if (book != null) {
                item.add("book", data.bookInfo(request, book));
            }
            items.add(item);
        }
        return items;
    }

    private void commentList(Request request) throws IOException {
        List<JsonObject> list = comments(request.paramLong("itemId", 0));
        JsonObject json = DataSet.ok();
        json.addProperty("totalCount", list.size());
        json.add("comments", commentItems(request, DataSet.page(list,
                request.paramInt("currentPage", 1), request.paramInt("pageSize", 20))));
        request.sendJson(json);
    }

    private void genToken(Request request) throws IOException {
        JsonObject json = DataSet.ok();
        json.addProperty("token", accounts.issueCommentToken(request.param("deviceId")));
        request.sendJson(json);
    }

    private void publish(Request request) throws IOException {
        String content = request.param("content", "UTF-8", "").trim();
        long itemId = request.paramLong("itemId", 0);
        if (!accounts.verifyCommentSign(request)) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        if (content.isEmpty() || (data.book("" + itemId) == null && !data.isArticle(itemId))) {
            request.sendJson(DataSet.refused(1019, "empty comment or unknown book or article"));
            return;
        }
        String userId = accounts.userOf(request);
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId.getAndIncrement());
        comment.addProperty("itemId", itemId);
        comment.addProperty("userId", userId);
        comment.add("nick", accounts.user(userId).get("nick"));
        comment.addProperty("content", content);
        comment.addProperty("time", System.currentTimeMillis());
        JsonObject parent = comment(request.paramLong("replyToCommentId", 0));
        if (parent != null) {
            comment.add("recId", parent.get("id"));
            replies.computeIfAbsent(parent.get("userId").getAsString(),
                    key -> new CopyOnWriteArrayList<JsonObject>()).add(0, comment);
        }
        comments.add(0, comment);
        request.sendJson(DataSet.ok());
    }

    private void setFavorite(Request request) throws IOException {
        long id = request.paramLong("cid", 0);
        if (comment(id) == null) {
            request.sendJson(DataSet.refused(10, "no such comment"));
            return;
        }
        likes.computeIfAbsent(id, key -> ConcurrentHashMap.newKeySet()).add(reader(request));
        request.sendJson(DataSet.ok());
    }

    private void myComments(Request request) throws IOException {
        String userId = accounts.userOf(request);
        if (userId == null) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject comment : comments) {
            if (comment.get("userId").getAsString().equals(userId)) {
                mine.add(comment);
            }
        }
        JsonObject json = DataSet.ok();
        json.addProperty("totalCount", mine.size());
        json.add("comments", commentItems(request, DataSet.page(mine,
                request.paramInt("page", 1), request.paramInt("pageSize", 20))));
        request.sendJson(json);
    }

    private List<JsonObject> messages(Request request, int type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (type == MESSAGE_SYSTEM) {
            for (JsonElement message : data.users().getAsJsonArray("messages")) {
                list.add(message.getAsJsonObject());
            }
        } else if (type == MESSAGE_COMMENT) {
            String userId = accounts.userOf(request);
            list.addAll(userId == null ? Collections.<JsonObject>emptyList()
                    : replies.getOrDefault(userId, Collections.<JsonObject>emptyList()));
        }
        // Newest first, as the app takes the first message for the latest one.
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return list;
    }

    private boolean isRead(String reader, int type, JsonObject message) {
        return message.get("time").getAsLong() <= readUntil.getOrDefault(reader + "/" + type, 0L)
                || readMessages.contains(reader + "/" + message.get("id").getAsLong());
    }

    private void messageNum(Request request) throws IOException {
        String reader = reader(request);
        JsonArray types = new JsonArray();
        int total = 0;
        for (int type : new int[] {MESSAGE_SYSTEM, MESSAGE_COMMENT}) {
            int unread = 0;
            for (JsonObject message : messages(request, type)) {
                unread += isRead(reader, type, message) ? 0 : 1;
            }
            JsonObject count = new JsonObject();
            count.addProperty("type", type);
            count.addProperty("number", unread);
            types.add(count);
            total += unread;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("totalNum", total);
        summary.add("types", types);
        JsonObject json = DataSet.ok();
        json.add("mesNum", summary);
        request.sendJson(json);
    }

    /** Messages of a type newer than msgTime (all when it is 0), one page. */
    private List<JsonObject> newer(Request request, int type) {
        long since = request.paramLong("msgTime", 0);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject message : messages(request, type)) {
            if (message.get("time").getAsLong() > since) {
                list.add(message);
            }
        }
        return DataSet.page(list, request.paramInt("page", 1), request.paramInt("pageSize", 20));
    }

    private void systemMessages(Request request) throws IOException {
        String reader = reader(request);
        JsonArray items = new JsonArray();
        for (JsonObject message : newer(request, MESSAGE_SYSTEM)) {
            JsonObject item = message.deepCopy();
            item.addProperty("name", message.get("title").getAsString());
            item.addProperty("status", isRead(reader, MESSAGE_SYSTEM, message) ? 1 : 0);
            items.add(item);
        }
        JsonObject json = DataSet.ok();
        json.add("mesInfo", items);
        request.sendJson(json);
    }

    private void commentMessages(Request request) throws IOException {
        String reader = reader(request);
        JsonArray items = new JsonArray();
        for (JsonObject reply : newer(request, MESSAGE_COMMENT)) {
            JsonObject parent = comment(reply.get("recId").getAsLong());
            JsonObject item = new JsonObject();
            item.add("id", reply.get("id"));
            item.addProperty("type", MESSAGE_COMMENT);
            item.add("time", reply.get("time"));
            item.addProperty("status", isRead(reader, MESSAGE_COMMENT, reply) ? 1 : 0);
            item.add("content", reply.get("content"));
            item.add("proUserNick", reply.get("nick"));
            item.addProperty("proUserId", Long.parseLong(reply.get("userId").getAsString()));
            item.add("contentId", reply.get("recId"));
            item.add("itemId", reply.get("itemId"));
            item.add("recUserContent", parent == null ? null : parent.get("content"));
            item.addProperty("mookFlag", 0);
            items.add(item);
        }
        JsonObject json = DataSet.ok();
        json.add("comment", items);
        request.sendJson(json);
    }

    private void messageHit(Request request) throws IOException {
        JsonElement body = request.bodyJson();
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has("msghit")) {
            for (JsonElement hit : body.getAsJsonObject().getAsJsonArray("msghit")) {
                readMessages.add(reader(request) + "/" + hit.getAsJsonObject().get("msgid").getAsLong());
            }
        }
        request.sendJson(DataSet.ok());
    }

    private void messageStatus(Request request) throws IOException {
        JsonElement body = request.bodyJson();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("type")) {
            request.sendJson(DataSet.refused(2, "no status"));
            return;
        }
        JsonObject status = body.getAsJsonObject();
        long time = status.has("time") && status.get("time").getAsLong() > 0
                ? status.get("time").getAsLong() : System.currentTimeMillis();
        readUntil.put(reader(request) + "/" + status.get("type").getAsInt(), time);
        request.sendJson(DataSet.ok());
    }
}
