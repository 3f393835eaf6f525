/*
 * Registers the profile, avatar and version paths on the stub server; each handler reads and
 * changes JSON rows in the shared store and takes the store's lock while it writes. Uploaded
 * avatars are kept as base64 rows and are served back by their stored path. The updateUser handler
 * acts on the keys of paramData. With a phone number, a call without idcode issues a six-digit
 * code, and a later call with that code and a new password resets every account found for that
 * login. Without a phone number, it uploads an avatar, changes the password or edits fields,
 * looked up by userId. The version paths pick the highest numeric version_id for a client type,
 * and the download path returns a zip holding only that version number.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The "me" paths: the own profile (url_modify_profile, url_set_header and the cms "updateUser"
 * interface: e-mail, gender, signature, avatar, password change, password reset with an SMS code),
 * the avatar images, and the app version (url_get_new_versionNo with its release notes and package).
 */
final class ProfileHandlers {
    /** Where avatars are served, under cms_url (the app shows cms_url + header_image_url). */
    static final String HEADER_DIR = "/upload/header/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PROFILE_PARAMS = {"real_name", "nick_name", "sex", "sign", "header_image_url",
            "email", "verify_when_follow"};

    private ProfileHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // R.string.url_modify_profile: every profile field the app sends is stored -> {"profile":{...}}.
        s.on("/api/user/modifyProfile", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.requireUser(req);
                synchronized (store) {
                    for (String f : PROFILE_PARAMS) {
                        if (req.param(f) != null) {
                            user.addProperty(f, req.param(f));
                        }
                    }
                }
                return profile(store, user);
            }
        });

        // R.string.url_set_header (multipart: user_name, file header_image) -> {"profile":{...}}.
        s.on("/api/user/setHeader", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.requireUser(req);
                Req.Upload image = req.files.get("header_image");
                if (image == null) {
                    throw ApiError.missing("header_image");
                }
                saveHeader(store, user, image);
                return profile(store, user);
            }
        });

        // cms "updateUser" (api/rrt LoginApi, UserProApi): one paramData JSON, the keys say what
        // to do -> {"isSuccess":1|0,"msg":"...","userPhoto":"..."} (rrt BaseBeanParser).
        s.on("/cms/ucenterv1/interface/updateUser.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                return updateUser(store, req);
            }
        });

        // The avatars stored by the two paths above.
        s.on("/cms" + HEADER_DIR + "*", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject img = store.find("header_images", "path", req.path.substring("/cms".length()));
                if (img == null) {
                    throw new ApiError("404", "没有这个文件", 404);
                }
                return Reply.bytes(Store.str(img, "content_type"), Base64.getDecoder().decode(Store.str(img, "data")));
            }
        });

        // R.string.url_get_new_versionNo (clientType) -> the newest entity/UxinVersion of that client.
        s.on("/api/version/getNewVersionNo", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject v = newest(store, req.param("clientType", "1"));
                if (v == null) {
                    throw new ApiError("1004", "没有版本信息");
                }
                JsonObject o = new JsonObject();
                o.addProperty("version_id", Integer.parseInt(Store.str(v, "version_id")));
                for (String f : new String[] {"version_no", "intro_url", "release_url", "download_url"}) {
                    o.addProperty(f, Store.str(v, f));
                }
                return Reply.json(o);
            }
        });

        // A version's package: api_url + download_url -> a zip (as an .apk is) holding its version number.
        s.on("/api/version/download/*", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject v = store.find("versions", "download_url", req.path.substring("/api".length()));
                if (v == null) {
                    throw new ApiError("404", "没有这个文件", 404);
                }
                ByteArrayOutputStream apk = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(apk)) {
                    zip.putNextEntry(new ZipEntry("version.txt"));
                    zip.write(Store.str(v, "version_no").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return Reply.bytes("application/vnd.android.package-archive", apk.toByteArray());
            }
        });

        // The release notes page of a version: api_url + release_url + "teacher.html" / "parents.html".
        s.on("/api/version/release/*", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject v = newest(store, "1");
                String notes = v == null ? "" : Store.str(v, "notes");
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + Store.str(v, "version_no")
                        + "</h3><p>" + notes.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
                return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static Reply profile(Store store, JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("profile", Views.profile(store, user));
        return Reply.json(o);
    }

    static Reply updateUser(Store store, Req req) {
        JsonObject d = req.jsonParam("paramData");
        String phone = Store.str(d, "userphone");
        if (!phone.isEmpty()) {
            List<JsonObject> accounts = store.usersByLogin(phone);
            if (accounts.isEmpty()) {
                return result(0, "用户不存在", null);
            }
            if (!d.has("idcode")) {
                return sendCode(store, phone);
            }
            JsonObject sent = store.find("sms_codes", "mobile", phone);
            String pwd = Store.str(d, "newpwd");
            if (sent == null || !Store.str(sent, "code").equals(Store.str(d, "idcode"))) {
                return result(0, "验证码不正确", null);
            }
            if (pwd.isEmpty()) {
                return result(0, "新密码不能为空", null);
            }
            synchronized (store) {
                for (JsonObject u : accounts) {
                    u.addProperty("password_md5", Store.md5(pwd));
                }
                store.delete("sms_codes", "mobile", phone);
            }
            return result(1, "密码已重置", null);
        }

        JsonObject user = store.userById(Store.str(d, "userId"));
        if (user == null) {
            return result(0, "用户不存在", null);
        }
        Req.Upload image = req.files.get("attachment");
        if (image != null) {
            return result(1, "头像已上传", saveHeader(store, user, image));
        }
        if (d.has("userPwd")) {
            String newPwd = Store.str(d, "newUserPwd");
            if (!Store.str(d, "userPwd").equalsIgnoreCase(Store.str(user, "password_md5"))) {
                return result(0, "原密码不正确", null);
            }
            if (newPwd.isEmpty()) {
                return result(0, "新密码不能为空", null);
            }
            synchronized (store) {
                user.addProperty("password_md5", newPwd.toLowerCase(Locale.ROOT));
            }
            return result(1, "密码已修改", null);
        }
        if (d.has("userMail") && !EMAIL.matcher(Store.str(d, "userMail")).matches()) {
            return result(0, "邮箱格式不正确", null);
        }
        String[][] fields = {{"userSex", "sex"}, {"userMail", "email"}, {"userSign", "sign"}};
        boolean changed = false;
        synchronized (store) {
            for (String[] f : fields) {
                if (d.has(f[0])) {
                    user.addProperty(f[1], Store.str(d, f[0]));
                    changed = true;
                }
            }
        }
        return changed ? result(1, "修改成功", null) : result(0, "没有要修改的内容", null);
    }

    /** A new six-digit code for this phone (the SMS the user reads), replacing an earlier one. */
    private static Reply sendCode(Store store, String phone) {
        JsonObject row = new JsonObject();
        row.addProperty("mobile", phone);
        row.addProperty("code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
        row.addProperty("sent_at", Store.now());
        synchronized (store) {
            store.delete("sms_codes", "mobile", phone);
            store.insert("sms_codes", row);
        }
        return result(1, "验证码已发送", null);
    }

    /** Stores the image as the user's avatar; returns its path (relative to cms_url). */
    private static String saveHeader(Store store, JsonObject user, Req.Upload image) {
        String name = image.filename == null ? "" : image.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = HEADER_DIR + Store.str(user, "id") + "-" + store.newId() + ext;
        JsonObject row = new JsonObject();
        row.addProperty("path", path);
        row.addProperty("content_type", image.contentType == null ? "image/jpeg" : image.contentType);
        row.addProperty("data", Base64.getEncoder().encodeToString(image.data));
        synchronized (store) {
            store.insert("header_images", row);
            user.addProperty("header_image_url", path);
        }
        return path;
    }

    private static JsonObject newest(Store store, String clientType) {
        JsonObject best = null;
        for (JsonObject v : store.findAll("versions", "client_type", clientType)) {
            if (best == null || Integer.parseInt(Store.str(v, "version_id")) > Integer.parseInt(Store.str(best, "version_id"))) {
                best = v;
            }
        }
        return best;
    }

    private static Reply result(int success, String msg, String userPhoto) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", success);
        o.addProperty("msg", msg);
        if (userPhoto != null) {
            o.addProperty("userPhoto", userPhoto);
        }
        return Reply.json(o);
    }
}
