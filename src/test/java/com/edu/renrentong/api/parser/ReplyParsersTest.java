/*
 * Feeds each API reply parser a JSON string (an XML string for resources) shaped like a back-end
 * reply, and checks the beans it builds. Every check uses a new parser on a literal, so tests
 * share no state apart from the BODY constant. BODY is a JSON object carried as a string value,
 * which lets several tests check that a parser unpacks a nested body into text and attachments.
 * The Robolectric runner supplies the application that ErrorHelper needs to turn a DataParseError
 * into a message.
 */
package com.edu.renrentong.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.rrt.parser.BaseBeanParser;
import com.edu.renrentong.entity.AdertisingItem;
import com.edu.renrentong.entity.AdvertisingInfo;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HomeWorkDetail;
import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageGroupInfo;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ResDescription;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.parser.TeacherParser;
import com.valrivel.common.exception.DataParseError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Each parser on the reply form that the back end gives its caller. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsersTest {

    /**
     * Escaped twice, once for Java and once for JSON, so that inside a quoted "text" or "content"
     * value it reaches the parser as a string holding an object with subject, content and a
     * one-entry url list. Parsers that unpack it give "背诵" as text and "/a.jpg" as the first
     * attachment.
     */
    private static final String BODY = "{\\\"subject\\\":\\\"1\\\",\\\"content\\\":\\\"背诵\\\","
            + "\\\"url\\\":[{\\\"type\\\":\\\"1001\\\",\\\"source_url\\\":\\\"/a.jpg\\\"}]}";

    @Test
    public void publishedHomeworkIsOwnReadAndUnpacksItsBody() throws Exception {
        // The reply uses the key spelling "recivers", which lands in receivers. A homework the
        // user published comes back as outgoing (is_come 0) and already read (is_read 1).
        HWContent hw = new HWPublishParser().parse("{\"sender_id\":\"1001\",\"message_id\":\"m1\",\"message_type\":\"7\","
                + "\"recivers\":\"1002,1006\",\"created_at\":\"2026-01-02 08:00:00\",\"text\":\"" + BODY + "\"}");
        assertEquals("m1", hw.message_id);
        assertEquals(7, hw.message_type);
        assertEquals("1002,1006", hw.receivers);
        assertEquals(0, (int) hw.is_come);
        assertEquals(1, hw.is_read);
        assertEquals("背诵", hw.text);
        assertEquals("/a.jpg", hw.getAttach_list().get(0).source_url);

        // A text that is not JSON is kept as it is, and a reply holding only an "error" object
        // parses to null rather than throwing.
        assertEquals("纯文本", new HWPublishParser().parse("{\"message_id\":\"m2\",\"text\":\"纯文本\"}").text);
        assertNull(new HWPublishParser().parse("{\"error\":{}}"));
    }

    @Test
    public void homeworkDetailReadsCommentsAndLikes() throws Exception {
        // Comments come from "msgs" and likes from "likes". A comment's content is itself a JSON
        // string whose content field becomes the comment text.
        HomeWorkDetail detail = new HomeWorkParser().parse("{\"msgs\":[{\"parise_id\":\"c1\",\"message_id\":\"m1\","
                + "\"user_id\":\"1002\",\"create_at\":\"t\",\"content\":\"{\\\"content\\\":\\\"好\\\"}\","
                + "\"relation_id\":null}],\"likes\":[{\"parise_id\":\"l1\",\"message_id\":\"m1\",\"user_id\":\"1003\","
                + "\"create_at\":\"t\"}]}");
        assertEquals(1, detail.commentList.size());
        assertEquals("好", detail.commentList.get(0).content);
        // A JSON null relation_id stays a Java null, not the string "null".
        assertNull(detail.commentList.get(0).relation_id);
        assertEquals("1003", detail.likeList.get(0).user_id);
        // With neither list present, the comment list is empty rather than null.
        assertTrue(new HomeWorkParser().parse("{}").commentList.isEmpty());
    }

    @Test(expected = DataParseError.class)
    public void aCommentWithoutItsThemeFailsTheWholeList() throws Exception {
        new LeaveReplyListParser().parse("{\"msgs\":[{\"parise_id\":\"c1\",\"user_id\":\"1\",\"create_at\":\"t\"}]}");
    }

    @Test
    public void leaveRepliesSendsAndStatuses() throws Exception {
        List<ThemeComment> replies = new LeaveReplyListParser().parse("{\"msgs\":[{\"parise_id\":\"r1\","
                + "\"message_id\":\"L1\",\"user_id\":\"1001\",\"create_at\":\"t\",\"content\":\"{\\\"content\\\":\\\"准假\\\"}\","
                + "\"relation_user_id\":\"1002\"}]}");
        // A reply's message_id is stored as theme_id, which ties it to the leave request it
        // answers.
        assertEquals("L1", replies.get(0).theme_id);
        assertEquals("准假", replies.get(0).content);
        assertEquals("1002", replies.get(0).relation_user_id);
        assertTrue(new LeaveReplyListParser().parse("{}").isEmpty());

        // For a sent leave request, message_id becomes the MessageTheme id and the string
        // message_type "8" becomes the int 8.
        MessageTheme sent = new LeaveSendParser().parse("{\"sender_id\":\"1002\",\"message_id\":\"L2\",\"message_type\":\"8\","
                + "\"recivers\":\"1001\",\"created_at\":\"t\",\"text\":\"" + BODY + "\"}");
        assertEquals("L2", sent.id);
        assertEquals(8, sent.message_type);
        assertEquals("1001", sent.receivers);

        List<LeaveStatus> statuses = new LeaveStatuParser().parse("{\"msgs\":[{\"message_id\":\"L1\",\"status\":\"2\"},"
                + "{\"status\":1}]}");
        // The second entry has no message_id and is left out of the result. The first entry's
        // status string "2" is read as the int 2.
        assertEquals(1, statuses.size());
        assertEquals(2, statuses.get(0).status);
    }

    @Test
    public void pulledMessagesAreUnreadArrivalsFromAllThreeLists() throws Exception {
        MessageGroupInfo info = new MessageGroupParser().parse("{\"p2p_message_sync_at\":\"p\",\"group_message_sync_at\":\"g\","
                + "\"p2p_messages\":[{\"sender_id\":\"1001\",\"receiver_id\":\"1002\",\"receiver_type\":\"1\","
                + "\"message_id\":\"a\",\"message_type\":\"1\",\"text\":\"你好\",\"created_at\":\"t1\"}],"
                + "\"group_messages\":[{\"sender_id\":\"1001\",\"receiver_id\":\"g1\",\"receiver_type\":\"2\",\"group_id\":\"g1\","
                + "\"message_id\":\"b\",\"message_type\":\"1\",\"text\":\"大家好\",\"created_at\":\"t2\"}],"
                + "\"public_messages\":[{\"sender_id\":\"1001\",\"message_id\":\"c\",\"message_type\":\"10\","
                + "\"text\":\"通知\",\"receivers\":\"1002,1005\",\"created_at\":\"t3\"}]}");
        // A sync stamp missing from the reply, here public_message_sync_at, stays null.
        assertEquals("p", info.p2p_message_sync_at);
        assertNull(info.public_message_sync_at);
        List<Message> list = info.getMsgList();
        // Rows come out in list order: p2p at index 0, group at 1, public at 2. Index 1 keeps
        // group_id "g1" and index 2 keeps the receivers string.
        assertEquals(3, list.size());
        for (Message m : list) {
            // Every pulled message is marked incoming and unread, whichever list it came from.
            assertEquals(1, (int) m.is_come);
            assertEquals(0, m.is_read);
        }
        assertEquals("g1", list.get(1).group_id);
        assertEquals("1002,1005", list.get(2).receivers);
    }

    @Test
    public void sentMessageTakesItsPictureAsObjectOrString() throws Exception {
        Message m = new MessageSendParser().parse("{\"sender_id\":\"1001\",\"receiver_id\":\"1002\",\"receiver_type\":\"1\","
                + "\"group_id\":\"\",\"message_id\":\"s1\",\"message_type\":\"2\","
                + "\"picture\":{\"thumb_image_url\":\"/t.jpg\",\"source_image_url\":\"/s.jpg\"},\"created_at\":\"t\"}");
        // A sent message is marked with send_state 1 and is_come 0, and an empty group_id turns
        // into null.
        assertEquals(1, m.send_state);
        assertEquals(0, (int) m.is_come);
        assertNull(m.group_id);
        assertEquals("/s.jpg", m.source_image_url);
        // "picture" may also be a string holding the JSON object. A reply with no message_id
        // parses to null.
        Message s = new MessageSendParser().parse("{\"message_id\":\"s2\",\"picture\":\"{\\\"thumb_image_url\\\":\\\"/t2.jpg\\\"}\"}");
        assertEquals("/t2.jpg", s.thumb_image_url);
        assertNull(new MessageSendParser().parse("{}"));
    }

    @Test
    public void themeTakesEitherKeyFormAndFallsBackToMessageId() throws Exception {
        MessageTheme t = new MessageThemeParser().parse("{\"message_id\":\"h1\",\"parent_id\":\"1002\",\"created_at\":\"t\","
                + "\"recivers\":\"1001\",\"message_type\":\"9\",\"is_marking\":\"1\",\"cost_time\":\"20\",\"content\":\"" + BODY + "\"}");
        // With no "id" key, message_id serves as the id. created_at is stored as create_at, and
        // the string values "1" and "20" become ints.
        assertEquals("h1", t.id);
        assertEquals("t", t.create_at);
        assertEquals("1001", t.receivers);
        assertEquals(1, t.is_marking);
        assertEquals(20, t.cost_time);
        assertEquals("背诵", t.text);
        assertEquals(1, t.getAttach_list().size());

        // An explicit "id" wins and message_id is kept apart from it. Text that starts with "{"
        // but is not valid JSON is kept whole. A theme with neither key gives null.
        MessageTheme own = new MessageThemeParser().parse("{\"id\":\"s9\",\"message_id\":\"h1\",\"text\":\"{坏\"}");
        assertEquals("s9", own.id);
        assertEquals("h1", own.message_id);
        assertEquals("{坏", own.text);
        assertNull(new MessageThemeParser().parse("{\"text\":\"x\"}"));
    }

    @Test
    public void teacherProfileMayBeWrapped() throws Exception {
        // TeacherParser takes a JSONObject and reads the profile whether or not it sits under a
        // "profile" key. "name" becomes the register name and "real_name" the real name.
        Friend f = new TeacherParser().parse(new JSONObject("{\"profile\":{\"id\":\"1001\",\"name\":\"teacher1\","
                + "\"real_name\":\"王老师\",\"user_type\":\"2\",\"subject\":\"语文\"}}"));
        assertEquals("1001", f.getUserId());
        assertEquals("王老师", f.getRealName());
        assertEquals("语文", f.subject);
        assertEquals("teacher1", new TeacherParser().parse(new JSONObject("{\"name\":\"teacher1\"}")).getRegisterName());
        // FriendParser takes the raw string and also unwraps "profile".
        assertEquals("1003", new FriendParser().parse("{\"profile\":{\"id\":\"1003\",\"real_name\":\"李老师\"}}").getUserId());
    }

    @Test
    public void baseReplyAndErrorReply() throws Exception {
        BaseBean ok = new BaseBeanParser().parse("{\"isSuccess\":1,\"msg\":\"成功\",\"userPhoto\":\"/p.jpg\"}");
        assertTrue(ok.isSuccess());
        assertEquals("/p.jpg", ok.getUserPhoto());
        // isSuccess is true for the value 1 and false when the key is missing.
        assertTrue(!new BaseBeanParser().parse("{\"msg\":\"失败\"}").isSuccess());

        ErrorHelper helper = new ErrorHelper();
        // ErrorHelper reads the message from the DataParseError's JSON text: either from a
        // top-level error_msg or from status.message.
        assertEquals("密码错误", helper.getMessage(RuntimeEnvironment.getApplication(),
                new DataParseError("{\"error_code\":\"1001\",\"error_msg\":\"密码错误\"}")));
        assertEquals("无权限", helper.getMessage(RuntimeEnvironment.getApplication(),
                new DataParseError("{\"status\":{\"message\":\"无权限\"}}")));
    }

    @Test
    public void adItemsAndResourceFilesKeepTheirOwnFields() throws Exception {
        // message_content is a JSON array carried as a string. item_id and item_type are read into
        // the item's own getters, and the type stays the string "2".
        AdvertisingInfo ads = new AdvertisingPerser().parse("{\"version_no\":\"3\",\"message_content\":\"[{\\\"title\\\":\\\"开学\\\","
                + "\\\"batchId\\\":\\\"b1\\\",\\\"content_url\\\":\\\"/c\\\",\\\"item_id\\\":\\\"i7\\\","
                + "\\\"item_type\\\":\\\"2\\\",\\\"image_url\\\":\\\"/p.jpg\\\"}]\"}");
        AdertisingItem item = ads.getMessageContent().get(0);
        assertEquals("i7", item.getItemId());
        assertEquals("2", item.getItemType());

        // Of four file elements, the one with an empty path and the one with no path are dropped,
        // and the rest keep document order.
        ResDescription res = new ResParser().parse("<VCOM><file path=\"/r/1.mp4\"/><file path=\"\"/><file/>"
                + "<file path=\"/r/2.doc\"/></VCOM>");
        assertEquals(2, res.res_list.size());
        assertEquals("/r/1.mp4", res.res_list.get(0).path);
        assertEquals("/r/2.doc", res.res_list.get(1).path);
    }
}
