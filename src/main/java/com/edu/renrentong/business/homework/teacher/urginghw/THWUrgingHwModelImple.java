/*
 * Wraps the teacher's urging, reminder and unread-member requests around THWApi and passes the
 * caller's Volley listeners straight through. It also turns an unread-member reply into display
 * items by looking up each id in the local friend table.
 */
package com.edu.renrentong.business.homework.teacher.urginghw;

import com.android.volley.Response;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.homework.THWApi;
import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.CommonType;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.UnReadInfo;
import com.edu.renrentong.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 催交作业（发给未提交的家长）、提醒阅读通知、查询通知未读人员
 */
public class THWUrgingHwModelImple implements Model {
    private final FriendDao friendDao = new FriendDao();

    public void urgingHw(HWContent hwContent, Response.Listener<Message> listener, Response.ErrorListener errorListener) {
        THWApi.urgingHw(hwContent, listener, errorListener);
    }

    public void remindNotice(MessageTheme notice, Response.Listener<Message> listener, Response.ErrorListener errorListener) {
        THWApi.remindNotice(notice, listener, errorListener);
    }

    public void getUnreads(String message_id, int start, int page_size, Response.Listener<UnReadInfo> listener,
                           Response.ErrorListener errorListener) {
        THWApi.getUnreads(message_id, start, page_size, listener, errorListener);
    }

    /**
     * 把未读人员 id 换成通讯录中的人（名字、头像）；通讯录中没有的 id 跳过
     */
    public List<CommonType> toCommonTypes(UnReadInfo unReadInfo) {
        List<CommonType> ret = new ArrayList<CommonType>();
        // A null reply gives an empty list, which the view reads as no more pages.
        if (unReadInfo == null) {
            return ret;
        }
        for (String id : unReadInfo.getUnReadList()) {
            // Each id costs one local query. A page of 20 unread ids can produce fewer than 20
            // items when some ids have no friend row.
            Friend friend = friendDao.findFriendById(RRTApplication.getContext(), id);
            if (friend != null) {
                // The user id string is parsed into the int that the CommonType constructor takes;
                // the head image is set separately.
                CommonType item = new CommonType(StringUtil.parseInt(friend.getUserId()), friend.getRealName());
                item.setIcon(friend.getHeader_image_url());
                ret.add(item);
            }
        }
        return ret;
    }
}
