/*
 * Builds endpoint URLs for the homework and message APIs by appending fixed paths to a host
 * resolved once, when the class loads. getApiHostName fills Init.SERVICEIP only when it is empty.
 * It takes the API URL from the domain of the user ProcessUtil.getUser returns, or from the
 * current area domain when there is no user, and returns the result. API_HOST is static final and
 * set during class initialisation, so every URL constant keeps the host seen at that moment, even
 * if Init.SERVICEIP changes later.
 */
package com.edu.renrentong.config;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.register.business.AreaServcie;

public class URLHelper {
    /**
     * Must stay above the URL constants: they read API_HOST by simple name, so moving it below
     * them would not compile.
     */
    public static final String API_HOST = getApiHostName();
    public static final String QUERY_SUBMIT = API_HOST + "/homework/querySubmit";
    public static final String SUBMIT_HW = API_HOST + "/homework/submitHomework";
    public static final String UPDATE_HW = API_HOST + "/homework/updateHomework";
    // 作业点评
    public static final String HOMEWORK_COMMENT = API_HOST + "/homework/comment";
    public static final String HOMEWORK_DELETE_COMMENT = API_HOST + "/homework/deleteComment";
    // 作业点赞
    public static final String HOMEWORK_APPRASED = API_HOST + "/homework/redFlower";
    public static final String HOMEWORK_DELETE_APPRASED = API_HOST + "/homework/deleteRedFlower";
    // 作业批改 (批量)
    public static final String HOMEWORK_MARKED_BATCH = API_HOST + "/homework/correctHomework";
    // 作业批改 (单独)
    public static final String HOMEWORK_MARKED_ONE = API_HOST + "/homework/correctOneHomework";
    //作业回复
    public static final String LEAVE_COMMENT = API_HOST + "/homework/reply";

    public static final String QUERY_NOTICE_STATIC = API_HOST + "/message/getStatisticalNums";// 通知公告统计信息接口
    public static final String SEND_NOTICE_FOR_REMIND = API_HOST + "/message/sendRemind";// 发送通知 提醒接口
    public static final String GET_UNREADS = API_HOST + "/message/getUnreads";//  查询班级学生未读列表

    public static String getApiHostName() {

        // An existing non-empty SERVICEIP is returned as is; the lookup runs only while it is
        // unset.
        if (StringUtil.getNotNullStr(Init.SERVICEIP).equals("")) {
            User user = ProcessUtil.getUser(RRTApplication.getContext());
            // A user takes priority; the area domain is asked only when getUser returns null.
            if (user == null) {
                Domain domain = AreaServcie.getInstance().getCurDomain(RRTApplication.getContext());
                if (domain != null) {
                    Init.SERVICEIP = domain.getApi_url();
                } else {
                    // If neither source yields a domain, only a log line is written and SERVICEIP
                    // is returned as it was.
                    LogUtil.e("getApiUrl domain is null");
                }
            } else {
                Init.SERVICEIP = user.getDomain().getApi_url();
            }

        }
        return Init.SERVICEIP;
    }


}
