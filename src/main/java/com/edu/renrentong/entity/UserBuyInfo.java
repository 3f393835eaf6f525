/*
 * Describes a user's purchase and trial state and turns it into a tip message. Only the first
 * entry of buyUsersState is consulted, through getBuyState, which both isBuy and getDetail use.
 * For a user who has not bought, getDetail picks one of three string resources: first login, still
 * in trial, or trial ended, filling in freeEndDate or endUseDate.
 */
package com.edu.renrentong.entity;

import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserBuyInfo {

    public List<String> studentGrantApps;// 学生有权限的功能应用
    public String username; // 用户名
    public String realname;// 用户真实姓名
    public String usertype;// 用户类型
    public String areaId;

    /**
     * 购买状态
     */
    public List<BuyUsersStateEntity> buyUsersState;

    /**
     * State flags arrive as text; isBuy and isInFree treat only the exact string "true" as set, so
     * "TRUE", "1" or null read as false.
     */
    public static class BuyUsersStateEntity {
        public String schoolFreeFlg;// 学校免费使用标记
        public String gradeCode;// 年级Code
        public String firstLoginDate;// 第一次登录日期
        public String freeLeftDays;// 可试用天数
        public String useDisableDate;// 试用到期时间
        public String useDays;// 可使用天数
        public String areaId;
        public String studyStageCode;// 学段Code
        public String isNeedTipBuy;// 是否需要提示购买
        public String isInFreeTime;// 试用时是否在有效期
        public String leftDays;// 到期剩余天数
        public String currentDate;// 当前日期
        public String usertype;// 用户类型
        public String schoolId;// 学校id
        public String freeEndDate;// 免费使用到期时间
        public String realname;
        public String username;
        public String isUsefulBuy; // 是否有效购买
        public String schoolFreeLeftDay; // 免费购买剩余日期
        public String endUseDate; //到期试用日期

        public boolean isBuy (){
            return "true".equals(this.isUsefulBuy);
        }

        // 首次登录
        public  boolean isFirstLogin(){
            // Parses both dates as yyyy-MM-dd, which puts each at midnight, and returns true only
            // when they are the same day; a ParseException leaves it false.
            boolean returnValue = false;
            SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date currentTime = yyyy_MM_dd.parse(this.currentDate);
                Date firstLoginTime =  yyyy_MM_dd.parse(this.firstLoginDate);


                Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(currentTime);
                Calendar fristLoginCal = Calendar.getInstance();
                fristLoginCal.setTime(firstLoginTime);

                if (currentCal.compareTo(fristLoginCal) == 0) {
                    returnValue =  true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return returnValue;
        }

        // 试用中
        public boolean isInFree (){
            return "true".equals(this.isInFreeTime);
        }
    }

    /**
     * 是否已购买
     */
    public boolean isBuy() {
        BuyUsersStateEntity buyUsersState = getBuyState();
        return buyUsersState != null && buyUsersState.isBuy();
    }


    // 获取买状态信息
    public BuyUsersStateEntity getBuyState() {
        // Null when the list is null or empty, otherwise its first entry; later entries are
        // ignored.
        return buyUsersState != null && !buyUsersState.isEmpty()?buyUsersState.get(0):null;
    }

    /**
     * 获取详细提示文字
     */
    public String getDetail() {
        // Stays "" when there is no state or the user has bought.
        String content = "";

        BuyUsersStateEntity buyState = getBuyState();
        if (buyState != null && !buyState.isBuy()) {
            // First login is checked before trial status, so a user on their first day gets the
            // first-login tip even while in trial.
            if (buyState.isFirstLogin() ) {
                String format = RRTApplication.getContext().getResources().getString(R.string.tip_first_login);
                content = String.format(format, buyState.freeEndDate);
            }else if(buyState.isInFree()){
                String format = RRTApplication.getContext().getResources().getString(R.string.tip_probation_in);
                content = String.format(format, buyState.endUseDate);
            }else{
                // The trial-ended tip takes no format arguments.
                content = RRTApplication.getContext().getString(R.string.tip_probation_out);
            }
        }
        return content;
    }


    /**
     * Held only through its getter and setter; nothing else in this class reads it.
     */
    private String utService;

    public String getUtService() {
        return utService;
    }

    public void setUtService(String utService) {
        this.utService = utService;
    }
}
