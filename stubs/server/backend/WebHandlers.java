package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The web side: the SSO paths WebBiz and WebApi call, the pages the web screens open (the
 * education-cloud portal, the online-homework pages and their data, the cms web-app pages, help),
 * and the teach-folder paths (api/teachfolder/TeachFolderApi).
 *
 * Tables: portal_items {id, title, body}; online_homework {batch_id, name, course, class_id,
 * published, submitted:[user id], body}; homework_answers {batch_id, user_id, area, image};
 * announcements {id, type G/Z, title, body, created_at}; web_notices {id, type Z/T, title, body,
 * created_at, sender_id, receivers:[user id]}; student_grants {student_number, apps:[...]};
 * course_versions {user_name, seted "1"/"0", CourseVersionEntity fields}; course_directory
 * {versions, grade, volume, subject, section, code, pid, name, ...}; cloud_resources {rcode, kscode,
 * filename, filetype, createtime}.
 */
final class WebHandlers {
    static final String PORTAL = "/pls/php/zhijiaoyun/index.php/Home/Zhijiaoyun";
    static final String HOMEWORK = "/tqms/tqms/mobile/homework";
    static final String HOMEWORK_DATA = "/tqms/online/mobile/interface/studentHomeWorkInfo.action";
    static final String CMS = "/cms/ucenterv1/mobile";

    private WebHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // ---- SSO (sso_url) ----

        // R.string.url_sso_login, data = {appFlg, inputname, username, pwd md5, isPortal}
        // -> {"ut":..., "user":{"schoolClasses":[{classId, className, classCode, gradeCode}], "headPhoto"}}
        // (api/parser/SSOAuthorParser).
        s.on("/sso/login/appLogin", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject data = req.jsonParam("data");
                JsonObject user = store.userByName(Store.str(data, "inputname"));
                if (user == null) {
                    throw ApiError.noUser();
                }
                if (!Store.str(data, "pwd").equalsIgnoreCase(Store.str(user, "password_md5"))) {
                    throw new ApiError("1001", SignInHandlers.WRONG_PASSWORD);
                }
                String ut = Store.md5(Store.str(user, "id") + ":" + store.newId());
                JsonObject session = new JsonObject();
                session.addProperty("ut", ut);
                session.addProperty("user_id", Store.str(user, "id"));
                store.insert("sso_sessions", session);
                JsonArray classes = new JsonArray();
                for (JsonObject cls : classesOf(store, user)) {
                    JsonObject c = new JsonObject();
                    c.addProperty("classId", Store.str(cls, "id"));
                    c.addProperty("className", Store.str(cls, "name"));
                    c.addProperty("classCode", Store.str(cls, "class_code"));
                    c.addProperty("gradeCode", Store.str(cls, "grade_id"));
                    classes.add(c);
                }
                JsonObject u = new JsonObject();
                u.add("schoolClasses", classes);
                u.addProperty("headPhoto", Store.str(user, "header_image_url"));
                JsonObject o = new JsonObject();
                o.addProperty("ut", ut);
                o.add("user", u);
                return Reply.json(o);
            }
        });

        // R.string.url_student_detail_info, data = {parentAccount, queryType}
        // -> {"result":n, "rtnArray":[{"student":{studentNumber, gradeCode}, "studyStage":{studyStageCode}}],
        // "cardType", "patCard"}; result 0 with "error" when the account has no children.
        s.on("/sso/student/detailInfo", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.userByName(Store.str(req.jsonParam("data"), "parentAccount"));
                if (user == null) {
                    throw ApiError.noUser();
                }
                JsonArray list = new JsonArray();
                for (String childId : Store.strings(user, "children")) {
                    JsonObject child = store.find("children", "id", childId);
                    JsonObject cls = child == null ? null : store.find("classes", "id", Store.str(child, "class_id"));
                    if (child == null) {
                        continue;
                    }
                    JsonObject st = new JsonObject();
                    st.addProperty("studentNumber", Store.str(child, "student_number"));
                    st.addProperty("gradeCode", Store.str(cls, "grade_id"));
                    JsonObject stage = new JsonObject();
                    stage.addProperty("studyStageCode", stageOf(Store.str(cls, "grade_id")));
                    JsonObject item = new JsonObject();
                    item.add("student", st);
                    item.add("studyStage", stage);
                    list.add(item);
                }
                JsonObject o = new JsonObject();
                o.addProperty("result", list.size());
                if (list.size() == 0) {
                    o.addProperty("error", "没有学生信息");
                }
                o.add("rtnArray", list);
                o.addProperty("cardType", "");
                o.addProperty("patCard", "");
                return Reply.json(o);
            }
        });

        // R.string.url_query_buy_state, data = {username, studentNumber} -> {"studentGrantApps":[...]}.
        // A billing stand-in: nothing is seeded, so nothing is bought until a test adds a student_grants row.
        s.on("/sso/student/queryBuyState", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject data = req.jsonParam("data");
                if (store.userByName(Store.str(data, "username")) == null) {
                    throw ApiError.noUser();
                }
                JsonObject grant = store.find("student_grants", "student_number", Store.str(data, "studentNumber"));
                JsonObject o = new JsonObject();
                o.add("studentGrantApps", grant != null && grant.get("apps") != null ? grant.get("apps") : new JsonArray());
                return Reply.json(o);
            }
        });

        // ---- the education-cloud portal (HomePageActivity, HomeShowActivity) ----

        s.on(PORTAL + "/index", new Handler() {
            @Override
            public Reply handle(Req req) {
                StringBuilder b = new StringBuilder("<ul class=\"apps\">");
                for (JsonObject it : new ArrayList<JsonObject>(store.table("portal_items"))) {
                    b.append("<li><a href=\"show?id=").append(Store.str(it, "id")).append("\">")
                            .append(esc(Store.str(it, "title"))).append("</a></li>");
                }
                b.append("</ul><button id=\"scan\" onclick=\"android.openZxing()\">扫一扫</button>")
                        .append("<p id=\"scanned\"></p>")
                        .append("<script>function giveMsg(m){document.getElementById('scanned').textContent=m;}</script>");
                return page("智教云", b.toString());
            }
        });
        s.on(PORTAL + "/show", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject it = store.find("portal_items", "id", req.require("id"));
                if (it == null) {
                    throw new ApiError("1004", "页面不存在", 404);
                }
                return page(Store.str(it, "title"), "<div class=\"body\">" + esc(Store.str(it, "body")) + "</div>"
                        + "<p id=\"scanned\"></p><script>function giveMsg(m){"
                        + "document.getElementById('scanned').textContent=m;}</script>");
            }
        });

        // ---- online homework (tqms_url) ----

        // TeachingManagerUtil.requestUrl(5): the homework list of the viewer's classes, with the JS
        // bridge calls of BaseWebActivity / WangShangZuoYeWebViewForActivity.
        s.on(HOMEWORK + "/homeworklist/homeworkIndex.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                StringBuilder b = new StringBuilder("<ul class=\"homework\">");
                for (JsonObject hw : new ArrayList<JsonObject>(store.table("online_homework"))) {
                    String id = Store.str(hw, "batch_id");
                    b.append("<li><a href=\"javascript:UXinJSInterface.openNewWebPage('")
                            .append(esc(Store.str(hw, "name"))).append("','").append(detailUrl(s, id)).append("')\">")
                            .append(esc(Store.str(hw, "name"))).append("</a> <span>").append(esc(Store.str(hw, "course")))
                            .append("</span></li>");
                }
                b.append("</ul>");
                return page("网上作业", b.toString());
            }
        });
        // One homework: answer by photo (selectPhoto -> usePhoto -> uploadAnswer) and mark it done.
        s.on(HOMEWORK + "/detail.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject hw = requireHomework(store, req.require("batchId"));
                String id = Store.str(hw, "batch_id");
                return page(Store.str(hw, "name"), "<div class=\"body\">" + esc(Store.str(hw, "body")) + "</div>"
                        + "<button onclick=\"UXinJSInterface.selectPhoto('answer')\">拍照作答</button>"
                        + "<img id=\"answer\"/>"
                        + "<button onclick=\"UXinJSInterface.setOnlinWorkHaveFinished('" + id + "')\">完成</button>"
                        + "<script>function usePhoto(area,img){document.getElementById(area).src="
                        + "'data:image/jpeg;base64,'+img;var x=new XMLHttpRequest();x.open('POST','"
                        + s.baseUrl() + "/tqms/online/mobile/interface/uploadAnswer.action');"
                        + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                        + "x.send('batchId=" + id + "&area='+encodeURIComponent(area)+'&image='+encodeURIComponent(img));}"
                        + "</script>");
            }
        });
        // The page's answer upload (batchId, area, image base64; the user by the SSO cookie the web
        // screens set, or by user_id / username): stores it and counts the user as submitted
        // -> {"recode":"0"}.
        s.on("/tqms/online/mobile/interface/uploadAnswer.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject hw = requireHomework(store, req.require("batchId"));
                JsonObject user = store.currentUser(req);
                if (user == null) {
                    user = ssoUser(store, req);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("batch_id", Store.str(hw, "batch_id"));
                answer.addProperty("user_id", Store.str(user, "id"));
                answer.addProperty("area", req.param("area", ""));
                answer.addProperty("image", req.require("image"));
                store.insert("homework_answers", answer);
                synchronized (store) {
                    JsonArray submitted = hw.getAsJsonArray("submitted");
                    if (submitted == null) {
                        submitted = new JsonArray();
                        hw.add("submitted", submitted);
                    }
                    if (user != null && !Store.contains(hw, "submitted", Store.str(user, "id"))) {
                        submitted.add(Store.str(user, "id"));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("recode", "0");
                return Reply.json(o);
            }
        });
        // TeachingManagerUtil.requestUrl(6) (OnLineHomeWorkBusiness: username, classid, batchIds)
        // -> {"recode":"0","homeworkinfo":[{NAME, URL, COURSENAME, NUMSUBMITTED, TNUMPUBLISHED}]}:
        // the named batches, or all of the classes' homework when batchIds is empty.
        s.on(HOMEWORK_DATA, new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                if (store.userByName(req.require("username")) == null) {
                    throw ApiError.noUser();
                }
                List<String> batches = split(req.param("batchIds", ""));
                List<String> classes = split(req.param("classid", ""));
                JsonArray list = new JsonArray();
                synchronized (store) {
                    for (JsonObject hw : store.table("online_homework")) {
                        boolean named = batches.contains(Store.str(hw, "batch_id"));
                        if (named || batches.isEmpty() && classes.contains(Store.str(hw, "class_id"))) {
                            JsonObject o = new JsonObject();
                            o.addProperty("NAME", Store.str(hw, "name"));
                            o.addProperty("URL", detailUrl(s, Store.str(hw, "batch_id")));
                            o.addProperty("COURSENAME", Store.str(hw, "course"));
                            o.addProperty("NUMSUBMITTED", Store.strings(hw, "submitted").size());
                            o.addProperty("TNUMPUBLISHED", SchoolNoHandlers.parseInt(Store.str(hw, "published"), 0));
                            list.add(o);
                        }
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("recode", "0");
                o.add("homeworkinfo", list);
                return Reply.json(o);
            }
        });

        // ---- cms web-app pages (WebUrlBuilder.createWebUri): the announcement / news and notice /
        // homework lists; their detail pages (getAnnouncementDetail.action, noticeContent.action)
        // and the other cms pages are ComposeHandlers' exact paths, which come before this prefix.

        s.on(CMS + "/*", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String name = req.path.substring(CMS.length() + 1);
                if ("getAnnouncementList.action".equals(name)) {
                    String type = req.param("type", "G");
                    StringBuilder b = new StringBuilder("<ul class=\"list\">");
                    for (JsonObject a : store.findAll("announcements", "type", type)) {
                        b.append("<li><a href=\"getAnnouncementDetail.action?Id=").append(Store.str(a, "id"))
                                .append("&type=").append(type).append("\">").append(esc(Store.str(a, "title")))
                                .append("</a> <span>").append(Store.str(a, "created_at")).append("</span></li>");
                    }
                    return page("Z".equals(type) ? "资讯" : "公告", b.append("</ul>").toString());
                }
                if ("noticeList.action".equals(name)) {
                    String type = req.param("type", "T");
                    String viewer = req.param("userId", "");
                    boolean out = "out".equals(req.param("outIn"));
                    StringBuilder b = new StringBuilder("<ul class=\"list\">");
                    for (JsonObject n : store.findAll("web_notices", "type", type)) {
                        boolean mine = out ? viewer.equals(Store.str(n, "sender_id")) : Store.contains(n, "receivers", viewer);
                        if (mine) {
                            b.append("<li><a href=\"noticeContent.action?outbox.messageId=").append(Store.str(n, "id"))
                                    .append("&type=").append(type).append("&userId=").append(viewer)
                                    .append("&childId=0&inboxPersonId=").append(viewer).append("&isSend=")
                                    .append(out ? "1" : "0").append(out ? "" : "&outIn=inMessage").append("\">")
                                    .append(esc(Store.str(n, "title"))).append("</a></li>");
                        }
                    }
                    return page("Z".equals(type) ? "作业" : "通知", b.append("</ul>").toString());
                }
                throw new ApiError("404", "没有这个页面: " + req.path, 404);
            }
        });
        // WebBiz.openHelpHTml (the bare cms address) and WebUrlHelper.URL_HELP_FEED_BACK.
        Handler help = new Handler() {
            @Override
            public Reply handle(Req req) {
                return page("常见问题", "<p>如有问题请联系学校管理员。</p>");
            }
        };
        s.on("/cms", help);
        s.on("/cms/uxin/help.html", help);

        // ---- teach folder (TeachFolderApi) ----

        // R.string.url_query_version (tms_url; reqEncoding, queryType=byUser, username, jsoncallback)
        // -> jsoncallback + "(" + {"result":n, "seted":bookId, "rtnArray":[CourseVersionEntity...]} + ")".
        s.on("/tms/course/queryVersion", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String name = req.require("username");
                JsonArray list = new JsonArray();
                String seted = "";
                for (JsonObject v : store.findAll("course_versions", "user_name", name)) {
                    JsonObject item = v.deepCopy();
                    item.remove("user_name");
                    item.remove("seted");
                    list.add(item);
                    if ("1".equals(Store.str(v, "seted"))) {
                        seted = Store.str(v, "bookId");
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("result", list.size());
                o.addProperty("seted", seted);
                o.add("rtnArray", list);
                return Reply.text(req.param("jsoncallback", "") + "(" + Reply.GSON.toJson(o) + ")");
            }
        });
        // R.string.url_bace_content (section, grade, volume, subject, versions, listType, rxiu)
        // -> {"classes":[CourseDirectoryEntity...]}.
        s.on("/pls/course/directory", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonArray list = new JsonArray();
                for (JsonObject d : store.findAll("course_directory", "versions", req.require("versions"))) {
                    if (Store.str(d, "grade").equals(req.param("grade", "")) && Store.str(d, "volume").equals(req.param("volume", ""))
                            && Store.str(d, "subject").equals(req.param("subject", ""))) {
                        list.add(d);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("classes", list);
                return Reply.json(o);
            }
        });
        // R.string.url_get_filelist (kscode, place, pagesize, pageindex from 1, teachernumber, noforder)
        // -> {"total", "page", "totalPage", "data":[CloudResourceEntity...]}.
        s.on("/pls/course/fileList", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                List<JsonObject> all = store.findAll("cloud_resources", "kscode", req.require("kscode"));
                int size = Math.max(1, SchoolNoHandlers.parseInt(req.param("pagesize"), 10));
                int page = Math.max(1, SchoolNoHandlers.parseInt(req.param("pageindex"), 1));
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
                    JsonObject r = all.get(i).deepCopy();
                    r.addProperty("playurl", fileUrl(s, Store.str(r, "rcode"), Store.str(r, "filetype")));
                    data.add(r);
                }
                JsonObject o = new JsonObject();
                o.addProperty("total", all.size());
                o.addProperty("page", page);
                o.addProperty("totalPage", (all.size() + size - 1) / size);
                o.add("data", data);
                return Reply.json(o);
            }
        });
        // R.string.url_do_mutipleplay (rcode + userName, or ids + teachernumber)
        // -> <files><file path="real address" filepath="name" format="type"/></files>
        // (api/parser/CloudResRealPathParser).
        s.on("/pls/course/multiplePlay", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String code = req.first("rcode", "ids");
                if (code == null) {
                    throw ApiError.missing("rcode");
                }
                JsonObject r = store.find("cloud_resources", "rcode", code);
                if (r == null) {
                    throw new ApiError("1004", "资源不存在", 404);
                }
                String type = Store.str(r, "filetype");
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><files><file path=\""
                        + esc(fileUrl(s, code, type)) + "\" filepath=\"" + esc(Store.str(r, "filename") + "." + type)
                        + "\" format=\"" + esc(type) + "\"/></files>";
                return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            }
        });
        // The resource files themselves: their text.
        s.on("/pls/files/*", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String file = req.path.substring("/pls/files/".length());
                int dot = file.lastIndexOf('.');
                JsonObject r = store.find("cloud_resources", "rcode", dot < 0 ? file : file.substring(0, dot));
                if (r == null) {
                    throw new ApiError("1004", "资源不存在", 404);
                }
                return Reply.bytes("application/octet-stream", Store.str(r, "filename").getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    // ---- helpers ----

    /** A small HTML page with this title and body (HTML). */
    static Reply page(String title, String bodyHtml) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + bodyHtml + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    static String urlEnc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String detailUrl(StubServer s, String batchId) {
        return s.baseUrl() + HOMEWORK + "/detail.action?batchId=" + batchId;
    }

    static String fileUrl(StubServer s, String rcode, String type) {
        return s.baseUrl() + "/pls/files/" + rcode + "." + type;
    }

    private static JsonObject requireHomework(Store store, String batchId) throws ApiError {
        JsonObject hw = store.find("online_homework", "batch_id", batchId);
        if (hw == null) {
            throw new ApiError("1004", "作业不存在", 404);
        }
        return hw;
    }

    /** The account of the SSO ticket in the request's cookie ("ut=..."), the one the web screens set; or null. */
    static JsonObject ssoUser(Store store, Req req) {
        String cookie = req.header("cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith("ut=")) {
                JsonObject session = store.find("sso_sessions", "ut", p.substring(3));
                return session == null ? null : store.userById(Store.str(session, "user_id"));
            }
        }
        return null;
    }

    /** The classes a teacher teaches, or the classes of a parent's children. */
    private static List<JsonObject> classesOf(Store store, JsonObject user) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        String id = Store.str(user, "id");
        for (JsonObject cls : new ArrayList<JsonObject>(store.table("classes"))) {
            boolean mine = Store.contains(cls, "teachers", id);
            for (String childId : Store.strings(user, "children")) {
                JsonObject child = store.find("children", "id", childId);
                mine |= child != null && Store.str(cls, "id").equals(Store.str(child, "class_id"));
            }
            if (mine) {
                out.add(cls);
            }
        }
        return out;
    }

    /** Study stage of a grade: 1-6 primary ("2"), 7-9 junior ("3"), above senior ("4"). */
    private static String stageOf(String grade) {
        int g = SchoolNoHandlers.parseInt(grade, 1);
        return g <= 6 ? "2" : g <= 9 ? "3" : "4";
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<String>();
        for (String p : Arrays.asList(csv.split(","))) {
            if (!p.trim().isEmpty()) {
                out.add(p.trim());
            }
        }
        return out;
    }
}
