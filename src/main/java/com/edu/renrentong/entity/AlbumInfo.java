/*
 * Carries an album list response: a success flag, a message and a list of AlbumBean records, which
 * can be sorted by creation time because AlbumBean implements Comparable.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册相关的实体
 */
public class AlbumInfo {

    public int isSuccess;

    public String msg;

    public ArrayList<AlbumBean> albumList;

    public static class AlbumBean implements Comparable, Serializable {

        public int albumId;

        public int userId;

        public String albumName;

        public String updateTime;

        public String albumCover;

        public String albumDescription;

        public String userName;

        public int pictureNumber;

        public String createTime;

        /**
         * Orders by createTime using plain string comparison. Returns -1 when the other object is
         * not an AlbumBean. A null createTime orders before any non-null createTime.
         */
        @Override
        public int compareTo(Object another) {
            // Starts at -1, so a non-AlbumBean argument, or any exception caught below, yields -1.
            int k = -1;
            try {

                if (another instanceof AlbumBean) {
                    AlbumBean other = (AlbumBean) another;

                    if (createTime == null || other.createTime == null) {
                        // Two null times compare as equal and give 0.
                        k = createTime == other.createTime ? 0 : (createTime == null ? -1 : 1);
                    } else {
                        // Uses plain string order, which follows time order only when both strings
                        // share one fixed-width format; for example "10" sorts before "9".
                        k = createTime.compareTo(other.createTime);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return k;
        }
    }

}
