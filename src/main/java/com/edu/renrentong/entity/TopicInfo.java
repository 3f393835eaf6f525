/*
 * Holds one page of topics for a user, with paging values and profile counts. checkEnd and
 * hasContent decide whether another page should be asked for, getIdList and getIdArray turn the
 * topics' doingId values into a comma string or an array, and updateStatus merges new comments and
 * likes from TopicStatus entries into the matching topics. computeMemoryTime hands this page to
 * BjqRequestTime.
 */
package com.edu.renrentong.entity;

import android.text.TextUtils;

import java.util.List;

// 微博主题信息
public class TopicInfo {

    public int start;
    public int limit;
    public int userId;
    public int total;

    public String maxUpdateTime;    // 最大的更新时间
    public boolean has_more;        // 是否有下一页，true 代表有下一页

    public String  userPhoto;
    public String  userSignature;
    public String userName;
    public String userPhone;
    public String roleName;

    public String blogTotal;        // 日志数量
    public String doingTotal;       // 微博数量
    public String albumTotal;       // 相册数量

    public List<Topic> doingList;

    /** 判断是否结束 */
    public boolean checkEnd() {
        // 看是否有数据,如果没有就代表后面没有数据了
        if (!hasContent()) {
            return true;
        }
        // 当数据少于8条时，就认为结束了
        if (doingList.size() < 8) {
            // A page with fewer than 8 topics is taken as the last one; e.g. 7 topics gives true,
            // while exactly 8 gives false, so one more request is made and an empty result then
            // ends paging through hasContent.
            return true;
        }

        return false;
    }

    public boolean hasContent() {
        // A null list and an empty list both count as no content.
        return doingList != null && !doingList.isEmpty();
    }

    public String countSql;     // 热点数的请求语句
    public String querySql;     // 热点的请求语句

    /**
     * Delegates to BjqRequestTime, passing this page and whether the refresh was triggered by a
     * click.
     */
    public BjqRequestTime computeMemoryTime(boolean isClickRefresh) {
        return new BjqRequestTime(this, isClickRefresh).invoke();
    }

    /** 主题id 集合*/
    public String getIdList() {
        // Returns "" when doingList is null or empty.
        String idList = "";
        try {
            if (doingList != null) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Topic topic : doingList) {
                    stringBuilder.append(topic.doingId).append(",");
                }
                idList = stringBuilder.toString();
                // Cuts the trailing comma, e.g. doingId values 3 and 5 give "3,5," and end as
                // "3,5".
                if (!TextUtils.isEmpty(idList) && idList.lastIndexOf(",") != -1) {
                    idList = idList.substring(0, idList.length() -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return idList;
    }

    // 主题的id 数组
    public String[] getIdArray() {
        // Null when doingList is null, an empty array when it is empty; otherwise each doingId as
        // text in list order.
        String[] temp = null;

        try {
            if (doingList != null) {
                temp = new String[doingList.size()];
                for (int i = 0; i < doingList.size(); i++) {
                    temp[i] = String.valueOf(doingList.get(i).doingId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * 把新的评论和赞合并到对应的主题中
     */
    public boolean updateStatus(List<TopicStatus> statusList) {
        // For each status only the first topic with the same id is updated, because of the break;
        // statuses with no matching topic are skipped, and the result is true only if some list
        // grew.
        boolean isChanged = false;
        if (statusList != null && hasContent()) {
            int statusSize = statusList.size();
            int topicSize = doingList.size();
            for (int i = 0; i < statusSize; i++) {
                TopicStatus temp = statusList.get(i);
                for (int j = 0; j < topicSize; j++) {
                    Topic topic = doingList.get(j);
                    if (topic.id.equals(temp.id)) {
                        if (temp.commList != null && temp.commList.size() > 0) {
                            // replynum rises by one per status however many comments it brings;
                            // e.g. a status with 3 comments adds 3 list entries but 1 to replynum.
                            topic.replynum++;
                            topic.getTotalComment().addAll(temp.commList);// 添加评论
                            isChanged = true;
                        }
                        if (temp.plList!=null&& temp.plList.size()>0){
                            // Likes follow the same rule: liked rises by one per status while
                            // every entry in plList is added.
                            topic.liked++;
                            topic.likeList.addAll(temp.plList);// 添加赞
                            isChanged = true;
                        }
                        break;
                    }
                }
            }
        }
        return isChanged;
    }
}
