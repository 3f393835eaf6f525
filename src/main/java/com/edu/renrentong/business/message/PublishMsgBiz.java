/*
 * Handles a subscription notification. route fetches the published messages for msgType through
 * PushApi into messageGroupInfo, and save stores them through the inherited save and then again as
 * recommendation rows. It extends SingleChatBiz, whose fields and save it uses.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.database.RecommandTypeDao;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 订阅消息
 */
public class PublishMsgBiz extends SingleChatBiz {

    public PublishMsgBiz(Context context, JSONObject msgJson) {
        super(context, msgJson);
    }

    @Override
    public boolean route() throws Exception {
        messageGroupInfo = PushApi.getPublishMessages(mcontext, msgType);
        beanDao = new MessageDao();
        return messageGroupInfo != null ? true : false;
    }

    @Override
    public boolean save() throws Exception {
        boolean result = true;
        // The inherited save runs first, and its result does not affect what this method returns.
        super.save();
        if (messageGroupInfo != null && messageGroupInfo.getMsgList() != null) {
            Message message = null;
            String tuijianshijian = StringUtil.getDateStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            RecommandTypeDao typeDao = new RecommandTypeDao();
            for (int i = 0; i < messageGroupInfo.getMsgList().size(); i++) {
                message = messageGroupInfo.getMsgList().get(i);
                // 更新时间
                if (TextUtils.isEmpty(message.getCreated_at())) {
                    message.setCreated_at(tuijianshijian);
                }
                // Each detail of a type 5 message is inserted as its own row, by setting it on the
                // same Message object before each insert. A type 5 message without details makes
                // save return false and stops the loop, so later messages get no missing dates
                // filled and no rows inserted.
                if (StringUtil.parseInt(message.getMessage_type()) == 5) {
                    List<Message.Detail> details = message.parseDetailList();
                    if (details != null && details.size() != 0) {
                        for (int j = 0; j < details.size(); j++) {
                            message.setDetail(details.get(j));
                            long reb = typeDao.insert(mcontext, message);
                            if (reb > 0) {
                            }
                        }
                    } else {
                        result = false;
                        break;
                    }
                }
            }
        }

        if (messageGroupInfo == null) {
            result = false;
        }
        return result;
    }

}
