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
     * Two feedbacks are equal only when all nine fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LearningFeedback that = (LearningFeedback) o;

        // Throws NullPointerException if any field of this object is null; a null field on the
        // other side just gives false.
        return sendId.equals(that.sendId) && sendName.equals(that.sendName) && receivedId.equals(that.receivedId) && recievedName.equals(that.recievedName) && feedBackId.equals(that.feedBackId) && feedBackTime.equals(that.feedBackTime) && feedBackDetail.equals(that.feedBackDetail) && classId.equals(that.classId) && className.equals(that.className);

    }

    /**
     * Uses the same nine fields as equals so equal objects share a hash. Every setter changes it,
     * so do not mutate an instance while it sits in a hash set or map.
     */
    @Override
    public int hashCode() {
        // Each field is folded in with a multiplier of 31; overflow simply wraps. Any null field
        // throws NullPointerException.
        int result = sendId.hashCode();
        result = 31 * result + sendName.hashCode();
        result = 31 * result + receivedId.hashCode();
        result = 31 * result + recievedName.hashCode();
        result = 31 * result + feedBackId.hashCode();
        result = 31 * result + feedBackTime.hashCode();
        result = 31 * result + feedBackDetail.hashCode();
        result = 31 * result + classId.hashCode();
        result = 31 * result + className.hashCode();
        return result;
    }
}
