package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Sign-up paths (com.valrivel.register.api.RegistApi, register.business.ScanServcie): the grant of
 * a sign-up type, the card serial check, the SMS code, the mobile check, the region / school /
 * class lists and the registration itself, which creates the accounts (login = the mobile,
 * password = its last six digits).
 * <p>
 * Tables: reg_grants {reg_type, name} (the sign-up types this server allows), cards {sn, card_id,
 * type, student_id}, sms_codes {mobile, code, sent_at}, regions {areaId, areaname, fid, isNode}
 * (cities under the Domain areaId, districts under a city), schools {district_id,
 * study_stage_code}, classes, children, users, groups.
 */
final class RegisterHandlers {
    /**
     * The key the app encrypts the mobile with before url_registe_sendPhoneVerifyCode
     * (res/values/strings.xml des_key): 3DES, ECB, PKCS5 padding, Base64.
     */
    static final String DES_KEY = "rrtRegMobileKey2016Abcde";

    static final String NOT_GRANTED = "当前地区暂未开通此注册业务";
    static final String SN_UNKNOWN = "序列号不存在，请核对后重新输入";
    static final String SN_USED = "该卡已注册";
    static final String CODE_WRONG = "短信验证码错误";
    static final String MOBILE_WRONG = "手机号码格式不正确";
    static final String STUDENT_MOBILE_USED = "该学生手机号已注册";
    static final String NO_CLASS = "班级不存在";

    private static final SecureRandom RANDOM = new SecureRandom();

    private RegisterHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // R.string.url_registe_getRegGrant (regType) -> status "1", or refused when not granted.
        s.on("/api/register/getRegGrant", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String type = req.require("regType");
                if (store.find("reg_grants", "reg_type", type) == null) {
                    throw new ApiError("2001", NOT_GRANTED);
                }
                return Reply.ok("可以注册");
            }
        });

        // R.string.url_registe_checkSN (sn_code: the serial or the card number) ->
        // {"status":{..},"card_id":..,"sn":..,"type":..} (ScanActivity reads the three fields,
        // CodeParser the status).
        s.on("/api/register/checkSN", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject card = freeCard(store, req.require("sn_code"));
                JsonObject o = new JsonObject();
                JsonObject st = new JsonObject();
                st.addProperty("code", "1");
                st.addProperty("message", "序列号有效");
                o.add("status", st);
                o.addProperty("card_id", Store.str(card, "card_id"));
                o.addProperty("sn", Store.str(card, "sn"));
                o.addProperty("type", Store.str(card, "type"));
                return Reply.json(o);
            }
        });

        // R.string.url_registe_sendPhoneVerifyCode (mobile, 3DES) -> status "1"; the code is kept
        // in sms_codes (the SMS itself is not sent).
        s.on("/api/register/sendPhoneVerifyCode", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String mobile = decodeMobile(req.require("mobile"));
                if (!mobile.matches("1\\d{10}")) {
                    throw new ApiError("2004", MOBILE_WRONG);
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                synchronized (store) {
                    store.delete("sms_codes", "mobile", mobile);
                    JsonObject row = new JsonObject();
                    row.addProperty("mobile", mobile);
                    row.addProperty("code", code);
                    row.addProperty("sent_at", Store.now());
                    store.insert("sms_codes", row);
                }
                return Reply.ok("验证码已发送，请注意查收短信");
            }
        });

        // R.string.url_registe_checkMobile (parent1..3, verify_type, sms_verify_code, pat_code,
        // mobile, real_name) -> status "1".
        s.on("/api/register/checkMobile", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String type = req.require("verify_type");
                req.require("real_name");
                checkMobiles(req.param("mobile", ""), req.param("parent1", ""), req.param("parent2", ""),
                        req.param("parent3", ""));
                if (needsSms(type)) {
                    checkSmsCode(store, req.require("parent1"), req.param("sms_verify_code", ""));
                }
                if (needsCard(type)) {
                    freeCard(store, req.require("pat_code"));
                }
                String mobile = req.param("mobile", "");
                if (!mobile.isEmpty() && store.find("children", "mobile", mobile) != null) {
                    throw new ApiError("2007", STUDENT_MOBILE_USED);
                }
                return Reply.ok("校验通过");
            }
        });

        // R.string.url_registe_queryArea (fid) -> {"rtns":[{areaId, areaname, isNode}]}: the
        // cities of a region (fid = Domain areaId) or the districts of a city.
        s.on("/api/register/queryArea", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonArray rtns = new JsonArray();
                for (JsonObject r : store.findAll("regions", "fid", req.param("fid", ""))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("areaId", Store.str(r, "areaId"));
                    o.addProperty("areaname", Store.str(r, "areaname"));
                    o.addProperty("isNode", Store.str(r, "isNode"));
                    rtns.add(o);
                }
                return rtns(rtns);
            }
        });

        // R.string.url_registe_querySchool (area_id, study_stage_code) -> {"rtns":[{schoolId, schoolName}]}.
        s.on("/api/register/querySchool", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String area = req.require("area_id");
                String stage = req.param("study_stage_code", "");
                JsonArray rtns = new JsonArray();
                for (JsonObject sc : store.findAll("schools", "district_id", area)) {
                    if (stage.isEmpty() || stage.equals(Store.str(sc, "study_stage_code"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("schoolId", Store.str(sc, "id"));
                        o.addProperty("schoolName", Store.str(sc, "name"));
                        rtns.add(o);
                    }
                }
                return rtns(rtns);
            }
        });

        // R.string.url_registe_querySchoolClass (school_id) -> {"rtns":[{gradeCode, gradeName,
        // "schoolClasses":{"classes":[{schoolId, gradeCode, classCode, className}]}}]}.
        s.on("/api/register/querySchoolClass", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String school = req.require("school_id");
                Map<String, JsonObject> grades = new LinkedHashMap<String, JsonObject>();
                for (JsonObject c : store.findAll("classes", "school_id", school)) {
                    String gradeId = Store.str(c, "grade_id");
                    JsonObject g = grades.get(gradeId);
                    if (g == null) {
                        g = new JsonObject();
                        g.addProperty("gradeCode", gradeId);
                        g.addProperty("gradeName", Store.str(c, "grade_name"));
                        JsonObject sc = new JsonObject();
                        sc.add("classes", new JsonArray());
                        g.add("schoolClasses", sc);
                        grades.put(gradeId, g);
                    }
                    JsonObject ci = new JsonObject();
                    ci.addProperty("schoolId", school);
                    ci.addProperty("gradeCode", gradeId);
                    ci.addProperty("classCode", Store.str(c, "class_code"));
                    ci.addProperty("className", Store.str(c, "name"));
                    g.getAsJsonObject("schoolClasses").getAsJsonArray("classes").add(ci);
                }
                JsonArray rtns = new JsonArray();
                for (JsonObject g : grades.values()) {
                    rtns.add(g);
                }
                return rtns(rtns);
            }
        });

        // R.string.url_registe_registeForElectronicCard -> status "1" (see register()).
        s.on("/api/register/registeForElectronicCard", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                synchronized (store) {
                    register(store, req);
                }
                return Reply.ok("注册成功");
            }
        });
    }

    /**
     * Creates the pupil in the class and an account for each parent mobile that has none (login
     * name = mobile, password = its last six digits, parent type "2"); for a type-4 card without
     * a parent mobile a pupil account (type "1") on the pupil's mobile. Marks the card used and
     * puts the parents into the class group.
     */
    static void register(Store store, Req req) throws ApiError {
        String type = req.require("regType");
        String name = req.require("student_name");
        String schoolId = req.require("school_id");
        String gradeId = req.require("grade_id");
        String classCode = req.require("class_code");
        String studentMobile = req.param("student_mobile", "");
        List<String> parents = new ArrayList<String>();
        for (String p : new String[] {"parent1", "parent2", "parent3"}) {
            String m = req.param(p, "").trim();
            if (!m.isEmpty() && !parents.contains(m)) {
                parents.add(m);
            }
        }
        checkMobiles(studentMobile, req.param("parent1", ""), req.param("parent2", ""), req.param("parent3", ""));
        JsonObject cls = null;
        for (JsonObject c : store.findAll("classes", "school_id", schoolId)) {
            if (gradeId.equals(Store.str(c, "grade_id")) && classCode.equals(Store.str(c, "class_code"))) {
                cls = c;
            }
        }
        if (cls == null) {
            throw new ApiError("2006", NO_CLASS);
        }
        JsonObject card = null;
        if (needsCard(type)) {
            String sn = req.param("sn_code", "");
            card = freeCard(store, sn.isEmpty() ? req.require("pat_card") : sn);
        }
        if (needsSms(type)) {
            checkSmsCode(store, req.require("parent1"), req.param("smsVerifyCode", ""));
        }
        if (parents.isEmpty() && !("4".equals(type) && !studentMobile.isEmpty())) {
            throw ApiError.missing("parent1");
        }
        if (!studentMobile.isEmpty() && store.find("children", "mobile", studentMobile) != null) {
            throw new ApiError("2007", STUDENT_MOBILE_USED);
        }
        JsonObject school = store.find("schools", "id", schoolId);

        JsonObject child = new JsonObject();
        child.addProperty("real_name", name);
        child.addProperty("sex", "");
        child.addProperty("class_id", Store.str(cls, "id"));
        child.addProperty("school_id", schoolId);
        child.addProperty("student_number", "");
        child.addProperty("mobile", studentMobile);
        child.add("parent_ids", new JsonArray());
        store.insert("children", child);
        child.addProperty("name", "student" + Store.str(child, "id"));

        List<JsonObject> accounts = new ArrayList<JsonObject>();
        for (String mobile : parents) {
            JsonObject parent = null;
            for (JsonObject u : store.findAll("users", "mobile", mobile)) {
                if ("2".equals(Store.str(u, "user_type"))) {
                    parent = u;
                }
            }
            if (parent == null) {
                parent = newAccount(store, mobile, name + "家长", "2", school);
            }
            if (!parent.has("children") || !parent.get("children").isJsonArray()) {
                parent.add("children", new JsonArray());
            }
            parent.getAsJsonArray("children").add(Store.str(child, "id"));
            child.getAsJsonArray("parent_ids").add(Store.str(parent, "id"));
            accounts.add(parent);
        }
        if (parents.isEmpty()) {
            JsonObject pupil = store.userByName(studentMobile);
            if (pupil == null) {
                newAccount(store, studentMobile, name, "1", school);
            }
        }
        for (JsonObject g : store.findAll("groups", "class_id", Store.str(cls, "id"))) {
            if (!g.has("members") || !g.get("members").isJsonArray()) {
                g.add("members", new JsonArray());
            }
            for (JsonObject a : accounts) {
                if (!Store.contains(g, "members", Store.str(a, "id"))) {
                    g.getAsJsonArray("members").add(Store.str(a, "id"));
                }
            }
        }
        if (card != null) {
            card.addProperty("student_id", Store.str(child, "id"));
        }
        if (needsSms(type)) {
            store.delete("sms_codes", "mobile", req.param("parent1", "").trim());
        }
    }

    private static JsonObject newAccount(Store store, String mobile, String realName, String userType,
            JsonObject school) {
        JsonObject u = new JsonObject();
        u.addProperty("name", mobile);
        u.addProperty("password_md5", Store.md5(mobile.substring(Math.max(0, mobile.length() - 6))));
        u.addProperty("user_type", userType);
        u.addProperty("real_name", realName);
        u.addProperty("nick_name", realName);
        u.addProperty("sex", "");
        u.addProperty("mobile", mobile);
        u.addProperty("school_id", Store.str(school, "id"));
        u.addProperty("area_id", Store.str(school, "area_id"));
        u.addProperty("subject", "");
        u.addProperty("email", "");
        u.addProperty("sign", "");
        u.addProperty("header_image_url", "");
        u.addProperty("verify_when_follow", "0");
        u.addProperty("permission_level", "0");
        u.add("children", new JsonArray());
        return store.insert("users", u);
    }

    /** Types 2 (account) and 3 (card with SMS) need an SMS code for parent 1. */
    static boolean needsSms(String type) {
        return "2".equals(type) || "3".equals(type);
    }

    /** Types 1, 3 and 4 register a card. */
    static boolean needsCard(String type) {
        return "1".equals(type) || "3".equals(type) || "4".equals(type);
    }

    /** The card with this serial or card number, not yet registered; else refused. */
    static JsonObject freeCard(Store store, String sn) throws ApiError {
        String key = sn == null ? "" : sn.trim();
        JsonObject card = store.find("cards", "sn", key);
        if (card == null) {
            card = store.find("cards", "card_id", key);
        }
        if (card == null || key.isEmpty()) {
            throw new ApiError("2002", SN_UNKNOWN);
        }
        if (!Store.str(card, "student_id").isEmpty()) {
            throw new ApiError("2003", SN_USED);
        }
        return card;
    }

    /** Every mobile given is 11 digits starting with 1. */
    private static void checkMobiles(String... mobiles) throws ApiError {
        for (String m : mobiles) {
            String t = m == null ? "" : m.trim();
            if (!t.isEmpty() && !t.matches("1\\d{10}")) {
                throw new ApiError("2004", MOBILE_WRONG);
            }
        }
    }

    private static void checkSmsCode(Store store, String mobile, String code) throws ApiError {
        JsonObject sent = store.find("sms_codes", "mobile", mobile.trim());
        if (sent == null || code == null || !code.trim().equals(Store.str(sent, "code"))) {
            throw new ApiError("2005", CODE_WRONG);
        }
    }

    private static Reply rtns(JsonArray rtns) {
        JsonObject o = new JsonObject();
        o.add("rtns", rtns);
        return Reply.json(o);
    }

    /**
     * The mobile as the app sends it: 3DES with DES_KEY, Base64, URL-encoded once more before the
     * form encoding. A refusal when it does not decode.
     */
    static String decodeMobile(String sent) throws ApiError {
        String b64 = sent.trim();
        if (b64.contains("%")) {
            try {
                b64 = URLDecoder.decode(b64, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new ApiError("2004", MOBILE_WRONG);
            }
        }
        try {
            byte[] key = new byte[24];
            byte[] src = DES_KEY.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(src, 0, key, 0, Math.min(src.length, key.length));
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new ApiError("2004", MOBILE_WRONG);
        }
    }
}
