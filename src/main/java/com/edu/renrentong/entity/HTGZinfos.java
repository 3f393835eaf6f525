/*
 * Mirrors a response with a success flag, a message and a data part holding two lists: carousel
 * pictures with their ad fields, and info entries with title, content, image, time, sender and
 * read counts. Every field is public with no accessors, and every value, counts and times
 * included, is a String.
 */
package com.edu.renrentong.entity;

import java.util.List;

public class HTGZinfos {

    /**
     * isSuccess is text, not a boolean, so callers compare its string value.
     */
    public String isSuccess;
    public String msg;
    /**
     * data and both lists inside it stay null until assigned, so callers must check before
     * reading.
     */
    public DataBean data;


    public static class DataBean {
        public List<CirclePictureListBean> circlePictureList;
        public List<InfoListBean> infoList;



        public static class CirclePictureListBean {

            public String adAddressId;
            public String adStartTime;
            public String adState;
            public String circlePicture;
            public String adRank;
            public String adLink;
            public String adId;
            public String adName;
            public String adEndTime;


        }

        public static class InfoListBean {

            public String viewTotal;
            public String signName;
            public String isRead;
            public String receiverTotal;
            public String infoTitle;
            public String infoImage;
            public String inboxPersonId;
            public String infoContent;
            public String infoTime;
            public String childId;
            public String infoUser;
            public String infoId;


        }
    }
}
