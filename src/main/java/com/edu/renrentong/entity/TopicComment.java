/*
 * Holds one comment on a topic, stored by ORMLite in the bjq_topic_comment table and passed
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, including the nested Topic, the child comments (rebuilt through
 * this class's own CREATOR) and the reply list. buildComment turns the names and text into one
 * coloured line in a TextView. equals treats two comments as the same when their commentId
 * matches.
 */
package com.edu.renrentong.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

// 评论
@DatabaseTable(tableName = "bjq_topic_comment")
public class TopicComment implements Parcelable {

    /**
     * Column names for ORMLite queries; TOPIC_ID matches the column ORMLite creates for the
     * foreign topic field by appending _id to the field name.
     */
    public static final String TOPIC_ID = "topic_id";
    public static final String CREATE_TIME = "createtime";

    public List<TopicComment> childList;        // 子集信息

    public List<ReplyBean> replyBlogList;      // 回复信息

    // 评论所属主题
    @DatabaseField(foreign = true)
    public Topic topic;
    @DatabaseField
    public String gradename;       //年级名称
    @DatabaseField
    public String retruename;
    @DatabaseField
    public String username;
    @DatabaseField
    public String commentTime;       // 评论时间
    @DatabaseField
    public String source;
    @DatabaseField
    public String classid;  //班级id
    @DatabaseField
    public String classname;        //班级名称
    @DatabaseField
    public String pid;
    @DatabaseField
    public String createtime;       // 评论时间
    @DatabaseField
    public String resourceid;        // 资源id
    @DatabaseField
    public String reusername;
    @DatabaseField
    public String gradeid;
    /**
     * commentId is the key equals compares, separate from the primary key id.
     */
    @DatabaseField
    public int commentId;      // 评论id
    /**
     * Primary key of the table; ORMLite uses it to find and update an existing row.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String commentUserName;     // 评论用户名

    @DatabaseField
    public String commentUserPhoto;  // 评论用户头像

    @DatabaseField
    public int commentUserId;

    @DatabaseField
    public int replyUserId;            // 被回复人的Id

    /**
     * replyUserName is not persisted, so a comment loaded from the database has it null and
     * buildComment then leaves out the reply part.
     */
    public String replyUserName;       // 被回复人的 name

    @DatabaseField
    public String commentDesc;         // 评论内容

    public TopicComment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field to one side without the same
     * position on the other shifts every later read.
     */
    protected TopicComment(Parcel in) {
        classid = in.readString();
        classname = in.readString();
        commentDesc = in.readString();
        createtime = in.readString();
        gradeid = in.readString();
        gradename = in.readString();
        id = in.readString();
        commentId = in.readInt();
        commentTime = in.readString();
        pid = in.readString();
        resourceid = in.readString();
        retruename = in.readString();
        reusername = in.readString();
        replyUserId = in.readInt();
        replyUserName = in.readString();
        source = in.readString();
        commentUserName = in.readString();
        commentUserPhoto = in.readString();
        username = in.readString();
        commentUserId = in.readInt();
        topic = in.readParcelable(Topic.class.getClassLoader());
        // Uses this class's own CREATOR, so nested child comments are rebuilt to any depth.
        childList = in.createTypedArrayList(CREATOR);
        replyBlogList = in.createTypedArrayList(ReplyBean.CREATOR);
    }

    public static final Creator<TopicComment> CREATOR = new Creator<TopicComment>() {
        @Override
        public TopicComment createFromParcel(Parcel in) {
            return new TopicComment(in);
        }

        @Override
        public TopicComment[] newArray(int size) {
            return new TopicComment[size];
        }
    };

    /**
     * Write order mirrors the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classid);
        dest.writeString(classname);
        dest.writeString(commentDesc);
        dest.writeString(createtime);
        dest.writeString(gradeid);
        dest.writeString(gradename);
        dest.writeString(id);
        dest.writeInt(commentId);
        dest.writeString(commentTime);
        dest.writeString(pid);
        dest.writeString(resourceid);
        dest.writeString(retruename);
        dest.writeString(reusername);
        dest.writeInt(replyUserId);
        dest.writeString(replyUserName);
        dest.writeString(source);
        dest.writeString(commentUserName);
        dest.writeString(commentUserPhoto);
        dest.writeString(username);
        dest.writeInt(commentUserId);
        // The topic is written with the same flags and read back with Topic's class loader.
        dest.writeParcelable(topic, flags);
        dest.writeTypedList(childList);
        dest.writeTypedList(replyBlogList);
    }

    /**
     * No file descriptors are written, so the content mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /** TextView中，拼出评论内容 */
    public void buildComment(Context context, TextView tv_comment) {
        SpannableString spanStr = new SpannableString("");
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
        // The builder starts empty, so start is 0 and the commenter span covers [0, name length);
        // e.g. "Li" is coloured over 0..2.
        int start = ssb.length();
        int color = context.getResources().getColor(R.color.textview_color_blue_2);

        // 有评论人
        if (!TextUtils.isEmpty(this.commentUserName)) {
            ssb.append(commentUserName);
            ssb.setSpan(new ForegroundColorSpan(color), start, start + commentUserName.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 若有回复人，tv中 先后拼接 回复人
        if (replyUserId != 0 && !TextUtils.isEmpty(replyUserName)) {

            // The reply part needs both a non-zero replyUserId and a name; it appends a fixed
            // two-character escaped text, then colours the replied-to name from its own offset,
            // e.g. after "Li" the name "Wang" spans 4..8.
            ssb.append("\u56de\u590d");
            start = ssb.length();
            ssb.append(replyUserName);
            ssb.setSpan(new ForegroundColorSpan(color), start, start + replyUserName.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The colon is appended in every case, so a comment with neither name shows a line
        // starting with ":".
        ssb.append(":");
        // setText replaces any earlier text in the view; the description is then appended after
        // it, converted by StringUtils.getEmotionContent so emoticon codes show as images.
        tv_comment.setText(ssb);

        // 针对内容中，有表情显示的处理
        tv_comment.append(StringUtils.getEmotionContent(context, tv_comment, commentDesc));
    }

    /**
     * Only commentId is compared, so comments with different ids but equal commentId count as
     * equal, and two comments both holding commentId 0 do too; null or another type gives false.
     */
    @Override
    public boolean equals(Object o) {
        // 两个的评论id相同,则认为相同
        try {
            if (o instanceof TopicComment) {
                TopicComment topicComment = (TopicComment) o;
                return this.commentId == topicComment.commentId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
