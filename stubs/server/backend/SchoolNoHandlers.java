package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * School accounts (学校号): the publish paths under api_url + ":8080/publish" (normalised to
 * "/api/publish/..."), their pages, and the school-account message fetch of the push path.
 *
 * Tables: school_accounts {schoolId, schoolName, schoolDes, schoolLogo, recommend "1"/"0"},
 * school_follows {user_id, school_id}, school_messages {message_id, school_id, created_at,
 * items:[{title, contentType 1 text / 2 picture-text, picUrl, body}]}.
 *
 * The publish paths name the user by userId = the app's Init.desUserId (3DES of the user id with
 * the app's key, Base64); the server matches it by computing the same for each account.
 */
final class SchoolNoHandlers {
    static final String BASE = "/api/publish";
    /** The key the app encrypts userId with (util/Init.desUserId). */
    static final String DES_KEY = "YOUR_3DES_KEY_HERE";
    /** Results per search page. */
    static final int PAGE_SIZE = 10;
    /** Push type of a school-account message (MsgTypeBiz: 117 -> 17). */
    static final String PUSH_TYPE = "117";
    /** A 1x1 picture. */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private SchoolNoHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // url_schoolno_getAllAttentionSchoolNo (userId) -> [school...], the followed ones.
        s.on(BASE + "/schoolNo/getAllAttention", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = requireDesUser(store, req);
                JsonArray list = new JsonArray();
                for (JsonObject school : store.table("school_accounts")) {
                    if (follows(store, user, school)) {
                        list.add(school(store, school, user));
                    }
                }
                return Reply.json(list);
            }
        });

        // url_schoolno_getRecommendSchoolNo (userId) -> {"list":[school...]}, the recommended ones.
        s.on(BASE + "/schoolNo/getRecommend", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = requireDesUser(store, req);
                JsonArray list = new JsonArray();
                for (JsonObject school : store.findAll("school_accounts", "recommend", "1")) {
                    list.add(school(store, school, user));
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                return Reply.json(o);
            }
        });

        // url_schoolno_searchSchoolNo (userId, page from 1, key) -> {"list":[school...], "isLastPage":0/1};
        // a school matches when its name or description contains the key.
        s.on(BASE + "/schoolNo/search", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = requireDesUser(store, req);
                String key = req.require("key").trim().toLowerCase(Locale.ROOT);
                int page = Math.max(1, parseInt(req.param("page"), 1));
                List<JsonObject> hits = new ArrayList<JsonObject>();
                synchronized (store) {
                    for (JsonObject school : store.table("school_accounts")) {
                        if (Store.str(school, "schoolName").toLowerCase(Locale.ROOT).contains(key)
                                || Store.str(school, "schoolDes").toLowerCase(Locale.ROOT).contains(key)) {
                            hits.add(school);
                        }
                    }
                }
                JsonArray list = new JsonArray();
                int from = (page - 1) * PAGE_SIZE;
                for (int i = from; i < hits.size() && i < from + PAGE_SIZE; i++) {
                    list.add(school(store, hits.get(i), user));
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                o.addProperty("isLastPage", from + PAGE_SIZE >= hits.size() ? 1 : 0);
                return Reply.json(o);
            }
        });

        // url_schoolno_setAttention (userId, schoolId, isAttention 1 follow / 0 unfollow)
        // -> {"code":"1","message":...}; an unknown school -> {"code":"0","message":...}.
        s.on(BASE + "/schoolNo/setAttention", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = requireDesUser(store, req);
                JsonObject school = store.find("school_accounts", "schoolId", req.require("schoolId"));
                JsonObject o = new JsonObject();
                if (school == null) {
                    o.addProperty("code", "0");
                    o.addProperty("message", "学校号不存在");
                    return Reply.json(o);
                }
                boolean follow = "1".equals(req.require("isAttention"));
                setFollow(store, user, school, follow);
                o.addProperty("code", "1");
                o.addProperty("message", follow ? "关注成功" : "已取消关注");
                return Reply.json(o);
            }
        });

        // Logos and article pictures (BaseApi.getApiPicUrlForSchoolNo: "/publish/pic/..." under
        // api_url + ":8080"): a picture for every address a school or a message names.
        s.on(BASE + "/pic/*", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String pic = req.path.substring("/api".length());
                synchronized (store) {
                    boolean named = store.find("school_accounts", "schoolLogo", pic) != null;
                    for (JsonObject m : store.table("school_messages")) {
                        JsonArray items = m.getAsJsonArray("items");
                        for (int i = 0; items != null && i < items.size(); i++) {
                            named |= pic.equals(Store.str(items.get(i).getAsJsonObject(), "picUrl"));
                        }
                    }
                    if (!named) {
                        throw new ApiError("1004", "图片不存在", 404);
                    }
                }
                return Reply.bytes("image/png", Base64.getDecoder().decode(PNG));
            }
        });

        // Pages the app opens in CommonWebActivity.
        s.on(BASE + "/schoolNo/detail", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                requireDesUser(store, req);
                JsonObject school = requireSchool(store, req.require("schoolId"));
                return WebHandlers.page(Store.str(school, "schoolName"),
                        "<p class=\"des\">" + WebHandlers.esc(Store.str(school, "schoolDes")) + "</p>"
                                + "<p>关注人数：" + store.findAll("school_follows", "school_id",
                                Store.str(school, "schoolId")).size() + "</p>");
            }
        });
        s.on(BASE + "/schoolNo/showHistoryInfo", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String des = req.require("userId");
                requireDesUser(store, req);
                JsonObject school = requireSchool(store, req.require("schoolId"));
                StringBuilder body = new StringBuilder("<ul class=\"history\">");
                for (JsonObject m : messagesOf(store, Store.str(school, "schoolId"))) {
                    JsonArray items = m.getAsJsonArray("items");
                    for (int i = 0; items != null && i < items.size(); i++) {
                        JsonObject it = items.get(i).getAsJsonObject();
                        body.append("<li><a href=\"showHistoryDetail?userId=").append(WebHandlers.urlEnc(des))
                                .append("&msgId=").append(Store.str(m, "message_id"))
                                .append(i == 0 ? "" : "&item=" + i).append("\">")
                                .append(WebHandlers.esc(Store.str(it, "title"))).append("</a> <span>")
                                .append(Store.str(m, "created_at")).append("</span></li>");
                    }
                }
                body.append("</ul>");
                return WebHandlers.page(Store.str(school, "schoolName") + " 历史消息", body.toString());
            }
        });
        s.on(BASE + "/schoolNo/showHistoryDetail", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                requireDesUser(store, req);
                JsonObject m = store.find("school_messages", "message_id", req.require("msgId"));
                JsonArray items = m == null ? null : m.getAsJsonArray("items");
                int item = parseInt(req.param("item"), 0);
                if (items == null || item < 0 || item >= items.size()) {
                    throw new ApiError("1004", "消息不存在", 404);
                }
                JsonObject it = items.get(item).getAsJsonObject();
                JsonObject school = store.find("school_accounts", "schoolId", Store.str(m, "school_id"));
                return WebHandlers.page(Store.str(it, "title"),
                        "<p class=\"from\">" + WebHandlers.esc(Store.str(school, "schoolName")) + " "
                                + Store.str(m, "created_at") + "</p><div class=\"body\">"
                                + WebHandlers.esc(Store.str(it, "body")) + "</div>");
            }
        });

        // The school's own publishing (schoolId, title, body, contentType, picUrl): stores the
        // message and pushes it to the followers -> {"code":"1","message_id":...}.
        s.on(BASE + "/schoolNo/sendMessage", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                requireSchool(store, req.require("schoolId"));
                JsonObject item = new JsonObject();
                item.addProperty("title", req.require("title"));
                item.addProperty("contentType", parseInt(req.param("contentType"), 1));
                item.addProperty("picUrl", req.param("picUrl", ""));
                item.addProperty("body", req.param("body", ""));
                JsonArray items = new JsonArray();
                items.add(item);
                JsonObject m = publish(s, req.param("schoolId"), items);
                JsonObject o = new JsonObject();
                o.addProperty("code", "1");
                o.addProperty("message_id", Store.str(m, "message_id"));
                return Reply.json(o);
            }
        });

        // R.string.url_push_school_no_msg (MacyAndLarry.fetchXueXiaoHaoMessage: user_id,
        // user_password md5, device_identifier, public_no_message_sync_at, message_type)
        // -> {"public_no_message_sync_at":..., "public_no_messages":[{message_id, sender_id,
        // created_at, content:"[{schoolId, createTime, contentType, title, picUrl, content}]"}]},
        // the messages of the followed schools after the sync value: the last message_id answered,
        // or the one sent when there is none.
        s.on("/api/push/schoolNoMsg", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.userById(req.require("user_id"));
                if (user == null) {
                    throw ApiError.noUser();
                }
                if (!req.require("user_password").trim().equalsIgnoreCase(Store.str(user, "password_md5"))) {
                    throw new ApiError("1001", SignInHandlers.WRONG_PASSWORD);
                }
                String since = req.param("public_no_message_sync_at", "");
                int after = parseInt(since, 0);
                int last = after;
                JsonArray out = new JsonArray();
                synchronized (store) {
                    for (JsonObject m : store.table("school_messages")) {
                        int id = parseInt(Store.str(m, "message_id"), 0);
                        JsonObject school = store.find("school_accounts", "schoolId", Store.str(m, "school_id"));
                        if (school == null || !follows(store, user, school) || id <= after) {
                            continue;
                        }
                        out.add(pushed(m));
                        last = Math.max(last, id);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("public_no_message_sync_at", last > after ? String.valueOf(last) : since);
                o.add("public_no_messages", out);
                return Reply.json(o);
            }
        });
    }

    /**
     * Stores a school's message (items as in school_messages) and pushes type 117 to every
     * follower. Returns the stored row.
     */
    static JsonObject publish(StubServer s, String schoolId, JsonArray items) {
        Store store = s.store();
        JsonObject m = new JsonObject();
        String id = store.newId();
        m.addProperty("message_id", id);
        m.addProperty("school_id", schoolId);
        m.addProperty("created_at", Store.now());
        m.add("items", items);
        store.insert("school_messages", m);
        JsonArray value = new JsonArray();
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        value.add(v);
        for (JsonObject f : store.findAll("school_follows", "school_id", schoolId)) {
            s.push().notify(Store.str(f, "user_id"), PUSH_TYPE, value, "1");
        }
        return m;
    }

    /** A message as the app's SnSendmessagelogParser reads it. */
    static JsonObject pushed(JsonObject m) {
        JsonArray content = new JsonArray();
        JsonArray items = m.getAsJsonArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            JsonObject it = items.get(i).getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("schoolId", Store.str(m, "school_id"));
            c.addProperty("createTime", Store.str(m, "created_at"));
            c.add("contentType", it.get("contentType"));
            c.addProperty("title", Store.str(it, "title"));
            c.addProperty("picUrl", Store.str(it, "picUrl"));
            c.addProperty("content", Store.str(m, "message_id"));
            content.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("message_id", Store.str(m, "message_id"));
        o.addProperty("sender_id", Store.str(m, "school_id"));
        o.addProperty("created_at", Store.str(m, "created_at"));
        o.addProperty("content", Reply.GSON.toJson(content));
        return o;
    }

    /** A school as SchoolNoBusiness.jsonToSchoolNo reads it. */
    static JsonObject school(Store store, JsonObject school, JsonObject viewer) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"schoolId", "schoolName", "schoolDes", "schoolLogo"}) {
            o.addProperty(f, Store.str(school, f));
        }
        o.addProperty("isAttention", follows(store, viewer, school) ? 1 : 0);
        return o;
    }

    static boolean follows(Store store, JsonObject user, JsonObject school) {
        String uid = Store.str(user, "id");
        for (JsonObject f : store.findAll("school_follows", "school_id", Store.str(school, "schoolId"))) {
            if (uid.equals(Store.str(f, "user_id"))) {
                return true;
            }
        }
        return false;
    }

    private static void setFollow(Store store, JsonObject user, JsonObject school, boolean follow) {
        String uid = Store.str(user, "id");
        String sid = Store.str(school, "schoolId");
        synchronized (store) {
            List<JsonObject> rows = store.table("school_follows");
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (uid.equals(Store.str(rows.get(i), "user_id")) && sid.equals(Store.str(rows.get(i), "school_id"))) {
                    rows.remove(i);
                }
            }
            if (follow) {
                JsonObject f = new JsonObject();
                f.addProperty("user_id", uid);
                f.addProperty("school_id", sid);
                store.insert("school_follows", f);
            }
        }
    }

    /** The school's messages, newest first. */
    private static List<JsonObject> messagesOf(Store store, String schoolId) {
        List<JsonObject> list = store.findAll("school_messages", "school_id", schoolId);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int i = list.size() - 1; i >= 0; i--) {
            out.add(list.get(i));
        }
        return out;
    }

    private static JsonObject requireSchool(Store store, String schoolId) throws ApiError {
        JsonObject school = store.find("school_accounts", "schoolId", schoolId);
        if (school == null) {
            throw new ApiError("1004", "学校号不存在", 404);
        }
        return school;
    }

    /**
     * The account whose desUserId is the request's userId; refused with 1002 when none. The pages'
     * addresses carry the value unescaped, so a "+" of it arrives as a space.
     */
    static JsonObject requireDesUser(Store store, Req req) throws ApiError {
        String des = req.require("userId").trim().replace(' ', '+');
        synchronized (store) {
            for (JsonObject u : store.table("users")) {
                if (des.equals(desUserId(Store.str(u, "id")))) {
                    return u;
                }
            }
        }
        throw ApiError.noUser();
    }

    /** What the app's Init.desUserId gives for this id: 3DES/ECB/PKCS5 with DES_KEY (zero-padded to 24 bytes), Base64. */
    static String desUserId(String userId) {
        try {
            byte[] key = new byte[24];
            byte[] src = DES_KEY.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(src, 0, key, 0, Math.min(src.length, key.length));
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
            return Base64.getEncoder().encodeToString(c.doFinal(userId.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
