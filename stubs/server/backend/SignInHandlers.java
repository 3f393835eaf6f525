package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Start and sign-in paths: the region list, linked accounts, sign-in (also the third-party form),
 * sign-out, the own profile and the contact book.
 */
final class SignInHandlers {
    /** Shown for a wrong password (ErrorHelper shows the message). */
    static final String WRONG_PASSWORD = "用户名或密码错误";
    /** LoginActivity opens the binding screen on exactly this text. */
    static final String NOT_BOUND = "第三方账户尚未绑定用户";
    /** BundleActivity offers to replace the binding on exactly this text (then loginType "3"). */
    static final String ALREADY_BOUND = "用户已绑定其他第三方账户";

    private SignInHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // R.string.url_get_dns_release / url_get_dns_debug: a JSON array of entity/Domain.
        Handler dns = new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonArray list = new JsonArray();
                for (JsonObject area : store.table("areas")) {
                    list.add(s.domain(area));
                }
                return Reply.json(list);
            }
        };
        s.on("/dns/release", dns);
        s.on("/dns/debug", dns);

        // R.string.url_check_account (mobile): the accounts of this mobile, or the account of this
        // login name -> {"users_profile":[profile...]} (empty when none).
        s.on("/api/user/checkAccount", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonArray list = new JsonArray();
                for (JsonObject u : store.usersByLogin(req.require("mobile"))) {
                    list.add(Views.profile(store, u));
                }
                JsonObject o = new JsonObject();
                o.add("users_profile", list);
                return Reply.json(o);
            }
        });

        // R.string.url_login -> {"profile":{...}}.
        s.on("/api/user/login", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = login(store, req);
                JsonObject session = new JsonObject();
                session.addProperty("user_id", Store.str(user, "id"));
                session.addProperty("device_type", req.param("device_type", ""));
                session.addProperty("device_identifier", req.param("device_identifier", ""));
                session.addProperty("login_at", Store.now());
                store.insert("sessions", session);
                JsonObject o = new JsonObject();
                o.add("profile", Views.profile(store, user));
                return Reply.json(o);
            }
        });

        // R.string.url_logout (user_name, device_identifier) -> status "1".
        s.on("/api/user/logout", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.userByName(req.require("user_name"));
                if (user == null) {
                    throw ApiError.noUser();
                }
                String id = Store.str(user, "id");
                String device = req.param("device_identifier", "");
                synchronized (store) {
                    List<JsonObject> sessions = store.table("sessions");
                    for (int i = sessions.size() - 1; i >= 0; i--) {
                        JsonObject se = sessions.get(i);
                        if (id.equals(Store.str(se, "user_id"))
                                && (device.isEmpty() || device.equals(Store.str(se, "device_identifier")))) {
                            sessions.remove(i);
                        }
                    }
                }
                if (store.findAll("sessions", "user_id", id).isEmpty()) {
                    s.push().disconnect(id);
                }
                return Reply.ok("已退出登录");
            }
        });

        // R.string.url_get_my_profile (user_name) -> {"profile":{...}}.
        s.on("/api/user/getMyProfile", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject o = new JsonObject();
                o.add("profile", Views.profile(store, store.requireUser(req)));
                return Reply.json(o);
            }
        });

        // R.string.url_get_contacts (user_name) -> the contact book, see Views.contactBook.
        s.on("/api/contact/getContacts", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                return Reply.json(Views.contactBook(store, store.requireUser(req)));
            }
        });
    }

    /**
     * loginType "0" (or none): user_name + user_password (MD5 of the typed password, any case).
     * loginType "1": openId + authorizationType must have been bound, else NOT_BOUND.
     * loginType "2"/"3": user_name + user_password as "0", and binds openId to that account; "2"
     * refuses with ALREADY_BOUND when the account already has another id of that kind, "3" replaces it.
     */
    static JsonObject login(Store store, Req req) throws ApiError {
        String type = req.param("loginType", "0");
        if ("1".equals(type)) {
            String openId = req.require("openId");
            String kind = req.param("authorizationType", "");
            synchronized (store) {
                for (JsonObject b : store.table("bindings")) {
                    if (openId.equals(Store.str(b, "open_id")) && kind.equals(Store.str(b, "authorization_type"))) {
                        JsonObject u = store.userById(Store.str(b, "user_id"));
                        if (u != null) {
                            return u;
                        }
                    }
                }
            }
            throw new ApiError("1003", NOT_BOUND);
        }
        String name = req.require("user_name");
        String pwd = req.require("user_password");
        JsonObject user = store.userByName(name);
        if (user == null) {
            List<JsonObject> byMobile = store.usersByLogin(name);
            user = byMobile.size() == 1 ? byMobile.get(0) : null;
        }
        if (user == null) {
            throw ApiError.noUser();
        }
        if (!pwd.trim().equalsIgnoreCase(Store.str(user, "password_md5"))) {
            throw new ApiError("1001", WRONG_PASSWORD);
        }
        if ("2".equals(type) || "3".equals(type)) {
            String openId = req.require("openId");
            String kind = req.param("authorizationType", "");
            String userId = Store.str(user, "id");
            synchronized (store) {
                List<JsonObject> bindings = store.table("bindings");
                for (int i = bindings.size() - 1; i >= 0; i--) {
                    JsonObject b = bindings.get(i);
                    if (!kind.equals(Store.str(b, "authorization_type"))) {
                        continue;
                    }
                    boolean sameId = openId.equals(Store.str(b, "open_id"));
                    if (!sameId && userId.equals(Store.str(b, "user_id")) && "2".equals(type)) {
                        // BundleActivity asks whether to replace, then sends loginType "3"
                        throw new ApiError("1004", ALREADY_BOUND);
                    }
                }
                for (int i = bindings.size() - 1; i >= 0; i--) {
                    JsonObject b = bindings.get(i);
                    if (kind.equals(Store.str(b, "authorization_type")) && (openId.equals(Store.str(b, "open_id"))
                            || userId.equals(Store.str(b, "user_id")))) {
                        bindings.remove(i);
                    }
                }
                JsonObject b = new JsonObject();
                b.addProperty("open_id", openId);
                b.addProperty("authorization_type", kind);
                b.addProperty("user_id", Store.str(user, "id"));
                store.insert("bindings", b);
            }
        }
        return user;
    }
}
