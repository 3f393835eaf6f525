/*
 * Wraps the server calls for leave notes: reading and posting a leave status, replying in a leave
 * thread, and sending a new leave note. The status and reply calls take their value straight from
 * SynRequest.getResult() and report failure by throwing VolleyError. publish instead queues an
 * asynchronous VCRequest through RequestManager and reports through the given listeners. Every
 * call uses the shared mctx context or the current user from BaseApi.
 */
package com.edu.renrentong.api.leave;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.LeaveReplyParser;
import com.edu.renrentong.api.parser.LeaveSendParser;
import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.config.URLHelper;
import com.edu.renrentong.entity.BaseEntity;
import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.User;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;

import java.util.List;

public class LeaveApi extends BaseApi {

	/**
	 * 获取请假状态
	 */
	public static List<LeaveStatus> getLeaveStatu(String message_id) throws VolleyError{
		// Hands the work to PushApi along with the shared mctx context.
		return PushApi.getQingJiaStat(mctx, message_id);

	}

	/**
	 * 提交请假状态
	 */
	public static boolean postLeaveStatu(String message_id,
			int leave_statu) throws VolleyError{
		VcomApi api = new VcomApi(getApiUrl(R.string.url_leave_post_statu));
		api.addParams("message_id", message_id);
		// The status code is sent as the type field exactly as passed in.
		api.addParams("type", leave_statu);
		RequestFuture<BaseEntity> future = RequestFuture.newFuture();
		// The empty braces make an anonymous subclass; this method never reads the future again
		// and takes the result from getResult().
		SynRequest<BaseEntity> leaveStatusSynRequest = new SynRequest<BaseEntity>(mctx, api, future){};

		// Only the success flag of the parsed BaseEntity reaches the caller.
		return leaveStatusSynRequest.getResult().isSuccess();
	}

	/**
	 * 请假回复
	 */
	public static ThemeComment comment(ThemeComment leave_comment) throws VolleyError {
		VcomApi api = new VcomApi(URLHelper.LEAVE_COMMENT);
		api.addParams("message_id", leave_comment.theme_id);
		api.addParams("content", leave_comment.getRequestCotent());
		User user = getUser();
		api.addParams("user_id", user.getUserId());
		// Teachers reply with type 1 and every other user with type 2; getUser() is used without a
		// null check, so a logged-in user is required.
		if(user.isTeacher()){
			api.addParams("type", "1");
		}else{
			api.addParams("type", "2");
		}
		RequestFuture<ThemeComment> future = RequestFuture.newFuture();
		SynRequest<ThemeComment> instance = new SynRequest<ThemeComment>(mctx, api, future){};
		// LeaveReplyParser turns the response into the ThemeComment that is returned.
		instance.setParser(new LeaveReplyParser());
		return instance.getResult();
	}

	/**
	 * 发请假条
	 */
	public static void publish(MessageTheme theme, Response.Listener<MessageTheme> listener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_send_message));
		initBasicParams(api);
		api.addParams("receiver_id", theme.receiver_id);
		api.addParams("receiver_type", "1");
		// A leave note always goes out with receiver_type 1 and message_type 8.
		api.addParams("message_type", 8);
		api.addParams("text", theme.getContent());
			// The context passed here is null, unlike the other VCRequest calls; LeaveSendParser
			// builds the MessageTheme given to listener.
			VCRequest<MessageTheme> vcRequest = new VCRequest<MessageTheme>(null, api, listener, errorListener, new LeaveSendParser()){};
		RequestManager.doRequest(vcRequest);
	}


}
