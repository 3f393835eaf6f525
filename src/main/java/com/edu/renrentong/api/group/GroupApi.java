/*
 * Each method fills a VcomApi with the identity parameters from addUserParams plus its own fields,
 * then queues one VCRequest. Only createGroup parses a FriendGroup and attaches the caller's local
 * processor. Adding members and renaming parse a CodeMessage through GroupCodeParser and set no
 * local processor.
 */
package com.edu.renrentong.api.group;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.FriendGroupParser;
import com.edu.renrentong.api.parser.GroupCodeParser;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.FriendGroup;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;

/**
 * 群组：建群、添加成员、修改群名称
 */
public class GroupApi extends BaseApi {

	/**
	 * 建群：所选群组的成员和所选用户（以逗号分隔的 id）加上本人；返回新群组（含成员），
	 * localProcessor 在网络线程中保存
	 */
	public static void createGroup(Context ctx, String group_ids, String user_ids,
			Response.Listener<FriendGroup> listener, Response.ErrorListener errorListener,
			LocalProcessor<FriendGroup> localProcessor) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_group_create));
		addUserParams(api);
		// The ids are passed as given, so the caller must join them with commas. Neither string is
		// checked or trimmed here.
		api.addParams("group_ids", group_ids);
		api.addParams("user_ids", user_ids);
		VCRequest<FriendGroup> request = new VCRequest<FriendGroup>(ctx, api, listener, errorListener,
				new FriendGroupParser());
		// The processor is only stored on the request; createGroup itself writes nothing.
		request.setLocalProccessor(localProcessor);
		RequestManager.doRequest(request, ctx);
	}

	/**
	 * 向群组添加成员（以逗号分隔的用户 id）
	 */
	public static void addGroupTask(Context ctx, String group_id, String userIds,
			Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_group_add_members));
		addUserParams(api);
		api.addParams("group_id", group_id);
		api.addParams("user_ids", userIds);
		RequestManager.doRequest(new VCRequest<CodeMessage>(ctx, api, listener, errorListener,
				new GroupCodeParser()), ctx);
	}

	/**
	 * 修改群名称
	 */
	public static void renameGroup(Context ctx, String groupId, String name,
			Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_group_rename));
		addUserParams(api);
		api.addParams("group_id", groupId);
		// The new name is sent as given, with no length or empty check here.
		api.addParams("group_name", name);
		RequestManager.doRequest(new VCRequest<CodeMessage>(ctx, api, listener, errorListener,
				new GroupCodeParser()), ctx);
	}

	/**
	 * Shared by all three requests. The values are read from BaseApi on each call, not stored.
	 */
	private static void addUserParams(VcomApi api) {
		api.addParams("user_name", getUserName());
		api.addParams("device_type", getDeviceType());
		api.addParams("device_identifier", getDeviceIdentifier());
		api.addParams("time", getTime());
	}
}
