/*
 * Stands in for the app's backend MTOP gateway: server time, device ids, sign-in, the update check
 * and the trade calls that the MTOP stand-in (stubs/java/mtopsdk) sends as
 * <gateway>/<api>/<version>/ with the request object's fields as parameters.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Answers {"api","v","ret":["CODE::message"],"data":{...}} (see the wire format in the comment of
 * mtopsdk.mtop.intf.Mtop). Trade calls need a session (x-sid). An order can be built and created,
 * but it stays unpaid: payment is a billing service and its stand-in answers unpaid, so no book is
 * ever delivered by an order.
 */
public class MtopGateway {

    private static final String SUCCESS = "SUCCESS::call succeeded";

    private final DataSet data;
    private final Accounts accounts;
    /** Session to the item of the last order form built. */
    private final Map<String, String> orderItems = new ConcurrentHashMap<String, String>();
    /** Session to the price in cents of the last order form built: the book's, or its chapters'. */
    private final Map<String, Integer> orderPrices = new ConcurrentHashMap<String, Integer>();
    /** Created orders (all unpaid) to their item. */
    private final Map<String, String> unpaidOrders = new ConcurrentHashMap<String, String>();

    public MtopGateway(DataSet data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
    }

    public void register(Server server) {
        server.routePrefix("/gw/", this::call);
    }

    private void call(Request request) throws IOException {
        String[] parts = request.path().substring("/gw/".length()).split("/");
        String api = parts.length > 0 ? parts[0] : "";
        String version = parts.length > 1 ? parts[1] : "*";
        JsonObject json = new JsonObject();
        json.addProperty("api", api);
        json.addProperty("v", version);
        JsonObject result = new JsonObject();
        String ret = answer(api, request, result);
        JsonArray retArray = new JsonArray();
        retArray.add(ret);
        json.add("ret", retArray);
        json.add("data", result);
        request.sendJson(json);
    }

    /** Fills the data of one API call and gives its ret code. */
    private String answer(String api, Request request, JsonObject result) {
        switch (api) {
            case "mtop.common.getTimestamp":
                result.addProperty("t", "" + System.currentTimeMillis());
                return SUCCESS;
            case "mtop.sys.newDeviceId":
                StringBuilder seed = new StringBuilder(request.param("device_global_id", "UTF-8", ""));
                for (int i = 0; i <= 6; i++) {
                    seed.append('|').append(request.param("c" + i, "UTF-8", ""));
                }
                result.addProperty("device_id", Accounts.md5(seed.toString()));
                return SUCCESS;
            case "com.taobao.client.sys.getAppToken":
                result.addProperty("token", accounts.issueAppToken());
                result.addProperty("pubKey", accounts.publicKey());
                return SUCCESS;
            case "com.taobao.client.sys.login":
                JsonObject login = accounts.login(request.param("username"), request.param("password"),
                        request.param("token"));
                if (login == null) {
                    return "FAIL_LOGIN::wrong user name or password";
                }
                login.entrySet().forEach(entry -> result.add(entry.getKey(), entry.getValue()));
                return SUCCESS;
            case "com.taobao.client.sys.autoLogin":
                JsonObject autoLogin = accounts.autoLogin(request.param("token"));
                if (autoLogin == null) {
                    return "FAIL_TOKEN_EXPIRED::please sign in again";
                }
                autoLogin.entrySet().forEach(entry -> result.add(entry.getKey(), entry.getValue()));
                return SUCCESS;
            case "mtop.atlas.getBaseUpdateList":
                return update(request, result);
            case "mtop.trade.buildOrder":
            case "mtop.trade.adjustBuildOrder":
            case "mtop.trade.createOrder":
                return trade(api, request, result);
            default:
                return "FAIL_SYS_API_NOT_FOUNDED::unknown api " + api;
        }
    }

    /** Whether users.json's latest app version is newer than the one the app runs. */
    private String update(Request request, JsonObject result) {
        JsonObject latest = data.users().getAsJsonObject("latestApp");
        boolean newer = compareVersions(latest.get("version").getAsString(),
                request.param("version", "UTF-8", "0")) > 0;
        result.addProperty("hasAvailableUpdate", newer);
        if (newer) {
            JsonObject info = new JsonObject();
            info.add("version", latest.get("version"));
            info.add("info", latest.get("info"));
            info.addProperty("url", request.base() + latest.get("url").getAsString());
            result.add("updateInfo", info);
        }
        return SUCCESS;
    }

    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String trade(String api, Request request, JsonObject result) {
        String sid = request.header("x-sid");
        if (accounts.sessionUser(sid) == null) {
            return "FAIL_SYS_SESSION_EXPIRED::session expired";
        }
        if ("mtop.trade.createOrder".equals(api)) {
            String itemId = orderItems.get(sid);
            if (itemId == null) {
                return "ORDER_NOT_BUILT::build the order first";
            }
            String orderId = accounts.newToken();
            unpaidOrders.put(orderId, itemId);
            result.addProperty("alipayOrderId", orderId);
            return SUCCESS;
        }
        String itemId = "mtop.trade.buildOrder".equals(api) ? request.param("itemId") : orderItems.get(sid);
        JsonObject book = data.book(itemId);
        if (book == null) {
            return "ITEM_NOT_FOUND::no such book";
        }
        orderItems.put(sid, book.get("id").getAsString());
        if ("mtop.trade.buildOrder".equals(api)) {
            orderPrices.put(sid, price(book, request.param("exParams")));
        }
        JsonObject user = accounts.user(accounts.sessionUser(sid));
        if ("mtop.trade.adjustBuildOrder".equals(api)) {
            JsonObject sent = sentForm(request.param("params"));
            if (sent == null) {
                return "ILLEGAL_PARAMS::the order form sent could not be read";
            }
            // The form engine reloads only the components it is given: the coupon and the price.
            JsonObject sentCoupon = sent.getAsJsonObject("couponCard_1");
            String selectedId = sentCoupon == null ? null : DataSet.string(sentCoupon.getAsJsonObject("fields"), "selectedId");
            JsonObject components = new JsonObject();
            realPay(components, orderPrices.get(sid), coupon(components, user, selectedId));
            result.add("data", components);
            return SUCCESS;
        }
        orderForm(request, book, orderPrices.get(sid), user, result);
        return SUCCESS;
    }

    /**
     * The components that an adjustment sends (its params: Base64 in lines of gzip of
     * {"data":{key:component},"linkage":{...},"operator":key}); null when they can't be read.
     */
    private static JsonObject sentForm(String params) {
        if (params == null) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(params)))) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data");
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The user's coupons as a choice ("0" is none) with the given one selected if the user has it.
     * Gives the selected coupon's value in cents (0 for none); adds nothing for a user without
     * coupons.
     */
    private static int coupon(JsonObject components, JsonObject user, String selectedId) {
        if (user == null || !user.has("coupons")) {
            return 0;
        }
        JsonArray options = new JsonArray();
        options.add(option("0", "No coupon"));
        String selected = "0";
        int value = 0;
        for (JsonElement element : user.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            String id = coupon.get("id").getAsString();
            int cents = coupon.get("value").getAsInt();
            options.add(option(id, coupon.get("name").getAsString() + ", " + yuan(cents) + " off"));
            if (id.equals(selectedId)) {
                selected = id;
                value = cents;
            }
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("title", "Coupon");
        fields.addProperty("selectedId", selected);
        fields.add("options", options);
        component(components, "couponCard_1", "couponCard", fields).addProperty("type", "select");
        return value;
    }

    private static JsonObject option(String id, String name) {
        JsonObject option = new JsonObject();
        option.addProperty("optionId", id);
        option.addProperty("name", name);
        return option;
    }

    /**
     * The price in cents of an order: for a serial's chapters (exParams
     * {'ebookChapters':{'data':[seqId, ...]}}) the sum of those chapters' prices, else the book's.
     */
    private static int price(JsonObject book, String exParams) {
        JsonObject sent = exParams == null ? null
                : JsonParser.parseString(exParams).getAsJsonObject().getAsJsonObject("ebookChapters");
        if (sent == null || !book.has("chapters")) {
            return book.get("price").getAsInt();
        }
        int cents = 0;
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            if (sent.getAsJsonArray("data").contains(chapter.getAsJsonObject().get("seqId"))) {
                cents += chapter.getAsJsonObject().get("price").getAsInt();
            }
        }
        return cents;
    }

    /** The price to pay: the order's price less the coupon's value, not below nothing. */
    private static void realPay(JsonObject components, int cents, int off) {
        JsonObject realPay = new JsonObject();
        realPay.addProperty("price", yuan(Math.max(0, cents - off)));
        realPay.addProperty("quantity", "1");
        component(components, "realPay_1", "realPay", realPay);
    }

    private static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static JsonObject component(JsonObject data, String key, String tag, JsonObject fields) {
        JsonObject component = new JsonObject();
        component.addProperty("tag", tag);
        // The form engine keys a component "tag_id", as the keys here are.
        component.addProperty("id", key.substring(tag.length() + 1));
        component.addProperty("type", "biz");
        component.addProperty("submit", true);
        component.add("fields", fields);
        data.add(key, component);
        return component;
    }

    /**
     * The order form of one book or of chapters of a serial: data, hierarchy and linkage, as the
     * app's form engine reads it.
     * Its one input, the mobile number the receipt goes to, is required. A user's coupon is a choice
     * that the app sends back to adjust the order (linkage request), as the price follows it.
     */
    private void orderForm(Request request, JsonObject book, int cents, JsonObject user, JsonObject result) {
        String price = yuan(cents);
        JsonObject components = new JsonObject();
        component(components, "confirmOrder_1", "root", new JsonObject());
        JsonObject orderInfo = new JsonObject();
        orderInfo.add("title", book.get("publisher"));
        component(components, "order_1", "order", new JsonObject());
        component(components, "orderInfo_1", "orderInfo", orderInfo);
        JsonObject orderPay = new JsonObject();
        orderPay.addProperty("price", price);
        orderPay.addProperty("quantity", "1");
        component(components, "orderPay_1", "orderPay", orderPay);
        component(components, "item_1", "item", new JsonObject());
        JsonObject itemInfo = new JsonObject();
        itemInfo.add("title", book.get("name"));
        itemInfo.addProperty("pic", data.fileUrl(request, DataSet.string(book, "cover")));
        itemInfo.addProperty("price", price);
        itemInfo.add("skuInfo", new JsonArray());
        component(components, "itemInfo_1", "itemInfo", itemInfo);
        JsonObject itemPay = new JsonObject();
        itemPay.addProperty("price", price);
        itemPay.addProperty("afterPromotionPrice", price);
        itemPay.addProperty("quantity", "1");
        component(components, "itemPay_1", "itemPay", itemPay);
        realPay(components, cents, coupon(components, user, null));
        JsonObject contact = new JsonObject();
        contact.addProperty("title", "Mobile number for the receipt");
        contact.addProperty("required", true);
        component(components, "contact_1", "contact", contact).addProperty("type", "input");
        component(components, "submitOrder_1", "submitOrder", new JsonObject());

        JsonObject structure = new JsonObject();
        structure.add("confirmOrder_1", components.has("couponCard_1")
                ? array("order_1", "contact_1", "couponCard_1", "realPay_1", "submitOrder_1")
                : array("order_1", "contact_1", "realPay_1", "submitOrder_1"));
        structure.add("order_1", array("orderInfo_1", "item_1", "orderPay_1"));
        structure.add("item_1", array("itemInfo_1", "itemPay_1"));
        JsonObject hierarchy = new JsonObject();
        hierarchy.addProperty("root", "confirmOrder_1");
        hierarchy.add("structure", structure);
        JsonObject linkage = new JsonObject();
        linkage.add("relation", new JsonObject());
        linkage.add("request", components.has("couponCard_1") ? array("couponCard_1") : new JsonArray());
        result.add("data", components);
        result.add("hierarchy", hierarchy);
        result.add("linkage", linkage);
    }

    private static JsonArray array(String... keys) {
        JsonArray array = new JsonArray();
        for (String key : keys) {
            array.add(key);
        }
        return array;
    }
}
