/*
 * Wraps the push endpoints as blocking calls and adds two helpers that cache missing group and
 * friend profiles locally. Each fetch builds a VcomApi from a resource-string URL, adds its
 * parameters and runs a SynRequest, whose parser turns the response into the entity that the
 * method casts to. The calling thread waits, and a failure surfaces as VolleyError. The chat sync
 * calls send the current user's stored sync timestamp for that chat kind. processGroup and
 * processFriend check the local DAO first, fetch over the network only when the entry is absent,
 * insert whatever came back, and swallow every exception.
 */
package com.edu.renrentong.api.push;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.CircleListParser;
import com.edu.renrentong.api.parser.HomeWorkParser;
import com.edu.renrentong.api.parser.LeaveReplyListParser;
import com.edu.renrentong.api.parser.LeaveStatuParser;
import com.edu.renrentong.api.parser.MessageGroupParser;
import com.edu.renrentong.api.parser.MessageThemeParser;
import com.edu.renrentong.api.parser.ThemeCommentParser;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.HomeWorkDetail;
import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.entity.MessageGroupInfo;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.http.MacyAndLarry;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;

import java.util.List;
import java.util.Map;

public class PushApi extends BaseApi {


    public static MessageGroupInfo getP2pMessages(Context ctx, int messageType) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_single_chat));
        // initBasicParams fills the common parameters. The user_password entry is then removed
        // from that map, so it does not go out with this request.
        initBasicParams(api);
        Map<String, Object> params = api.getParams();
        params.remove("user_password");
        params.put("p2p_message_sync_at", getUser().getP2p_message_sync_at());
        params.put("message_type", messageType);
        return (MessageGroupInfo) SynRequest.instance(ctx, api, new MessageGroupParser()).getResult();
    }

    public static MessageGroupInfo getGroupMessages(Context ctx, int messageType) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_group_chat));
        initBasicParams(api);
        Map<String, Object> params = api.getParams();
        params.remove("user_password");
        params.put("group_message_sync_at", getUser().getGroup_message_sync_at());
        params.put("message_type", messageType);
        return (MessageGroupInfo) SynRequest.instance(ctx, api, new MessageGroupParser()).getResult();
    }

    /**
     * Unlike the two chat calls, this one skips initBasicParams and sends only the public sync
     * timestamp and the user id; messageType is not added.
     */
    public static MessageGroupInfo getPublishMessages(Context ctx, int messageType) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_publish_msg));
        api.addParams("public_message_sync_at",getUser(). getPublic_message_sync_at());
        api.addParams("user_id",getUserId());
        return (MessageGroupInfo) SynRequest.instance(ctx, api, new MessageGroupParser()).getResult();
    }



    /**
     * 获得消息主题和记录
     */
    public static MessageTheme getMessageTheme(Context ctx, int  message_id) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryHomework));
        api.addParams("message_id",message_id);
        // The cast relies on MessageThemeParser producing a MessageTheme; any other result type
        // fails with ClassCastException at runtime.
        return (MessageTheme) SynRequest.instance(ctx, api,new MessageThemeParser()). getResult();
    }

    /**
     * 获得课评论
     */
    public static List<ThemeComment>getKePingLunList (Context ctx, int  message_id) throws VolleyError {
             VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryComment));
            api.addParams("message_id",message_id);
           return (List<ThemeComment>)  SynRequest.instance(ctx, api,new ThemeCommentParser()). getResult();
    }

    /**
     * 获得家庭作业主题和记录
     */
    public static HomeWorkDetail getHomeworkDetail(Context ctx, String  message_id ,int type ) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryComment));
        // message_id is a String here, and a type value is sent alongside it.
        api.addParams("message_id",message_id);
        api.addParams("type",type);
        return (HomeWorkDetail)  SynRequest.instance(ctx, api,new HomeWorkParser()). getResult();
    }

    /**
     * 作业
     */
    public static List<MessageTheme>  getHomeworkList(Context ctx, String message_ids) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryHomework));
        api.addParams("message_ids",message_ids);
        return (List<MessageTheme>)  SynRequest.instance(ctx, api,new CircleListParser()). getResult();
    }


    /**
     * Runs the same request as getHomeworkList but returns only the first theme. For example, ids
     * that yield three themes return the first one, and a null or empty list returns null.
     */
    public static MessageTheme getHomework (Context ctx,String message_ids) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryHomework));
        api.addParams("message_ids",message_ids);
        List<MessageTheme>list = (List<MessageTheme>)  SynRequest.instance(ctx, api,new CircleListParser()). getResult();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return  list.get(0);
    }

    /**
     * 获得答复列表
     */
    public static List<ThemeComment> getQingJiaReplyList (Context ctx,String message_id ) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryReply    ));
        api.addParams("message_id",message_id);
        return  (List<ThemeComment>)  SynRequest.instance(ctx, api,new LeaveReplyListParser()). getResult();
    }

    /**
     * 获得答复状态
     */
    public static List<LeaveStatus> getQingJiaStat(Context ctx, String message_id) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryReplyStatus));
        api.addParams("message_ids", message_id);
        RequestFuture<List<LeaveStatus>> future = RequestFuture.newFuture();
        SynRequest<List<LeaveStatus>> leaveStatusSynRequest = new SynRequest<List<LeaveStatus>>(ctx, api, future) {
        };
        // The parser is attached after construction instead of being passed to the constructor as
        // in the other calls; it has to be set before getResult runs.
        leaveStatusSynRequest.setParser(new LeaveStatuParser());
        List<LeaveStatus> replyList = leaveStatusSynRequest.getResult();
        return replyList;
    }

    public static void processGroup(Context ct , String groupid ) {
        try {
            GroupDao grp = new GroupDao();
          // This lookup decides whether anything happens: when the group already exists, nothing
          // is fetched or written.
          boolean isexitg=    grp.GroupIsExist(ct,groupid);
          if (!isexitg){
              // The current user's register name, password, device id and school id, read through
              // ProcessUtil, go with the group id to fetch the profile.
              FriendGroup friendgroup =MacyAndLarry.getInstance(ct).fetchGroupProfileForUxin(ProcessUtil.getUser(ct).getRegisterName(),ProcessUtil.getUser(ct).getPassword(), DeviceUtil.getId(ct),groupid,ProcessUtil.getUser(ct).getSchool_id());
                 // When the fetch returns null, the database is left untouched, so a later call
                 // tries the fetch again.
                 if (friendgroup != null){
                   new GroupDao().insert(ct,friendgroup);
                 }

          }
        }catch (Exception e){
          e.printStackTrace();;
        }
    }
    public  static void  processFriend(Context ct , String  friend_id  ){
        try {
            FriendDao fdao = new FriendDao();
            Friend friend= fdao.findFriendById(ct,friend_id);
            // A null result means the friend is not stored locally, which is the only case that
            // triggers a network fetch.
            if (friend==null){
                friend= MacyAndLarry.getInstance(ct).fetchPersonProfile(ProcessUtil.getUser(ct).getRegisterName(),ProcessUtil.getUser(ct).getPassword(),DeviceUtil.getId(ct),friend_id);
                if (friend!=null){
                    new FriendDao().insert(ct,friend);
                }

            }
        }catch (Exception e){
            e.printStackTrace();;
        }
    }
}
