/*
 * Stands in for the app's backend user centre: tasks and their awards, VIP status and history,
 * time to VIP and gifts. VIP is granted only by a taken task award: VIP purchase and gifts answer
 * refused, so the app's VIP checks stay in force.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Task states: 0 open, 5 done (award ready), 6 award taken. updateTaskStatus marks a task done,
 * getTaskAward takes its award.
 */
public class UserApi {

    private static final int TASK_OPEN = 0;
    /** A reading task: the one being read towards, and one after it. */
    private static final int TASK_STARTED = 3;
    private static final int TASK_WAITING = 4;
    private static final int TASK_DONE = 5;
    private static final int TASK_AWARDED = 6;

    private final DataSet data;
    private final Accounts accounts;
    private final SyncApi sync;
    /** user / task id to the task's state. */
    private final Map<String, Integer> taskStates = new ConcurrentHashMap<String, Integer>();
    /** user to the VIP grants of the awards taken. */
    private final Map<String, List<JsonElement>> grants = new ConcurrentHashMap<String, List<JsonElement>>();

    public UserApi(DataSet data, Accounts accounts, SyncApi sync) {
        this.data = data;
        this.accounts = accounts;
        this.sync = sync;
    }

    public void register(Server server) {
        server.route("/api2/getTaskStatus.do", this::tasks);
        server.route("/task.htm", this::taskPage);
        server.route("/api2/updateTaskStatus.do", this::finishTask);
        server.route("/api2/getTaskAward.do", this::taskAward);
        server.route("/api2/getTimeToVip.do", this::timeToVip);
        server.route("/api2/userPvg/queryUserVipCharactor.do", this::vipCharactor);
        server.route("/h5/store/GetVipHistory.do", this::vipHistory);
        server.route("/api2/getUserGift.do", this::gift);
    }

    /**
     * A book as an order record of the order and sample calls: the fields the app's
     * BookInfo.parseJson reads, with the app's own charge type.
     */
    public static JsonObject orderRecord(DataSet data, Request request, JsonObject book) {
        JsonObject info = data.bookInfo(request, book);
        JsonObject record = new JsonObject();
        record.addProperty("status", 0);
        record.add("title", book.get("name"));
        record.add("author", book.get("author"));
        record.add("pictUrl", info.get("picUrl"));
        record.addProperty("auctionId", book.get("id").getAsString());
        record.addProperty("reservePrice", book.get("price").getAsInt());
        record.addProperty("type", localChargeType(book.get("type").getAsInt()));
        if (info.has("fileAddress")) {
            record.add("downloadUrl", info.get("fileAddress"));
            record.add("fileSize", info.get("fileSize"));
        }
        if (book.has("chapters")) {
            record.addProperty("isDone", book.has("isDone") ? book.get("isDone").getAsInt() : 0);
        }
        record.addProperty("sp", info.has("sp") ? info.get("sp").getAsInt() : 0);
        return record;
    }

    /** The app's charge type for a store type (the app maps 1 to 4, 2 to 3 and 3 to 2). */
    private static int localChargeType(int storeType) {
        switch (storeType) {
            case 1:
                return 4;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return storeType;
        }
    }

    private JsonObject task(Request request, JsonObject source, String userId) {
        JsonObject task = source.deepCopy();
        task.addProperty("status", taskStates.getOrDefault(userId + "/" + source.get("tid").getAsLong(), TASK_OPEN));
        if (source.has("link")) {
            task.addProperty("taskUrl", request.base() + "/task.htm?tid=" + source.get("tid").getAsLong());
        }
        return task;
    }

    /** A task's page (task.htm?tid=), which the app opens as a web page: the task and a link to where it is done. */
    private void taskPage(Request request) throws IOException {
        JsonObject task = findTask("tid", request.param("tid"));
        if (task == null || !task.has("link")) {
            request.sendStatus(404);
            return;
        }
        request.sendHtml(WebApi.page(task.get("name").getAsString(), "<p>Award: " + task.get("award").getAsString()
                + " day(s) of VIP reading.</p>\n<p><a href=\"" + task.get("link").getAsString() + "\">Do it now</a></p>\n"));
    }

    private JsonObject taskList(JsonArray tasks) {
        boolean open = false;
        boolean award = false;
        for (JsonElement task : tasks) {
            int status = task.getAsJsonObject().get("status").getAsInt();
            open |= status == TASK_OPEN;
            award |= status == TASK_DONE;
        }
        JsonObject json = DataSet.ok();
        json.add("tasks", tasks);
        json.addProperty("newTask", open);
        json.addProperty("awardTask", award);
        return json;
    }

    private void tasks(Request request) throws IOException {
        String userId = accounts.userOf(request);
        if (userId == null) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        JsonArray tasks = new JsonArray();
        for (JsonElement task : data.users().getAsJsonArray("tasks")) {
            tasks.add(task(request, task.getAsJsonObject(), userId));
        }
        request.sendJson(taskList(tasks));
    }

    private JsonObject findTask(String key, String value) {
        return data.find(data.users().getAsJsonArray("tasks"), key, value);
    }

    private void finishTask(Request request) throws IOException {
        String userId = accounts.userOf(request);
        JsonObject task = findTask("tdid", request.param("tdid"));
        if (userId == null || task == null) {
            request.sendJson(DataSet.refused(userId == null ? 1003 : 10, "no such task"));
            return;
        }
        taskStates.merge(userId + "/" + task.get("tid").getAsLong(), TASK_DONE, Math::max);
        JsonArray tasks = new JsonArray();
        tasks.add(task(request, task, userId));
        request.sendJson(taskList(tasks));
    }

    private void taskAward(Request request) throws IOException {
        String userId = accounts.userOf(request);
        JsonObject task = findTask("tid", request.param("tid"));
        String key = task == null ? null : userId + "/" + task.get("tid").getAsLong();
        int state = key == null ? TASK_OPEN : taskStates.getOrDefault(key, TASK_OPEN);
        if (userId == null || state != TASK_DONE) {
            // The app tells a taken award by "status incorrect" in the message.
            request.sendJson(DataSet.refused(10, state == TASK_AWARDED ? "task status incorrect" : "no award to take"));
            return;
        }
        taskStates.put(key, TASK_AWARDED);
        JsonObject grant = new JsonObject();
        grant.add("channelName", task.get("name"));
        grant.addProperty("days", task.get("award").getAsInt());
        grant.addProperty("gmtCreate", System.currentTimeMillis());
        grants.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<JsonElement>()).add(grant);
        JsonArray tasks = new JsonArray();
        tasks.add(task(request, task, userId));
        request.sendJson(taskList(tasks));
    }

    /**
     * The reading tasks ahead of the user, "futureCount" of them, with the minutes the user has
     * read ("currentValue"): a task whose target (seconds) is reached is done, the first one not
     * reached is started and the later ones wait.
     */
    private void timeToVip(Request request) throws IOException {
        String userId = accounts.userOf(request);
        int count = request.paramInt("futureCount", 5);
        long minutes = sync.readMinutes(userId);
        boolean started = false;
        JsonArray tasks = new JsonArray();
        for (JsonElement element : data.users().getAsJsonArray("rewardTasks")) {
            if (tasks.size() < count) {
                JsonObject task = task(request, element.getAsJsonObject(), userId);
                if (minutes * 60 >= task.get("target").getAsLong()) {
                    task.addProperty("status", Math.max(TASK_DONE, task.get("status").getAsInt()));
                } else {
                    task.addProperty("status", started ? TASK_WAITING : TASK_STARTED);
                    started = true;
                }
                task.addProperty("currentValue", minutes);
                tasks.add(task);
            }
        }
        request.sendJson(taskList(tasks));
    }

    /** The user's VIP history: the data set's grants, then those of the awards taken. */
    private List<JsonElement> vipGrants(String userId) {
        JsonObject user = accounts.user(userId);
        List<JsonElement> items = new ArrayList<JsonElement>();
        if (user.has("vipHistory")) {
            user.getAsJsonArray("vipHistory").forEach(items::add);
        }
        items.addAll(grants.getOrDefault(userId, Collections.<JsonElement>emptyList()));
        return items;
    }

    /**
     * The user's VIP characters: free reading (VIP_FREE_READ) from the first grant of the user's
     * VIP history until its expiry: the grants in time order, each adding its days from the later
     * of its own time and the expiry so far; none without a history.
     */
    private void vipCharactor(Request request) throws IOException {
        String userId = accounts.userOf(request);
        if (userId == null) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        JsonObject user = accounts.user(userId);
        JsonObject body = new JsonObject();
        body.addProperty("userId", Long.parseLong(userId));
        body.addProperty("userAvatar", data.fileUrl(request, user.get("avatar").getAsString()));
        JsonArray charactors = new JsonArray();
        List<JsonElement> history = vipGrants(userId);
        if (history.size() > 0) {
            history.sort(Comparator.comparingLong(grant -> grant.getAsJsonObject().get("gmtCreate").getAsLong()));
            long start = history.get(0).getAsJsonObject().get("gmtCreate").getAsLong();
            long expiry = start;
            for (JsonElement grant : history) {
                expiry = Math.max(expiry, grant.getAsJsonObject().get("gmtCreate").getAsLong())
                        + grant.getAsJsonObject().get("days").getAsLong() * 24 * 3600 * 1000;
            }
            JsonObject charactor = new JsonObject();
            charactor.addProperty("id", 1);
            charactor.addProperty("charCode", "VIP_FREE_READ");
            charactor.addProperty("charName", "VIP free reading");
            charactor.addProperty("startDate", start);
            charactor.addProperty("expiredDate", expiry);
            charactors.add(charactor);
        }
        body.add("thCharators", charactors);
        JsonObject json = DataSet.ok();
        json.add("body", body);
        request.sendJson(json);
    }

    private void vipHistory(Request request) throws IOException {
        String userId = accounts.userOf(request);
        if (userId == null) {
            request.sendJson(DataSet.refused(1003, "not signed in"));
            return;
        }
        List<JsonElement> items = vipGrants(userId);
        JsonArray page = new JsonArray();
        DataSet.page(items, request.paramInt("page", 1), request.paramInt("pageSize", 15)).forEach(page::add);
        JsonObject body = new JsonObject();
        body.addProperty("total", items.size());
        body.add("charBindingHis", page);
        JsonObject json = DataSet.ok();
        json.add("body", body);
        request.sendJson(json);
    }

    /** Gifts are VIP grants, which this stand-in makes only for taken task awards. */
    private void gift(Request request) throws IOException {
        request.sendJson(DataSet.refused(1002, "no gift"));
    }
}
