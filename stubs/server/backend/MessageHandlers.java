package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Messages, groups and pushed messages: sending a chat message (text, picture, voice) with the
 * file upload, forwarding, read receipts, the profiles the push processors look up, the chat
 * groups (create, add members, rename) and the url_push_* fetches.
 *
 * Messages live in the table "messages": {id (= message_id, numbers that only grow), sender_id,
 * receiver_id, receiver_type ("1" one person, "2" a group), group_id ("" for one person),
 * message_type, text, picture (JSON text {"source_image_url","thumb_image_url"} or ""), audio,
 * created_at, message_source}. {@link #deliver} stores one and pushes the notification frame to
 * every receiver; the fetches answer what arrived for the user since the sync value the app sends
 * back (the id of the last message it got).
 */
final class MessageHandlers {
    static final String MESSAGES = "messages";
    static final String FILES = "files";
    /** Where uploaded files are served, under api_url (the app strips "/uxin" from the answer). */
    static final String FILE_DIR = "/cache/upload/";
    /** Recommendations: fetched through url_push_publish_msg, not with the chats. */
    static final String TYPE_RECOMMEND = "5";

    private MessageHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // R.string.url_upload (multipart, every file under "picture") -> the stored path as text,
        // "/uxin/cache/upload/<id>.<ext>".
        s.on("/api/file/upload", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                if (req.files.isEmpty()) {
                    throw ApiError.missing("picture");
                }
                Req.Upload file = req.files.values().iterator().next();
                if (file.data.length == 0) {
                    throw new ApiError("1005", "文件为空");
                }
                String path = FILE_DIR + store.newId() + extension(file.filename);
                JsonObject row = new JsonObject();
                row.addProperty("path", path);
                row.addProperty("content_type", file.contentType == null ? "application/octet-stream" : file.contentType);
                row.addProperty("data", Base64.getEncoder().encodeToString(file.data));
                store.insert(FILES, row);
                return Reply.text("/uxin" + path);
            }
        });

        // The uploaded files (Init.getJIEKOU_BASE_URL() + path).
        s.on("/api" + FILE_DIR + "*", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject f = store.find(FILES, "path", req.path.substring("/api".length()));
                if (f == null) {
                    throw new ApiError("404", "没有这个文件", 404);
                }
                return Reply.bytes(Store.str(f, "content_type"), Base64.getDecoder().decode(Store.str(f, "data")));
            }
        });

        // R.string.url_send_message (user_name, receiver_id, receiver_type 1/2, message_type, text,
        // audio, picture) -> the stored message (api/parser/MessageSendParser).
        s.on("/api/message/send", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject me = store.requireUser(req);
                String type = req.require("message_type");
                String receiverType = req.param("receiver_type", "1");
                String receiver = req.require("receiver_id");
                String text = req.param("text", "");
                String picture = req.param("picture", "");
                String audio = req.param("audio", "");
                if (text.trim().isEmpty() && picture.isEmpty() && audio.isEmpty()) {
                    throw new ApiError("1006", "消息内容为空");
                }
                JsonObject msg = newMessage(store, me, receiverType, receiver, type);
                msg.addProperty("text", text);
                msg.addProperty("picture", picture);
                msg.addProperty("audio", audio);
                msg.addProperty("message_source", "1");
                deliver(s, msg);
                return Reply.json(view(msg));
            }
        });

        // R.string.url_forward_message_to_friend (friend_id, message_id) and
        // url_forward_message_to_group (group_id, message_id): a copy of the message, sent by the
        // forwarding user -> the new message.
        s.on("/api/message/forwardToFriend", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                return forward(s, req, "1", req.require("friend_id"));
            }
        });
        s.on("/api/message/forwardToGroup", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                return forward(s, req, "2", req.require("group_id"));
            }
        });

        // R.string.url_post_static (reciver_id, message_id, message_source, is_read, is_receive,
        // is_sign): the receipt of one receiver for one message -> status "1".
        s.on("/api/message/postStatic", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String receiver = req.require("reciver_id");
                String messageId = req.require("message_id");
                synchronized (store) {
                    JsonObject row = null;
                    for (JsonObject r : store.findAll("message_statics", "message_id", messageId)) {
                        if (receiver.equals(Store.str(r, "reciver_id"))) {
                            row = r;
                        }
                    }
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("message_id", messageId);
                        row.addProperty("reciver_id", receiver);
                        store.insert("message_statics", row);
                    }
                    row.addProperty("message_source", req.param("message_source", ""));
                    for (String f : new String[] {"is_read", "is_receive", "is_sign"}) {
                        // a receipt never takes back what an earlier one said
                        if (req.param(f) != null && !"1".equals(Store.str(row, f))) {
                            row.addProperty(f, req.param(f));
                        }
                    }
                    row.addProperty("updated_at", Store.now());
                }
                return Reply.ok("回执已收到");
            }
        });

        // R.string.url_push_single_chat (user_name, p2p_message_sync_at) ->
        // {"p2p_message_sync_at","p2p_messages":[...]} (api/parser/MessageGroupParser).
        s.on("/api/push/singleChat", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                final JsonObject me = store.requireUser(req);
                final String myId = Store.str(me, "id");
                return fetch(store, "p2p", req.param("p2p_message_sync_at"), new Filter() {
                    @Override
                    public boolean take(JsonObject m) {
                        return "1".equals(Store.str(m, "receiver_type")) && myId.equals(Store.str(m, "receiver_id"))
                                && !myId.equals(Store.str(m, "sender_id"))
                                && !TYPE_RECOMMEND.equals(Store.str(m, "message_type"));
                    }
                });
            }
        });

        // R.string.url_push_group_chat (user_name, group_message_sync_at) ->
        // {"group_message_sync_at","group_messages":[...]}: the messages of the user's groups.
        s.on("/api/push/groupChat", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                final JsonObject me = store.requireUser(req);
                final String myId = Store.str(me, "id");
                return fetch(store, "group", req.param("group_message_sync_at"), new Filter() {
                    @Override
                    public boolean take(JsonObject m) {
                        return "2".equals(Store.str(m, "receiver_type")) && isMember(store, Store.str(m, "group_id"), myId)
                                && !myId.equals(Store.str(m, "sender_id"))
                                && !TYPE_RECOMMEND.equals(Store.str(m, "message_type"));
                    }
                });
            }
        });

        // R.string.url_push_publish_msg (user_id, public_message_sync_at) ->
        // {"public_message_sync_at","public_messages":[...]}: the recommendations (type 5) sent to
        // the user or to one of the user's groups.
        s.on("/api/push/publishMsg", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                final JsonObject me = store.requireUser(req);
                final String myId = Store.str(me, "id");
                return fetch(store, "public", req.param("public_message_sync_at"), new Filter() {
                    @Override
                    public boolean take(JsonObject m) {
                        return TYPE_RECOMMEND.equals(Store.str(m, "message_type")) && !myId.equals(Store.str(m, "sender_id"))
                                && (myId.equals(Store.str(m, "receiver_id")) && "1".equals(Store.str(m, "receiver_type"))
                                || "2".equals(Store.str(m, "receiver_type")) && isMember(store, Store.str(m, "group_id"), myId));
                    }
                });
            }
        });

        // R.string.url_get_other_profie (user_name, other_user_id) -> {"profile":{...}}.
        s.on("/api/user/getOtherProfile", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                store.requireUser(req);
                JsonObject other = store.userById(req.require("other_user_id"));
                if (other == null) {
                    throw ApiError.noUser();
                }
                JsonObject o = new JsonObject();
                o.add("profile", Views.profile(store, other));
                return Reply.json(o);
            }
        });

        // R.string.url_get_group_profile (user_name, group_id) -> the group with its members
        // (parser/FriendGroupForUxinParser).
        s.on("/api/group/getGroupProfile", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject me = store.requireUser(req);
                return Reply.json(Views.group(store, requireGroup(store, req.require("group_id")), me));
            }
        });

        // R.string.url_group_create (user_name, group_ids, user_ids): a chat group ("CG") of the
        // user, the users and the members of the groups -> the group (api/parser/FriendGroupParser);
        // the other members get push 202.
        s.on("/api/group/create", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject me = store.requireUser(req);
                String myId = Store.str(me, "id");
                Set<String> members = new LinkedHashSet<String>();
                members.add(myId);
                for (String gid : ids(req.param("group_ids"))) {
                    members.addAll(Store.strings(requireGroup(store, gid), "members"));
                }
                for (String uid : ids(req.param("user_ids"))) {
                    if (store.userById(uid) == null) {
                        throw ApiError.noUser();
                    }
                    members.add(uid);
                }
                if (members.size() < 2) {
                    throw new ApiError("1007", "请选择群组成员");
                }
                JsonObject g = new JsonObject();
                g.addProperty("name", defaultName(store, members));
                g.addProperty("group_type", "CG");
                g.addProperty("creator_id", myId);
                g.addProperty("created_at", Store.now());
                g.addProperty("save", "1");
                g.addProperty("set_name", "0");
                g.addProperty("header_image_url", "");
                g.addProperty("school_id", Store.str(me, "school_id"));
                g.addProperty("class_id", "");
                g.addProperty("grade_id", "");
                g.addProperty("teacher_in_charge", "");
                g.addProperty("yjt_group_id", "");
                JsonArray list = new JsonArray();
                for (String m : members) {
                    list.add(m);
                }
                g.add("members", list);
                store.insert("groups", g);
                List<String> others = new ArrayList<String>(members);
                others.remove(myId);
                pushJoined(s, Store.str(g, "id"), others);
                return Reply.json(Views.group(store, g, me));
            }
        });

        // R.string.url_group_add_members (user_name, group_id, user_ids) -> status "1"; the new
        // members get push 202.
        s.on("/api/group/addMembers", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject me = store.requireUser(req);
                JsonObject g = requireGroup(store, req.require("group_id"));
                requireMember(g, Store.str(me, "id"));
                List<String> added = new ArrayList<String>();
                synchronized (store) {
                    JsonArray list = g.getAsJsonArray("members");
                    for (String uid : ids(req.require("user_ids"))) {
                        if (store.userById(uid) == null) {
                            throw ApiError.noUser();
                        }
                        if (!Store.contains(g, "members", uid)) {
                            list.add(uid);
                            added.add(uid);
                        }
                    }
                }
                pushJoined(s, Store.str(g, "id"), added);
                return Reply.ok("已添加" + added.size() + "位成员");
            }
        });

        // R.string.url_group_rename (user_name, group_id, group_name) -> status "1"; every member
        // gets push 302 {"group_id","group_name"}.
        s.on("/api/group/rename", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject me = store.requireUser(req);
                JsonObject g = requireGroup(store, req.require("group_id"));
                requireMember(g, Store.str(me, "id"));
                String name = req.require("group_name").trim();
                if (name.isEmpty()) {
                    throw ApiError.missing("group_name");
                }
                synchronized (store) {
                    g.addProperty("name", name);
                    g.addProperty("set_name", "1");
                }
                JsonObject v = new JsonObject();
                v.addProperty("group_id", Store.str(g, "id"));
                v.addProperty("group_name", name);
                JsonArray values = new JsonArray();
                values.add(v);
                for (String uid : Store.strings(g, "members")) {
                    s.push().notify(uid, "302", values, null);
                }
                return Reply.ok("修改成功");
            }
        });
    }

    // ---- messages ----

    /** A new message row from the user to a person ("1") or a group ("2"); checks the receiver. */
    static JsonObject newMessage(Store store, JsonObject sender, String receiverType, String receiver, String type)
            throws ApiError {
        JsonObject msg = new JsonObject();
        msg.addProperty("sender_id", Store.str(sender, "id"));
        msg.addProperty("message_type", type);
        msg.addProperty("created_at", Store.now());
        if ("2".equals(receiverType)) {
            JsonObject g = requireGroup(store, receiver);
            requireMember(g, Store.str(sender, "id"));
            msg.addProperty("receiver_type", "2");
            msg.addProperty("receiver_id", receiver);
            msg.addProperty("group_id", receiver);
        } else {
            if (store.userById(receiver) == null) {
                throw new ApiError("1002", "接收者不存在");
            }
            msg.addProperty("receiver_type", "1");
            msg.addProperty("receiver_id", receiver);
            msg.addProperty("group_id", "");
        }
        return msg;
    }

    /**
     * Stores the message and pushes its notification to each receiver (the person, or every other
     * member of the group): type "100 + message_type" for a person, "120 + message_type" for a
     * group, value [{"id","sender_id","group_id"}]. Frames for a receiver who is not connected wait
     * in the push server's queue.
     */
    static JsonObject deliver(StubServer s, JsonObject msg) {
        Store store = s.store();
        store.insert(MESSAGES, msg);
        int type = Integer.parseInt(Store.str(msg, "message_type"));
        boolean group = "2".equals(Store.str(msg, "receiver_type"));
        String code = String.valueOf((group ? 120 : 100) + type);
        JsonObject v = new JsonObject();
        v.addProperty("id", Store.str(msg, "id"));
        v.addProperty("sender_id", Store.str(msg, "sender_id"));
        v.addProperty("group_id", Store.str(msg, "group_id"));
        JsonArray values = new JsonArray();
        values.add(v);
        List<String> receivers = new ArrayList<String>();
        if (group) {
            receivers.addAll(Store.strings(store.find("groups", "id", Store.str(msg, "group_id")), "members"));
        } else {
            receivers.add(Store.str(msg, "receiver_id"));
        }
        receivers.remove(Store.str(msg, "sender_id"));
        for (String r : receivers) {
            s.push().notify(r, code, values, "1");
        }
        return msg;
    }

    /**
     * A message as the app's parsers read it: group_id, picture and audio only when set (a
     * one-person message must carry no group_id: the app keeps those with group_id NULL).
     */
    static JsonObject view(JsonObject m) {
        JsonObject v = new JsonObject();
        v.addProperty("message_id", Store.str(m, "id"));
        v.addProperty("sender_id", Store.str(m, "sender_id"));
        v.addProperty("receiver_id", Store.str(m, "receiver_id"));
        v.addProperty("receiver_type", Store.str(m, "receiver_type"));
        v.addProperty("message_type", Store.str(m, "message_type"));
        v.addProperty("text", Store.str(m, "text"));
        v.addProperty("created_at", Store.str(m, "created_at"));
        v.addProperty("message_source", Store.str(m, "message_source"));
        for (String f : new String[] {"group_id", "picture", "audio"}) {
            if (!Store.str(m, f).isEmpty()) {
                v.addProperty(f, Store.str(m, f));
            }
        }
        return v;
    }

    private static Reply forward(StubServer s, Req req, String receiverType, String receiver) throws ApiError {
        Store store = s.store();
        JsonObject me = store.requireUser(req);
        JsonObject original = store.find(MESSAGES, "id", req.require("message_id"));
        if (original == null) {
            throw new ApiError("1008", "消息不存在");
        }
        JsonObject msg = newMessage(store, me, receiverType, receiver, Store.str(original, "message_type"));
        for (String f : new String[] {"text", "picture", "audio"}) {
            msg.addProperty(f, Store.str(original, f));
        }
        msg.addProperty("message_source", req.param("message_source", Store.str(original, "message_source")));
        msg.addProperty("forwarded_from", Store.str(original, "id"));
        deliver(s, msg);
        return Reply.json(view(msg));
    }

    private interface Filter {
        boolean take(JsonObject message);
    }

    /**
     * The messages the filter takes whose id is above the sync value (all when it is empty), oldest
     * first, with the new sync value: the last id answered, or the one sent when there is none.
     */
    private static Reply fetch(Store store, String kind, String syncAt, Filter filter) {
        long since = parseLong(syncAt);
        long last = since;
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject m : store.table(MESSAGES)) {
                long id = parseLong(Store.str(m, "id"));
                if (id > since && filter.take(m)) {
                    list.add(view(m));
                    last = Math.max(last, id);
                }
            }
        }
        JsonObject o = new JsonObject();
        if (last > 0) {
            o.addProperty(kind + "_message_sync_at", String.valueOf(last));
        }
        o.add(kind + "_messages", list);
        return Reply.json(o);
    }

    // ---- groups ----

    static JsonObject requireGroup(Store store, String groupId) throws ApiError {
        JsonObject g = store.find("groups", "id", groupId);
        if (g == null) {
            throw new ApiError("1004", "群组不存在");
        }
        return g;
    }

    private static void requireMember(JsonObject group, String userId) throws ApiError {
        if (!Store.contains(group, "members", userId)) {
            throw new ApiError("1009", "您不是该群组成员");
        }
    }

    private static boolean isMember(Store store, String groupId, String userId) {
        JsonObject g = store.find("groups", "id", groupId);
        return g != null && Store.contains(g, "members", userId);
    }

    /** Push 202 (joined a group) to each user: value [{"group_id"}]. */
    private static void pushJoined(StubServer s, String groupId, List<String> users) {
        JsonObject v = new JsonObject();
        v.addProperty("group_id", groupId);
        JsonArray values = new JsonArray();
        values.add(v);
        for (String uid : users) {
            s.push().notify(uid, "202", values, null);
        }
    }

    /** The real names of the first three members, joined by "、" ("…" when there are more). */
    private static String defaultName(Store store, Set<String> members) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String id : members) {
            if (n == 3) {
                sb.append("…");
                break;
            }
            if (n > 0) {
                sb.append("、");
            }
            sb.append(Store.str(store.userById(id), "real_name"));
            n++;
        }
        return sb.toString();
    }

    // ---- helpers ----

    private static List<String> ids(String commaList) {
        List<String> out = new ArrayList<String>();
        if (commaList != null) {
            for (String p : commaList.split(",")) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }

    private static long parseLong(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String extension(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot).toLowerCase(Locale.ROOT);
    }
}
