/*
 * Holds per-message homework status as hw_msgs, each entry with message id, read count, ids and
 * average time, mostly as strings. Submitter ids in parent_ids are split by BeanUtils.idsToList;
 * getSubmitList turns them into a set and getSubmitNum counts them, and HWContent.getNoSubmitList
 * subtracts the same ids from its receivers.
 */
package com.edu.renrentong.entity;

import com.edu.renrentong.util.BeanUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

public class HWContentStatus implements Serializable {
    public List<HwMsgsEntity> hw_msgs;

    public static class HwMsgsEntity implements Serializable {
        public String message_id;
        public int read_num;
        public String hw_ids;
        public String parent_ids;
        public String avg_time;

        public HashSet<String> getSubmitList() {
            List<String> allValues = idsToList(parent_ids);
            HashSet<String> submitList = new HashSet<>();
            submitList.addAll(allValues);
            return submitList;
        }
        public static final String SPLIT_SYMBOL = ",";

        /**
         * Counts list entries, so a repeated id counts twice here but once in getSubmitList.
         */
        public int getSubmitNum() {
            List<String> allValues = idsToList(parent_ids);
            return allValues.size();
        }
        private List<String> idsToList(String ids) {
            return BeanUtils.idsToList(ids);
        }
    }

    /**
     * False when hw_msgs is null or empty.
     */
    public boolean hasContent() {
        return hw_msgs != null && !hw_msgs.isEmpty();
    }

}
