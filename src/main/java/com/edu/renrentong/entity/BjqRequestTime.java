/*
 * Derives a paging timestamp from a TopicInfo's doingList: invoke copies the first topic's
 * doingAddTime into bDate when isup is true, otherwise the last topic's into aDate, and returns
 * this so the getters can be chained.
 */
package com.edu.renrentong.entity;

public class BjqRequestTime {
    public TopicInfo topicInfo;

    private boolean isup;

    public String classId;

    public String bDate;

    public String aDate;

    public BjqRequestTime(TopicInfo topicInfo, boolean isup) {
        this.topicInfo = topicInfo;
        this.isup = isup;
    }

    public String getbDate() {
        return bDate;
    }

    public String getaDate() {
        return aDate;
    }

    /**
     * Leaves both dates unchanged when doingList is null or empty; the date not chosen keeps its
     * old value, null by default.
     */
    public BjqRequestTime invoke() {
        if (topicInfo.doingList != null) {
            int dataSize = topicInfo.doingList.size();
            if (topicInfo.doingList != null && topicInfo.doingList.size() > 0) {
                Topic topic1 = topicInfo.doingList.get(0);
                Topic topic2 = topicInfo.doingList.get(dataSize - 1);
                if (isup) {
                    bDate = topic1.doingAddTime;
                    if (topic1.compareTo(topic2) > 0) {
                    }
                } else {
                    aDate = topic2.doingAddTime;
                }
            }
        }
        return this;
    }
}
