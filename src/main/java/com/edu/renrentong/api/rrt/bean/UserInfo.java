/*
 * Holds a user's profile strings, filled by UserInfoParser, on top of BaseBean's status code and
 * message.
 */
package com.edu.renrentong.api.rrt.bean;

import java.io.Serializable;

/**
 * 用户信息 UserInfo
 */
public class UserInfo extends BaseBean implements Serializable {
        public  String userid;
        public  String username;
        public  String userroles;
        public  String usermail;
        public  String userphone;
        public  String token;
        public  String usersignaure;
        public  String userwebsite;
        /**
         * UserInfoParser fills this from the reply key "userPhoto", not "usericon".
         */
        public  String usericon;

}
