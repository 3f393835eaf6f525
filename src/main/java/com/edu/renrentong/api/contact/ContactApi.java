/*
 * Each request method builds a VcomApi with the same four identity parameters: user name, device
 * type, device identifier and time. It then queues a VCRequest through RequestManager.
 * updateContacts parses one reply twice, into groups and into teachers, and saves both in a local
 * processor. Its caller gets null rather than the parsed data. updateFlag2False makes no request:
 * it edits the stored user and calls back at once.
 */
package com.edu.renrentong.api.contact;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.FriendGroupListParser;
import com.edu.renrentong.api.parser.FriendListParser;
import com.edu.renrentong.api.parser.UserParser;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.http.request.VCRequest;

/**
 * 通讯录：下载群组（含成员）与教师列表并保存到本地数据库；获取本人信息。
 */
public class ContactApi extends BaseApi {

    /**
     * 通讯录：群组及成员（groups）和教师（users_profile）
     */
    private static class Contacts {
        /**
         * Null groups make the local save fail with DBError.
         */
        Group<FriendGroup> groups;
        Group<Friend> teachers;
    }

    /**
     * 更新通讯录，保存完成后回调 listener
     */
    public static void updateContacts(Context ctx, final Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_get_contacts));
        vcApi.addParams("user_name", BaseApi.getUserName());
        vcApi.addParams("device_type", BaseApi.getDeviceType());
        vcApi.addParams("device_identifier", BaseApi.getDeviceIdentifier());
        vcApi.addParams("time", BaseApi.getTime());
        Parser<Contacts> parser = new Parser<Contacts>() {
            @Override
            public Contacts parse(String json) throws DataParseError {
                Contacts contacts = new Contacts();
                // Both parsers read the same JSON text, and each pulls out its own part of the
                // reply.
                contacts.groups = new FriendGroupListParser().parse(json);
                contacts.teachers = new FriendListParser().parse(json);
                return contacts;
            }
        };
        Response.Listener<Contacts> savedListener = new Response.Listener<Contacts>() {
            @Override
            public void onResponse(Contacts response) {
                if (listener != null) {
                    // The parsed contacts are not handed to the caller, who receives null as a
                    // completion signal.
                    listener.onResponse(null);
                }
            }
        };
        VCRequest<Contacts> vcRequest = new VCRequest<Contacts>(ctx, vcApi, savedListener, errorListener, parser);
        vcRequest.setLocalProccessor(new LocalProcessor<Contacts>() {
            @Override
            public void save2Local(Context ctx, Contacts response) throws DBError {
                // Throwing before either DAO call means a reply without groups writes nothing,
                // neither groups nor teachers.
                if (response.groups == null) {
                    throw new DBError("无数据或服务不可达");
                }
                // Groups are saved before teachers, so an exception from the group DAO stops the
                // teacher save.
                new GroupDao().processGroups(ctx, response.groups);
                new FriendDao().processotherTearchGroups(ctx, response.teachers);
            }
        });
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * 获取本人信息，由 localProcessor 保存
     */
    public static void saveMyInfo(Context ctx, Response.Listener<User> listener, Response.ErrorListener errorListener, LocalProcessor<User> localProcessor) {
        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_get_my_profile));
        vcApi.addParams("user_name", BaseApi.getUserName());
        vcApi.addParams("device_type", BaseApi.getDeviceType());
        vcApi.addParams("device_identifier", BaseApi.getDeviceIdentifier());
        vcApi.addParams("time", BaseApi.getTime());
        VCRequest<User> vcRequest = new VCRequest<User>(ctx, vcApi, listener, errorListener, new UserParser());
        // Saving is left entirely to the caller's processor.
        vcRequest.setLocalProccessor(localProcessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * 获取本人信息
     */
    public static void getUserProfie(Context ctx, Response.Listener<User> listener, Response.ErrorListener errorListener, LocalProcessor<User> localProcessor) {
        // Only an alias, with the same request, parameters and callbacks.
        saveMyInfo(ctx, listener, errorListener, localProcessor);
    }

    /**
     * 通讯录已更新：清除本地用户的“待更新”标记
     */
    public static void updateFlag2False(Context ctx, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // Runs on the caller's thread with no network call. If no user is stored, only the
        // listener is called.
        User user = ProcessUtil.getUser(ctx);
        if (user != null) {
            user.setFlag_of_updating("false");
            ProcessUtil.updateUser(ctx, user);
        }
        if (listener != null) {
            // Always called with null, even when no user was found.
            listener.onResponse(null);
        }
    }
}
