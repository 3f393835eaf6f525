/*
 * Topic persisted in bjq_topic with doingId as the primary key, and also writable to a Parcel.
 * Comments and likes load lazily from ORMLite foreign collections, while the rendering methods
 * work on the in-memory lists commnetList and likeList. Only the scalar fields and imageList go
 * into the parcel; attachments, comments, likes and the foreign collections do not.
 */
package com.edu.renrentong.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.util.ProcessUtil;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 话题
 * 
 */
@DatabaseTable(tableName = "bjq_topic")
public class Topic implements Comparable,Parcelable {

    public static final String ID = "id";
    public static final String CLASS_ID = "classid";
    public static final String CREATE_TIME = "createtime";
    public static final String USER_NAME = "username";

    public boolean isnet = false;// 是否是从网络获从数据库新鲜的数据
    public boolean empty = false;// 是否为无效的话题。在点击过话题并确认被删除或则不存在的情况下。
    @DatabaseField
    public String attachListJson;

    public String classid;
    /**
     * This is only a stored column; the table key is doingId.
     */
    @DatabaseField
    public String id;
    public int replynum;

    public List<String> imageList;// 预览图

    @DatabaseField(id = true)
    public int doingId;
    @DatabaseField
    public String doingUserId;
    @DatabaseField
    public String doingUserPhoto;
    @DatabaseField
    public String doingUserName;
    @DatabaseField
    public String identity;
    @DatabaseField
    public String doingDesc;
    @DatabaseField
    public String blogDesc;
    @DatabaseField
    public String title;// 标题
    @DatabaseField
    public String blogDescNotLable;
    @DatabaseField
    public String blogTitle;
    @DatabaseField
    public int isOpening;
    @DatabaseField
    public String doingAddTime;
    @DatabaseField
    public String blogAddTime;
    @DatabaseField
    public int liked;//是否已点赞

    /**
     * Orders by doingAddTime compared as plain strings. A null time or an argument that is not a
     * Topic gives -1.
     */
    @Override
    public int compareTo(Object another) {
        try {
            if (another instanceof Topic) {
                Topic her = (Topic) another;
                return this.doingAddTime.compareTo(her.doingAddTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Equal by doingId only, so two copies of one topic match whatever else differs.
     */
    @Override
    public boolean equals(Object another) {
        try {
            if (another instanceof Topic) {
                Topic her = (Topic) another;
                return this.doingId == her.doingId;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @ForeignCollectionField(eager = false)
    public ForeignCollection<TopicComment> dbComments;

    /**
     * Not initialised, so it stays null until assigned.
     */
    public ArrayList<TopicAttach> attachList;

    private ArrayList<TopicComment> commnetList = new ArrayList<TopicComment>();

    @ForeignCollectionField(eager = false)
    public ForeignCollection<TopicLike> dbLikes;

    public ArrayList<TopicLike> likeList = new ArrayList<TopicLike>();

    /**
     * 根据点赞数来显示点赞人的名字列表
     * 
     * @param context
     */
    public void setLikeUsers(Context context, TextView like) {
        // Shows the names only when liked is positive and likeList has entries. Otherwise it hides
        // the view and clears its text so no earlier names remain.
        if (liked > 0 && likeList != null && !likeList.isEmpty()) {
            like.setVisibility(View.VISIBLE);
            like.setFocusable(false);
            like.setLongClickable(false);
            like.setText(addClickablePart(context), TextView.BufferType.SPANNABLE);

        } else {
            like.setVisibility(View.GONE);
            like.setText("");
        }
    }

    /**
     * Removes the comment, then every comment whose pid equals its id. Only direct replies are
     * removed, not replies to those replies.
     */
    public void removeChild(TopicComment entity) {
        commnetList.remove(entity);
        for (Iterator<TopicComment> iterator = commnetList.iterator(); iterator.hasNext();) {
            TopicComment temp = iterator.next();
            if (!TextUtils.isEmpty(temp.pid) && temp.pid.equals(entity.id)) {
                iterator.remove();
            }
        }
    }

    public void setTotalComment(ArrayList<TopicComment> list) {
        this.commnetList = list;
    }

    public ArrayList<TopicComment> getTotalComment() {

        return commnetList;
    }

    /**
     * Flattens top-level comments and their childList replies into one list, each parent followed
     * by its children: [A(a1,a2), B] becomes [A, a1, a2, B]. It expects commnetList to hold only
     * parents; if run again on the flat list, A's children would be added a second time.
     */
    public void buildTotalComment() {
        ArrayList<TopicComment> parents = commnetList;
        commnetList = new ArrayList<TopicComment>();
        for (TopicComment p : parents) {
            commnetList.add(p);
            List<TopicComment> childList = p.childList;
            if (childList != null) {
                for (TopicComment s : childList) {
                    commnetList.add(s);
                }
            }
        }
    }

    /**
     * 
     * 根据点赞数来获取 顶赞列表
     * 
     * @param context
     * @return
     */
    private SpannableStringBuilder addClickablePart(final Context context) {
        // Joins like names with "、" and colours the whole string blue. The first like whose name
        // equals the current user's real name is moved to the front, which reorders likeList
        // itself. For example, [Wang, Li, Zhao] with user Li gives "Li、Wang、Zhao".
        StringBuilder gBuilder = new StringBuilder();
        int showCunt;
        // Size is read before the reorder; removing and re-adding one like leaves it the same.
        showCunt = likeList.size();
        User user = ProcessUtil.getUser(context);
        TopicLike current = null;
        for (int i = 0; i < likeList.size(); i++) {
            if ( likeList.get(i) != null && !TextUtils.isEmpty(likeList.get(i).likeUserName)
                    && likeList.get(i).likeUserName.equals(user.getRealName())) {
                current = likeList.get(i);
                // Breaks after the first match, so only one like is moved.
                likeList.remove(i);
                break;
            }
        }
        if (current != null) {
            likeList.add(0,current);
        }
        for (int i = 0; i < showCunt; i++) {
            gBuilder.append(likeList.get(i).likeUserName + "、");
        }
        // Cuts the last "、" so the names have no trailing separator.
        int index = gBuilder.lastIndexOf("、");
        String likeUserStr = "";
        if (!TextUtils.isEmpty(gBuilder.toString()) && index != -1) {
            likeUserStr = gBuilder.substring(0, index).toString();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        ssb.append(likeUserStr);
        int blue = context.getResources().getColor(R.color.textview_color_blue_2);
        ssb.setSpan(new ForegroundColorSpan(blue), 0, likeUserStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in Topic(Parcel) field for field; booleans travel as
     * one byte each.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isnet ? 1 : 0));
        parcel.writeByte((byte) (empty ? 1 : 0));
        parcel.writeString(attachListJson);
        parcel.writeString(classid);
        parcel.writeString(id);
        parcel.writeInt(replynum);
        parcel.writeStringList(imageList);
        parcel.writeInt(doingId);
        parcel.writeString(doingUserId);
        parcel.writeString(doingUserPhoto);
        parcel.writeString(doingUserName);
        parcel.writeString(identity);
        parcel.writeString(doingDesc);
        parcel.writeString(blogDesc);
        parcel.writeString(title);
        parcel.writeString(blogDescNotLable);
        parcel.writeString(blogTitle);
        parcel.writeInt(isOpening);
        parcel.writeString(doingAddTime);
        parcel.writeString(blogAddTime);
        parcel.writeInt(liked);
    }

    /**
     * CREATOR rebuilds topics through the Parcel constructor below.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    /**
     * No-argument constructor, which ORMLite needs in order to build rows.
     */
    public Topic() {

    }

    /**
     * Reads in writeToParcel's order. dbComments, dbLikes and attachList stay null, and the
     * comment and like lists start empty.
     */
    public Topic(Parcel in) {
        isnet = in.readByte() != 0;
        empty = in.readByte() != 0;
        attachListJson = in.readString();
        classid = in.readString();
        id = in.readString();
        replynum = in.readInt();
        imageList = in.createStringArrayList();
        doingId = in.readInt();
        doingUserId = in.readString();
        doingUserPhoto = in.readString();
        doingUserName = in.readString();
        identity = in.readString();
        doingDesc = in.readString();
        blogDesc = in.readString();
        title = in.readString();
        blogDescNotLable = in.readString();
        blogTitle = in.readString();
        isOpening = in.readInt();
        doingAddTime = in.readString();
        blogAddTime = in.readString();
        liked = in.readInt();
    }

}
