package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Homework, notices, leave notes and the daily performance (api_url paths):
 * <ul>
 * <li>publishing (url_send_for_unxin, url_send_individuation_sms): message_type 7 is a homework,
 * 10 a notice, anything else (6: reminders, encouragements) a plain message. Each receiver gets a
 * copy in MessageHandlers' "messages" table under the one message id (homework as type 9, the type
 * the parent's homework list reads), pushed as "100 + type";</li>
 * <li>homework: querySubmit, submitHomework, updateHomework, correctOneHomework, correctHomework,
 * redFlower, deleteRedFlower, comment (type 1 like, 2 comment on a submission, 3 comment on a
 * notice), deleteComment;</li>
 * <li>notices: getStatisticalNums, getUnreads, sendRemind (receipts are MessageHandlers'
 * postStatic rows in "message_statics");</li>
 * <li>leave notes (sent by url_send_message as type 8 messages): reply, postStatus;</li>
 * <li>the pushed-update fetches url_push_queryHomework, queryComment, queryReply,
 * queryReplyStatus, and the templates (url_get_tpl_version, url_get_message_tpl_by_id,
 * url_get_message_tpltype).</li>
 * </ul>
 * Tables: homeworks {id, sender_id, receivers:[id], text, subject, created_at}; notices {id,
 * sender_id, receivers:[id], text, created_at}; hw_submissions {id, message_id (homework id),
 * sender_id, receiver_id (teacher), text, cost_time, created_at, is_marking, is_excellent};
 * theme_comments {id, message_id (submission, notice or leave note id), kind like|comment|reply,
 * user_id, content, relation_id, relation_user_id, create_at}; leave_statuses {message_id, status
 * 1 approved, 2 refused, 3 back from leave}; msg_tpl_types, msg_tpls, msg_tpl_versions (seeded).
 * Pushed updates (value [{"id"}]): 502 new or changed submission (to the teacher), 503 all marked
 * (homework id, to the submitters), 509 one marked (submission id, to its parent), 504 excellent
 * changed (to the receivers), 505 comments of a submission, 508 comments of a notice, 506 leave
 * status, 507 leave replies.
 */
final class HomeworkHandlers {
    static final String HOMEWORKS = "homeworks";
    static final String NOTICES = "notices";
    static final String SUBMISSIONS = "hw_submissions";
    static final String COMMENTS = "theme_comments";
    static final String LEAVE_STATUSES = "leave_statuses";

    private HomeworkHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // url_send_for_unxin / url_send_individuation_sms (sender_id, school_id, receiver_user_ids,
        // receiver_type 1, message_type, text, subject) -> the sent item
        // {sender_id, receiver_id, receiver_type, message_id, message_type, recivers, text, created_at}
        // (HWPublishParser, NoticeThemeSendParser, NoticeSendParser, MessageSendParser).
        Handler publish = new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject sender = store.requireUser(req);
                String senderId = Store.str(sender, "id");
                String type = req.require("message_type");
                String text = req.require("text");
                List<String> receivers = new ArrayList<String>();
                for (String id : ids(req.param("receiver_user_ids"))) {
                    if (store.userById(id) != null && !id.equals(senderId)) {
                        receivers.add(id);
                    }
                }
                if (receivers.isEmpty()) {
                    throw new ApiError("1003", "没有找到接收人");
                }
                String deliveredType = type;
                JsonObject row = new JsonObject();
                row.addProperty("sender_id", senderId);
                row.add("receivers", strings(receivers));
                row.addProperty("text", text);
                row.addProperty("created_at", Store.now());
                if ("7".equals(type) || "10".equals(type)) {
                    if (!Views.isTeacher(sender)) {
                        throw new ApiError("1004", "只有老师可以发送作业和通知");
                    }
                    if ("7".equals(type)) {
                        row.addProperty("subject", req.param("subject", "0"));
                        store.insert(HOMEWORKS, row);
                        deliveredType = "9";
                    } else {
                        store.insert(NOTICES, row);
                    }
                } else {
                    row.addProperty("id", store.newId());
                }
                String id = Store.str(row, "id");
                for (String r : receivers) {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", id);
                    m.addProperty("sender_id", senderId);
                    m.addProperty("receiver_type", "1");
                    m.addProperty("receiver_id", r);
                    m.addProperty("group_id", "");
                    m.addProperty("message_type", deliveredType);
                    m.addProperty("text", text);
                    m.addProperty("created_at", Store.str(row, "created_at"));
                    m.addProperty("message_source", "2");
                    MessageHandlers.deliver(s, m);
                }
                String joined = join(receivers);
                JsonObject o = new JsonObject();
                o.addProperty("sender_id", senderId);
                o.addProperty("receiver_id", joined);
                o.addProperty("receiver_type", "1");
                o.addProperty("message_id", id);
                o.addProperty("message_type", type);
                o.addProperty("recivers", joined);
                o.addProperty("text", text);
                o.addProperty("created_at", Store.str(row, "created_at"));
                return Reply.json(o);
            }
        };
        s.on("/api/message/sendNotice", publish);
        s.on("/api/message/sendIndividuationSms", publish);

        // URLHelper.QUERY_SUBMIT (message_ids) -> {"hw_msgs":[{message_id, parent_ids, hw_ids,
        // avg_time}]} for the homeworks among the ids.
        s.on("/api/homework/querySubmit", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonArray list = new JsonArray();
                synchronized (store) {
                    for (String id : ids(req.require("message_ids"))) {
                        if (store.find(HOMEWORKS, "id", id) == null) {
                            continue;
                        }
                        List<String> parents = new ArrayList<String>();
                        List<String> hwIds = new ArrayList<String>();
                        int total = 0;
                        for (JsonObject sub : store.findAll(SUBMISSIONS, "message_id", id)) {
                            parents.add(Store.str(sub, "sender_id"));
                            hwIds.add(Store.str(sub, "id"));
                            total += parseInt(Store.str(sub, "cost_time"));
                        }
                        JsonObject o = new JsonObject();
                        o.addProperty("message_id", id);
                        o.addProperty("parent_ids", join(parents));
                        o.addProperty("hw_ids", join(hwIds));
                        o.addProperty("avg_time", String.valueOf(parents.isEmpty() ? 0 : total / parents.size()));
                        list.add(o);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("hw_msgs", list);
                return Reply.json(o);
            }
        });

        // URLHelper.SUBMIT_HW (message_id = homework, parent_id, cost_time, content) -> the
        // submission (MessageThemeParser); pushes 502 to the teacher.
        s.on("/api/homework/submitHomework", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject hw = require(store, HOMEWORKS, req.require("message_id"), "作业不存在");
                String parentId = req.require("parent_id");
                if (!Store.contains(hw, "receivers", parentId)) {
                    throw new ApiError("1009", "您不是该作业的接收人");
                }
                String content = req.require("content");
                JsonObject sub = new JsonObject();
                synchronized (store) {
                    for (JsonObject old : store.findAll(SUBMISSIONS, "message_id", Store.str(hw, "id"))) {
                        if (parentId.equals(Store.str(old, "sender_id"))) {
                            throw new ApiError("1010", "已经提交过该作业");
                        }
                    }
                    sub.addProperty("message_id", Store.str(hw, "id"));
                    sub.addProperty("sender_id", parentId);
                    sub.addProperty("receiver_id", Store.str(hw, "sender_id"));
                    sub.addProperty("text", content);
                    sub.addProperty("cost_time", String.valueOf(parseInt(req.param("cost_time"))));
                    sub.addProperty("created_at", Store.now());
                    sub.addProperty("is_marking", "0");
                    sub.addProperty("is_excellent", "0");
                    store.insert(SUBMISSIONS, sub);
                }
                notifyIds(s, "502", Store.str(sub, "id"), Store.str(hw, "sender_id"));
                return Reply.json(submissionView(sub));
            }
        });

        // URLHelper.UPDATE_HW (message_id = submission, content, cost_time) -> status "1";
        // pushes 502 to the teacher.
        s.on("/api/homework/updateHomework", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject sub = require(store, SUBMISSIONS, req.require("message_id"), "作业不存在");
                String content = req.require("content");
                synchronized (store) {
                    sub.addProperty("text", content);
                    sub.addProperty("cost_time", String.valueOf(parseInt(req.param("cost_time"))));
                }
                notifyIds(s, "502", Store.str(sub, "id"), Store.str(sub, "receiver_id"));
                return Reply.ok("修改成功");
            }
        });

        // URLHelper.HOMEWORK_MARKED_ONE (message_id = submission) -> status "1"; 509 to its parent.
        s.on("/api/homework/correctOneHomework", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject sub = require(store, SUBMISSIONS, req.require("message_id"), "作业不存在");
                synchronized (store) {
                    sub.addProperty("is_marking", "1");
                }
                notifyIds(s, "509", Store.str(sub, "id"), Store.str(sub, "sender_id"));
                return Reply.ok("批改成功");
            }
        });

        // URLHelper.HOMEWORK_MARKED_BATCH (message_id = homework) -> status "1"; every submission
        // marked, 503 (the homework id) to the submitters.
        s.on("/api/homework/correctHomework", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject hw = require(store, HOMEWORKS, req.require("message_id"), "作业不存在");
                List<String> parents = new ArrayList<String>();
                synchronized (store) {
                    for (JsonObject sub : store.findAll(SUBMISSIONS, "message_id", Store.str(hw, "id"))) {
                        sub.addProperty("is_marking", "1");
                        parents.add(Store.str(sub, "sender_id"));
                    }
                }
                if (parents.isEmpty()) {
                    throw new ApiError("1011", "还没有人提交作业");
                }
                notifyIds(s, "503", Store.str(hw, "id"), parents.toArray(new String[0]));
                return Reply.ok("批改成功");
            }
        });

        // URLHelper.HOMEWORK_APPRASED / HOMEWORK_DELETE_APPRASED (message_id = submission, type 2)
        // -> status "1"; 504 to the homework's receivers.
        s.on("/api/homework/redFlower", excellent(s, "1"));
        s.on("/api/homework/deleteRedFlower", excellent(s, "0"));

        // URLHelper.HOMEWORK_COMMENT (message_id, content, type 1 like / 2 submission comment /
        // 3 notice comment, relation_id, user_id, relation_user_id) -> the like or comment
        // {parise_id, message_id, user_id, create_at, content, relation_id, relation_user_id}.
        s.on("/api/homework/comment", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject user = store.requireUser(req);
                String userId = Store.str(user, "id");
                String type = req.require("type");
                String themeId = req.require("message_id");
                boolean notice = "3".equals(type);
                require(store, notice ? NOTICES : SUBMISSIONS, themeId, notice ? "通知不存在" : "作业不存在");
                JsonObject row = null;
                synchronized (store) {
                    if ("1".equals(type)) {
                        for (JsonObject c : store.findAll(COMMENTS, "message_id", themeId)) {
                            if ("like".equals(Store.str(c, "kind")) && userId.equals(Store.str(c, "user_id"))) {
                                row = c;
                            }
                        }
                    }
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("message_id", themeId);
                        row.addProperty("kind", "1".equals(type) ? "like" : "comment");
                        row.addProperty("user_id", userId);
                        row.addProperty("content", "1".equals(type) ? "" : req.require("content"));
                        row.addProperty("relation_id", req.param("relation_id", ""));
                        row.addProperty("relation_user_id", req.param("relation_user_id", ""));
                        row.addProperty("create_at", Store.now());
                        store.insert(COMMENTS, row);
                    }
                }
                pushComments(s, themeId, notice, userId);
                return Reply.json(commentView(row));
            }
        });

        // URLHelper.HOMEWORK_DELETE_COMMENT (comment_id, user_id, type) -> status "1": the user's
        // own comment or like, with the replies to it.
        s.on("/api/homework/deleteComment", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String userId = Store.str(store.requireUser(req), "id");
                JsonObject c = require(store, COMMENTS, req.require("comment_id"), "评论不存在");
                if (!userId.equals(Store.str(c, "user_id"))) {
                    throw new ApiError("1009", "只能删除自己的评论");
                }
                String themeId = Store.str(c, "message_id");
                store.delete(COMMENTS, "relation_id", Store.str(c, "id"));
                store.delete(COMMENTS, "id", Store.str(c, "id"));
                pushComments(s, themeId, store.find(NOTICES, "id", themeId) != null, userId);
                return Reply.ok("删除成功");
            }
        });

        // URLHelper.LEAVE_COMMENT (message_id = leave note, content, user_id, type 1 teacher /
        // 2 parent) -> the reply (comment form); 507 to the other side of the note.
        s.on("/api/homework/reply", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String userId = Store.str(store.requireUser(req), "id");
                JsonObject leave = requireLeave(store, req.require("message_id"), userId);
                JsonObject row = new JsonObject();
                row.addProperty("message_id", Store.str(leave, "id"));
                row.addProperty("kind", "reply");
                row.addProperty("user_id", userId);
                row.addProperty("content", req.require("content"));
                row.addProperty("relation_id", req.param("relation_id", ""));
                row.addProperty("relation_user_id", req.param("relation_user_id", ""));
                row.addProperty("create_at", Store.now());
                store.insert(COMMENTS, row);
                notifyIds(s, "507", Store.str(leave, "id"), otherSide(leave, userId));
                return Reply.json(commentView(row));
            }
        });

        // R.string.url_leave_post_statu (message_id, type 1 approve / 2 refuse / 3 back from
        // leave) -> status "1"; 506 to both sides. 1 and 2 only while undecided, 3 only after 1.
        s.on("/api/leave/postStatus", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String status = req.require("type");
                JsonObject leave = requireLeave(store, req.require("message_id"), null);
                String id = Store.str(leave, "id");
                synchronized (store) {
                    JsonObject row = store.find(LEAVE_STATUSES, "message_id", id);
                    String current = row == null ? "0" : Store.str(row, "status");
                    if ("3".equals(status) ? !"1".equals(current) : !"0".equals(current)
                            || !("1".equals(status) || "2".equals(status))) {
                        throw new ApiError("1011", "3".equals(status) ? "请假未批准，不能销假" : "该请假已处理");
                    }
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("message_id", id);
                        store.insert(LEAVE_STATUSES, row);
                    }
                    row.addProperty("status", status);
                }
                notifyIds(s, "506", id, Store.str(leave, "sender_id"), Store.str(leave, "receiver_id"));
                return Reply.ok("操作成功");
            }
        });

        // URLHelper.QUERY_NOTICE_STATIC (message_ids) -> {"statistical_nums":[{message_id, read_num}]}:
        // the receivers who confirmed reading (url_post_static is_read 1).
        s.on("/api/message/getStatisticalNums", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonArray list = new JsonArray();
                for (String id : ids(req.require("message_ids"))) {
                    JsonObject n = store.find(NOTICES, "id", id);
                    if (n != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("message_id", id);
                        o.addProperty("read_num", readers(store, n).size());
                        list.add(o);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("statistical_nums", list);
                return Reply.json(o);
            }
        });

        // URLHelper.GET_UNREADS (message_id, start, page_size) -> {"unreads":"id,id"}: one page of
        // the receivers who have not confirmed reading.
        s.on("/api/message/getUnreads", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject n = require(store, NOTICES, req.require("message_id"), "通知不存在");
                List<String> unread = unread(store, n);
                int start = Math.max(0, parseInt(req.param("start")));
                int size = parseInt(req.param("page_size"));
                int end = size > 0 ? Math.min(unread.size(), start + size) : unread.size();
                JsonObject o = new JsonObject();
                o.addProperty("unreads", start >= end ? "" : join(unread.subList(start, end)));
                return Reply.json(o);
            }
        });

        // URLHelper.SEND_NOTICE_FOR_REMIND (message_id, sender_id, text) -> the reminder message
        // (entity/Message by Gson); a type 6 message to each receiver who has not read the notice.
        s.on("/api/message/sendRemind", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject n = require(store, NOTICES, req.require("message_id"), "通知不存在");
                String senderId = Store.str(store.requireUser(req), "id");
                if (!senderId.equals(Store.str(n, "sender_id"))) {
                    throw new ApiError("1009", "只有发通知的老师可以提醒");
                }
                List<String> unread = unread(store, n);
                if (unread.isEmpty()) {
                    throw new ApiError("1012", "所有人都已阅读");
                }
                String id = store.newId();
                JsonObject first = null;
                for (String r : unread) {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", id);
                    m.addProperty("sender_id", senderId);
                    m.addProperty("receiver_type", "1");
                    m.addProperty("receiver_id", r);
                    m.addProperty("group_id", "");
                    m.addProperty("message_type", "6");
                    m.addProperty("text", req.require("text"));
                    m.addProperty("created_at", Store.now());
                    m.addProperty("message_source", "2");
                    MessageHandlers.deliver(s, m);
                    if (first == null) {
                        first = m;
                    }
                }
                return Reply.json(MessageHandlers.view(first));
            }
        });

        // url_push_queryHomework (message_ids = submission ids) -> {"hw_msgs":[submission]}.
        s.on("/api/push/queryHomework", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                String idList = req.first("message_ids", "message_id");
                if (idList == null) {
                    throw ApiError.missing("message_ids");
                }
                JsonArray list = new JsonArray();
                for (String id : ids(idList)) {
                    JsonObject sub = store.find(SUBMISSIONS, "id", id);
                    if (sub != null) {
                        list.add(submissionView(sub));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("hw_msgs", list);
                return Reply.json(o);
            }
        });

        // url_push_queryComment (message_id, type) -> {"msgs":[comment], "likes":[like]} of a
        // submission or a notice.
        s.on("/api/push/queryComment", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonArray msgs = new JsonArray();
                JsonArray likes = new JsonArray();
                for (JsonObject c : store.findAll(COMMENTS, "message_id", req.require("message_id"))) {
                    if ("like".equals(Store.str(c, "kind"))) {
                        likes.add(commentView(c));
                    } else if ("comment".equals(Store.str(c, "kind"))) {
                        msgs.add(commentView(c));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("msgs", msgs);
                o.add("likes", likes);
                return Reply.json(o);
            }
        });

        // url_push_queryReply (message_id = leave note) -> {"msgs":[reply]}.
        s.on("/api/push/queryReply", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonArray msgs = new JsonArray();
                for (JsonObject c : store.findAll(COMMENTS, "message_id", req.require("message_id"))) {
                    if ("reply".equals(Store.str(c, "kind"))) {
                        msgs.add(commentView(c));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("msgs", msgs);
                return Reply.json(o);
            }
        });

        // url_push_queryReplyStatus (message_ids) -> {"msgs":[{"message_id","status"}]} for the
        // leave notes that have a status.
        s.on("/api/push/queryReplyStatus", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonArray msgs = new JsonArray();
                for (String id : ids(req.require("message_ids"))) {
                    JsonObject row = store.find(LEAVE_STATUSES, "message_id", id);
                    if (row != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("message_id", id);
                        o.addProperty("status", parseInt(Store.str(row, "status")));
                        msgs.add(o);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("msgs", msgs);
                return Reply.json(o);
            }
        });

        // R.string.url_get_tpl_version (message_tpl_no) -> {"status":{"code":"1" when the app's
        // number is the current one, else "0"}, "version_no"}.
        s.on("/api/template/getVersion", new Handler() {
            @Override
            public Reply handle(Req req) {
                int current = 0;
                for (JsonObject v : store.table("msg_tpl_versions")) {
                    current = Math.max(current, parseInt(Store.str(v, "version_no")));
                }
                boolean newest = current == parseInt(req.param("message_tpl_no"));
                JsonObject st = new JsonObject();
                st.addProperty("code", newest ? "1" : "0");
                st.addProperty("message", newest ? "模板已是最新" : "模板有更新");
                JsonObject o = new JsonObject();
                o.add("status", st);
                o.addProperty("version_no", current);
                return Reply.json(o);
            }
        });

        // R.string.url_get_message_tpl_by_id (type_id) -> {"msg_tpls":[{id, content, type_id,
        // create_time, order_num}]}.
        s.on("/api/template/getById", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonArray list = new JsonArray();
                for (JsonObject t : store.findAll("msg_tpls", "type_id", req.require("type_id"))) {
                    list.add(t);
                }
                JsonObject o = new JsonObject();
                o.add("msg_tpls", list);
                return Reply.json(o);
            }
        });

        // R.string.url_get_message_tpltype -> {"msg_tpl_type":[{id, pid, type_name, user_type,
        // create_time, order_num}]}.
        s.on("/api/template/getTypes", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject o = new JsonObject();
                synchronized (store) {
                    o.add("msg_tpl_type", Store.array(store.table("msg_tpl_types")));
                }
                return Reply.json(o);
            }
        });
    }

    // ---- helpers ----

    private static Handler excellent(final StubServer s, final String value) {
        return new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                Store store = s.store();
                JsonObject sub = require(store, SUBMISSIONS, req.require("message_id"), "作业不存在");
                synchronized (store) {
                    sub.addProperty("is_excellent", value);
                }
                JsonObject hw = store.find(HOMEWORKS, "id", Store.str(sub, "message_id"));
                notifyIds(s, "504", Store.str(sub, "id"), Store.strings(hw, "receivers").toArray(new String[0]));
                return Reply.ok("1".equals(value) ? "已评为优秀" : "已取消优秀");
            }
        };
    }

    /** A submission as MessageThemeParser reads it. */
    static JsonObject submissionView(JsonObject sub) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"id", "message_id", "sender_id", "receiver_id", "text", "cost_time",
                "is_marking", "is_excellent"}) {
            o.addProperty(f, Store.str(sub, f));
        }
        o.addProperty("create_at", Store.str(sub, "created_at"));
        o.addProperty("message_type", "9");
        o.addProperty("is_submit", "1");
        return o;
    }

    /** A like, comment or reply as HWCircleCommentParser / HWCircleLikeParser read it. */
    static JsonObject commentView(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("parise_id", Store.str(c, "id"));
        for (String f : new String[] {"message_id", "user_id", "create_at", "content", "relation_id", "relation_user_id"}) {
            o.addProperty(f, Store.str(c, f));
        }
        return o;
    }

    /** 505 (submission) or 508 (notice) with the theme id to the people of that theme but the actor. */
    private static void pushComments(StubServer s, String themeId, boolean notice, String actor) {
        Store store = s.store();
        Set<String> to = new LinkedHashSet<String>();
        if (notice) {
            JsonObject n = store.find(NOTICES, "id", themeId);
            to.add(Store.str(n, "sender_id"));
            to.addAll(Store.strings(n, "receivers"));
        } else {
            JsonObject sub = store.find(SUBMISSIONS, "id", themeId);
            to.add(Store.str(sub, "sender_id"));
            to.add(Store.str(sub, "receiver_id"));
        }
        to.remove(actor);
        notifyIds(s, notice ? "508" : "505", themeId, to.toArray(new String[0]));
    }

    /** Pushes {type, value [{"id": id}]} to each user. */
    private static void notifyIds(StubServer s, String type, String id, String... users) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        JsonArray values = new JsonArray();
        values.add(v);
        for (String u : new LinkedHashSet<String>(java.util.Arrays.asList(users))) {
            if (u != null && !u.isEmpty()) {
                s.push().notify(u, type, values, "1");
            }
        }
    }

    private static JsonObject require(Store store, String table, String id, String missing) throws ApiError {
        JsonObject row = store.find(table, "id", id);
        if (row == null) {
            throw new ApiError("1004", missing);
        }
        return row;
    }

    /** A leave note (a type 8 message); when userId is given, it must be one of its two sides. */
    private static JsonObject requireLeave(Store store, String id, String userId) throws ApiError {
        JsonObject leave = null;
        for (JsonObject m : store.findAll(MessageHandlers.MESSAGES, "id", id)) {
            if ("8".equals(Store.str(m, "message_type"))) {
                leave = m;
            }
        }
        if (leave == null) {
            throw new ApiError("1004", "请假条不存在");
        }
        if (userId != null && !userId.equals(Store.str(leave, "sender_id")) && !userId.equals(Store.str(leave, "receiver_id"))) {
            throw new ApiError("1009", "您不能回复这张请假条");
        }
        return leave;
    }

    private static String otherSide(JsonObject leave, String userId) {
        return userId.equals(Store.str(leave, "sender_id")) ? Store.str(leave, "receiver_id") : Store.str(leave, "sender_id");
    }

    /** The receivers of a notice who confirmed reading it. */
    private static List<String> readers(Store store, JsonObject notice) {
        List<String> out = new ArrayList<String>();
        List<String> receivers = Store.strings(notice, "receivers");
        for (JsonObject r : store.findAll("message_statics", "message_id", Store.str(notice, "id"))) {
            String who = Store.str(r, "reciver_id");
            if ("1".equals(Store.str(r, "is_read")) && receivers.contains(who) && !out.contains(who)) {
                out.add(who);
            }
        }
        return out;
    }

    private static List<String> unread(Store store, JsonObject notice) {
        List<String> out = new ArrayList<String>(Store.strings(notice, "receivers"));
        out.removeAll(readers(store, notice));
        return out;
    }

    private static List<String> ids(String commaList) {
        List<String> out = new ArrayList<String>();
        if (commaList != null) {
            for (String p : commaList.split(",")) {
                if (!p.trim().isEmpty() && !out.contains(p.trim())) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String i : items) {
            sb.append(sb.length() == 0 ? "" : ",").append(i);
        }
        return sb.toString();
    }

    private static JsonArray strings(List<String> items) {
        JsonArray a = new JsonArray();
        for (String i : items) {
            a.add(i);
        }
        return a;
    }

    private static int parseInt(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
