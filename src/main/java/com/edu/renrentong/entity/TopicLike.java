/*
 * Stores one like on a topic in the bjq_topic_like table and carries it through Parcels. The
 * Parcel constructor and writeToParcel use the same field order, and equals matches likes by their
 * primary-key id.
 */
package com.edu.renrentong.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bjq_topic_like")
public class TopicLike implements Parcelable {

    /**
     * TOPIC_ID matches the column ORMLite names after the foreign topic field.
     */
    public static final String TOPIC_ID = "topic_id";
    public static final String CREATE_TIME = "createtime";

    @DatabaseField
    public int likeUserId;          // 点赞人id

    @DatabaseField
    public String likeUserName;

    // 点赞所属主题
    @DatabaseField(foreign = true)
    public Topic topic;

    /**
     * Primary key in the table and also the key equals compares.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String createtime;    // 创建时间

    public TopicLike() {
    }

    /**
     * Reads id, createtime, likeUserId, likeUserName and topic, the same order writeToParcel
     * writes them.
     */
    public TopicLike(Parcel in) {
        id = in.readString();
        createtime = in.readString();
        likeUserId = in.readInt();
        likeUserName = in.readString();
        topic = in.readParcelable(Topic.class.getClassLoader());
    }

    /**
     * A null id on this side throws inside the try, which is caught, so the result is false.
     */
    @Override
    public boolean equals(Object o) {
        // 两个的id相同,则认为相同
        try {
            if (o instanceof TopicLike) {
                TopicLike topicLike = (TopicLike) o;
                return id.equals(topicLike.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static final Creator<TopicLike> CREATOR = new Creator<TopicLike>() {
        @Override
        public TopicLike createFromParcel(Parcel in) {
            return new TopicLike(in);
        }

        @Override
        public TopicLike[] newArray(int size) {
            return new TopicLike[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(createtime);
        parcel.writeInt(likeUserId);
        parcel.writeString(likeUserName);
        parcel.writeParcelable(topic, i);
    }


}
