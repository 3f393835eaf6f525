/*
 * Publishes a classroom-performance post in one of two ways. The positive path rewrites the
 * theme's text in place and then shares the theme through CircleApi.share, so the caller's
 * MessageTheme object is changed. The negative path builds a JSON payload from the teacher's real
 * name, the theme text, a title chosen by message type and the attachment list. It sends that
 * payload as a message and blocks until a parsed Message comes back or a VolleyError is thrown.
 */
package com.edu.renrentong.api.perform;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.homework.CircleApi;
import com.edu.renrentong.api.parser.MessageSendParser;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SelectInfo;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.utils.GsonUtil;

import java.util.Map;

public class PerformApi extends BaseApi {


    /**
     * The prefix is added before the share call, so calling this twice on the same theme prefixes
     * the text twice.
     */
    public static BJQCodeMsg positivePublish(MessageTheme theme) throws VolleyError {
        buildPositiveContent(theme);
        return CircleApi.share(theme);
    }

    @NonNull
    private static void buildPositiveContent(MessageTheme theme) {
        // getSelect_info must return a non-null SelectInfo here, or this line throws
        // NullPointerException.
        SelectInfo select_info = theme.getSelect_info();
        String selectedName = select_info.getPerformSelectedName();
        // Assigns theme.text in place, with the original text appended after the prefix and the
        // selected name.
        theme.text = "#送红花#" + selectedName + ",今日被送小红花  "+ theme.text;
    }

    public static Message negativePublish(MessageTheme theme) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_send_for_unxin));
        api.addParams("sender_id", getUserId());
        api.addParams("school_id", getSchoolId());
        // Only individual receivers are addressed: the user ids come straight from
        // theme.receiver_id and the group ids are an empty string.
        api.addParams("receiver_user_ids", theme.receiver_id);
        api.addParams("receiver_group_ids", "");
        api.addParams("receiver_type", "1");
        api.addParams("message_type", 6);
        // If building the payload fails, an empty string is sent as the text and the send still
        // goes ahead.
        String remindContent = buildNegativeRemindContent(theme);
        api.addParams("text", remindContent);  //这里需要组装课件和标题
        RequestFuture<Message> future = RequestFuture.newFuture();
        SynRequest<Message> synRequest = new SynRequest<Message>(mctx, api, future, new MessageSendParser()) {};
        // getResult blocks the calling thread until MessageSendParser has parsed the response.
        return synRequest.getResult();
    }

    private static String buildNegativeRemindContent(MessageTheme theme) {
        // Starts empty so that any exception below leaves an empty string as the return value.
        String content = "";
        try {
            String tname =    getUser().getRealName();
             content = "%s老师给您发来一条鼓励:%s";
             // The first %s takes the teacher's name and the second takes the theme text, in that
             // order; for name N and text T the result reads with N in the first slot and T in the
             // second.
             content = String.format(content,tname,theme.text);
            Map<String, Object> textMap = new ArrayMap<String, Object>();
            textMap.put("subject",MsgTypeBiz.getJiaXiaoTitle(theme.message_type));
            textMap.put("content",content);
            // The resulting JSON object has three keys: subject, content and url, where url holds
            // the attachment list as Gson serializes it.
            textMap.put("url",theme.getAttach_list());
            content = GsonUtil.toJson(textMap);
        }catch (Exception e ){
            e.printStackTrace();;
        }

          return content;
    }

}
