package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The JSON shapes of stored rows as the app's parsers read them. */
public final class Views {
    /** Fields of a user as api/parser/UserParser and parser/FriendParser read them. */
    static final String[] PROFILE_FIELDS = {"id", "name", "user_type", "real_name", "nick_name", "sex",
            "header_image_url", "mobile", "sign", "verify_when_follow", "permission_level", "area_id",
            "school_id", "subject", "email"};

    private Views() {
    }

    /**
     * A user's public profile (no password): the PROFILE_FIELDS ("" when unset) plus
     * relation_account, "1" when other accounts share the mobile, else "0".
     */
    public static JsonObject profile(Store store, JsonObject user) {
        JsonObject p = new JsonObject();
        for (String f : PROFILE_FIELDS) {
            p.addProperty(f, Store.str(user, f));
        }
        String mobile = Store.str(user, "mobile");
        int sharing = mobile.isEmpty() ? 1 : store.findAll("users", "mobile", mobile).size();
        p.addProperty("relation_account", sharing > 1 ? "1" : "0");
        return p;
    }

    public static boolean isTeacher(JsonObject user) {
        String t = Store.str(user, "user_type");
        return "3".equals(t) || "4".equals(t);
    }

    /** The groups the user is a member of, in stored order. */
    public static List<JsonObject> groupsOf(Store store, String userId) {
        return store.findAll("groups", "members", userId);
    }

    /**
     * A group as parser/FriendGroupParser reads it: its stored fields, members_count, teaching ("1"
     * when the viewer teaches the group's class) and members (profiles).
     */
    public static JsonObject group(Store store, JsonObject group, JsonObject viewer) {
        JsonObject g = new JsonObject();
        for (String f : new String[] {"id", "name", "group_type", "creator_id", "created_at", "save", "set_name",
                "header_image_url", "school_id", "class_id", "grade_id", "teacher_in_charge", "yjt_group_id"}) {
            g.addProperty(f, Store.str(group, f));
        }
        JsonObject cls = store.find("classes", "id", Store.str(group, "class_id"));
        String viewerId = Store.str(viewer, "id");
        g.addProperty("teaching", cls != null && Store.contains(cls, "teachers", viewerId) ? "1" : "0");
        JsonArray members = new JsonArray();
        for (String id : Store.strings(group, "members")) {
            JsonObject u = store.userById(id);
            if (u != null) {
                members.add(profile(store, u));
            }
        }
        g.addProperty("members_count", String.valueOf(members.size()));
        g.add("members", members);
        return g;
    }

    /**
     * The teachers a user may write to: for a teacher the other teachers of the school, for a
     * parent the teachers of the children's classes.
     */
    public static List<JsonObject> teachersFor(Store store, JsonObject user) {
        Map<String, JsonObject> out = new LinkedHashMap<String, JsonObject>();
        String me = Store.str(user, "id");
        if (isTeacher(user)) {
            for (JsonObject u : store.findAll("users", "school_id", Store.str(user, "school_id"))) {
                if (isTeacher(u) && !me.equals(Store.str(u, "id"))) {
                    out.put(Store.str(u, "id"), u);
                }
            }
        } else {
            for (String childId : Store.strings(user, "children")) {
                JsonObject child = store.find("children", "id", childId);
                JsonObject cls = child == null ? null : store.find("classes", "id", Store.str(child, "class_id"));
                for (String tid : Store.strings(cls, "teachers")) {
                    JsonObject t = store.userById(tid);
                    if (t != null) {
                        out.put(tid, t);
                    }
                }
            }
        }
        return new ArrayList<JsonObject>(out.values());
    }

    /**
     * The contact book of a user:
     * {"groups":[group...], "users_profile":[teacher profile...], "normal_friends":[profile...]}
     * where normal_friends is everyone in the groups and the teacher list, the user left out.
     */
    public static JsonObject contactBook(Store store, JsonObject user) {
        String me = Store.str(user, "id");
        JsonArray groups = new JsonArray();
        Map<String, JsonObject> friends = new LinkedHashMap<String, JsonObject>();
        for (JsonObject g : groupsOf(store, me)) {
            groups.add(group(store, g, user));
            for (String id : Store.strings(g, "members")) {
                JsonObject u = store.userById(id);
                if (u != null && !me.equals(id)) {
                    friends.put(id, u);
                }
            }
        }
        JsonArray teachers = new JsonArray();
        for (JsonObject t : teachersFor(store, user)) {
            teachers.add(profile(store, t));
            friends.put(Store.str(t, "id"), t);
        }
        JsonArray normal = new JsonArray();
        for (JsonObject u : friends.values()) {
            normal.add(profile(store, u));
        }
        JsonObject book = new JsonObject();
        book.add("groups", groups);
        book.add("users_profile", teachers);
        book.add("normal_friends", normal);
        return book;
    }
}
