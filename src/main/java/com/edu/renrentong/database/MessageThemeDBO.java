/*
 * Reads and writes MessageTheme rows in the local ORMLite database through the DBO singleton,
 * which is obtained from the application context. It covers paged feed queries, drafts, flags for
 * read, marking, excellence, flowers and leave, and deletion. The paged reads build a
 * QueryBuilder, fetch at most limitSize rows, then attach each theme's comments and likes from
 * ThemeCommentDBO and ThemeLikeDBO. Drafts are rows whose statu is SendState.DRAFT, and saveDraft
 * deletes the older matching draft before inserting the new one. Most methods catch exceptions,
 * print them and return false, null, zero or an empty list rather than throwing. The page size is
 * the only instance state, so several methods simply create fresh instances of this class.
 */
package com.edu.renrentong.database;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.config.SendState;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.BeanUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageThemeDBO {

    /**
     * Page size shared by getCirclePageData and getPageData; with offset 20 a query returns rows
     * 21 to 30 of the filtered, ordered result.
     */
    private int limitSize = 10;

    /**
     * Returns one page of non-draft themes attached to message hw_id, each with its comments and
     * likes loaded. Teachers see every submission, while other users see only excellent ones plus
     * their own. After the query, the caller's own submission is moved to the front, and themes
     * whose sender has no friend name are dropped. A page can therefore hold fewer than limitSize
     * themes even when more rows exist.
     */
    public List<MessageTheme> getCirclePageData(String hw_id, int offset) {
        List<MessageTheme> reList = new ArrayList<MessageTheme>();
        try {
            Context context = RRTApplication.getContext();
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(context).getQueryBuilder(MessageTheme.class);
            Where where = bueryBuilder.where();
            User user = ProcessUtil.getUser(context);
            if (user.isTeacher()) {
                where.eq("message_id", hw_id);
                where.and();
                where.ne("statu", SendState.DRAFT);
                // Ascending is_marking puts rows with 0 ahead of rows with 1, and within each
                // group the newest create_at comes first.
                bueryBuilder.orderBy("is_marking", true).orderBy("create_at", false);
            } else {
                where.or(
                        where.eq("message_id", hw_id).and().ne("statu", SendState.DRAFT).and().eq("is_excellent", 1),
                        where.eq("message_id", hw_id).and().ne("statu", SendState.DRAFT).and().eq("sender_id", user.getUserId())
                );
                // Non-teachers get rows matching either alternative built above: excellent
                // submissions, or those sent by this user. Both alternatives are limited to this
                // message and exclude drafts, and the result is ordered newest first only.
                bueryBuilder.orderBy("create_at", false);
            }

            // Offset and limit apply in the database after filtering and ordering, so the
            // friend-name filter below sees at most limitSize rows.
            bueryBuilder.offset(offset);
            bueryBuilder.limit(limitSize);

            DBO instance = DBO.getInstance(RRTApplication.getContext());
            List<MessageTheme> list = instance.queryList(MessageTheme.class, bueryBuilder);

            // Reorders list in place, so the caller's own submission comes first before the friend
            // filter runs.
            processPHWSelf(hw_id, user, instance, list);


            for (MessageTheme mt : list) {
                String sender_id = mt.sender_id;
                // One FriendDao lookup per row; an empty or null name skips the theme, and no
                // comments or likes are loaded for it.
                String friendNameById = new FriendDao().findFriendNameById(context, sender_id);

                if (!TextUtils.isEmpty(friendNameById)) {
                    // Comments and likes cost two extra queries per kept theme.
                    mt.commentList = new ThemeCommentDBO().getAllData(mt.id);
                    mt.likeList = new ThemeLikeDBO().getAllData(mt.id);
                    reList.add(mt);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, and the themes collected so far are returned, possibly
            // none.
            e.printStackTrace();
        }
        return reList;
    }

    /**
     * Maps a submission id to its parent message id and returns "" when no row exists, so a
     * missing row looks the same as a stored empty value.
     */
    public String queryThwId(String phw_id) {
        MessageTheme theme = findById(phw_id);
        return theme != null ? theme.message_id : "";
    }

    /**
     * Applies only to non-teachers with a non-empty page. It fetches the user's first non-draft
     * submission for hw_id and, if the page already contains it, moves it to index 0. A submission
     * that falls on another page is not pulled in. contains and remove use MessageTheme equality,
     * so the match depends on how that class defines equals.
     */
    private void processPHWSelf(String hw_id, User user, DBO instance, List<MessageTheme> list) throws SQLException {
        if (BeanUtils.noEmptyList(list)) {// 判断公布作业在家长版中自己提交的作业是否在首位
            if (!user.isTeacher()) {
                QueryBuilder<?, ?> bueryBuilder = instance.queryBuilder(MessageTheme.class);
                bueryBuilder.where().eq("message_id", hw_id).and().ne("statu", SendState.DRAFT).and().eq("sender_id", user.getUserId());
                bueryBuilder.limit(1);
                MessageTheme selfHw = (MessageTheme) instance.queryObject(MessageTheme.class, bueryBuilder);
                if (selfHw != null) {
                    if (list.contains(selfHw)) {// 包含自己提交的作业
                        list.remove(selfHw);
                        list.add(0, selfHw);
                    }
                }
            }
        }
    }

    /**
     * 更新家校圈消息表 阅读状态
     */
    public void updateAllReadStatu(int message_type) {
        // Sets is_read to 1 on every row of the given message_type. Only SQLException is caught
        // here; other runtime exceptions reach the caller.
        RuntimeExceptionDao dao = DBO.getInstance(RRTApplication.getContext()).getDao(MessageTheme.class); // 表相应的DAO
        UpdateBuilder updateBuilder = dao.updateBuilder();
        try {
            StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", 1);
            Where where = statementBuilder.where();
            where.eq("message_type", message_type);
            updateBuilder.setWhere(where);
            DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, updateBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找未读消息的数目
     */
    public long queryNoReadNum(Integer messageType) {
        // Counts rows with is_read 0 and the given type. A SQL failure returns 0, which looks the
        // same as having nothing unread.
        long countOf = 0;
        QueryBuilder<MessageTheme, String> queryBuilder = DBO.getInstance(RRTApplication.getContext()).queryBuilder(MessageTheme.class);
        try {
            Where<MessageTheme, String> where = queryBuilder.where();
            where.eq("is_read", 0).and().eq("message_type", messageType);
            countOf = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return countOf;
    }

    /**
     * Returns non-draft themes of one message_type, newest first, with comments and likes
     * attached. Unlike getCirclePageData, there is no role split or sender filter, so each full
     * page holds exactly limitSize themes.
     */
    public List<MessageTheme> getPageData(int offset, int message_type) {
        List<MessageTheme> reList = new ArrayList<MessageTheme>();
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(MessageTheme.class);
            Where<?, ?> where = bueryBuilder.where();
            where.eq("message_type", message_type);
            where.and();
            where.ne("statu", SendState.DRAFT);

            bueryBuilder.orderBy("create_at", false);
            bueryBuilder.offset(offset);
            bueryBuilder.limit(limitSize);

            List<MessageTheme> list = DBO.getInstance(RRTApplication.getContext()).queryList(MessageTheme.class, bueryBuilder);
            for (MessageTheme mt : list) {
                mt.commentList = new ThemeCommentDBO().getAllData(mt.id);
                mt.likeList = new ThemeLikeDBO().getAllData(mt.id);
                reList.add(mt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reList;
    }

    /**
     * Type 9 removes only drafts with the same message_id, so each message of that type keeps its
     * own draft; every other type removes all drafts of that type. The caller's object is switched
     * to DRAFT status before the insert. Returns true when the insert reports at least one row.
     */
    public boolean saveDraft(MessageTheme messageTheme) {
        boolean reb = false;
        try {
            if (messageTheme.message_type == 9) {
                delDraft(messageTheme.message_type, messageTheme.message_id);
            } else {
                delDraft(messageTheme.message_type);
            }
            messageTheme.statu = SendState.DRAFT;
            int num = DBO.getInstance(RRTApplication.getContext()).insert(MessageTheme.class, messageTheme);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Returns the first draft of the given type, or null when there is none or the query fails; it
     * pairs with delDraft(int).
     */
    public MessageTheme getDraft(int message_type) {
        MessageTheme mt = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(MessageTheme.class);
            Where<?, ?> where = bueryBuilder.where();

            where.eq("message_type", message_type);
            where.and();
            where.eq("statu", SendState.DRAFT);

            mt = (MessageTheme) DBO.getInstance(RRTApplication.getContext()).queryObject(MessageTheme.class, bueryBuilder);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mt;
    }

    /**
     * Narrows the draft lookup by message_id as well, matching the type-9 path of saveDraft.
     */
    public MessageTheme getDraft(int message_type, String thw_id) {
        MessageTheme mt = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(MessageTheme.class);
            Where<?, ?> where = bueryBuilder.where();

            where.eq("message_type", message_type);
            where.and();
            where.eq("message_id", thw_id);
            where.and();
            where.eq("statu", SendState.DRAFT);

            mt = (MessageTheme) DBO.getInstance(RRTApplication.getContext()).queryObject(MessageTheme.class, bueryBuilder);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mt;
    }

    /**
     * Deletes drafts matching the status, message_id and type together. Returns false both when
     * nothing matched and when an error occurred.
     */
    public boolean delDraft(int message_type, String thw_id) {
        boolean reb = false;
        try {
            DeleteBuilder deletebuilder = DBO.getInstance(RRTApplication.getContext()).getDao(MessageTheme.class).deleteBuilder();

            Where where = deletebuilder.where();
            where.eq("statu", SendState.DRAFT);
            where.and();
            where.eq("message_id", thw_id);
            where.and();
            where.eq("message_type", message_type);
            int num = DBO.getInstance(RRTApplication.getContext()).delete(MessageTheme.class, deletebuilder);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Deletes every draft of the given type regardless of message_id; true only if at least one
     * row was removed.
     */
    public boolean delDraft(int message_type) {
        boolean reb = false;
        try {
            DeleteBuilder deletebuilder = DBO.getInstance(RRTApplication.getContext()).getDao(MessageTheme.class).deleteBuilder();

            Where where = deletebuilder.where();
            where.eq("statu", SendState.DRAFT);
            where.and();
            where.eq("message_type", message_type);
            int num = DBO.getInstance(RRTApplication.getContext()).delete(MessageTheme.class, deletebuilder);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Updates the stored row identified by the entity's id; false when no row matched or an
     * exception was caught.
     */
    public boolean modify(MessageTheme messageTheme) {
        boolean reb = false;
        try {
            int num = DBO.getInstance(RRTApplication.getContext()).update(MessageTheme.class, messageTheme);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Converts server messages into themes and inserts them in one call; true when the insert
     * reports a positive row count.
     */
    public boolean saveMessageToMessageTheme(List<Message> list) {
        boolean reb = false;
        try {
            List<MessageTheme> messageThemeList = messageToMessageTheme(list);
            int num = DBO.getInstance(RRTApplication.getContext()).insert(MessageTheme.class, messageThemeList);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Maps each Message to a new incoming theme (is_come 1, unread, SUCCESS). If the body starts
     * with "{", it is parsed as JSON: text takes "content" and attach_json takes "url". For
     * example, {"subject":"a","content":"b","url":[x]} gives text "b" and attach_json "[x]", and
     * the subject is dropped.
     */
    private List<MessageTheme> messageToMessageTheme(List<Message> list) {
        List<MessageTheme> reList = null;
        try {
            reList = new ArrayList<MessageTheme>();
            for (Message message : list) {
                MessageTheme mt = new MessageTheme();
                String content = message.getContent();
                // 通知、请假条的正文为 {"subject","content","url":[附件]}
                mt.id = message.message_id;
                mt.message_type = message.message_type;
                mt.sender_id = message.sender_id;
                mt.receiver_id = message.receiver_id;
                mt.receivers = message.receivers;
                mt.create_at = message.created_at;
                mt.message_source = message.message_source;
                mt.is_come = 1;
                mt.is_read = 0;
                mt.statu = SendState.SUCCESS;
                mt.text = content;
                // Bodies that do not look like JSON are stored unchanged as text.
                if (!TextUtils.isEmpty(content) && content.trim().startsWith("{")) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(content);
                        // optString yields "" when the key is absent, so a JSON body without
                        // "content" stores empty text rather than the raw body.
                        mt.text = json.optString("content");
                        if (json.has("url") && !json.isNull("url")) {
                            mt.attach_json = json.get("url").toString();
                        }
                    } catch (org.json.JSONException e) {
                        // If parsing fails, text keeps the raw body assigned above and attach_json
                        // stays unset.
                        e.printStackTrace();
                    }
                }
                reList.add(mt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reList;
    }

    /**
     * Looks up a single theme by primary id; null when absent or on error.
     */
    public MessageTheme findMessageThemeById(String messageThemeId) {
        MessageTheme mt = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(MessageTheme.class);
            bueryBuilder.where().eq("id", messageThemeId);
            mt = (MessageTheme) DBO.getInstance(RRTApplication.getContext()).queryObject(MessageTheme.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mt;
    }

    /**
     * Returns every row for a message id, including drafts. On failure it returns null rather than
     * an empty list.
     */
    public List<MessageTheme> queryListByMsgId(String messageId) {
        List<MessageTheme> mt = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(MessageTheme.class);
            bueryBuilder.where().eq("message_id", messageId);
            mt = DBO.getInstance(RRTApplication.getContext()).queryList(MessageTheme.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mt;
    }

    /**
     * Delegates to saveLocalMarkedAll, which marks every submission of the message and the
     * HWContent entry.
     */
    public boolean updateHwCorrectStatu(String thw_id) {
        return saveLocalMarkedAll(thw_id);
    }

    /**
     * 更新消息表 阅读状态
     */
    public void updateHWReadStatu(String[] hwIdArray, int readStatu) {
        // Sets is_read to readStatu on all rows whose id is in hwIdArray, using a single IN
        // clause.
        RuntimeExceptionDao dao = DBO.getInstance(RRTApplication.getContext()).getDao(MessageTheme.class); // 表相应的DAO
        UpdateBuilder updateBuilder = dao.updateBuilder();
        try {
            StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", readStatu);
            Where where = statementBuilder.where();
            where.in("id", (Object[]) hwIdArray);
            updateBuilder.setWhere(where);
            DBO.getInstance(RRTApplication.getContext()).update(MessageTheme.class, updateBuilder);// update
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Primary-id lookup used by most flag setters below; null when the row is absent.
     */
    public MessageTheme findById(String id) {
        MessageTheme mt = null;
        try {
            QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(MessageTheme.class);
            bueryBuilder.where().eq("id", id);
            mt = (MessageTheme) DBO.getInstance(RRTApplication.getContext()).queryObject(MessageTheme.class, bueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mt;
    }

    /**
     * Marks the caller's object as submitted, then inserts it or updates an existing row with the
     * same id.
     */
    public boolean save(MessageTheme messageTheme) {
        boolean reb = false;
        try {
            messageTheme.is_submit = 1;
            int num = DBO.getInstance(RRTApplication.getContext()).insertOrUpdate(MessageTheme.class, messageTheme);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Bulk insert-or-update that, unlike the single-entity save, leaves is_submit as the caller
     * set it.
     */
    public boolean save(List<MessageTheme> list) {
        boolean reb = false;
        try {
            int num = DBO.getInstance(RRTApplication.getContext()).insertOrUpdate(MessageTheme.class, list);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /*运用于本地的评优*/
    public boolean saveLocalApprasied(String theme_id) {
        // Sets is_excellent to 1 by loading the row and writing it back. An unknown id makes mt
        // null, which leads to a caught exception and false.
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            MessageTheme mt = dbo.findById(theme_id);
            mt.is_excellent = 1;
            reb = dbo.modify(mt);// 保存到本地数据库
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Clears is_excellent by the same load, modify and write-back sequence.
     */
    public boolean delLocalApprasied(String theme_id) {
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            MessageTheme mt = dbo.findById(theme_id);
            mt.is_excellent = 0;
            reb = dbo.modify(mt);// 保存到本地数据库
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /*发送小红花*/
    public boolean saveLocalFlower(String theme_id) {
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            MessageTheme mt = dbo.findById(theme_id);
            mt.is_red_flower = 1;
            reb = dbo.modify(mt);// 保存到本地数据库
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Clears is_red_flower in the same way.
     */
    public boolean delLocalFlower(String theme_id) {
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            MessageTheme mt = dbo.findById(theme_id);
            mt.is_red_flower = 0;
            reb = dbo.modify(mt);// 保存到本地数据库
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /*查找已批阅的数量*/
    public long queryMarkNum(String thw_id) {
        // Counts rows of the message with is_marking 1; there is no status filter, so marked
        // drafts are counted too. A SQL error yields 0.
        long countOf = 0;
        QueryBuilder<MessageTheme, String> queryBuilder = DBO.getInstance(RRTApplication.getContext()).queryBuilder(MessageTheme.class);
        try {
            Where<MessageTheme, String> where = queryBuilder.where();
            where.eq("message_id", thw_id);
            where.and();
            where.eq("is_marking", 1);
            countOf = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return countOf;
    }

    // 已发布的普通的圈消息 全部批阅
    public boolean saveLocalMarkedAll(String thw_id) {
        // Marks every row of the message, then updates the HWContent correction status. Individual
        // modify results are ignored, so true means only that no exception occurred; a null list
        // from queryListByMsgId throws inside the loop and gives false.
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            List<MessageTheme> themeList = dbo.queryListByMsgId(thw_id);
            for (MessageTheme mt : themeList) {
                mt.is_marking = 1;
                dbo.modify(mt);
            }
            HWContentDBO hwContentDBO = new HWContentDBO();
            hwContentDBO.updateCorrectStatu(thw_id);
            reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * For each entry with a non-empty id and a stored theme, writes read_num into no_read_num.
     * is_all_post_read is set when the stored total is positive and equals read_num: a total of 30
     * with 30 read sets it, 29 read does not, and a total of 0 never does. The flag is never
     * cleared here.
     */
    public boolean updatePostRead(List<HWContentStatus.HwMsgsEntity> hwContentStatus) {
        boolean reb = false;
        try {
            for (HWContentStatus.HwMsgsEntity hwM : hwContentStatus) {
                if (!TextUtils.isEmpty(hwM.message_id)) {
                    MessageTheme messageTheme = findById(hwM.message_id);
                    if (messageTheme != null) {
                        int submitNum = hwM.read_num;
                        int totalNum = messageTheme.getTotal_num();
                        if (totalNum > 0 && totalNum == submitNum) {
                            messageTheme.is_all_post_read = 1;// 全部阅读
                        }
                        messageTheme.no_read_num = submitNum;// 更新已阅读数量
                        // The non-short-circuit | makes modify run for every theme; the result is
                        // true if any update succeeded.
                        reb = reb | modify(messageTheme);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    // 已发布的来回执的圈消息 全部批阅
    public boolean savePostRead(String thw_id) {
        // Updates HWContent first and only then marks the submissions, so an exception from that
        // update leaves every submission unmarked.
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            HWContentDBO hwContentDBO = new HWContentDBO();
            hwContentDBO.updateCorrectAndReadStatu(thw_id);
            List<MessageTheme> themeList = dbo.queryListByMsgId(thw_id);
            for (MessageTheme mt : themeList) {
                mt.is_marking = 1;
                dbo.modify(mt);
            }
            reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Marks one submission and, when thw_id is non-empty, also the parent HWContent entry. A
     * missing submission is skipped silently, and the method still returns true unless an
     * exception occurs.
     */
    public boolean saveLocalMarkedOne(String phw_id, String thw_id) {
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            MessageTheme mt = dbo.findById(phw_id);
            if (mt != null) {
                mt.is_marking = 1;
                dbo.modify(mt);
            }

            if (!TextUtils.isEmpty(thw_id)) {// 当不为空时 才批阅发布作业
                HWContentDBO hwContentDBO = new HWContentDBO();
                hwContentDBO.updateCorrectStatu(thw_id);
            }
            reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /*更新请假状态*/
    public boolean updateQingJiaStatu(String id, int status) {
        // Status 3 sets is_release to 1 and leaves leave_status untouched; any other status is
        // written into leave_status. This is a column update by id without loading the row; true
        // only if a row matched.
        boolean reb = false;
        DBO instance;
        try {
            instance = DBO.getInstance(RRTApplication.getContext());
            RuntimeExceptionDao dao = instance.getDao(MessageTheme.class);
            UpdateBuilder updateBuilder = dao.updateBuilder();
            try {
                StatementBuilder statementBuilder;
                if (3 == status) {
                    statementBuilder = updateBuilder.updateColumnValue("is_release", 1);
                } else {
                    statementBuilder = updateBuilder.updateColumnValue("leave_status", status);
                }
                Where where = statementBuilder.where();
                where.eq("id", id);

                updateBuilder.setWhere(where);
                int update = instance.update(MessageTheme.class, updateBuilder);
                if (update > 0) {
                    reb = true;
                } else {
                    reb = false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Sets is_post_read to 1 and copies the theme's parent_id in one UPDATE keyed on its id; both
     * column values go on the same builder that the where clause is attached to.
     */
    public boolean saveLocalPostRead(MessageTheme messageTheme) {
        boolean reb = false;
        try {
            DBO instance = DBO.getInstance(RRTApplication.getContext());
            RuntimeExceptionDao dao = instance.getDao(MessageTheme.class);
            UpdateBuilder updateBuilder = dao.updateBuilder();
            try {
                StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_post_read", 1);
                updateBuilder.updateColumnValue("parent_id", messageTheme.parent_id);
                Where where = statementBuilder.where();
                where.eq("id", messageTheme.id);

                updateBuilder.setWhere(where);
                int update = instance.update(MessageTheme.class, updateBuilder);
                if (update > 0) {
                    reb = true;
                } else {
                    reb = false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Passes null for thw_id, so only the submission is marked and HWContent is not touched.
     */
    public boolean updateOneHwCorrectStatu(String phw_id) {
        return saveLocalMarkedOne(phw_id, null);
    }

    /**
     * Applies each status in turn and returns the result of the last entry only; an empty list
     * returns false.
     */
    public boolean saveLeaveStatus(List<LeaveStatus> statuList) {
        boolean reb = false;
        try {
            MessageThemeDBO dbo = new MessageThemeDBO();
            for (LeaveStatus status : statuList) {
                reb = saveLeaveStatus(status.message_id, status.status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Uses the same rule for 3 as updateQingJiaStatu, but by load and write-back. It returns true
     * even when modify updated nothing; an unknown id throws on mt and gives false.
     */
    public boolean saveLeaveStatus(String message_id, int leaveStatu) {
        try {
            MessageTheme mt = findById(message_id);
            if (3 == leaveStatu) {
                mt.is_release = 1;// 代表服务端已经修改为 是否批准/不批准情况
            } else {// 批准或者不批准
                mt.leave_status = leaveStatu;
            }
            modify(mt);// 保存到本地数据库
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*修改作业的阅读状态*/
    public void updateHWContentReadStatu(String thw_id) {
        // Sets is_read to 1 on every row whose message_id equals thw_id.
        RuntimeExceptionDao dao = DBO.getInstance(RRTApplication.getContext()).getDao(MessageTheme.class); // 表相应的DAO
        UpdateBuilder updateBuilder = dao.updateBuilder();
        try {
            StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", 1);
            Where where = statementBuilder.where();
            where.eq("message_id", thw_id);
            updateBuilder.setWhere(where);
            DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, updateBuilder);// update
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the theme's comments and likes before the theme row itself. If that final delete
     * matches nothing or fails, the comments and likes are already gone. Returns true only when
     * the theme row was removed.
     */
    public boolean deleteById(String id) {
        boolean reb = false;
        try {
            DeleteBuilder deletebuilder = DBO.getInstance(RRTApplication.getContext()).getDao(MessageTheme.class).deleteBuilder();
            deletebuilder.where().eq("id", id);
            // 删除消息观点的相关数据
            new ThemeCommentDBO().deleteByThemeId(id);
            // 点赞的相关数据
            new ThemeLikeDBO().deleteByThemeId(id);

            int num = DBO.getInstance(RRTApplication.getContext()).delete(MessageTheme.class, deletebuilder);
            if (num > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }
}
