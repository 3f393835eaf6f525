/*
 * Static helpers that classify the numeric type codes carried by messages, held either as strings
 * or as ints. convert2MsgType folds a notify code into a message type. The is... predicates test
 * code ranges for chat, homework, notice and recommended categories, and MessageDispather uses
 * some of them to pick handlers. getJiaXiaoTitle and getFixTypeTitle map codes to display titles,
 * with a shared default for unknown codes. String codes are read through StringUtil.parseInt.
 */
package com.edu.renrentong.business.message;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;

import java.io.File;
import java.util.Map;

public class MsgTypeBiz {

    /**
     * Unlisted types, such as 14 or 19, get the default title. Type 8 reads the current user
     * through ProcessUtil.getUser and chooses the title by whether that user is a teacher, so it
     * needs a user to be available. Type 15 matches through getChuqinjilusign.
     */
    public static String getJiaXiaoTitle(int msgtype) {
        String name = "系统消息";
        if (msgtype == 5) {
            name = "每日推荐";
        } else if (msgtype == 6) {
            name = "提醒";
        } else if (msgtype == 7) {
            name = "提醒";
        } else if (msgtype == 8) {
            User user = ProcessUtil.getUser(RRTApplication.getContext());
            if (user.isTeacher()) {
                name = "批假";
            } else {
                name = "请假";
            }
        } else if (msgtype == 9) {
            name = "作业";
        } else if (msgtype == 10) {
            name = "通知";
        } else if (msgtype == 11) {
            name = "学习任务";
        } else if (msgtype == 12) {
            name = "提醒";
        } else if (msgtype == 13) {
            name = "提醒";
        } else if (msgtype == 17) {
            name = "学校号";
        } else if (msgtype == 16) {
            name = "家校圈";
        } else if (msgtype == getChuqinjilusign()) {
            name = "出勤记录";
        } else if (msgtype == 18) {
            name = "作业";
        } else if (msgtype == 20) {
            name = "订购通知";
        }
        return name;
    }

    /**
     * @return 成绩标志
     */
    public static int getChengjisign() {
        // Returns 8, the same value getJiaXiaoTitle treats as its user-dependent type.
        return 8;
    }

    /**
     * Instance method, unlike the rest of the class. Returns true for types 0, 8, 15, 16 and 17,
     * with 8 and 15 coming from getChengjisign and getChuqinjilusign.
     */
    public boolean cannotDelete(int message_type) {
        return message_type == 0 || message_type == getChuqinjilusign()
                || message_type == 17
                || message_type == 16
                || message_type == 15
                || message_type == getChengjisign() ;
    }

    /**
     * 是否为系统推荐消息,根据messagetype
     *
     * @return
     */
    public static boolean isXitongTuiJianByMessageType(String messageType) {
        // Any code parsing to 5 or more counts, so "5", "17" and "501" all return true.
        return StringUtil.parseInt(messageType) >= 5;
    }

    /**
     * 是否为系统推荐消息,根据code
     *
     * @return
     */
    public static boolean isXitongTuiJianByCode(String codetype) {
        return StringUtil.parseInt(codetype) == 105;
    }

    /**
     * @return 出勤记录标志
     */
    public static int getChuqinjilusign() {
        return 15;
    }

    /**
     * Inclusive range: "105" and "111" return true, and "112" returns false.
     */
    public static boolean isXitongTuiJianGeRenXiaoXi(String code) {
        boolean reb = false;
        if (StringUtil.parseInt(code) >= 105 && StringUtil.parseInt(code) <= 111) {
            reb = true;
        }
        return reb;
    }

    /**
     * Inclusive range 125 to 131, which convert2MsgType folds onto the same types as 105 to 111.
     */
    public static boolean isXitongTuiJianQunZuXiaoXi(String code) {
        boolean reb = false;
        if (StringUtil.parseInt(code) >= 125 && StringUtil.parseInt(code) <= 131) {
            reb = true;
        }
        return reb;
    }

    /**
     * 是否为个人消息
     *
     * @param code
     * @return
     */
    public static boolean isGeRenXiaoXi(String code) {
        // True for 101 to 111 except 105, and for 113, 118 and 141. Example: "105" gives false,
        // "106" gives true and "112" gives false.
        boolean reb = false;
        int codeValue = StringUtil.parseInt(code);
        if ((StringUtil.parseInt(code) >= 101 && StringUtil.parseInt(code) <= 111
                && StringUtil.parseInt(code) != 105) || StringUtil.parseInt(code) == 141
                || StringUtil.parseInt(code) == 113) {
            reb = true;
        } else if (118 == codeValue) {
            reb = true;
        } else if (108 == codeValue ||
                109 == codeValue ||
                110 == codeValue) {
            reb = true;
        }
        return reb;
    }

    /**
     * 是否为群组消息
     *
     * @param code
     * @return
     */
    public static boolean isQunZuXiaoXi(String code) {
        // True for 121 to 131 inclusive, 125 included, and for 133, 138 and 142. Example: "132"
        // gives false.
        boolean reb = false;
        int codeValue = StringUtil.parseInt(code);
        if ((StringUtil.parseInt(code) >= 121 && StringUtil.parseInt(code) <= 131)
                || StringUtil.parseInt(code) == 142 || StringUtil.parseInt(code) == 133) {
            reb = true;
        } else if (138 == codeValue) {
            reb = true;
        }
        return reb;
    }

    /**
     * 是否为聊天类型
     *
     * @param message_type
     * @return
     */
    public static boolean isChat(int message_type) {
        return 1 == message_type || 2 == message_type
                || 3 == message_type
                || 4 == message_type;
    }

    /**
     * 判断是否为作业消息
     *
     * @param message_type
     * @return
     */
    public static boolean isHomeWork(int message_type) {
        return 7 == message_type ||
                18 == message_type;
    }

    /**
     * 判断是否为通知消息
     *
     * @param message_type
     * @return
     */
    public static boolean isNotice(int message_type) {
        return 6 == message_type ||
        		12 == message_type;
    }

    /**
     * 从订阅消息中得到消息类型
     *
     * @param fixType
     * @return
     */
    public static String getFixTypeTitle(String fixType) {
        // Switching on a String throws NullPointerException when fixType is null. Codes other than
        // "1" to "4" keep the default title.
        String name = "系统消息";
        switch (fixType) {
            case "1":
                name = "学生考勤";
                break;
            case "2":
                name = "班级圈";
                break;
            case "4":
                name = "成绩信息";
                break;
            case "3":
                name = "学校号";
                break;
            // 默认为系统消息
            default:
                break;
        }
        return name;
    }

    /**
     * 消息中类型 convert to msgtype
     *
     * @param notifitype
     * @return
     */
    public static String convert2MsgType(String notifitype) {
        // A listed 1xx code and its counterpart 20 higher map to the same type. Example: "103" and
        // "123" both give "3", and "117" and "137" both give "17". "141" gives "1" and "142" gives
        // "121". Codes that match nothing, such as "115", "120" or "502", are returned unchanged.
        // notifitype must not be null, because equals is called on it.
        String restr = notifitype;
        if (notifitype.equals("101") || notifitype.equals("121")) {
            restr = "1";
        } else if (notifitype.equals("102") || notifitype.equals("122")) {
            restr = "2";
        } else if (notifitype.equals("103") || notifitype.equals("123")) {
            restr = "3";
        } else if (notifitype.equals("104") || notifitype.equals("124")) {
            restr = "4";
        } else if (notifitype.equals("105") || notifitype.equals("125")) {
            restr = "5";
        } else if (notifitype.equals("106") || notifitype.equals("126")) {
            restr = "6";
        } else if (notifitype.equals("107") || notifitype.equals("127")) {
            restr = "7";
        } else if (notifitype.equals("108") || notifitype.equals("128")) {
            restr = "8";
        } else if (notifitype.equals("109") || notifitype.equals("129")) {
            restr = "9";
        } else if (notifitype.equals("110") || notifitype.equals("130")) {
            restr = "10";
        } else if (notifitype.equals("111") || notifitype.equals("131")) {
            restr = "11";
        } else if (notifitype.equals("112") || notifitype.equals("132")) {
            restr = "12";
        } else if (notifitype.equals("113") || notifitype.equals("133")) {
            restr = "13";
        } else if (notifitype.equals("114") || notifitype.equals("134")) {
            restr = "14";
        } else if (notifitype.equals("117") || notifitype.equals("137")) {
            restr = "17";
        } else if (notifitype.equals("118") || notifitype.equals("138")) { // 作业
            restr = "18";
        } else if (notifitype.equals("119") || notifitype.equals("139")) {
            restr = "19";
        } else if (notifitype.equals("501")) {
            restr = "501";
        } else if (notifitype.equals("141")) {
            restr = "1";
        } else if (notifitype.equals("142")) {
            restr = "121";
        } else if (notifitype.equals(502)) {
            restr = StringUtil.getNotNullStr(502);
        }else if (notifitype.equals(503)) {
            restr = StringUtil.getNotNullStr(503);
        }else if (notifitype.equals(504)) {
            restr = StringUtil.getNotNullStr(504);
        }else if (notifitype.equals(505)) {
            restr = StringUtil.getNotNullStr(505);
        }else if (notifitype.equals(506)) {
            restr = StringUtil.getNotNullStr(506);
        }else if (notifitype.equals(507)) {
            restr = StringUtil.getNotNullStr(507);
        }
        return restr;
    }

    /**
     * Subject types parsing to 5 or more are returned as given. Any lower value gives "1".
     */
    public static String getMessageTypeBySubjectType(String subjecttype, Map<String, File> files) {
        String restr = "1";
        if (StringUtil.parseInt(subjecttype) >= 5) {
            restr = subjecttype;
        } else {
            if (files != null) {
                restr = "1";
            }
        }
        return restr;
    }

}
