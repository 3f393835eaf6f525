package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The class circle (班级圈): talks ("doings") and blog posts, their likes and comments, as the bss
 * paths "/rrtzone/interface/*.action" (api/bjq/BJQApi, util/HttpUtils) and the hdxx paths
 * url_bjq_* ask for them.
 *
 * Tables: doings {id, user_id, content, images:[url], created_at}; blogs (shared with
 * ComposeHandlers' listBlog) {id, user_id, subject, content, images, created_at, view_num};
 * bjq_comments {id, post_id, user_id, content, reply_user_id, parent_id, created_at};
 * bjq_likes {id, post_id, user_id, created_at}. A post's id is its doingId.
 *
 * Who sees what: a user's circle ("all") holds the posts of everyone in the user's classes
 * (teachers and parents of the children) and the user's own; "personal" holds one user's posts.
 * Replies are {"isSuccess":1|0,"msg":...} (entity/BJQCodeMsg, api/rrt/parser/BaseBeanParser), with
 * "data" for the reads (api/parser/BaseBjqParser); a success never contains the word "error",
 * which the upload requests refuse.
 */
final class CircleHandlers {
    static final String API = "/bss/rrtzone/interface/";
    static final String HDXX = "/hdxx";
    static final String DOINGS = "doings";
    static final String BLOGS = "blogs";
    static final String COMMENTS = "bjq_comments";
    static final String LIKES = "bjq_likes";
    /** Posts per page of getDynamic (BJQModelImple.PER_PAGE). */
    static final int PAGE = 8;

    private CircleHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // getDynamic, paramData {userId, pageIndex from 0, scopeType all|personal, doingType
        // all|talk|blog} -> data: entity/TopicInfo (doingList newest first, PAGE a page, has_more,
        // the user's name, photo, sign, phone and post counts).
        s.on(API + "getDynamic.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject user = requireUser(store, Store.str(p, "userId"));
                String uid = Store.str(user, "id");
                String type = Store.str(p, "doingType");
                boolean personal = "personal".equals(Store.str(p, "scopeType"));
                List<JsonObject> posts = new ArrayList<JsonObject>();
                synchronized (store) {
                    Set<String> authors = personal ? Collections.singleton(uid) : circleOf(store, user);
                    if (!"blog".equals(type)) {
                        posts.addAll(byAuthors(store.table(DOINGS), authors));
                    }
                    if (!"talk".equals(type)) {
                        posts.addAll(byAuthors(store.table(BLOGS), authors));
                    }
                }
                Collections.sort(posts, NEWEST_FIRST);
                int page = Math.max(0, SchoolNoHandlers.parseInt(Store.str(p, "pageIndex"), 0));
                int from = Math.min(posts.size(), page * PAGE);
                int to = Math.min(posts.size(), from + PAGE);
                JsonArray list = new JsonArray();
                for (JsonObject post : posts.subList(from, to)) {
                    list.add(topic(store, post));
                }
                JsonObject data = new JsonObject();
                data.addProperty("start", from);
                data.addProperty("limit", PAGE);
                data.addProperty("total", posts.size());
                data.addProperty("userId", SchoolNoHandlers.parseInt(uid, 0));
                data.addProperty("has_more", to < posts.size());
                data.addProperty("maxUpdateTime", Store.now());
                data.addProperty("userName", Store.str(user, "real_name"));
                data.addProperty("userPhoto", Store.str(user, "header_image_url"));
                data.addProperty("userSignature", Store.str(user, "sign"));
                data.addProperty("userPhone", Store.str(user, "mobile"));
                data.addProperty("roleName", role(user));
                data.addProperty("doingTotal", String.valueOf(store.findAll(DOINGS, "user_id", uid).size()));
                data.addProperty("blogTotal", String.valueOf(store.findAll(BLOGS, "user_id", uid).size()));
                data.addProperty("albumTotal", String.valueOf(store.findAll("albums", "userId", uid).size()));
                data.add("doingList", list);
                return ok("成功", data);
            }
        });

        // sendMoments, paramData {userId, momentsdetail (left out when empty)}, pictures as
        // "attachment" parts -> a new talk; text or a picture is needed.
        s.on(API + "sendMoments.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject user = requireUser(store, Store.str(p, "userId"));
                String text = Store.str(p, "momentsdetail").trim();
                JsonArray images = ComposeHandlers.saveFiles(s, req, "attachment");
                if (text.isEmpty() && images.size() == 0) {
                    return fail("内容不能为空");
                }
                addDoing(store, Store.str(user, "id"), text, images);
                return ok("发表成功", null);
            }
        });

        // sendBlog, paramData {userId, blogTitle, blogDesc}, pictures as "attachment" parts (their
        // names in "attachmentFileName") -> a new blog. HttpUtils.sendBlog reads only the HTTP
        // status, so a refusal is sent as 400.
        s.on(API + "sendBlog.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject user = store.userById(Store.str(p, "userId"));
                String title = Store.str(p, "blogTitle").trim();
                String content = Store.str(p, "blogDesc").trim();
                if (user == null) {
                    throw new ApiError("1002", "用户不存在", 400);
                }
                if (title.isEmpty() || content.isEmpty()) {
                    throw new ApiError("1000", "标题和内容不能为空", 400);
                }
                JsonObject blog = new JsonObject();
                blog.addProperty("user_id", Store.str(user, "id"));
                blog.addProperty("subject", title);
                blog.addProperty("content", content);
                blog.add("images", ComposeHandlers.saveFiles(s, req, "attachment"));
                blog.addProperty("created_at", Store.now());
                blog.addProperty("view_num", "0");
                store.insert(BLOGS, blog);
                return ok("发表成功", null);
            }
        });

        // descBlog (GET), paramData {blogId, userId} (or the bare id) -> data {userId, userName,
        // userPhoto, blog:{...entity/BlogDtailBean.BlogBean, commentList with replyBlogList}};
        // each read counts a view.
        s.on(API + "descBlog.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String raw = req.param("paramData", "");
                JsonObject p = req.jsonParam("paramData");
                String id = p.has("blogId") ? Store.str(p, "blogId") : raw.trim();
                JsonObject blog = store.find(BLOGS, "id", id);
                if (blog == null) {
                    return fail("日志不存在");
                }
                JsonObject author = store.userById(Store.str(blog, "user_id"));
                synchronized (store) {
                    blog.addProperty("view_num", String.valueOf(
                            SchoolNoHandlers.parseInt(Store.str(blog, "view_num"), 0) + 1));
                }
                JsonObject b = new JsonObject();
                b.addProperty("blogId", id);
                b.addProperty("blogUserId", SchoolNoHandlers.parseInt(Store.str(author, "id"), 0));
                b.addProperty("blogUserName", Store.str(author, "real_name"));
                b.addProperty("bloguserPhoto", Store.str(author, "header_image_url"));
                b.addProperty("roleName", role(author));
                b.addProperty("blogTitle", Store.str(blog, "subject"));
                b.addProperty("bolgDesc", html(Store.str(blog, "content")));
                b.addProperty("blogDescNotLable", Store.str(blog, "content"));
                b.addProperty("blogAddTime", Store.str(blog, "created_at"));
                b.addProperty("viewNum", SchoolNoHandlers.parseInt(Store.str(blog, "view_num"), 0));
                b.add("imageList", images(blog));
                JsonArray likes = new JsonArray();
                for (JsonObject like : store.findAll(LIKES, "post_id", id)) {
                    JsonObject u = store.userById(Store.str(like, "user_id"));
                    JsonObject l = new JsonObject();
                    l.addProperty("likeUserId", SchoolNoHandlers.parseInt(Store.str(u, "id"), 0));
                    l.addProperty("likeUserName", Store.str(u, "real_name"));
                    likes.add(l);
                }
                b.add("likeList", likes);
                JsonArray comments = new JsonArray();
                List<JsonObject> all = store.findAll(COMMENTS, "post_id", id);
                for (JsonObject c : all) {
                    if (!Store.str(c, "parent_id").isEmpty()) {
                        continue;
                    }
                    JsonObject cu = store.userById(Store.str(c, "user_id"));
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Store.str(c, "id"));
                    o.addProperty("commentId", SchoolNoHandlers.parseInt(Store.str(c, "id"), 0));
                    o.addProperty("commentUserId", SchoolNoHandlers.parseInt(Store.str(cu, "id"), 0));
                    o.addProperty("commentUserName", Store.str(cu, "real_name"));
                    o.addProperty("commentTime", Store.str(c, "created_at"));
                    o.addProperty("commentDesc", Store.str(c, "content"));
                    JsonArray replies = new JsonArray();
                    for (JsonObject r : all) {
                        if (!Store.str(c, "id").equals(Store.str(r, "parent_id"))) {
                            continue;
                        }
                        JsonObject ru = store.userById(Store.str(r, "user_id"));
                        JsonObject replied = store.userById(Store.str(r, "reply_user_id"));
                        JsonObject ro = new JsonObject();
                        ro.addProperty("replyId", Store.str(r, "id"));
                        ro.addProperty("replyUserId", Store.str(ru, "id"));
                        ro.addProperty("replyUserName", Store.str(ru, "real_name"));
                        ro.addProperty("replyTime", Store.str(r, "created_at"));
                        ro.addProperty("replyDesc", Store.str(r, "content"));
                        ro.addProperty("repliedUserId", Store.str(replied, "id"));
                        ro.addProperty("repliedUserName", Store.str(replied, "real_name"));
                        replies.add(ro);
                    }
                    o.add("replyBlogList", replies);
                    comments.add(o);
                }
                b.add("commentList", comments);
                JsonObject data = new JsonObject();
                data.addProperty("userId", SchoolNoHandlers.parseInt(Store.str(author, "id"), 0));
                data.addProperty("userName", Store.str(author, "real_name"));
                data.addProperty("userPhoto", Store.str(author, "header_image_url"));
                data.add("blog", b);
                return ok("成功", data);
            }
        });

        // dynamicClick, paramData {userId, doingId, doingType doingid|blogid}: like, or take the
        // like back when the user already likes the post.
        s.on(API + "dynamicClick.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                JsonObject user = requireUser(store, Store.str(p, "userId"));
                JsonObject post = findPost(store, Store.str(p, "doingId"));
                if (post == null) {
                    return fail("动态不存在");
                }
                String postId = Store.str(post, "id");
                String uid = Store.str(user, "id");
                synchronized (store) {
                    for (JsonObject like : store.findAll(LIKES, "post_id", postId)) {
                        if (uid.equals(Store.str(like, "user_id"))) {
                            store.delete(LIKES, "id", Store.str(like, "id"));
                            return ok("已取消赞", null);
                        }
                    }
                    JsonObject like = new JsonObject();
                    like.addProperty("post_id", postId);
                    like.addProperty("user_id", uid);
                    like.addProperty("created_at", Store.now());
                    store.insert(LIKES, like);
                }
                return ok("点赞成功", null);
            }
        });

        // doingComment, paramData {userId, doid, momentsdetail} -> a comment on a talk; msg: its id.
        s.on(API + "doingComment.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                return comment(store, p, Store.str(p, "doid"), Store.str(p, "momentsdetail"), "", "");
            }
        });

        // doingReply, paramData {userId, doid, momentsdetail, otherUserId (the one answered),
        // supId (the comment answered, "0" for none)}.
        s.on(API + "doingReply.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                String sup = Store.str(p, "supId");
                return comment(store, p, Store.str(p, "doid"), Store.str(p, "momentsdetail"),
                        Store.str(p, "otherUserId"), "0".equals(sup) ? "" : sup);
            }
        });

        // dynamicComment, paramData {userId, doingId, message} -> a comment on a blog; msg: its id.
        s.on(API + "dynamicComment.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                return comment(store, p, Store.str(p, "doingId"), Store.str(p, "message"), "", "");
            }
        });

        // dynamicReply, paramData {userId, doingId, commentId (the comment answered),
        // repliedUserId, message} -> a reply on a blog.
        s.on(API + "dynamicReply.action", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject p = req.jsonParam("paramData");
                return comment(store, p, Store.str(p, "doingId"), Store.str(p, "message"),
                        Store.str(p, "repliedUserId"), Store.str(p, "commentId"));
            }
        });

        // deleteDoing {doId, userId} / deleteBlog {blogId, userId}: only the author's own post.
        s.on(API + "deleteDoing.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                return deletePost(store, DOINGS, Store.str(p, "doId"), Store.str(p, "userId"));
            }
        });
        s.on(API + "deleteBlog.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                return deletePost(store, BLOGS, Store.str(p, "blogId"), Store.str(p, "userId"));
            }
        });

        // R.string.url_bjq_del_topic (says.id, says.username: the author's name).
        s.on(HDXX + "/bjq/delTopic", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject post = findPost(store, req.param("says.id", ""));
                JsonObject author = post == null ? null : store.userById(Store.str(post, "user_id"));
                if (author == null || !isNameOf(author, req.param("says.username", ""))) {
                    return fail("无权删除该动态");
                }
                return deletePost(store, store.find(DOINGS, "id", Store.str(post, "id")) != null ? DOINGS : BLOGS,
                        Store.str(post, "id"), Store.str(author, "id"));
            }
        });

        // R.string.url_bjq_del_comment (comments.id, comments.resourceid: the post, comments.pid,
        // comments.username: the commenter's name) -> the comment and its replies go.
        s.on(HDXX + "/bjq/delComment", new Handler() {
            @Override
            public Reply handle(Req req) {
                String id = req.param("comments.id", "");
                JsonObject c = store.find(COMMENTS, "id", id);
                if (c == null || !Store.str(c, "post_id").equals(req.param("comments.resourceid", ""))) {
                    return fail("评论不存在");
                }
                if (!isNameOf(store.userById(Store.str(c, "user_id")), req.param("comments.username", ""))) {
                    return fail("无权删除该评论");
                }
                synchronized (store) {
                    store.delete(COMMENTS, "id", id);
                    store.delete(COMMENTS, "parent_id", id);
                }
                return ok("删除成功", null);
            }
        });

        // R.string.url_bjq_get_newest_status (ids: post ids "3,5", aDate "yyyy-MM-dd HH:mm:ss")
        // -> data: [entity/TopicStatus {id, commList, plList}] of the posts with comments or likes
        // after aDate (all of them when aDate is empty).
        s.on(HDXX + "/bjq/getNewestStatus", new Handler() {
            @Override
            public Reply handle(Req req) {
                String after = req.param("aDate", "");
                JsonArray list = new JsonArray();
                for (String id : req.param("ids", "").split(",")) {
                    JsonObject post = findPost(store, id.trim());
                    if (post == null) {
                        continue;
                    }
                    JsonObject topic = topic(store, post);
                    JsonArray comms = newer(topic.getAsJsonArray("commnetList"), "createtime", after);
                    JsonArray likes = newer(topic.getAsJsonArray("likeList"), "createtime", after);
                    if (comms.size() == 0 && likes.size() == 0) {
                        continue;
                    }
                    JsonObject st = new JsonObject();
                    st.addProperty("id", Store.str(post, "id"));
                    st.add("commList", comms);
                    st.add("plList", likes);
                    list.add(st);
                }
                return ok("成功", list);
            }
        });

        // R.string.url_bjq_get_newest (classId, aDate) -> data: the newest post (entity/Topic) of
        // the class's members; refused when the class has none.
        s.on(HDXX + "/bjq/getNewest", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject cls = store.find("classes", "id", req.param("classId", ""));
                if (cls == null) {
                    throw new ApiError("1004", "班级不存在");
                }
                List<JsonObject> posts = new ArrayList<JsonObject>();
                synchronized (store) {
                    Set<String> members = membersOf(store, cls);
                    posts.addAll(byAuthors(store.table(DOINGS), members));
                    posts.addAll(byAuthors(store.table(BLOGS), members));
                }
                if (posts.isEmpty()) {
                    throw new ApiError("1004", "暂无动态");
                }
                Collections.sort(posts, NEWEST_FIRST);
                return ok("成功", topic(store, posts.get(0)));
            }
        });

        // R.string.url_bjq_share (says.content, classidList, username, truename, schoolId,
        // schoolName, imgUrls: [entity/AttachDescription]) -> a talk of that user.
        s.on(HDXX + "/bjq/share", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.userByName(req.param("username", ""));
                if (user == null) {
                    return fail("用户不存在");
                }
                String text = req.param("says.content", "").trim();
                if (text.isEmpty()) {
                    return fail("内容不能为空");
                }
                JsonArray images = new JsonArray();
                try {
                    JsonElement attach = JsonParser.parseString(req.param("imgUrls", "[]"));
                    if (attach.isJsonArray()) {
                        for (JsonElement a : attach.getAsJsonArray()) {
                            if (a.isJsonObject() && !Store.str(a.getAsJsonObject(), "source_url").isEmpty()) {
                                images.add(Store.str(a.getAsJsonObject(), "source_url"));
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    return fail("图片列表无法读取");
                }
                JsonObject doing = addDoing(store, Store.str(user, "id"), text, images);
                doing.addProperty("class_ids", req.param("classidList", ""));
                return ok("分享成功", null);
            }
        });
    }

    // ---- helpers ----

    static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            int c = Store.str(b, "created_at").compareTo(Store.str(a, "created_at"));
            return c != 0 ? c : Long.compare(SchoolNoHandlers.parseInt(Store.str(b, "id"), 0),
                    SchoolNoHandlers.parseInt(Store.str(a, "id"), 0));
        }
    };

    private static JsonObject requireUser(Store store, String id) throws ApiError {
        JsonObject u = store.userById(id);
        if (u == null) {
            throw ApiError.noUser();
        }
        return u;
    }

    private static Reply ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", 1);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }

    private static Reply fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", 0);
        o.addProperty("msg", msg);
        return Reply.json(o);
    }

    private static JsonObject addDoing(Store store, String userId, String text, JsonArray images) {
        JsonObject doing = new JsonObject();
        doing.addProperty("user_id", userId);
        doing.addProperty("content", text);
        doing.add("images", images);
        doing.addProperty("created_at", Store.now());
        return store.insert(DOINGS, doing);
    }

    /**
     * A comment (or, with parentId, a reply) on a post; the text may not be blank. The reply's msg
     * is the new comment's id (api/rrt/parser/BaseBeanParser keeps isSuccess, msg and userPhoto).
     */
    private static Reply comment(Store store, JsonObject p, String postId, String text, String replyUserId,
            String parentId) throws ApiError {
        JsonObject user = requireUser(store, Store.str(p, "userId"));
        JsonObject post = findPost(store, postId);
        if (post == null) {
            return fail("动态不存在");
        }
        if (text.trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("post_id", Store.str(post, "id"));
        c.addProperty("user_id", Store.str(user, "id"));
        c.addProperty("content", text.trim());
        c.addProperty("reply_user_id", replyUserId);
        c.addProperty("parent_id", parentId);
        c.addProperty("created_at", Store.now());
        return ok(Store.str(store.insert(COMMENTS, c), "id"), null);
    }

    private static Reply deletePost(Store store, String table, String id, String userId) {
        JsonObject post = store.find(table, "id", id);
        if (post == null) {
            return fail("动态不存在");
        }
        if (!Store.str(post, "user_id").equals(userId)) {
            return fail("无权删除该动态");
        }
        synchronized (store) {
            store.delete(table, "id", id);
            store.delete(COMMENTS, "post_id", id);
            store.delete(LIKES, "post_id", id);
        }
        return ok("删除成功", null);
    }

    private static JsonObject findPost(Store store, String id) {
        JsonObject post = store.find(DOINGS, "id", id);
        return post != null ? post : store.find(BLOGS, "id", id);
    }

    private static boolean isBlog(JsonObject post) {
        return post.has("subject");
    }

    /** The name the app knows a user by: the real name or the login name. */
    private static boolean isNameOf(JsonObject user, String name) {
        return user != null && !name.isEmpty()
                && (name.equals(Store.str(user, "real_name")) || name.equals(Store.str(user, "name")));
    }

    private static String role(JsonObject user) {
        return Views.isTeacher(user) ? "老师" : "家长";
    }

    private static List<JsonObject> byAuthors(List<JsonObject> rows, Set<String> authors) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : rows) {
            if (authors.contains(Store.str(r, "user_id"))) {
                out.add(r);
            }
        }
        return out;
    }

    /** The user and everyone in the user's classes. */
    private static Set<String> circleOf(Store store, JsonObject user) {
        String id = Store.str(user, "id");
        Set<String> out = new LinkedHashSet<String>();
        out.add(id);
        for (JsonObject cls : store.table("classes")) {
            boolean mine = Store.contains(cls, "teachers", id);
            for (String childId : Store.strings(user, "children")) {
                JsonObject child = store.find("children", "id", childId);
                mine |= child != null && Store.str(cls, "id").equals(Store.str(child, "class_id"));
            }
            if (mine) {
                out.addAll(membersOf(store, cls));
            }
        }
        return out;
    }

    /** The teachers of a class and the parents of its children. */
    private static Set<String> membersOf(Store store, JsonObject cls) {
        Set<String> out = new LinkedHashSet<String>(Store.strings(cls, "teachers"));
        for (JsonObject child : store.findAll("children", "class_id", Store.str(cls, "id"))) {
            out.addAll(Store.strings(child, "parent_ids"));
        }
        return out;
    }

    private static JsonArray images(JsonObject post) {
        JsonElement e = post.get("images");
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** Plain text as the blog's HTML body. */
    private static String html(String text) {
        return "<p>" + WebHandlers.esc(text).replace("\n", "<br/>") + "</p>";
    }

    /**
     * A post as entity/Topic reads it: a blog has its title and a non-empty blogDesc (the rows
     * show doingDesc as HTML then); comments go under "commnetList" (Topic's field name).
     */
    static JsonObject topic(Store store, JsonObject post) {
        JsonObject author = store.userById(Store.str(post, "user_id"));
        String id = Store.str(post, "id");
        JsonObject t = new JsonObject();
        t.addProperty("doingId", SchoolNoHandlers.parseInt(id, 0));
        t.addProperty("doingUserId", Store.str(author, "id"));
        t.addProperty("doingUserName", Store.str(author, "real_name"));
        t.addProperty("doingUserPhoto", Store.str(author, "header_image_url"));
        t.addProperty("identity", role(author));
        t.addProperty("doingAddTime", Store.str(post, "created_at"));
        if (isBlog(post)) {
            t.addProperty("title", Store.str(post, "subject"));
            t.addProperty("blogTitle", Store.str(post, "subject"));
            t.addProperty("doingDesc", html(Store.str(post, "content")));
            t.addProperty("blogDesc", Store.str(post, "content").isEmpty() ? Store.str(post, "subject")
                    : Store.str(post, "content"));
            t.addProperty("blogDescNotLable", Store.str(post, "content"));
            t.addProperty("blogAddTime", Store.str(post, "created_at"));
        } else {
            t.addProperty("doingDesc", Store.str(post, "content"));
        }
        t.add("imageList", images(post));
        JsonArray likes = new JsonArray();
        for (JsonObject like : store.findAll(LIKES, "post_id", id)) {
            JsonObject u = store.userById(Store.str(like, "user_id"));
            JsonObject l = new JsonObject();
            l.addProperty("id", Store.str(like, "id"));
            l.addProperty("likeUserId", SchoolNoHandlers.parseInt(Store.str(u, "id"), 0));
            l.addProperty("likeUserName", Store.str(u, "real_name"));
            l.addProperty("createtime", Store.str(like, "created_at"));
            likes.add(l);
        }
        t.add("likeList", likes);
        JsonArray comments = new JsonArray();
        for (JsonObject c : store.findAll(COMMENTS, "post_id", id)) {
            JsonObject u = store.userById(Store.str(c, "user_id"));
            JsonObject replied = store.userById(Store.str(c, "reply_user_id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(c, "id"));
            o.addProperty("commentId", SchoolNoHandlers.parseInt(Store.str(c, "id"), 0));
            o.addProperty("resourceid", id);
            o.addProperty("pid", Store.str(c, "parent_id"));
            o.addProperty("commentUserId", SchoolNoHandlers.parseInt(Store.str(u, "id"), 0));
            o.addProperty("commentUserName", Store.str(u, "real_name"));
            o.addProperty("username", Store.str(u, "real_name"));
            o.addProperty("commentUserPhoto", Store.str(u, "header_image_url"));
            o.addProperty("commentDesc", Store.str(c, "content"));
            o.addProperty("commentTime", Store.str(c, "created_at"));
            o.addProperty("createtime", Store.str(c, "created_at"));
            if (replied != null) {
                o.addProperty("replyUserId", SchoolNoHandlers.parseInt(Store.str(replied, "id"), 0));
                o.addProperty("replyUserName", Store.str(replied, "real_name"));
            }
            comments.add(o);
        }
        t.add("commnetList", comments);
        return t;
    }

    private static JsonArray newer(JsonArray items, String timeField, String after) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (after.isEmpty() || Store.str(e.getAsJsonObject(), timeField).compareTo(after) > 0) {
                out.add(e);
            }
        }
        return out;
    }
}
