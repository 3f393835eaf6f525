package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compose, feedback, archives, favorites and information lists: the user-centre (cms) paths of
 * api/rrt (messageCenter, learningFeedBack, learningFeedBackList, addSuggestion, childList,
 * getClassListByTeacherId) and of the list screens (getMyInfoList, deleteNotice), their pages
 * (noticeContent, getAnnouncementDetail, getFeedBackDetail, getStuRecord), the blog list, the
 * teacher's online favorites and resource reads (pls_url) and the advertising path.
 *
 * Replies of the cms interface paths: {"isSuccess":"1"|"0","msg":...,"data":...} (util/HttpUtils,
 * api/rrt/parser). Tables: web_notices (shared with WebHandlers) {id, type Z homework / T notice,
 * title, body, created_at, sender_id, receivers:[user id], children:{user id: child id}, images:[url],
 * read_by:[user id], deleted_by:[user id], sender_deleted}; announcements (shared) {id, type G/Z,
 * title, body, created_at, image, read_by}; learning_feedbacks {id, task_id, user_id, child_id,
 * class_id, received_id, kind, detail, images, created_at}; suggestions {id, user_id, content,
 * created_at}; ads {id, title, link, picture, batch_id, created_at}; online_favorites {id,
 * user_code, res_id (cloud_resources rcode), menu_code, desc, created_at}; blogs {id, user_id,
 * subject, created_at, images, view_num}. Attachments go to MessageHandlers.FILES and are served
 * by its /api/cache/upload/ path.
 */
final class ComposeHandlers {
    static final String INTERFACE = "/cms/ucenterv1/interface/";
    static final String MOBILE = "/cms/ucenterv1/mobile/";
    static final String NOTICES = "web_notices";
    static final String FEEDBACKS = "learning_feedbacks";
    /** Rows per page of getMyInfoList (the screens page by 12, from page 0). */
    static final int INFO_PAGE = 12;
    /** Rows per page of learningFeedBackList (the screen pages by 20, from page 1). */
    static final int FEEDBACK_PAGE = 20;

    private ComposeHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // messageCenter (MessageApi.sendMessage; multipart "attachment" pictures): paramData
        // {user_id, messigeType task|notice, title, message, user_ids:[user id] | "", groups:[class id] | ""}.
        s.on(INTERFACE + "messageCenter.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject sender = store.requireUser(req);
                if (!Views.isTeacher(sender)) {
                    throw new ApiError("1004", "只有老师可以发送作业和通知");
                }
                String title = Store.str(p, "title").trim();
                String text = Store.str(p, "message").trim();
                if (title.isEmpty()) {
                    throw ApiError.missing("title");
                }
                if (text.isEmpty()) {
                    throw ApiError.missing("message");
                }
                Map<String, String> receivers = receivers(store, sender, p);
                if (receivers.isEmpty()) {
                    throw new ApiError("1003", "没有找到接收人");
                }
                JsonObject n = new JsonObject();
                n.addProperty("type", "notice".equals(Store.str(p, "messigeType")) ? "T" : "Z");
                n.addProperty("title", title);
                n.addProperty("body", text);
                n.addProperty("created_at", Store.now());
                n.addProperty("sender_id", Store.str(sender, "id"));
                JsonArray ids = new JsonArray();
                JsonObject children = new JsonObject();
                for (Map.Entry<String, String> e : receivers.entrySet()) {
                    ids.add(e.getKey());
                    children.addProperty(e.getKey(), e.getValue());
                }
                n.add("receivers", ids);
                n.add("children", children);
                n.add("images", saveFiles(s, req, "attachment"));
                n.add("read_by", new JsonArray());
                n.add("deleted_by", new JsonArray());
                store.insert(NOTICES, n);
                JsonObject data = new JsonObject();
                data.addProperty("infoId", Store.str(n, "id"));
                data.addProperty("receiverTotal", ids.size());
                return result("1", "发送成功", data);
            }
        });

        // learningFeedBack (MessageApi.submitMessage; multipart "feedBackImage" pictures): paramData
        // {user_id, messigeType, taskDetail, taskId}; the sender must be a receiver of the task.
        s.on(INTERFACE + "learningFeedBack.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject user = store.requireUser(req);
                String uid = Store.str(user, "id");
                JsonObject task = store.find(NOTICES, "id", Store.str(p, "taskId"));
                if (task == null) {
                    throw new ApiError("1004", "作业不存在");
                }
                if (!Store.contains(task, "receivers", uid)) {
                    throw new ApiError("1004", "不是该作业的接收人");
                }
                JsonArray images = saveFiles(s, req, "feedBackImage");
                String detail = Store.str(p, "taskDetail").trim();
                if (detail.isEmpty() && images.size() == 0) {
                    throw ApiError.missing("taskDetail");
                }
                String childId = childOf(task, uid);
                JsonObject child = store.find("children", "id", childId);
                JsonObject f = new JsonObject();
                f.addProperty("task_id", Store.str(task, "id"));
                f.addProperty("user_id", uid);
                f.addProperty("child_id", childId);
                f.addProperty("class_id", Store.str(child, "class_id"));
                f.addProperty("received_id", Store.str(task, "sender_id"));
                f.addProperty("kind", Store.str(p, "messigeType"));
                f.addProperty("detail", detail);
                f.add("images", images);
                f.addProperty("created_at", Store.now());
                store.insert(FEEDBACKS, f);
                return result("1", "提交成功", null);
            }
        });

        // learningFeedBackList: paramData {userId, classId, queryType 1 (teacher, by class) | 2
        // (parent, by child: + childId), pageIndex from 1} -> data:[LearningFeedback], newest first.
        s.on(INTERFACE + "learningFeedBackList.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject user = store.requireUser(req);
                String uid = Store.str(user, "id");
                boolean byClass = "1".equals(Store.str(p, "queryType"));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                synchronized (store) {
                    for (JsonObject f : store.table(FEEDBACKS)) {
                        boolean mine = byClass
                                ? Store.str(f, "class_id").equals(Store.str(p, "classId"))
                                        && Store.contains(store.find("classes", "id", Store.str(p, "classId")), "teachers", uid)
                                : Store.str(f, "child_id").equals(Store.str(p, "childId"))
                                        && Store.str(f, "user_id").equals(uid);
                        if (mine) {
                            rows.add(f);
                        }
                    }
                }
                Collections.reverse(rows);
                JsonArray data = new JsonArray();
                for (JsonObject f : page(rows, SchoolNoHandlers.parseInt(Store.str(p, "pageIndex"), 1) - 1, FEEDBACK_PAGE)) {
                    data.add(feedbackView(store, f));
                }
                return result("1", "成功", data);
            }
        });

        // addSuggestion (UserProApi.feedback): paramData {userId, feedBack}.
        s.on(INTERFACE + "addSuggestion.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject user = store.requireUser(req);
                String content = Store.str(p, "feedBack").trim();
                if (content.isEmpty()) {
                    throw ApiError.missing("feedBack");
                }
                JsonObject row = new JsonObject();
                row.addProperty("user_id", Store.str(user, "id"));
                row.addProperty("content", content);
                row.addProperty("created_at", Store.now());
                store.insert("suggestions", row);
                return result("1", "提交成功", null);
            }
        });

        // childList: paramData {userId} -> data:[Children] of that parent.
        s.on(INTERFACE + "childList.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.requireUser(req);
                JsonArray data = new JsonArray();
                for (String id : Store.strings(user, "children")) {
                    JsonObject c = store.find("children", "id", id);
                    if (c == null) {
                        continue;
                    }
                    JsonObject cls = store.find("classes", "id", Store.str(c, "class_id"));
                    JsonObject o = new JsonObject();
                    o.addProperty("childId", id);
                    o.addProperty("childName", Store.str(c, "real_name"));
                    o.addProperty("childClass", Store.str(cls, "name"));
                    o.addProperty("childSchool", Store.str(store.find("schools", "id", Store.str(c, "school_id")), "name"));
                    o.addProperty("childPhoto", Store.str(c, "header_image_url"));
                    o.addProperty("classId", Store.str(c, "class_id"));
                    data.add(o);
                }
                return result("1", "成功", data);
            }
        });

        // getClassListByTeacherId: paramData {userId} -> data:[TeachClass] the teacher teaches.
        s.on(INTERFACE + "getClassListByTeacherId.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String uid = Store.str(store.requireUser(req), "id");
                JsonArray data = new JsonArray();
                for (JsonObject cls : store.findAll("classes", "teachers", uid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("classId", Store.str(cls, "id"));
                    o.addProperty("className", Store.str(cls, "name"));
                    o.addProperty("schoolName", Store.str(store.find("schools", "id", Store.str(cls, "school_id")), "name"));
                    o.addProperty("classPhoto", Store.str(cls, "header_image_url"));
                    data.add(o);
                }
                return result("1", "成功", data);
            }
        });

        // getMyInfoList: paramData {userId, pageIndex from 0, infoType 0 homework / 1 notice /
        // 2 announcement / 3 news, isSend "1" sent / "0" received} -> HTGZinfos; news also carries
        // the banner (circlePictureList).
        s.on(MOBILE + "getMyInfoList.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject user = store.requireUser(req);
                String uid = Store.str(user, "id");
                String infoType = Store.str(p, "infoType");
                boolean sent = "1".equals(Store.str(p, "isSend"));
                List<JsonObject> items = new ArrayList<JsonObject>();
                synchronized (store) {
                    if ("2".equals(infoType) || "3".equals(infoType)) {
                        for (JsonObject a : store.findAll("announcements", "type", "3".equals(infoType) ? "Z" : "G")) {
                            items.add(announcementItem(s, a, uid));
                        }
                    } else {
                        for (JsonObject n : store.findAll(NOTICES, "type", "0".equals(infoType) ? "Z" : "T")) {
                            if (sent && uid.equals(Store.str(n, "sender_id")) && !"1".equals(Store.str(n, "sender_deleted"))) {
                                items.add(noticeItem(store, n, uid, true));
                            } else if (!sent && Store.contains(n, "receivers", uid) && !Store.contains(n, "deleted_by", uid)) {
                                items.add(noticeItem(store, n, uid, false));
                            }
                        }
                    }
                }
                Collections.reverse(items);
                JsonArray list = new JsonArray();
                for (JsonObject o : page(items, SchoolNoHandlers.parseInt(Store.str(p, "pageIndex"), 0), INFO_PAGE)) {
                    list.add(o);
                }
                JsonArray pictures = new JsonArray();
                if ("3".equals(infoType)) {
                    for (JsonObject ad : store.table("ads")) {
                        pictures.add(bannerItem(s, ad));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("infoList", list);
                data.add("circlePictureList", pictures);
                return result("1", "成功", data);
            }
        });

        // deleteNotice: paramData {userId, infoId}; the sender drops it from the sent list, a
        // receiver from the received one.
        s.on(MOBILE + "deleteNotice.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                String uid = Store.str(store.requireUser(req), "id");
                synchronized (store) {
                    JsonObject n = store.find(NOTICES, "id", Store.str(p, "infoId"));
                    if (n != null && uid.equals(Store.str(n, "sender_id"))) {
                        n.addProperty("sender_deleted", "1");
                    } else if (n != null && Store.contains(n, "receivers", uid)) {
                        addTo(n, "deleted_by", uid);
                    } else {
                        return result("0", "没有这条信息", null);
                    }
                }
                return result("1", "删除成功", null);
            }
        });

        // noticeContent (WebBiz.creatHtmlDtail: outbox.messageId, type, userId, childId,
        // inboxPersonId, isSend): the homework or notice page; a receiver's visit marks it read.
        s.on(MOBILE + "noticeContent.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String viewer = req.param("userId", "");
                StringBuilder b = new StringBuilder();
                String title;
                synchronized (store) {
                    JsonObject n = store.find(NOTICES, "id", req.param("outbox.messageId"));
                    if (n == null) {
                        throw new ApiError("1004", "内容不存在", 404);
                    }
                    if (Store.contains(n, "receivers", viewer)) {
                        addTo(n, "read_by", viewer);
                    }
                    title = Store.str(n, "title");
                    b.append("<p class=\"info\">").append(WebHandlers.esc(nameOf(store, Store.str(n, "sender_id"))))
                            .append(" ").append(Store.str(n, "created_at")).append("</p><div class=\"body\">")
                            .append(WebHandlers.esc(Store.str(n, "body"))).append("</div>").append(images(n));
                    boolean sender = viewer.equals(Store.str(n, "sender_id"));
                    if (sender) {
                        b.append("<p class=\"read\">已读 ").append(Store.strings(n, "read_by").size()).append("/")
                                .append(Store.strings(n, "receivers").size()).append("</p>");
                    }
                    b.append("<ul class=\"feedback\">");
                    for (JsonObject f : store.findAll(FEEDBACKS, "task_id", Store.str(n, "id"))) {
                        if (sender || viewer.equals(Store.str(f, "user_id"))) {
                            b.append("<li>").append(WebHandlers.esc(nameOf(store, Store.str(f, "user_id")))).append(": ")
                                    .append(WebHandlers.esc(Store.str(f, "detail"))).append(images(f)).append("</li>");
                        }
                    }
                    b.append("</ul>");
                }
                return WebHandlers.page(title, b.toString());
            }
        });

        // getAnnouncementDetail (announcement.announcementId, or Id as WebHandlers' list links it;
        // type, userId): an announcement or news page; the visit marks it read.
        s.on(MOBILE + "getAnnouncementDetail.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String title;
                String body;
                synchronized (store) {
                    JsonObject a = store.find("announcements", "id", req.first("announcement.announcementId", "Id", "id"));
                    if (a == null) {
                        throw new ApiError("1004", "内容不存在", 404);
                    }
                    String viewer = req.param("userId", "");
                    if (!viewer.isEmpty()) {
                        addTo(a, "read_by", viewer);
                    }
                    title = Store.str(a, "title");
                    body = "<p class=\"info\">" + Store.str(a, "created_at") + "</p><div class=\"body\">"
                            + WebHandlers.esc(Store.str(a, "body")) + "</div>";
                }
                return WebHandlers.page(title, body);
            }
        });

        // getFeedBackDetail (typeCode 2 parent / 3 teacher, feedbackId): one learning feedback.
        s.on(MOBILE + "getFeedBackDetail.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject f = store.find(FEEDBACKS, "id", req.param("feedbackId"));
                if (f == null) {
                    throw new ApiError("1004", "反馈不存在", 404);
                }
                JsonObject task = store.find(NOTICES, "id", Store.str(f, "task_id"));
                JsonObject child = store.find("children", "id", Store.str(f, "child_id"));
                String body = "<p class=\"info\">" + WebHandlers.esc(nameOf(store, Store.str(f, "user_id")))
                        + (child == null ? "" : "（" + WebHandlers.esc(Store.str(child, "real_name")) + "）") + " "
                        + Store.str(f, "created_at") + "</p><p class=\"task\">" + WebHandlers.esc(Store.str(task, "title"))
                        + "</p><div class=\"body\">" + WebHandlers.esc(Store.str(f, "detail")) + "</div>" + images(f);
                return WebHandlers.page("学情反馈", body);
            }
        });

        // getStuRecord (user_id = the child's id): the student archive page.
        s.on(MOBILE + "getStuRecord.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject c = store.find("children", "id", req.param("user_id"));
                if (c == null) {
                    throw new ApiError("1004", "学生不存在", 404);
                }
                String id = Store.str(c, "id");
                int received = 0;
                synchronized (store) {
                    for (JsonObject n : store.table(NOTICES)) {
                        for (String uid : Store.strings(n, "receivers")) {
                            if (id.equals(childOf(n, uid))) {
                                received++;
                                break;
                            }
                        }
                    }
                }
                String body = "<table class=\"record\"><tr><td>姓名</td><td>" + WebHandlers.esc(Store.str(c, "real_name"))
                        + "</td></tr><tr><td>学号</td><td>" + WebHandlers.esc(Store.str(c, "student_number"))
                        + "</td></tr><tr><td>班级</td><td>" + WebHandlers.esc(Store.str(store.find("classes", "id", Store.str(c, "class_id")), "name"))
                        + "</td></tr><tr><td>学校</td><td>" + WebHandlers.esc(Store.str(store.find("schools", "id", Store.str(c, "school_id")), "name"))
                        + "</td></tr><tr><td>收到作业和通知</td><td>" + received
                        + "</td></tr><tr><td>学情反馈</td><td>" + store.findAll(FEEDBACKS, "child_id", id).size()
                        + "</td></tr></table>";
                return WebHandlers.page("学生档案", body);
            }
        });

        // listBlog (bss_url; paramData {userId, blogid}): data {userId, userName, blogAll:[BlogBean]},
        // the user's blogs, newest first.
        s.on("/bss/rrtzone/interface/listBlog.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.requireUser(req);
                String uid = Store.str(user, "id");
                JsonArray all = new JsonArray();
                List<JsonObject> blogs = store.findAll("blogs", "user_id", uid);
                Collections.reverse(blogs);
                for (JsonObject blog : blogs) {
                    JsonObject o = new JsonObject();
                    o.addProperty("blogid", SchoolNoHandlers.parseInt(Store.str(blog, "id"), 0));
                    o.addProperty("subject", Store.str(blog, "subject"));
                    o.addProperty("postdate", Store.str(blog, "created_at"));
                    o.addProperty("username", SchoolNoHandlers.parseInt(uid, 0));
                    o.addProperty("imageList", Store.strings(blog, "images").size());
                    o.addProperty("viewNum", SchoolNoHandlers.parseInt(Store.str(blog, "view_num"), 0));
                    all.add(o);
                }
                JsonObject data = new JsonObject();
                data.addProperty("userId", SchoolNoHandlers.parseInt(uid, 0));
                data.addProperty("userName", Store.str(user, "real_name"));
                data.add("blogAll", all);
                return result("1", "成功", data);
            }
        });

        // url_online_favorite (userCode, listType, page from 1, pageNum, mobileType)
        // -> {"ShouCangList":[{id, desc, menuCode, resFormt, resId, resTitle}]}.
        s.on("/pls/favorite/list", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                List<JsonObject> rows = store.findAll("online_favorites", "user_code", req.require("userCode"));
                Collections.reverse(rows);
                int size = Math.max(1, SchoolNoHandlers.parseInt(req.param("pageNum"), 10));
                JsonArray list = new JsonArray();
                for (JsonObject f : page(rows, SchoolNoHandlers.parseInt(req.param("page"), 1) - 1, size)) {
                    JsonObject res = store.find("cloud_resources", "rcode", Store.str(f, "res_id"));
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Store.str(f, "id"));
                    o.addProperty("desc", Store.str(f, "desc"));
                    o.addProperty("menuCode", Store.str(f, "menu_code"));
                    o.addProperty("resFormt", Store.str(res, "filetype"));
                    o.addProperty("resId", Store.str(f, "res_id"));
                    o.addProperty("resTitle", Store.str(res, "filename"));
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("ShouCangList", list);
                return Reply.json(o);
            }
        });

        // url_online_favorite_del (data = the favorite's id) -> {"Success":{"type":"1"|"0","msg"}}.
        s.on("/pls/favorite/delete", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                boolean gone = store.delete("online_favorites", "id", req.require("data")) > 0;
                JsonObject st = new JsonObject();
                st.addProperty("type", gone ? "1" : "0");
                st.addProperty("msg", gone ? "删除成功" : "收藏不存在");
                JsonObject o = new JsonObject();
                o.add("Success", st);
                return Reply.json(o);
            }
        });

        // url_get_resourse (rcode, userName, filterType, ct) and url_get_resourse2 (ids,
        // teachernumber, ...) -> <VCOM><file path="..."/></VCOM> (api/parser/ResParser).
        Handler resource = new Handler() {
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
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VCOM><file path=\""
                        + WebHandlers.esc(WebHandlers.fileUrl(s, code, type)) + "\" file_name=\""
                        + WebHandlers.esc(Store.str(r, "filename")) + "\" file_type=\"" + WebHandlers.esc(type) + "\"/></VCOM>";
                return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            }
        };
        s.on("/pls/resource/read", resource);
        s.on("/pls/resource/readUpload", resource);

        // url_get_ad (ads_no, user_type, user_name) -> {version_no, created_at, message_type,
        // message_content: "[{title, batchId, content_url, item_id, item_type, image_url}]"}.
        s.on("/api/ad/getAdvertising", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                store.requireUser(req);
                JsonArray items = new JsonArray();
                String newest = "";
                for (JsonObject ad : store.table("ads")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", Store.str(ad, "title"));
                    o.addProperty("batchId", Store.str(ad, "batch_id"));
                    o.addProperty("content_url", Store.str(ad, "link"));
                    o.addProperty("item_id", Store.str(ad, "id"));
                    o.addProperty("item_type", "1");
                    o.addProperty("image_url", s.baseUrl() + Store.str(ad, "picture"));
                    items.add(o);
                    newest = Store.str(ad, "created_at").compareTo(newest) > 0 ? Store.str(ad, "created_at") : newest;
                }
                JsonObject o = new JsonObject();
                o.addProperty("version_no", String.valueOf(items.size()) + "-" + newest);
                o.addProperty("created_at", newest);
                o.addProperty("message_type", "1");
                o.addProperty("message_content", items.toString());
                return Reply.json(o);
            }
        });
    }

    // ---- helpers ----

    /** {"isSuccess":code,"msg":msg} plus "data" when given. */
    static Reply result(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }

    /**
     * The receivers of a message with their child: the user ids of "user_ids", or else the
     * parents of the children in the classes of "groups" (class ids, or a class group's
     * yjt_group_id). A parent's child is the one in the class, or for a user id the one in a class
     * the sender teaches; "0" for anyone without a child.
     */
    private static Map<String, String> receivers(Store store, JsonObject sender, JsonObject p) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        String me = Store.str(sender, "id");
        for (String uid : list(p, "user_ids")) {
            JsonObject u = store.userById(uid);
            if (u == null || me.equals(uid)) {
                continue;
            }
            String childId = "0";
            for (String cid : Store.strings(u, "children")) {
                JsonObject c = store.find("children", "id", cid);
                if (c == null) {
                    continue;
                }
                if ("0".equals(childId)) {
                    childId = cid;
                }
                if (Store.contains(store.find("classes", "id", Store.str(c, "class_id")), "teachers", me)) {
                    childId = cid;
                    break;
                }
            }
            out.put(uid, childId);
        }
        for (String g : list(p, "groups")) {
            JsonObject cls = store.find("classes", "id", g);
            if (cls == null) {
                cls = store.find("classes", "id", Store.str(store.find("groups", "yjt_group_id", g), "class_id"));
            }
            for (JsonObject c : store.findAll("children", "class_id", Store.str(cls, "id"))) {
                for (String parent : Store.strings(c, "parent_ids")) {
                    if (!out.containsKey(parent) && store.userById(parent) != null) {
                        out.put(parent, Store.str(c, "id"));
                    }
                }
            }
        }
        return out;
    }

    /** A field holding an array of ids, or "" for none. */
    private static List<String> list(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? Store.strings(o, field) : new ArrayList<String>();
    }

    /** Stores the files sent under this field (MessageHandlers.FILES); their addresses. */
    static JsonArray saveFiles(StubServer s, Req req, String field) {
        JsonArray urls = new JsonArray();
        for (Req.Upload u : req.uploads) {
            if (!field.equals(u.field) || u.data.length == 0) {
                continue;
            }
            String name = u.filename == null ? "" : u.filename;
            int dot = name.lastIndexOf('.');
            String path = MessageHandlers.FILE_DIR + s.store().newId() + (dot < 0 ? "" : name.substring(dot));
            JsonObject row = new JsonObject();
            row.addProperty("path", path);
            row.addProperty("content_type", u.contentType == null ? "application/octet-stream" : u.contentType);
            row.addProperty("data", Base64.getEncoder().encodeToString(u.data));
            s.store().insert(MessageHandlers.FILES, row);
            urls.add(s.baseUrl() + "/api" + path);
        }
        return urls;
    }

    private static String childOf(JsonObject notice, String uid) {
        JsonElement c = notice.get("children");
        String id = c != null && c.isJsonObject() ? Store.str(c.getAsJsonObject(), uid) : "";
        return id.isEmpty() ? "0" : id;
    }

    /** A homework or notice as HTGZinfos.InfoListBean, as its sender or a receiver sees it. */
    private static JsonObject noticeItem(Store store, JsonObject n, String uid, boolean sent) {
        JsonObject o = new JsonObject();
        o.addProperty("infoId", Store.str(n, "id"));
        o.addProperty("infoTitle", Store.str(n, "title"));
        o.addProperty("infoContent", Store.str(n, "body"));
        o.addProperty("infoTime", Store.str(n, "created_at"));
        o.addProperty("infoUser", nameOf(store, Store.str(n, "sender_id")));
        List<String> images = Store.strings(n, "images");
        o.addProperty("infoImage", images.isEmpty() ? "" : images.get(0));
        o.addProperty("isRead", sent || Store.contains(n, "read_by", uid) ? "1" : "0");
        o.addProperty("inboxPersonId", sent ? "" : uid);
        o.addProperty("childId", sent ? "0" : childOf(n, uid));
        List<String> readers = Store.strings(n, "read_by");
        o.addProperty("viewTotal", String.valueOf(readers.size()));
        o.addProperty("receiverTotal", String.valueOf(Store.strings(n, "receivers").size()));
        StringBuilder names = new StringBuilder();
        for (String r : readers) {
            names.append(names.length() == 0 ? "" : ",").append(nameOf(store, r));
        }
        o.addProperty("signName", names.toString());
        return o;
    }

    private static JsonObject announcementItem(StubServer s, JsonObject a, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("infoId", Store.str(a, "id"));
        o.addProperty("infoTitle", Store.str(a, "title"));
        o.addProperty("infoContent", Store.str(a, "body"));
        o.addProperty("infoTime", Store.str(a, "created_at"));
        o.addProperty("infoUser", Store.str(a, "author"));
        o.addProperty("infoImage", Store.str(a, "image").isEmpty() ? "" : s.baseUrl() + Store.str(a, "image"));
        o.addProperty("isRead", Store.contains(a, "read_by", uid) ? "1" : "0");
        o.addProperty("inboxPersonId", "");
        o.addProperty("childId", "0");
        o.addProperty("viewTotal", String.valueOf(Store.strings(a, "read_by").size()));
        o.addProperty("receiverTotal", "");
        o.addProperty("signName", "");
        return o;
    }

    private static JsonObject bannerItem(StubServer s, JsonObject ad) {
        JsonObject o = new JsonObject();
        o.addProperty("adId", Store.str(ad, "id"));
        o.addProperty("adName", Store.str(ad, "title"));
        o.addProperty("adLink", Store.str(ad, "link"));
        o.addProperty("circlePicture", s.baseUrl() + Store.str(ad, "picture"));
        o.addProperty("adRank", Store.str(ad, "rank"));
        o.addProperty("adState", "1");
        o.addProperty("adStartTime", Store.str(ad, "created_at"));
        o.addProperty("adEndTime", "");
        o.addProperty("adAddressId", "");
        return o;
    }

    /** A learning feedback as util/HttpUtils.getFeedback reads it. */
    private static JsonObject feedbackView(Store store, JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("feedBackId", Store.str(f, "id"));
        o.addProperty("feedBackDetail", Store.str(f, "detail"));
        o.addProperty("feedBackTime", Store.str(f, "created_at"));
        o.addProperty("feedBackUserId", Store.str(f, "user_id"));
        o.addProperty("feedBackUserName", nameOf(store, Store.str(f, "user_id")));
        o.addProperty("receivedId", Store.str(f, "received_id"));
        o.addProperty("receivedName", nameOf(store, Store.str(f, "received_id")));
        o.addProperty("classId", Store.str(f, "class_id"));
        o.addProperty("className", Store.str(store.find("classes", "id", Store.str(f, "class_id")), "name"));
        return o;
    }

    private static String nameOf(Store store, String userId) {
        return Store.str(store.userById(userId), "real_name");
    }

    private static String images(JsonObject row) {
        StringBuilder b = new StringBuilder();
        for (String url : Store.strings(row, "images")) {
            b.append("<img src=\"").append(WebHandlers.esc(url)).append("\"/>");
        }
        return b.toString();
    }

    private static void addTo(JsonObject row, String field, String value) {
        if (!Store.contains(row, field, value)) {
            if (!row.has(field) || !row.get(field).isJsonArray()) {
                row.add(field, new JsonArray());
            }
            row.getAsJsonArray(field).add(value);
        }
    }

    /** Page index (from 0) of a list. */
    private static <T> List<T> page(List<T> all, int index, int size) {
        int from = Math.max(0, index) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }
}
