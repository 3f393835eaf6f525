/*
 * Exercises the message, school-account, theme, homework, signed, recommend, friend and group DAOs
 * on the database of a signed-in teacher. Before each test the stub back end is started through
 * AppRunner and user "1001" of type "2" is added through ProcessUtil. Tests seed rows built by
 * msg, where the sender decides whether a row is incoming. They check results both through the
 * DAO's own queries and through raw SQL counts run by count on DBO.getInstance's readable
 * database.
 */
package com.edu.renrentong.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.SignedItem;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.entity.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The DAOs' own queries on the signed-in user's database: what the chat list and notices rest on. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    /**
     * The Robolectric application, passed to every DAO call that takes a context and to
     * DBO.getInstance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedInAsTeacher() {
        AppRunner.server();
        User me = new User();
        me.setUserId("1001");
        me.setRegisterName("teacher1");
        me.setType("2");
        ProcessUtil.addUser(context, me);
    }

    /**
     * receiver_type is 1 for a person and 2 when a group is given. is_come is 0 only when the
     * sender is "1001", the user added in setup, so rows that user sent count as outgoing. Every
     * row is built with send_state 1.
     */
    private static Message msg(String id, String from, String to, String group, int type, String at, int read, String text) {
        Message m = new Message();
        m.message_id = id;
        m.sender_id = from;
        m.receiver_id = to;
        m.group_id = group;
        m.receiver_type = group == null ? 1 : 2;
        m.message_type = type;
        m.created_at = at;
        m.is_read = read;
        m.is_come = "1001".equals(from) ? 0 : 1;
        m.send_state = 1;
        m.content = text;
        return m;
    }

    /**
     * Returns the first column of the first row, so it is meant for "select count(*)" queries,
     * which always yield one row. The cursor is closed in finally even if reading fails.
     */
    private long count(String sql, String... args) {
        Cursor c = DBO.getInstance(context).getReadableDatabase().rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Eight rows with rising timestamps: chats a and b between 1002 and 1001, c from 1003 (type
     * 2), d in group g1, then notices of types 6, 7, 5 and 10. Only b, sent by 1001, is read. The
     * list is returned so tests can reach rows by index.
     */
    private List<Message> seedChatsAndNotices(MessageDao dao) throws Exception {
        List<Message> all = Arrays.asList(
                msg("a", "1002", "1001", null, 1, "2026-01-01 08:00:01", 0, "早"),
                msg("b", "1001", "1002", null, 1, "2026-01-01 08:00:02", 1, "好"),
                msg("c", "1003", "1001", null, 2, "2026-01-01 08:00:03", 0, "在吗"),
                msg("d", "1002", "g1", "g1", 1, "2026-01-01 08:00:04", 0, "班会"),
                msg("n6", "1003", "1001", null, 6, "2026-01-01 08:00:05", 0, "公告"),
                msg("n7", "1002", "1001", null, 7, "2026-01-01 08:00:06", 0, "作业"),
                msg("p5", "1004", "1001", null, 5, "2026-01-01 08:00:07", 0, "应用"),
                msg("t10", "1003", "1001", null, 10, "2026-01-01 08:00:08", 0, "通知"));
        assertTrue(dao.insert(new ArrayList<Message>(all)));
        return all;
    }

    @Test
    public void chatListShowsTheLatestRowOfEachThreadAndCountsUnreadByKind() throws Exception {
        MessageDao dao = new MessageDao();
        List<Message> all = seedChatsAndNotices(dao);

        List<String> rows = new ArrayList<String>();
        for (Message m : dao.queryAllRecentMsgs()) {
            rows.add(m.content);
        }
        // One row per thread, newest first: g1's "班会" (:04), then 1003's "在吗" (:03), then the 1002
        // chat's latest row "好" (:02), even though that row is outgoing. No notice row of type 5,
        // 6, 7 or 10 appears.
        assertEquals(Arrays.asList("班会", "在吗", "好"), rows);

        // chats and type 7 count as messages; 5 (apps), 6, 10 are counted elsewhere
        assertEquals(4, dao.queryNoReadNumMessages());
        // Type 5 counts only p5. The per-row counts that follow are 1 for b's thread with 1002
        // (only a is unread) and 1 for group g1. For n6 the count is 2 although n6 is the only
        // type-6 row, so that count spans more than type-6 rows.
        assertEquals(1, dao.queryNoReadNum4Apps());
        assertEquals(1, dao.findNoReadNumByMsgTYpe(context, all.get(1)));
        assertEquals(1, dao.findNoReadNumByMsgTYpe(context, all.get(3)));
        assertEquals(2, dao.findNoReadNumByMsgTYpe(context, all.get(4)));

        // Marking 1002 read with type "1" clears that person-to-person thread, but d, sent by 1002
        // into g1, stays unread.
        dao.updateMsgReadState(context, "1002", "1");
        assertEquals(0, dao.findNoReadNumByMsgTYpe(context, all.get(0)));
        assertEquals(1, dao.findNoReadNumByMsgTYpe(context, all.get(3)));
    }

    @Test
    public void oneTeachersHomeworkIsListedAndReadApartAndNoticesAreReadByKind() throws Exception {
        MessageDao dao = new MessageDao();
        seedChatsAndNotices(dao);
        // Adds homework of type 18 from 1002 and from 1003, and a type-12 notice.
        assertTrue(dao.insert(new ArrayList<Message>(Arrays.asList(
                msg("h18", "1002", "1001", null, 18, "2026-01-01 08:00:10", 0, "网上作业"),
                msg("o18", "1003", "1001", null, 18, "2026-01-01 08:00:11", 0, "别班作业"),
                msg("n12", "1004", "1001", null, 12, "2026-01-01 08:00:12", 0, "校园通知")))));

        List<String> homework = new ArrayList<String>();
        // Only 1002's homework comes back, type 18 and type 7 together, newest first: h18 (:10)
        // ahead of n7 (:06). 1003's o18 is not included.
        for (Message m : dao.readHomeWork(context, 7, "1002", 0, 20)) {
            homework.add(m.message_id);
        }
        assertEquals(Arrays.asList("h18", "n7"), homework);
        dao.updateHomeWorkRead("1002");
        // Marking 1002's homework read leaves o18 as the one unread row of types 7 and 18.
        assertEquals(1, count("select count(*) from message where is_read=0 and message_type in (7,18)"));

        // Marks type 6 read. The type-12 notice n12 keeps is_read 0, so the call does not reach
        // other notice types.
        dao.updateNoticesRead(context, 6);
        assertEquals(0, count("select count(*) from message where message_id='n6' and is_read=0"));
        assertEquals(1, count("select count(*) from message where message_id='n12' and is_read=0"));
    }

    @Test
    public void deletingAThreadKeepsOtherThreadsAndDraftsStayOutOfTheChat() throws Exception {
        MessageDao dao = new MessageDao();
        List<Message> all = seedChatsAndNotices(dao);
        // send_state 4 marks the row as a draft. queryDraftMsg finds it by the contact "1003" and
        // a null group.
        Message draft = msg("draft", "1001", "1003", null, 1, "2026-01-01 08:00:09", 1, "未发完");
        draft.send_state = 4;
        dao.insertMsg(context, draft);
        assertEquals("未发完", dao.queryDraftMsg(context, "1003", null));
        // 1003 now has c and the draft, yet the chat list holds a single row.
        assertEquals(1, dao.readChatMsgList(context, "1003", "1", 0, 20).size());
        dao.deleteDraftMsg(context, "1003", null);
        assertNull(dao.queryDraftMsg(context, "1003", null));

        // Deleting through b removes the two rows of the 1002 chat (a and b). n7 from 1002 and d
        // in g1 survive.
        assertEquals(2, dao.deleteThreadMsg(all.get(1)));
        assertEquals(0, count("select count(*) from message where message_id in ('a','b')"));
        assertEquals(1, count("select count(*) from message where message_id='n7'"));
        assertEquals(1, count("select count(*) from message where group_id='g1'"));

        // A type-18 message whose sender has no rows still deletes 2 rows: n6 and n7, the rows of
        // types 6 and 7. Types 5 and 10 are untouched.
        Message homework = msg("x", "1009", "1001", null, 18, "t", 0, "");
        assertEquals(2, dao.deleteThreadMsg(homework));
        assertEquals(0, count("select count(*) from message where message_type in (6,7)"));
        assertEquals(2, count("select count(*) from message where message_type in (5,10)"));
    }

    /**
     * The same number serves as row id and message id, and content is a JSON array whose first
     * title is what the tip methods return.
     */
    private static SnSendmessagelog schoolMessage(int id, String school, long at, String title) {
        SnSendmessagelog m = new SnSendmessagelog();
        m.setId(id);
        m.setMessageId(id);
        m.setSchoolId(school);
        m.setCreateTime(new Date(at));
        m.setContent("[{\"title\":\"" + title + "\"}]");
        return m;
    }

    @Test
    public void schoolAccountMessagesCountUnreadShowTheNewestTitleAndDelete() {
        SchoolNoMessageDao dao = new SchoolNoMessageDao();
        Group<SnSendmessagelog> list = new Group<SnSendmessagelog>();
        list.add(schoolMessage(1, "s1", 1000L, "旧"));
        list.add(schoolMessage(2, "s1", 3000L, "新"));
        list.add(schoolMessage(3, "s2", 2000L, "二校"));
        dao.insert(context, list);
        Group<SnSendmessagelog> again = new Group<SnSendmessagelog>();
        again.add(schoolMessage(1, "s1", 1000L, "旧"));
        // Message 1 is inserted again; the unread count for s1 below stays 2, so no duplicate row
        // was added.
        dao.insert(context, again);

        assertEquals(2, dao.getNoReadMessageNum(context, "s1"));
        // The tip is the title with the latest create time: "新" at 3000 ms beats "旧" at 1000 ms.
        // Across all schools it also beats s2's 2000 ms.
        assertEquals("新", dao.getLastMessageTip(context, "s1"));
        assertEquals("新", dao.getLastMessageAllTip(context));
        dao.updateReadState(context, "s1");
        assertEquals(0, dao.getNoReadMessageNum(context, "s1"));
        assertEquals(1, dao.getNoReadMessageNum(context, "s2"));
        dao.deleteMsgBySchoolId(context, "s1");
        // With no rows left for s1, its tip is the empty string rather than null, and the overall
        // tip falls back to s2's title.
        assertEquals("", dao.getLastMessageTip(context, "s1"));
        assertEquals("二校", dao.getLastMessageAllTip(context));
    }

    @Test
    public void pushedNoticesLeaveNotesAndHomeworkGoToTheirListsOnce() {
        Message notice = msg("m10", "1003", "1001", null, 10, "t1", 0,
                "{\"content\":\"开会\",\"url\":[{\"type\":\"1001\",\"source_url\":\"/a.jpg\"}]}");
        Message leave = msg("m8", "1002", "1001", null, 8, "t2", 0, "{\"content\":\"请假\"}");
        Message plainLeave = msg("m7", "1002", "1001", null, 8, "t1", 0, "{病假");
        Message homework = msg("m9", "1003", "1001", null, 9, "t3", 0, "{\"content\":\"背诵\"}");
        Message chat = msg("m1", "1002", "1001", null, 1, "t4", 0, "你好");
        MessageToOtherBusinessDBO dbo = new MessageToOtherBusinessDBO();
        // Type 10 and type 8 messages become themes. The content field of their JSON becomes the
        // text and the url array goes into attach_json. The type 9 message goes to hw_content, and
        // the type 1 chat goes to neither.
        dbo.saveMessageToOtherBusiness(Arrays.asList(plainLeave, notice, leave, homework, chat));
        // Saving the homework a second time leaves one hw_content row, as the count at the end
        // shows.
        dbo.saveMessageToOtherBusiness(Arrays.asList(homework));

        MessageThemeDBO themes = new MessageThemeDBO();
        assertEquals("开会", themes.findById("m10").text);
        assertTrue(themes.findById("m10").attach_json.contains("/a.jpg"));
        assertEquals("请假", themes.findById("m8").text);
        // Content that is not valid JSON is kept whole as the theme text.
        assertEquals("{病假", themes.findById("m7").text);
        assertNull(themes.findById("m1"));
        HWContent hw = new HWContentDBO().findHWContentByMsgId("m9");
        assertEquals("背诵", hw.text);
        assertEquals(0, hw.is_read);
        assertEquals(1, count("select count(*) from hw_content"));
    }

    @Test
    public void signedRecommendedAndGroupMemberRows() {
        SignedStatusDao signed = new SignedStatusDao(context);
        SignedItem item = new SignedItem();
        item.setMessageId("h1");
        // insertOrUpdate on an existing message id returns true and updates in place, so one row
        // remains. An item without a message id is refused with false.
        assertTrue(signed.insertOrUpdate(item));
        SignedItem same = new SignedItem();
        same.setMessageId("h1");
        assertTrue(signed.insertOrUpdate(same));
        assertFalse(signed.insertOrUpdate(new SignedItem()));
        assertEquals(1, count("select count(*) from homework_signed_list"));

        RecommandTypeDao recommands = new RecommandTypeDao();
        for (int i = 1; i <= 3; i++) {
            // Three type-11 rows with later created_at for larger i. Items 1 and 2 get item_type
            // "1" and item 3 gets "2".
            Message m = msg("r" + i, "0", "1001", null, 11, "2026-01-0" + i, 0, null);
            Message.Detail d = new Message.Detail();
            d.setTitle("推荐" + i);
            d.setItem_type(i == 3 ? "2" : "1");
            m.setDetail(d);
            assertTrue(recommands.insert(context, m) > 0);
        }
        // Only item_type "1" rows come back, newest first, so "推荐2" leads. The row is then deleted
        // by its generated id.
        Group<Message> type1 = recommands.readRecommands(context, "1", 0);
        assertEquals(2, type1.size());
        assertEquals("推荐2", type1.get(0).getDetail().getTitle());
        assertTrue(recommands.deleteOneNotice(context, String.valueOf(type1.get(0).id)));
        assertEquals(1, recommands.readRecommands(context, "1", 0).size());
    }

    @Test
    public void groupMembersComeOnlyFromKnownFriendsAndGoWithTheirGroup() throws Exception {
        Friend f = new Friend();
        f.setUserId("1002");
        f.setRealName("李四");
        new FriendDao().insert(context, f);
        GroupFriendDao dao = new GroupFriendDao();
        // Only 1002, who is stored as a friend, becomes a g1 member, and the new member row gets a
        // sort value. 9999, who is unknown, is skipped.
        dao.addGroupMembers(context, "g1", new HashSet<String>(Arrays.asList("1002", "9999")));
        assertEquals(1, count("select count(*) from t_groupFriend where g_id='g1'"));
        assertNotNull(new FriendDao().findFriendById(context, "1002"));
        assertEquals(1, count("select count(*) from t_groupFriend where sort is not null"));

        // Deletes every group-member row, not only g1's.
        assertTrue(dao.deleteFromService(context));
        assertEquals(0, count("select count(*) from t_groupFriend"));

        FriendGroup empty = new FriendGroup();
        empty.setGroupId("7009");
        empty.setGroupName("新群");
        // A group with no members can still be inserted, and it is then found by its id.
        new GroupDao().insertSGGroup(context, empty);
        assertTrue(new GroupDao().GroupIsExist(context, "7009"));
    }
}
