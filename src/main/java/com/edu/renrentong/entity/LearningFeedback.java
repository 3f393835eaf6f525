/*
 * Holds one learning feedback entry: sender and receiver ids and names, the feedback id, time and
 * text, and the class id and name, all as strings with plain accessors. equals and hashCode both
 * use all nine fields by value, so two objects built from the same data count as the same key in
 * sets and maps. Changing any field after putting the object in a hash-based collection changes
 * its hash, so the collection can no longer find it.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

/**
 * 学习反馈bean
 */
public class LearningFeedback implements ApplicationEntity,Serializable{

    private String sendId;
    private String sendName;
    private String receivedId;
    private String recievedName;
    private String feedBackId;
    private String feedBackTime;
    private String feedBackDetail;
    private String classId;
    private String className;

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getReceivedId() {
        return receivedId;
    }

    public void setReceivedId(String receivedId) {
        this.receivedId = receivedId;
    }

    public String getRecievedName() {
        return recievedName;
    }

    public void setRecievedName(String recievedName) {
        this.recievedName = recievedName;
    }

    public String getFeedBackId() {
        return feedBackId;
    }

    public void setFeedBackId(String feedBackId) {
        this.feedBackId = feedBackId;
    }

    public String getFeedBackTime() {
        return feedBackTime;
    }

    public void setFeedBackTime(String feedBackTime) {
        this.feedBackTime = feedBackTime;
    }

    public String getFeedBackDetail() {
        return feedBackDetail;
    }

    public void setFeedBackDetail(String feedBackDetail) {
        this.feedBackDetail = feedBackDetail;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }



    /**
     * Two objects are equal only when they have the same runtime class and all nine fields match.
     */
    @Override
    public boolean equals(Object o) {
        // Identity shortcut skips the field checks for the same object.
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass object never equals a
        // LearningFeedback, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        LearningFeedback that = (LearningFeedback) o;

        // A null field matches only a null field on the other side.
        return (sendId != null ? sendId.equals(that.sendId) : that.sendId == null) && (sendName != null ? sendName.equals(that.sendName) : that.sendName == null) && (receivedId != null ? receivedId.equals(that.receivedId) : that.receivedId == null) && (recievedName != null ? recievedName.equals(that.recievedName) : that.recievedName == null) && (feedBackId != null ? feedBackId.equals(that.feedBackId) : that.feedBackId == null) && (feedBackTime != null ? feedBackTime.equals(that.feedBackTime) : that.feedBackTime == null) && (feedBackDetail != null ? feedBackDetail.equals(that.feedBackDetail) : that.feedBackDetail == null) && (classId != null ? classId.equals(that.classId) : that.classId == null) && (className != null ? className.equals(that.className) : that.className == null);

    }

    /**
     * Uses the same nine fields as equals, so equal objects always give the same hash.
     */
    @Override
    public int hashCode() {
        // Each field is folded in with a multiplier of 31; overflow simply wraps. A null field
        // counts as 0.
        int result = sendId != null ? sendId.hashCode() : 0;
        result = 31 * result + (sendName != null ? sendName.hashCode() : 0);
        result = 31 * result + (receivedId != null ? receivedId.hashCode() : 0);
        result = 31 * result + (recievedName != null ? recievedName.hashCode() : 0);
        result = 31 * result + (feedBackId != null ? feedBackId.hashCode() : 0);
        result = 31 * result + (feedBackTime != null ? feedBackTime.hashCode() : 0);
        result = 31 * result + (feedBackDetail != null ? feedBackDetail.hashCode() : 0);
        result = 31 * result + (classId != null ? classId.hashCode() : 0);
        result = 31 * result + (className != null ? className.hashCode() : 0);
        // Example: all fields null gives 0; only className set to "a" gives 97, since each earlier
        // 0 stays 0 under the multiplications.
        return result;
    }
}
