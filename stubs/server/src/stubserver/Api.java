// The backend stand-in (stubs/server): the endpoints the app calls, answered from a store seeded
// from data/seed.json and changed by the app's own posts. JSON shapes follow the app's POJOs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Api {
    static final String API = "http://api.videoapp.example/app/v2";
    static final String MEDIA = "http://api.videoapp.example/media/";
    static final int PAGE = 6;
    /** Template lists: longer than a phone's two-column grid shows, so the grid scrolls to its next page. */
    static final int TEMPLATE_PAGE = 8;

    private final StubServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject seed;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> templates = new LinkedHashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final List<JsonObject> comments = new ArrayList<>(), danmaku = new ArrayList<>(), messages = new ArrayList<>(),
            dialogs = new ArrayList<>(), utools = new ArrayList<>();
    /** What the app reported or sent that has no list of its own: reports, feedback, stats, orders. */
    final List<JsonObject> records = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;

    Api(StubServer server) throws IOException {
        this.server = server;
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(i(e, "uid"), e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("status", 1);
            v.add("viewers", new JsonArray());
            videos.put(s(v, "id"), v);
        }
        for (JsonElement e : seed.getAsJsonArray("templates")) templates.put(s(e, "id"), e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("follows")) follows.add(e.getAsJsonArray().get(0).getAsInt() + ">" + e.getAsJsonArray().get(1).getAsInt());
        copy("comments", comments);
        copy("danmaku", danmaku);
        copy("messages", messages);
        copy("dialogs", dialogs);
        copy("utools", utools);
    }

    private static File seedFile() {
        String p = System.getProperty("stubserver.seed");
        if (p != null) return new File(p);
        for (String c : new String[]{"stubs/server/data/seed.json", "data/seed.json", "../data/seed.json", "../../stubs/server/data/seed.json"}) {
            if (new File(c).isFile()) return new File(c);
        }
        throw new IllegalStateException("seed.json not found; run from the project root or set -Dstubserver.seed");
    }

    private void copy(String key, List<JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.add(e.getAsJsonObject().deepCopy());
    }

    // ---- small JSON helpers ----

    static String s(JsonElement o, String k) {
        JsonElement v = o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static int i(JsonElement o, String k) {
        String v = s(o, k);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            String k = (String) kv[n];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    // ---- replies ----

    private int ok(Req r, Object data) throws IOException {
        return json(r, obj("code", 200, "message", "ok", "data", data));
    }

    private int fail(Req r, int code, String message) throws IOException {
        return json(r, obj("code", code, "message", message, "data", null));
    }

    private int json(Req r, JsonObject o) throws IOException {
        return r.send(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** One page of items with meta paging: next is the full URL of the following page, or "" at the end. */
    private JsonObject page(Req r, List<JsonObject> all, int size) {
        int page = Math.max(1, r.qi("page", 1));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        int pages = (all.size() + size - 1) / size;
        JsonObject meta = obj("limit", size, "page", page, "pages", pages, "start", from, "total", all.size(),
                "next", to < all.size() ? r.pageUrl(page + 1) : "", "prev", page > 1 ? r.pageUrl(page - 1) : "");
        return obj("list", arr(all.subList(from, to)), "meta", meta);
    }

    // ---- routing ----

    synchronized int handle(Req r) throws IOException {
        String p = r.path, h = r.host;
        if (p.startsWith("/media/")) return media(r, p.substring(7));
        if (h.equals("images.example")) return media(r, "avatar-" + p.substring(1) + ".png");
        if (h.startsWith("passport")) return passport(r, p);
        if (h.equals("stats.example")) return stats(r);
        if (h.startsWith("web.") || h.startsWith("www.") || p.contains("/h5/")) return webPage(r, p);
        if (p.endsWith(".php")) return php(r, p.substring(p.lastIndexOf('/') + 1) + "?do=" + r.q("do"));
        if (p.startsWith("/web/admin")) return admin(r, p.substring(10));
        if (p.equals("/vod/upload")) return vodUpload(r);
        if (p.startsWith("/app/v2/") || p.startsWith("/app/v1/")) return app(r, p.substring(7), p.startsWith("/app/v1/"));
        return r.send(404, "text/plain", ("no such endpoint: " + h + p).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A statistics report, read as the app's SDK writes it. flag 1 (the event path): deflate over XOR over
     * DES, keyed by the "key" query padded with '0' to 8 bytes, of a 3-byte header and a protobuf EventBatch.
     * flag 0 (the JSON model path): the random DES key RSA-encrypted with the public half of
     * data/alc_private.pem (the app's asset alc_public.pem), then deflate over DES of the JSON.
     * Each decoded event is recorded and logged as "STAT act/type name params" (model: "STAT act/type json").
     */
    private int stats(Req r) throws IOException {
        JsonObject rec = obj("kind", "stats", "path", r.path, "app", r.q("app"), "act", r.q("act"), "type", r.q("type"),
                "flag", r.q("flag"), "bytes", r.body.length);
        String head = "STAT " + r.q("act") + "/" + r.q("type") + " ";
        try {
            if ("0".equals(r.q("flag"))) {
                String pem = new String(Files.readAllBytes(new File(seedFile().getParentFile(), "alc_private.pem").toPath()), StandardCharsets.US_ASCII);
                PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                        Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
                int n = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, key);
                String json = new String(des(inflate(Arrays.copyOfRange(r.body, n, r.body.length)), rsa.doFinal(r.body, 0, n)), StandardCharsets.UTF_8);
                rec.add("model", JsonParser.parseString(json));
                server.logLine(head + json);
            } else {
                byte[] key = Arrays.copyOf((r.q("key") + "00000000").getBytes(StandardCharsets.UTF_8), 8);
                byte[] data = inflate(r.body);
                for (int n = 0; n < Math.min(8, data.length); n++) data[n] ^= key[n];
                byte[] packet = des(data, key);
                JsonArray events = new JsonArray();
                for (byte[] item : protobuf(Arrays.copyOfRange(packet, 3, packet.length)).getOrDefault(3, List.of())) {
                    Map<Integer, List<byte[]>> e = protobuf(item);
                    JsonObject params = new JsonObject();
                    for (byte[] p : e.getOrDefault(2, List.of())) params.addProperty(pbString(protobuf(p), 1), pbString(protobuf(p), 2));
                    events.add(obj("name", pbString(e, 1), "time", pbString(e, 3), "params", params));
                    server.logLine(head + pbString(e, 1) + " " + gson.toJson(params));
                }
                rec.add("events", events);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return r.send(400, "text/plain", ("unreadable stats report: " + e).getBytes(StandardCharsets.UTF_8));
        }
        records.add(rec);
        return ok(r, true);
    }

    private static byte[] des(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return des.doFinal(data);
    }

    private static byte[] inflate(byte[] data) throws IOException {
        return new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
    }

    /** The protobuf wire format, length-delimited fields only (all that the app's messages hold): field number to values. */
    private static Map<Integer, List<byte[]>> protobuf(byte[] b) {
        Map<Integer, List<byte[]>> fields = new HashMap<>();
        int[] at = {0};
        while (at[0] < b.length) {
            int tag = varint(b, at);
            if ((tag & 7) != 2) throw new IllegalArgumentException("wire type " + (tag & 7));
            int n = varint(b, at);
            fields.computeIfAbsent(tag >>> 3, k -> new ArrayList<>()).add(Arrays.copyOfRange(b, at[0], at[0] += n));
        }
        return fields;
    }

    private static int varint(byte[] b, int[] at) {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            byte x = b[at[0]++];
            v |= (x & 0x7f) << shift;
            if (x >= 0) return v;
        }
    }

    private static String pbString(Map<Integer, List<byte[]>> fields, int field) {
        List<byte[]> values = fields.get(field);
        return values == null ? "" : new String(values.get(0), StandardCharsets.UTF_8);
    }

    private int notFound(Req r) throws IOException {
        return r.send(404, "text/plain", ("no such endpoint: " + r.host + r.path).getBytes(StandardCharsets.UTF_8));
    }

    private Integer viewer(Req r) {
        for (String t : r.tokens()) if (t.startsWith("ut-") && tokens.containsKey(t)) return tokens.get(t);
        return null;
    }

    private int needLogin(Req r) throws IOException {
        return fail(r, 10002, "请先登录");
    }

    private int app(Req r, String p, boolean v1) throws IOException {
        Integer me = viewer(r);
        switch (p) {
            // feed
            case "/index/list":
                return ok(r, videoPage(r, me, v -> true, Comparator.comparingInt((JsonObject v) -> -likes(v).size()).thenComparing(v -> -i(v, "ctime"))));
            case "/index/new/list":
            case "/index/square":
                return ok(r, videoPage(r, me, v -> true, byNewest()));
            case "/index/concern":
                return ok(r, videoPage(r, me, v -> me != null && follows.contains(me + ">" + i(v, "uid")), byNewest()));
            case "/product/new/list":
                if (me == null) return needLogin(r);
                return ok(r, worksPage(r, me, me));
            case "/user/product/list":
                if (r.q("uid").isEmpty() && me == null) return needLogin(r);
                return ok(r, worksPage(r, me, r.q("uid").isEmpty() ? me : r.qi("uid", 0)));
            case "/product/like/list": {
                if (r.q("uid").isEmpty() && me == null) return needLogin(r);
                int uid = r.q("uid").isEmpty() ? me : r.qi("uid", 0);
                return ok(r, videoPage(r, me, v -> likes(v).contains(gson.toJsonTree(uid)), byNewest()));
            }
            case "/topic/detail": {
                JsonObject t = find(seed.getAsJsonArray("topics"), r.q("id"));
                if (t == null) return fail(r, 404, "话题不存在");
                JsonObject page = videoPage(r, me, v -> s(v, "act").equals(s(t, "id")), byNewest());
                page.add("header", topicHeader(t));
                return ok(r, page);
            }
            case "/search":
                return search(r, me);
            // one video
            case "/product/play":
                return play(r, me);
            case "/product/detail": {
                JsonObject v = videos.get(r.q("id"));
                if (v == null) return fail(r, 404, "作品不存在");
                v.addProperty("views", i(v, "views") + 1); // the feed requests the detail once per shown video
                return ok(r, obj("commentNum", commentsOf(s(v, "id")).size(), "likeNum", likes(v).size()));
            }
            case "/product/like/users":
            case "/product/view/users": {
                JsonObject v = videos.get(r.q("id"));
                if (v == null) return fail(r, 404, "作品不存在");
                JsonArray uids = p.contains("like") ? v.getAsJsonArray("likes") : v.getAsJsonArray("viewers");
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement u : uids) if (users.containsKey(u.getAsInt())) list.add(userPojo(users.get(u.getAsInt()), me));
                return ok(r, page(r, list, 20));
            }
            case "/product/like":
            case "/product/like/cancel":
                return like(r, me, p.endsWith("cancel"));
            case "/user/follow":
            case "/user/follow/cancel":
                return follow(r, me, p.endsWith("cancel"));
            case "/product/comment/list":
                return commentList(r);
            case "/product/comment":
                return comment(r, me);
            case "/danmaku/list": {
                List<JsonObject> list = danmaku.stream().filter(d -> s(d, "pro_id").equals(r.q("pro_id")))
                        .map(d -> obj("uid", s(d, "uid"), "desc", s(d, "desc"), "currentTime", i(d, "current_time"))).collect(Collectors.toList());
                return ok(r, page(r, list, 200));
            }
            case "/danmaku/send": {
                if (!videos.containsKey(r.q("pro_id")) || r.q("desc").isEmpty()) return fail(r, 400, "参数错误");
                danmaku.add(obj("pro_id", r.q("pro_id"), "uid", me == null ? 0 : me, "desc", r.q("desc"), "current_time", r.qi("current_time", 0)));
                return ok(r, true);
            }
            // users
            case "/user/detail":
                return userDetail(r, me);
            case "/user/list/follow":
            case "/user/list/fans": {
                int uid = r.q("uid").isEmpty() ? (me == null ? 0 : me) : r.qi("uid", 0);
                if (!users.containsKey(uid)) return fail(r, 404, "用户不存在");
                boolean fans = p.endsWith("fans");
                List<JsonObject> list = new ArrayList<>();
                for (String f : follows) {
                    String[] ab = f.split(">");
                    int other = Integer.parseInt(fans ? ab[0] : ab[1]), self = Integer.parseInt(fans ? ab[1] : ab[0]);
                    if (self == uid && users.containsKey(other)) list.add(userPojo(users.get(other), me));
                }
                return ok(r, page(r, list, 20));
            }
            case "/usr/permission":
                if (me == null) return needLogin(r);
                return ok(r, obj("permission", "admin".equals(s(users.get(me), "role")) ? 2 : 1));
            // own works
            case "/product/delete": {
                if (me == null) return needLogin(r);
                JsonObject v = videos.get(r.q("id"));
                if (v == null) return fail(r, 404, "作品不存在");
                if (i(v, "uid") != me) return fail(r, 403, "只能删除自己的作品");
                videos.remove(s(v, "id"));
                return ok(r, true);
            }
            case "/product/report":
                if (!videos.containsKey(r.q("pro_id"))) return fail(r, 404, "作品不存在");
                records.add(obj("kind", "report", "pro_id", r.q("pro_id"), "memo", r.q("memo"), "report_type", r.qi("report_type", 0), "uid", me));
                server.note("report of video " + r.q("pro_id") + " type " + r.q("report_type") + ": " + r.q("memo"));
                return ok(r, true);
            case "/product/upload":
                return productUpload(r, me, v1);
            case "/product/uploadfailed": {
                JsonObject v = videos.get(r.q("id"));
                if (v == null) return fail(r, 404, "作品不存在");
                v.addProperty("status", 0);
                return ok(r, true);
            }
            // messages
            case "/message/main":
                return messageMain(r, me);
            case "/message/list":
                return messageList(r, me);
            case "/message/read": {
                if (me == null) return needLogin(r);
                // MessageDetailFragment sends the category (1 praise, 2 comment, 3 follow) through UserApi.setUserFlag,
                // whose service call puts it under "type".
                int category = r.q("type").isEmpty() ? r.qi("uid", 0) : r.qi("type", 0);
                String type = new String[]{"", "praise", "comment", "follow"}[Math.max(0, Math.min(3, category))];
                for (JsonObject m : messages) if (i(m, "to") == me && s(m, "type").equals(type)) m.addProperty("read", true);
                return ok(r, true);
            }
            case "/message/dialog":
                return dialog(r, me);
            // templates and resources
            case "/index/template":
                return templateIndex(r);
            case "/template/list": {
                List<JsonObject> list = templates.values().stream().filter(t -> r.q("category").isEmpty() || s(t, "category").equals(r.q("category")))
                        .filter(t -> i(t, "status") == 1).sorted(Comparator.comparingInt(t -> i(t, "sort"))).map(this::templateInfo).collect(Collectors.toList());
                return ok(r, page(r, list, TEMPLATE_PAGE));
            }
            case "/template/detail": {
                JsonObject t = templates.get(r.q("id"));
                return t == null ? fail(r, 404, "模板不存在") : ok(r, templateDetail(t));
            }
            case "/template/maker/list":
                return ok(r, makerList(r, -2));
            case "/sceneshot/list":
                return ok(r, page(r, sceneshots(r.q("id")), 20));
            case "/sticker/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("stickers")) {
                    if (!r.q("category").isEmpty() && !s(e, "category").equals(r.q("category"))) continue;
                    list.add(obj("id", s(e, "id"), "name", s(e, "name"), "category", s(e, "category"), "type", "sticker",
                            "url", MEDIA + "sticker-" + s(e, "id") + ".zip", "icon", MEDIA + "sticker-" + s(e, "id") + ".png"));
                }
                return ok(r, page(r, list, 20));
            }
            case "/uymusic/list":
            case "/music/list":
                return musicList(r, p.equals("/uymusic/list"), v1);
            case "/webapp/order/create": {
                String id = newId("order");
                records.add(obj("kind", "order", "order_id", id, "name", r.q("name"), "type", r.q("type"), "phone", r.q("phone"),
                        "channel", r.qi("channel", 0), "group", r.q("group"), "status", "unpaid", "uid", me));
                // No payment provider is asked: appid, partnerid, prepayid and sign come back
                // empty, which the WeChat Pay app SDK refuses as a pay request, and nothing here
                // ever moves the recorded order off "unpaid".
                return ok(r, obj("order_id", id, "appid", "", "partnerid", "", "prepayid", "", "noncestr", UUID.randomUUID().toString(),
                        "timestamp", String.valueOf(now()), "sign", ""));
            }
            case "/webapp/order/detail": {
                for (JsonObject o : records)
                    if ("order".equals(s(o, "kind")) && s(o, "order_id").equals(r.q("id")))
                        return ok(r, gson.toJson(obj("order_id", s(o, "order_id"), "status", s(o, "status"), "paid", false)));
                return fail(r, 404, "订单不存在");
            }
            // the auth service (api.authservice.example/app/v2/)
            case "/user/login":
                for (String t : r.tokens()) if (t.startsWith("pp-") && tokens.containsKey(t)) return ok(r, authInfo(tokens.get(t)));
                return fail(r, 10002, "登录已失效");
            case "/user/update/detail":
                return me == null ? needLogin(r) : ok(r, profile(users.get(me)));
            case "/user/update":
                return updateProfile(r, me);
            default:
                return notFound(r);
        }
    }

    // ---- videos ----

    private static Comparator<JsonObject> byNewest() {
        return Comparator.comparingInt((JsonObject v) -> -i(v, "ctime"));
    }

    private JsonArray likes(JsonObject v) {
        if (!v.has("likes")) v.add("likes", new JsonArray());
        return v.getAsJsonArray("likes");
    }

    private JsonObject videoPage(Req r, Integer me, Predicate<JsonObject> keep, Comparator<JsonObject> order) {
        List<JsonObject> list = videos.values().stream().filter(v -> i(v, "status") == 1).filter(keep).sorted(order)
                .map(v -> videoItem(v, me)).collect(Collectors.toList());
        return page(r, list, PAGE);
    }

    /** A user's works; the owner also sees uploads that are pending or failed. */
    private JsonObject worksPage(Req r, Integer me, int uid) {
        List<JsonObject> list = videos.values().stream().filter(v -> i(v, "uid") == uid && (i(v, "status") == 1 || me != null && me == uid))
                .sorted(byNewest()).map(v -> videoItem(v, me)).collect(Collectors.toList());
        return page(r, list, PAGE);
    }

    private JsonObject image(String name, int w, int h) {
        return obj("url", MEDIA + name + ".png", "width", w, "height", h, "color", String.format("%06X", name.hashCode() & 0xffffff), "format", "png");
    }

    private String playUri(String id) {
        return "jallalix://app/play?url=" + Req.enc(API + "/product/play?id=" + id);
    }

    private String userUri(int uid) {
        return "jallalix://app/user/detail?url=" + Req.enc(API + "/user/detail?uid=" + uid);
    }

    /** An upload still in progress plays from the app's own file, named by the video_name it sent. */
    private String videoUrl(JsonObject v) {
        if (i(v, "status") == -1 && !s(v, "video_name").isEmpty()) return s(v, "video_name");
        return v.has("file") ? MEDIA + "upload/" + s(v, "file") : MEDIA + "video-" + s(v, "id") + ".mp4";
    }

    /** The VideoMainItem / HomeCardPOJO shape. */
    private JsonObject videoItem(JsonObject v, Integer me) {
        String id = s(v, "id");
        int uid = i(v, "uid");
        JsonObject cover = v.has("cover") ? obj("url", MEDIA + "upload/" + s(v, "cover"), "width", 540, "height", 960, "color", "888888")
                : image("cover-" + id, 540, 960);
        JsonObject act = find(seed.getAsJsonArray("topics"), s(v, "act"));
        JsonObject music = find(seed.getAsJsonArray("music"), s(v, "music"));
        JsonObject t = templates.get(s(v, "template"));
        String url = videoUrl(v);
        return obj("id", id, "video_url", url, "playurl", url, "hlsPlayUrl", url, "video", url,
                "review_status", i(v, "status") == 1 ? 1 : 0, "status", i(v, "status"),
                "is_like", me != null && likes(v).contains(gson.toJsonTree(me)) ? 1 : 0,
                "is_fans", me != null && (me == uid || follows.contains(me + ">" + uid)) ? 1 : 0,
                "commentUri", API + "/product/comment/list?pro_id=" + id, "detail", API + "/product/detail?id=" + id,
                "desc", s(v, "desc"), "likeNum", likes(v).size(), "comentNum", commentsOf(id).size(), "cover", cover,
                "template", t == null ? null : templateInfo(t), "ctime", i(v, "ctime"),
                "share", obj("url", "http://web.videoapp.example/share?id=" + id, "targetUri", playUri(id)),
                "author", users.containsKey(uid) ? userPojo(users.get(uid), me) : null,
                "act", act == null ? obj("id", "", "name", "") : obj("id", s(act, "id"), "name", s(act, "name"), "targetUri", topicUri(s(act, "id"))),
                "music_info", music == null ? obj("name", "") : obj("name", s(music, "name"), "targetUri", ""),
                "targetUri", playUri(id));
    }

    private JsonObject userPojo(JsonObject u, Integer me) {
        int uid = i(u, "uid");
        return obj("uid", uid, "nickname", s(u, "nickname"), "avatar", avatar(u), "slogan", s(u, "slogan"),
                "relation", me != null && follows.contains(me + ">" + uid) ? 1 : 0, "targetUri", userUri(uid));
    }

    private String avatar(JsonObject u) {
        return u.has("avatarFile") ? MEDIA + "upload/" + s(u, "avatarFile") : MEDIA + "avatar-" + s(u, "uid") + ".png";
    }

    private JsonObject find(JsonArray a, String id) {
        for (JsonElement e : a) if (s(e, "id").equals(id) && !id.isEmpty()) return e.getAsJsonObject();
        return null;
    }

    private String topicUri(String id) {
        return "jallalix://app/activity/detail?url=" + Req.enc(API + "/topic/detail?id=" + id);
    }

    private JsonObject topicHeader(JsonObject t) {
        String id = s(t, "id");
        List<JsonObject> vs = videos.values().stream().filter(v -> s(v, "act").equals(id)).collect(Collectors.toList());
        return obj("id", id, "name", s(t, "name"), "title", s(t, "name"), "desc", s(t, "desc"), "cover", image("topic-" + id, 720, 400),
                "avatar", MEDIA + "topic-" + id + ".png", "label", "话题", "act_no", id.replaceAll("\\D", ""), "pro_num", vs.size(),
                "view_num", vs.stream().mapToInt(v -> i(v, "views")).sum(), "status", 1);
    }

    private int play(Req r, Integer me) throws IOException {
        JsonObject v = videos.get(r.q("id"));
        if (v == null) return fail(r, 404, "作品不存在");
        v.addProperty("views", i(v, "views") + 1);
        if (me != null && !v.getAsJsonArray("viewers").contains(gson.toJsonTree(me))) v.getAsJsonArray("viewers").add(me);
        String id = s(v, "id");
        int uid = i(v, "uid");
        JsonObject item = videoItem(v, me);
        JsonObject video = obj("id", id, "cover", item.get("cover"), "author", item.get("author"), "ctime", i(v, "ctime"),
                "desc", s(v, "desc"), "pageview", i(v, "views"), "viewUserApi", API + "/product/view/users?id=" + id,
                "likeNum", likes(v).size(), "likeUserApi", API + "/product/like/users?id=" + id, "isLike", i(item, "is_like") == 1,
                "video", videoUrl(v), "ext_info", obj("duration", 8, "width", 540, "height", 960, "frames", 200, "filesize", 0, "uid", uid),
                "share", obj("url", "http://web.videoapp.example/share?id=" + id));
        boolean followed = me != null && follows.contains(me + ">" + uid);
        JsonObject menu = obj("follow", obj("title", followed ? "取消关注" : "关注", "uri", API + "/user/follow?uid=" + uid,
                        "cancel", API + "/user/follow/cancel?uid=" + uid, "status", followed ? 1 : 0),
                "accuse", obj("title", "举报", "uri", API + "/product/report?pro_id=" + id, "status", 0),
                "share", obj("title", "分享", "uri", "http://web.videoapp.example/share?id=" + id, "status", 0));
        if (me != null && me == uid) menu.add("del", obj("title", "删除", "uri", API + "/product/delete?id=" + id, "status", 0));
        return ok(r, obj("video", video, "menu", menu, "danmaku",
                obj("get", API + "/danmaku/list?pro_id=" + id, "send", API + "/danmaku/send?pro_id=" + id)));
    }

    private int like(Req r, Integer me, boolean cancel) throws IOException {
        if (me == null) return needLogin(r);
        JsonObject v = videos.get(r.q("pro_id"));
        if (v == null) return fail(r, 404, "作品不存在");
        JsonElement mine = gson.toJsonTree(me);
        if (cancel) likes(v).remove(mine);
        else if (!likes(v).contains(mine)) {
            likes(v).add(mine);
            notify(i(v, "uid"), me, "praise", s(v, "id"), "赞了你的作品");
        }
        return ok(r, true);
    }

    private int follow(Req r, Integer me, boolean cancel) throws IOException {
        if (me == null) return needLogin(r);
        int uid = r.q("uid").isEmpty() ? r.qi("type", 0) : r.qi("uid", 0);
        if (!users.containsKey(uid) || uid == me) return fail(r, 400, "不能关注该用户");
        if (cancel) follows.remove(me + ">" + uid);
        else if (follows.add(me + ">" + uid)) notify(uid, me, "follow", "", "关注了你");
        return ok(r, true);
    }

    private void notify(int to, int from, String type, String proId, String text) {
        if (to != from) messages.add(obj("to", to, "from", from, "type", type, "pro_id", proId, "text", text, "ctime", now(), "read", false));
    }

    private int search(Req r, Integer me) throws IOException {
        String kw = r.q("search").trim().toLowerCase();
        switch (r.qi("type", 1)) {
            case 2: {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("topics")) {
                    if (!(s(e, "name") + " " + s(e, "desc")).toLowerCase().contains(kw)) continue;
                    JsonObject h = topicHeader(e.getAsJsonObject());
                    list.add(obj("id", s(e, "id"), "name", s(e, "name"), "cover", h.get("cover"), "totalCount", h.get("pro_num"),
                            "targetUri", topicUri(s(e, "id"))));
                }
                return ok(r, page(r, list, PAGE));
            }
            case 3: {
                List<JsonObject> list = users.values().stream().filter(u -> s(u, "nickname").toLowerCase().contains(kw))
                        .map(u -> userPojo(u, me)).collect(Collectors.toList());
                return ok(r, page(r, list, PAGE));
            }
            default:
                return ok(r, videoPage(r, me, v -> {
                    JsonObject act = find(seed.getAsJsonArray("topics"), s(v, "act"));
                    String text = s(v, "desc") + " " + s(users.getOrDefault(i(v, "uid"), new JsonObject()), "nickname") + " " + (act == null ? "" : s(act, "name"));
                    return text.toLowerCase().contains(kw);
                }, byNewest()));
        }
    }

    // ---- comments ----

    private List<JsonObject> commentsOf(String proId) {
        return comments.stream().filter(c -> s(c, "pro_id").equals(proId)).collect(Collectors.toList());
    }

    /** The top comment a reply belongs to, following pid upwards. */
    private String root(JsonObject c) {
        String pid = s(c, "pid");
        for (JsonObject p : comments) if (s(p, "id").equals(pid)) return root(p);
        return s(c, "id");
    }

    private String nick(int uid) {
        return users.containsKey(uid) ? s(users.get(uid), "nickname") : "游客";
    }

    private int commentList(Req r) throws IOException {
        String proId = r.q("pro_id"), pid = r.q("pid");
        List<JsonObject> all = commentsOf(proId);
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> chosen = all.stream().filter(c -> pid.isEmpty() ? s(c, "pid").isEmpty() : !s(c, "id").equals(pid) && root(c).equals(pid))
                .sorted(Comparator.comparingInt(c -> pid.isEmpty() ? -i(c, "ctime") : i(c, "ctime"))).collect(Collectors.toList());
        for (JsonObject c : chosen) {
            String id = s(c, "id");
            long replies = pid.isEmpty() ? all.stream().filter(x -> !s(x, "id").equals(id) && root(x).equals(id)).count() : 0;
            String parentNick = "";
            for (JsonObject x : all) if (s(x, "id").equals(s(c, "pid"))) parentNick = nick(i(x, "uid"));
            String children = replies > 0 ? API + "/product/comment/list?pro_id=" + proId + "&pid=" + id : "";
            JsonObject u = users.getOrDefault(i(c, "uid"), obj("uid", 0));
            list.add(obj("id", id, "uname", nick(i(c, "uid")), "pname", parentNick, "avatar", avatar(u), "content", s(c, "content"),
                    "ctime", time(i(c, "ctime")), "level", pid.isEmpty() ? 1 : 2, "count", replies, "children_url", children, "pre_sub_url", children));
        }
        JsonObject page = page(r, list, pid.isEmpty() ? 10 : 5);
        page.add("header", obj("total", all.size()));
        return ok(r, page);
    }

    private int comment(Req r, Integer me) throws IOException {
        if (me == null) return needLogin(r);
        JsonObject v = videos.get(r.q("pro_id"));
        if (v == null) return fail(r, 404, "作品不存在");
        if (r.q("content").trim().isEmpty()) return fail(r, 400, "评论不能为空");
        String id = newId("c");
        comments.add(obj("id", id, "pro_id", s(v, "id"), "uid", me, "pid", r.q("pid"), "content", r.q("content"), "ctime", now()));
        notify(i(v, "uid"), me, "comment", s(v, "id"), r.q("content"));
        return ok(r, id);
    }

    // ---- users ----

    private int userDetail(Req r, Integer me) throws IOException {
        if (r.q("uid").isEmpty() && me == null) return needLogin(r);
        int uid = r.q("uid").isEmpty() ? me : r.qi("uid", 0);
        JsonObject u = users.get(uid);
        if (u == null) return fail(r, 404, "用户不存在");
        long fans = follows.stream().filter(f -> f.endsWith(">" + uid)).count(), following = follows.stream().filter(f -> f.startsWith(uid + ">")).count();
        long liked = videos.values().stream().filter(v -> i(v, "uid") == uid).mapToInt(v -> likes(v).size()).sum();
        JsonArray tabs = new JsonArray();
        tabs.add(obj("type", "MINE_PRODUCTION", "title", "作品", "url", API + "/user/product/list?uid=" + uid));
        tabs.add(obj("type", "MINE_LIKE", "title", "喜欢", "url", API + "/product/like/list?uid=" + uid));
        JsonArray stats = new JsonArray();
        stats.add(obj("name", "关注", "count", following, "targetUri", "jallalix://app/user/follow?url=" + Req.enc(API + "/user/list/follow?uid=" + uid)));
        stats.add(obj("name", "粉丝", "count", fans, "targetUri", "jallalix://app/user/fans?url=" + Req.enc(API + "/user/list/fans?uid=" + uid)));
        stats.add(obj("name", "获赞", "count", liked, "targetUri", ""));
        JsonObject user = userPojo(u, me);
        user.addProperty("gender", i(u, "gender"));
        JsonObject header = obj("user", user, "cover", image("usercover-" + uid, 720, 400),
                "follow", obj("url", API + "/user/list/follow?uid=" + uid), "fans", obj("url", API + "/user/list/fans?uid=" + uid),
                "message", obj("url", API + "/message/dialog?uid=" + uid), "statistics", stats);
        return ok(r, obj("tabs", tabs, "header", header));
    }

    private JsonObject authInfo(int uid) {
        JsonObject u = users.get(uid);
        String token = "ut-" + UUID.randomUUID();
        tokens.put(token, uid);
        long unread = messages.stream().filter(m -> i(m, "to") == uid && !m.get("read").getAsBoolean()).count();
        return obj("token", token, "loginType", "jalmelio", "msgCount", unread,
                "user", obj("id", uid, "nickname", s(u, "nickname"), "avatar", avatar(u), "hasPhone", !s(u, "phone").isEmpty()));
    }

    private JsonObject profile(JsonObject u) {
        return obj("uid", i(u, "uid"), "avatar", avatar(u), "nickname", s(u, "nickname"),
                "thumb", u.has("thumbFile") ? MEDIA + "upload/" + s(u, "thumbFile") : MEDIA + "usercover-" + s(u, "uid") + ".png",
                "slogan", s(u, "slogan"), "gender", new String[]{"保密", "男", "女"}[Math.max(0, Math.min(2, i(u, "gender")))], "birthday", s(u, "birthday"), "address", s(u, "address"),
                "province", s(u, "province"), "city", s(u, "city"), "phone", s(u, "phone"));
    }

    private int updateProfile(Req r, Integer me) throws IOException {
        if (me == null) return needLogin(r);
        JsonObject u = users.get(me);
        for (String f : new String[]{"avatar", "thumb"}) {
            if (r.files.containsKey(f)) u.addProperty(f + "File", store(r.files.get(f).data, "jpg"));
        }
        for (String f : new String[]{"nickname", "slogan", "gender", "birthday", "address"}) {
            if (r.params.containsKey(f)) u.addProperty(f, r.all(f).get(0));
        }
        // The app sends the region as "province city" in address; UserProfile shows the two fields.
        String[] region = r.q("address").split(" ", 2);
        if (region.length == 2) {
            u.addProperty("province", region[0]);
            u.addProperty("city", region[1]);
        }
        return ok(r, true);
    }

    private String store(byte[] data, String ext) {
        String name = newId("f") + "." + ext;
        uploads.put(name, data);
        return name;
    }

    private JsonObject findUser(String account) {
        for (JsonObject u : users.values()) if (s(u, "phone").equals(account) || s(u, "nickname").equals(account)) return u;
        return null;
    }

    /** Passwords match as given or as their MD5 hex, since the app may hash before sending. */
    private boolean passwordOk(String stored, String given) {
        return !stored.isEmpty() && (stored.equals(given) || md5(stored.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(given));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- passport (phone accounts) ----

    private int passport(Req r, String p) throws IOException {
        String phone = r.q("phonenum");
        Integer owner = null;
        for (String t : r.tokens()) if (t.startsWith("pp-") && tokens.containsKey(t)) owner = tokens.get(t);
        switch (p) {
            case "/api/verifycode/phonenum": {
                if (!phone.matches("1\\d{10}")) return fail(r, 1010, "无效的手机号");
                if (r.q("type").equals("register") && findUser(phone) != null) return fail(r, 1005, "该手机号已注册");
                if (r.q("type").equals("repwd") && findUser(phone) == null) return fail(r, 1004, "账号不存在");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                server.sms(phone, code);
                return ok(r, true);
            }
            case "/api/token/phonenum": {
                if (!codeOk(phone, r.q("verify_code"))) return fail(r, 1003, "验证码错误");
                JsonObject u = findUser(phone);
                if (u == null) {
                    int uid = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
                    u = obj("uid", uid, "nickname", "用户" + phone.substring(phone.length() - 4), "phone", phone, "slogan", "");
                    users.put(uid, u);
                }
                if (!r.q("password").isEmpty()) u.addProperty("password", r.q("password"));
                return ok(r, passportToken(i(u, "uid")));
            }
            case "/api/token/account": {
                JsonObject u = findUser(r.q("account_name"));
                if (u == null || !passwordOk(s(u, "password"), r.q("password"))) return fail(r, 1002, "账号或密码错误");
                return ok(r, passportToken(i(u, "uid")));
            }
            case "/api/account/info": {
                if (owner == null) return fail(r, 10002, "登录已失效");
                JsonObject u = users.get(owner);
                return ok(r, obj("qq", s(u, "qq"), "wechat", s(u, "wechat"), "weibo", s(u, "weibo"), "phone", s(u, "phone"), "hasPassword", !s(u, "password").isEmpty()));
            }
            case "/api/account/phonenum": {
                if (owner == null) return fail(r, 10002, "登录已失效");
                if (!codeOk(phone, r.q("verify_code"))) return fail(r, 1003, "验证码错误");
                JsonObject other = findUser(phone);
                if (other != null && i(other, "uid") != owner) return fail(r, 1005, "该手机号已绑定其他账号");
                users.get(owner).addProperty("phone", phone);
                if (!r.q("password").isEmpty()) users.get(owner).addProperty("password", r.q("password"));
                return ok(r, true);
            }
            case "/api/password/phonenum": {
                JsonObject u = findUser(phone);
                if (u == null) return fail(r, 1004, "账号不存在");
                if (!codeOk(phone, r.q("verify_code"))) return fail(r, 1003, "验证码错误");
                u.addProperty("password", r.q("password"));
                return ok(r, true);
            }
            case "/api/password/info":
            case "/api/verifycode/password": {
                if (owner == null) return fail(r, 10002, "登录已失效");
                JsonObject u = users.get(owner);
                String given = p.equals("/api/password/info") ? r.q("old_password") : r.q("password");
                if (!passwordOk(s(u, "password"), given)) return fail(r, 1002, "密码错误");
                if (p.equals("/api/password/info")) u.addProperty("password", r.q("new_password"));
                return ok(r, true);
            }
            case "/api/product/icon": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("products")) {
                    if (r.q("package").isEmpty() || s(e, "package").equals(r.q("package")))
                        list.add(obj("name", s(e, "name"), "logoUrl", MEDIA + "logo-" + s(e, "logo") + ".png"));
                }
                return ok(r, obj("products", arr(list)));
            }
            case "/api/token/oauth":
            case "/api/account/oauth": {
                String type = r.q("type"), id = openId(r.q("access_token"));
                if (!type.matches("qq|wechat|weibo") || id == null) return fail(r, 1006, "授权无效");
                if (p.equals("/api/token/oauth")) return ok(r, passportToken(i(oauthUser(type, id, ""), "uid")));
                if (owner == null) return fail(r, 10002, "登录已失效");
                for (JsonObject u : users.values()) if (s(u, type).equals(id) && i(u, "uid") != owner) return fail(r, 1005, "该账号已绑定其他账号");
                users.get(owner).addProperty(type, id);
                return ok(r, true);
            }
            default:
                return notFound(r);
        }
    }

    private boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    /** The provider's open id that a stand-in SDK's access token (or WeChat code) carries as "openid.nonce"; null when unknown. */
    private static String openId(String credential) {
        // The open id is cut from the credential's own text, the part before the first dot, and no
        // provider is asked; a real QQ Connect access token is opaque, its open id coming from a
        // query to QQ, and a WeChat code has to be traded with WeChat for the open id. For example
        // "ABC.123" gives "ABC", while ".123", "ABC." and a credential with no dot give null.
        int dot = credential.indexOf('.');
        return dot > 0 && dot < credential.length() - 1 ? credential.substring(0, dot) : null;
    }

    /** The account bound to this provider id, made at its first sign-in. */
    private JsonObject oauthUser(String type, String id, String nickname) {
        for (JsonObject u : users.values()) if (s(u, type).equals(id)) return u;
        int uid = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
        users.put(uid, obj("uid", uid, "nickname", nickname.isEmpty() ? type + "_" + id.substring(0, Math.min(6, id.length())) : nickname, type, id, "slogan", ""));
        return users.get(uid);
    }

    private JsonObject passportToken(int uid) {
        String t = "pp-" + UUID.randomUUID();
        tokens.put(t, uid);
        return obj("token", t);
    }

    // ---- *.php endpoints: auth service, messages, feedback, update, regions ----

    private int php(Req r, String key) throws IOException {
        Integer me = viewer(r);
        switch (key) {
            case "user.php?do=Accounts.Login.Jalmelio": {
                JsonObject u = findUser(r.q("username"));
                if (u == null || !passwordOk(s(u, "password"), r.q("password"))) return fail(r, 1002, "账号或密码错误");
                return ok(r, authInfo(i(u, "uid")));
            }
            case "user.php?do=Accounts.Login.QQ":
            case "user.php?do=Accounts.Login.Wechat": {
                boolean qq = key.endsWith("QQ");
                String id = openId(r.q(qq ? "access_token" : "code"));
                if (id == null || qq && !id.equals(r.q("openid"))) return fail(r, 1006, "授权无效");
                String info = r.q("userInfo");
                return ok(r, authInfo(i(oauthUser(qq ? "qq" : "wechat", id, info.isEmpty() ? "" : s(JsonParser.parseString(info), "nickname")), "uid")));
            }
            case "user.php?do=Accounts.Profile.Modify":
                return updateProfile(r, me);
            case "accounts.php?do=Password.Modify": {
                if (me == null) return needLogin(r);
                if (!passwordOk(s(users.get(me), "password"), r.q("password_old"))) return fail(r, 1002, "原密码错误");
                users.get(me).addProperty("password", r.q("password_new"));
                return ok(r, true);
            }
            case "json.php?do=User.Misc.Location":
                return ok(r, seed.get("regions"));
            case "user.php?do=Message.Send": {
                if (me == null) return needLogin(r);
                int to = r.qi("target", 0);
                if (!users.containsKey(to)) return fail(r, 404, "用户不存在");
                Req.Part img = r.files.get("image");
                if (img == null && r.q("message").isEmpty()) return fail(r, 400, "消息不能为空");
                dialogs.add(obj("from", me, "to", to, "message", img == null ? r.q("message") : MEDIA + "upload/" + store(img.data, "jpg"),
                        "type", img == null ? "text" : "image", "ctime", now(), "read", false));
                return ok(r, true);
            }
            case "json.php?do=Main": {
                records.add(obj("kind", "feedback", "content", r.q("content"), "contact", r.q("contact"), "model", r.q("model")));
                server.note("feedback from " + r.q("contact") + ": " + r.q("content"));
                return json(r, obj("code", 200, "message", "ok", "data", true));
            }
            case "json.php?do=Update": {
                JsonObject u = seed.getAsJsonObject("update");
                if (r.qi("version_code", 0) >= i(u, "version_code")) return fail(r, 304, "已经是最新版本");
                String apk = MEDIA + "app-" + s(u, "version_name") + ".apk";
                return ok(r, obj("file", "app-" + s(u, "version_name") + ".apk", "notification", s(u, "notification"), "type", s(u, "type"),
                        "md5", md5(Media.apk(s(u, "version_name"))), "version_code", i(u, "version_code"), "version_name", s(u, "version_name"),
                        "url", apk, "ctime", i(u, "ctime"), "third", false, "markets", "", "AppName", "短视频"));
            }
            default:
                return notFound(r);
        }
    }

    // ---- messages ----

    private String interactUri(String type, long unread) {
        return "jallalix://app/social/interact?url=" + Req.enc(API + "/message/list?type=" + type) + "&type=" + type + "&unreadCount=" + unread;
    }

    private int messageMain(Req r, Integer me) throws IOException {
        if (me == null) return needLogin(r);
        JsonArray stats = new JsonArray();
        String[][] kinds = {{"praise", "赞"}, {"comment", "评论"}, {"follow", "粉丝"}};
        for (String[] k : kinds) {
            long unread = messages.stream().filter(m -> i(m, "to") == me && s(m, "type").equals(k[0]) && !m.get("read").getAsBoolean()).count();
            stats.add(obj("name", k[1], "num", unread, "targetUri", interactUri(k[0], unread)));
        }
        Map<Integer, List<JsonObject>> byPeer = new LinkedHashMap<>();
        for (JsonObject d : dialogs) {
            if (i(d, "to") == me) byPeer.computeIfAbsent(i(d, "from"), x -> new ArrayList<>()).add(d);
            else if (i(d, "from") == me) byPeer.computeIfAbsent(i(d, "to"), x -> new ArrayList<>()).add(d);
        }
        List<JsonObject> list = new ArrayList<>();
        byPeer.forEach((peer, ds) -> {
            JsonObject last = ds.get(ds.size() - 1), u = users.get(peer);
            long unread = ds.stream().filter(d -> i(d, "to") == me && !d.get("read").getAsBoolean()).count();
            list.add(obj("nickname", s(u, "nickname"), "content", s(u, "nickname"), "text", s(last, "message"), "ctime", time(i(last, "ctime")),
                    "avatar", avatar(u), "cover_url", "", "num", unread, "user", userPojo(u, me), "userUri", userUri(peer),
                    "targetUri", "jallalix://app/message/dialog?url=" + Req.enc(API + "/message/dialog?uid=" + peer)));
        });
        JsonObject page = page(r, list, 20);
        page.add("statistics", stats);
        return ok(r, page);
    }

    private int messageList(Req r, Integer me) throws IOException {
        if (me == null) return needLogin(r);
        List<JsonObject> list = new ArrayList<>();
        for (int n = messages.size() - 1; n >= 0; n--) {
            JsonObject m = messages.get(n);
            if (i(m, "to") != me || !s(m, "type").equals(r.q("type"))) continue;
            JsonObject from = users.get(i(m, "from")), v = videos.get(s(m, "pro_id"));
            list.add(obj("nickname", s(from, "nickname"), "content", "comment".equals(s(m, "type")) ? s(m, "text") : v == null ? "" : s(v, "desc"),
                    "text", "comment".equals(s(m, "type")) ? "评论了你的作品" : s(m, "text"), "ctime", time(i(m, "ctime")), "avatar", avatar(from),
                    "cover_url", v == null ? "" : videoItem(v, me).getAsJsonObject("cover").get("url"), "num", m.get("read").getAsBoolean() ? 0 : 1,
                    "targetUri", v == null ? userUri(i(m, "from")) : playUri(s(v, "id")), "userUri", userUri(i(m, "from")), "user", userPojo(from, me)));
        }
        return ok(r, page(r, list, 20));
    }

    private JsonObject author(int uid, Integer me) {
        JsonObject u = users.get(uid);
        return obj("uid", uid, "nickname", s(u, "nickname"), "avatar", avatar(u), "targetUri", userUri(uid));
    }

    /** A conversation, newest first; meta.prev is the page of older messages. */
    private int dialog(Req r, Integer me) throws IOException {
        if (me == null) return needLogin(r);
        int peer = r.qi("uid", 0);
        if (!users.containsKey(peer)) return fail(r, 404, "用户不存在");
        List<JsonObject> list = new ArrayList<>();
        for (int n = dialogs.size() - 1; n >= 0; n--) {
            JsonObject d = dialogs.get(n);
            boolean mine = i(d, "from") == me && i(d, "to") == peer;
            if (!mine && !(i(d, "from") == peer && i(d, "to") == me)) continue;
            if (!mine) d.addProperty("read", true);
            String type = d.has("type") ? s(d, "type") : "text";
            list.add(obj("message", s(d, "message"), "timestamp", i(d, "ctime"), "status", 0, "type", type, "sender", mine,
                    "author", author(i(d, "from"), me), "data", "image".equals(type) ? gson.toJson(obj("url", s(d, "message"))) : null));
        }
        JsonObject page = page(r, list, 20);
        JsonObject meta = page.getAsJsonObject("meta");
        meta.addProperty("prev", meta.get("next").getAsString());
        meta.addProperty("next", "");
        page.add("menu", obj("disable", false));
        page.add("target", author(peer, me));
        page.add("mine", author(me, me));
        return ok(r, page);
    }

    // ---- templates, music, stickers, sceneshots ----

    private JsonObject musicInfo(JsonObject m) {
        String id = s(m, "id");
        return obj("id", id, "name", s(m, "name"), "artist", s(m, "artist"), "duration", i(m, "duration") / 1000, "category", s(m, "category"),
                "type", "music", "url", MEDIA + "music-" + id + ".wav", "icon", MEDIA + "music-" + id + ".png", "cover", image("music-" + id, 200, 200));
    }

    private JsonObject templateInfo(JsonObject t) {
        String id = s(t, "id");
        JsonObject m = find(seed.getAsJsonArray("music"), s(t, "music"));
        JsonObject cover = image("template-" + id, 540, 960);
        return obj("id", id, "name", s(t, "name"), "category", s(t, "category"), "type", "template", "url", MEDIA + "template-" + id + ".zip",
                "icon", cover.get("url"), "duration", i(t, "duration"), "artist", s(t, "artist"), "sort", i(t, "sort"),
                "detailUrl", API + "/template/detail?id=" + id, "demo", MEDIA + "demo-" + id + ".mp4", "cover", cover,
                "bgm", m == null ? null : musicInfo(m), "section", i(t, "section"), "desc", s(t, "desc"));
    }

    private JsonObject templateDetail(JsonObject t) {
        JsonObject d = templateInfo(t);
        List<JsonObject> shots = sceneshots(s(t, "id"));
        d.addProperty("version", "1");
        d.addProperty("order", String.valueOf(i(t, "sort")));
        d.addProperty("vertical", s(t, "vertical"));
        d.addProperty("is_sceneshot", shots.isEmpty() ? 0 : 1);
        d.addProperty("ctime", i(t, "ctime"));
        d.add("sceneshots", arr(shots));
        return d;
    }

    /** EmptyVideoEntity items: clips a template's segments can use. */
    private List<JsonObject> sceneshots(String group) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("sceneshots")) {
            if (!s(e, "group").equals(group)) continue;
            String id = s(e, "id");
            list.add(obj("id", id, "name", s(e, "name"), "type", "sceneshot", "url", MEDIA + "sceneshot-" + id + ".mp4",
                    "mini", MEDIA + "sceneshot-" + id + ".png", "icon", MEDIA + "sceneshot-" + id + ".png",
                    "cover", image("sceneshot-" + id, 320, 568), "listUrl", API + "/sceneshot/list?id=" + group));
        }
        return list;
    }

    private int templateIndex(Req r) throws IOException {
        JsonArray cats = new JsonArray(), banners = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("categories"))
            cats.add(obj("id", s(c, "id"), "name", s(c, "name"), "url", API + "/template/list?category=" + s(c, "id")));
        for (JsonElement b : seed.getAsJsonArray("banners")) {
            JsonObject t = templates.get(s(b, "template"));
            if (t != null) banners.add(obj("id", s(t, "id"), "url", "http://web.videoapp.example/template/" + s(t, "id"), "cover", MEDIA + "banner-" + s(t, "id") + ".png"));
        }
        List<JsonObject> list = templates.values().stream().filter(t -> i(t, "status") == 1)
                .sorted(Comparator.comparingInt(t -> i(t, "sort"))).map(this::templateInfo).collect(Collectors.toList());
        JsonObject page = page(r, list, PAGE);
        page.add("header", obj("category", cats, "banner", banners));
        return ok(r, page);
    }

    /** v1 lists are read into the music picker's MusicPOJO: file to download, avatar, duration in seconds. */
    private int musicList(Req r, boolean withTabs, boolean v1) throws IOException {
        String kw = (r.q("search") + r.q("keyword") + r.q("name")).toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("music")) {
            if (!r.q("category").isEmpty() && !s(e, "category").equals(r.q("category"))) continue;
            if (!(s(e, "name") + " " + s(e, "artist")).toLowerCase().contains(kw)) continue;
            JsonObject m = musicInfo(e.getAsJsonObject());
            list.add(!v1 ? m : obj("id", m.get("id"), "name", m.get("name"), "artist", m.get("artist"), "file", m.get("url"), "url", m.get("url"),
                    "avatar", m.get("icon"), "icon", m.get("icon"), "lrc", "", "musicChannel", m.get("category"), "duration", i(e, "duration") / 1000, "chorus", 0));
        }
        JsonObject page = page(r, list, 20);
        if (v1) return ok(r, page);
        JsonArray header = new JsonArray();
        if (withTabs) for (JsonElement c : seed.getAsJsonArray("musicCategories"))
            header.add(obj("id", s(c, "id"), "name", s(c, "name"), "url", API + "/music/list?category=" + s(c, "id")));
        page.add("header", header);
        return ok(r, page);
    }

    /** ModeEntity items: templates made with the admin tool; status -2 = every status. */
    private JsonObject makerList(Req r, int status) {
        List<JsonObject> list = templates.values().stream().filter(t -> i(t, "maker") != 0 && (status == -2 || i(t, "status") == status))
                .sorted(Comparator.comparingInt((JsonObject t) -> -i(t, "ctime"))).map(t -> {
                    String id = s(t, "id");
                    return obj("id", id, "name", s(t, "name"), "category", s(t, "category"), "type", "template",
                            "url", MEDIA + (t.has("file") ? "upload/" + s(t, "file") : "template-" + id + ".zip"), "icon", MEDIA + "template-" + id + ".png",
                            "ctime", time(i(t, "ctime")), "detailUrl", API + "/template/detail?id=" + id, "demo", MEDIA + "demo-" + id + ".mp4",
                            "cover", obj("url", MEDIA + "template-" + id + ".png", "width", 540, "height", 960), "status", i(t, "status"));
                }).collect(Collectors.toList());
        return page(r, list, PAGE);
    }

    // ---- the template maker's admin web (api.videoapp.example/web/admin) ----

    private Integer admin(Req r) {
        for (String t : r.tokens()) if (t.startsWith("adm-") && tokens.containsKey(t)) return tokens.get(t);
        return null;
    }

    private int admin(Req r, String p) throws IOException {
        Integer adm = admin(r);
        switch (p) {
            case "/login":
                for (JsonElement a : seed.getAsJsonArray("admins")) {
                    if (s(a, "account").equals(r.q("account")) && passwordOk(s(a, "password"), r.q("password"))) {
                        String t = "adm-" + UUID.randomUUID();
                        tokens.put(t, i(a, "uid"));
                        return ok(r, t);
                    }
                }
                return fail(r, 1002, "账号或密码错误");
            case "/logout":
                r.tokens().forEach(tokens::remove);
                return ok(r, true);
            case "/detail":
                return adm == null ? needLogin(r) : ok(r, obj("id", adm, "account", s(users.get(adm), "nickname"), "role", "admin", "status", 1,
                        "avatar", avatar(users.get(adm)), "ctime", "", "last_login_time", time(now())));
            case "/utools/list": {
                int type = r.qi("type", 1);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject u : utools) {
                    if (i(u, "type") != type) continue;
                    String id = s(u, "id");
                    list.add(obj("id", id, "name", s(u, "name"), "category", s(u, "category"), "type", String.valueOf(type),
                            "url", MEDIA + "utool-" + id + ".zip", "icon", MEDIA + "utool-" + id + ".png", "playurl", MEDIA + "utool-" + id + ".wav",
                            "duration", type == 4 ? i(u, "duration") : 3, "section", 1, "tag", "", "vertical", 1, "cover", image("utool-" + id, 200, 200)));
                }
                JsonObject page = page(r, list, 20);
                page.add("header", arr(List.of(obj("id", "1", "name", "全部", "url", r.pageUrl(1)))));
                return ok(r, page);
            }
            case "/utools/sceneshot/list": {
                List<JsonObject> list = sceneshots(r.q("id"));
                list.forEach(o -> o.addProperty("duration", "3"));
                return ok(r, page(r, list, 20));
            }
            case "/utools/channel/list":
                return ok(r, obj("list", seed.get("channels")));
            case "/utools/add": {
                if (adm == null) return needLogin(r);
                Req.Part file = r.files.values().stream().findFirst().orElse(null);
                if (file == null || r.q("name").isEmpty()) return fail(r, 400, "缺少文件或名称");
                String id = newId("t");
                templates.put(id, obj("id", id, "name", r.q("name"), "category", r.q("class"), "section", 1, "duration", 10, "artist", nick(adm),
                        "music", r.q("music_id"), "vertical", "1", "desc", r.q("type"), "sort", 100, "maker", adm, "status", 0, "ctime", now(),
                        "file", store(file.data, "zip")));
                return ok(r, true);
            }
            case "/utools/delete":
                if (adm == null) return needLogin(r);
                return templates.remove(r.q("id")) == null ? fail(r, 404, "模板不存在") : ok(r, true);
            case "/utools/index":
                return ok(r, makerList(r, r.q("status").isEmpty() ? -2 : r.qi("status", 1)));
            case "/template/maker/list":
                return ok(r, makerList(r, -2));
            default:
                return notFound(r);
        }
    }

    // ---- uploads ----

    /**
     * Step one of publishing: the metadata and the hash. A hash already stored needs no file
     * ("0"); otherwise the work is kept as pending and a signature is handed out for /vod/upload.
     * Status as ProductListAdapter reads it: -1 uploading, 0 failed, 1 playable.
     */
    private int productUpload(Req r, Integer me, boolean v1) throws IOException {
        if (me == null) return needLogin(r);
        String hash = r.q("hash");
        String id = newId("");
        JsonObject v = obj("id", id, "uid", me, "desc", r.q("desc"), "act", r.q("act_id"), "music", r.q("music_id"),
                "template", r.q("template_id"), "ctime", now(), "views", 0, "status", -1, "hash", hash, "video_name", r.q("video_name"));
        v.add("likes", new JsonArray());
        v.add("viewers", new JsonArray());
        Req.Part cover = r.files.get("cover");
        if (cover != null) v.addProperty("cover", store(cover.data, "jpg"));
        Req.Part video = r.files.values().stream().filter(f -> f.name.startsWith("video") || f.filename.endsWith(".mp4")).findFirst().orElse(null);
        if (video != null) v.addProperty("file", store(video.data, "mp4"));
        for (JsonObject old : videos.values()) if (!hash.isEmpty() && hash.equals(s(old, "hash")) && old.has("file")) v.addProperty("file", s(old, "file"));
        String sign = "";
        if (v.has("file")) v.addProperty("status", 1);
        else v.addProperty("sign", sign = UUID.randomUUID().toString());
        videos.put(id, v);
        if (v1) return ok(r, sign.isEmpty() ? "0" : sign);
        return ok(r, obj("sign", sign, "id", id, "option", sign.isEmpty() ? "0" : "1"));
    }

    /** Step two: the video file with the signature from step one; the work then shows in the lists. */
    private int vodUpload(Req r) throws IOException {
        Req.Part file = r.files.values().stream().findFirst().orElse(null);
        for (JsonObject v : videos.values()) {
            if (!s(v, "sign").isEmpty() && s(v, "sign").equals(r.q("signature"))) {
                if (file == null) return fail(r, 400, "缺少视频文件");
                v.addProperty("file", store(file.data, "mp4"));
                v.addProperty("status", 1);
                v.remove("sign");
                return ok(r, MEDIA + "upload/" + s(v, "file"));
            }
        }
        return fail(r, 403, "签名无效");
    }

    // ---- files and pages ----

    private int media(Req r, String name) throws IOException {
        if (name.startsWith("upload/")) {
            byte[] data = uploads.get(name.substring(7));
            if (data == null) return notFound(r);
            return r.file(name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".zip") ? "application/zip" : "image/jpeg", data);
        }
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot), ext = dot < 0 ? "" : name.substring(dot + 1);
        switch (ext) {
            case "png":
                return r.file("image/png", Media.image(base, base.startsWith("cover") || base.startsWith("template") ? 270 : 120,
                        base.startsWith("cover") || base.startsWith("template") ? 480 : 120, "png"));
            case "jpg":
                return r.file("image/jpeg", Media.image(base, 120, 120, "jpg"));
            case "mp4":
                return r.file("video/mp4", Media.mp4(8));
            case "zip": {
                // template packages: the app's templates, and the template maker's base templates (utools type 1)
                JsonObject t = base.startsWith("template-") ? templates.get(base.substring(9)) : null, u = null;
                for (JsonObject x : utools) if (base.equals("utool-" + s(x, "id")) && i(x, "type") == 1) u = x;
                if (t != null) return r.file("application/zip", Media.template(s(t, "id"), s(t, "name"), Math.max(1, i(t, "section")),
                        Math.max(1, i(t, "duration")), s(t, "vertical").equals("1"), "lottie".equals(s(t, "kind")), !sceneshots(s(t, "id")).isEmpty()));
                if (u != null) return r.file("application/zip", Media.template(s(u, "id"), s(u, "name"), 1, 3, false, true, false));
                return r.file("application/zip", Media.zip(base, base));
            }
            case "wav": {
                // a music track is as long as its list gives (seed ms, listed in seconds); other sounds 1 s
                int seconds = 1;
                for (JsonElement m : seed.getAsJsonArray("music")) if (base.equals("music-" + s(m, "id"))) seconds = i(m, "duration") / 1000;
                return r.file("audio/wav", Media.wav(Math.max(1, seconds)));
            }
            case "apk":
                return r.file("application/vnd.android.package-archive", Media.apk(base.replace("app-", "")));
            default:
                return notFound(r);
        }
    }

    /** Web pages the app opens in a WebView (agreement, privacy, banner, share): a plain page per path. */
    private int webPage(Req r, String p) throws IOException {
        String title = p.contains("protocol") ? "用户协议" : p.contains("privacy") ? "隐私政策" : "页面", text = r.host + p;
        JsonObject t = templates.get(p.substring(p.lastIndexOf('/') + 1)), v = videos.get(r.q("id"));
        if (p.startsWith("/template/") && t != null) {
            title = s(t, "name");
            text = s(t, "desc");
        } else if (p.startsWith("/share") && v != null) {
            title = nick(i(v, "uid"));
            text = s(v, "desc");
        }
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
        return r.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
