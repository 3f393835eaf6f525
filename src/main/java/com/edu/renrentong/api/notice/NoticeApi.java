/*
 * Builds notice and comment requests and either returns the parsed reply to the caller or hands it
 * to callbacks. Each method fills a VcomApi with form parameters, taking the current user and
 * school ids from BaseApi, then pairs it with a parser. updateStatus, comment and delComment wrap
 * the request in a SynRequest with a RequestFuture and return getResult or throw VolleyError.
 * publish and postStatic instead queue a VCRequest through RequestManager and report through the
 * given listeners.
 */
package com.edu.renrentong.api.notice;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.CodeParser;
import com.edu.renrentong.api.parser.HWCircleCommentParser;
import com.edu.renrentong.api.parser.NoticeStaicParser;
import com.edu.renrentong.api.parser.NoticeThemeSendParser;
import com.edu.renrentong.config.URLHelper;
import com.edu.renrentong.entity.BaseEntity;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.entity.ThemeComment;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;

public class NoticeApi extends BaseApi {
	/**
	 * message_ids is sent as the single string given, and NoticeStaicParser turns the reply into
	 * an HWContentStatus. Unlike the other methods, this one takes its context from RRTApplication
	 * rather than mctx.
	 */
	public static HWContentStatus updateStatus(String message_ids) throws VolleyError {
		VcomApi api = new VcomApi(URLHelper.QUERY_NOTICE_STATIC);
		api.addParams("message_ids", message_ids);

		RequestFuture<HWContentStatus> requestFuture = RequestFuture
				.newFuture();
		SynRequest<HWContentStatus> vcRequest = new SynRequest<HWContentStatus>(
				RRTApplication.getContext(), api, requestFuture,
				new NoticeStaicParser()) {
		};
		return vcRequest.getResult();
	}

	/** 评论相关 */
	public static ThemeComment comment(ThemeComment comment) throws VolleyError {

		VcomApi api = new VcomApi(URLHelper.HOMEWORK_COMMENT);
		// The comment's theme_id goes out as message_id, and its content comes from
		// getRequestCotent rather than a raw field. relation_id and relation_user_id are passed
		// through unchanged.
		api.addParams("message_id", comment.theme_id);
		api.addParams("content", comment.getRequestCotent());
		api.addParams("type", 3);
		api.addParams("relation_id", comment.relation_id);
		api.addParams("user_id", getUserId());
		api.addParams("relation_user_id", comment.relation_user_id);

		RequestFuture<ThemeComment> future = RequestFuture.newFuture();
		SynRequest<ThemeComment> instance = new SynRequest<ThemeComment>(mctx,
				api, future) {
		};
		// The parser is attached after construction but before getResult, so HWCircleCommentParser
		// reads the reply.
		instance.setParser(new HWCircleCommentParser());
		return instance.getResult();
	}

	/** 通知发布 unxin */
	public static void publish(MessageTheme notice,
			Response.Listener<MessageTheme> listener,
			Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_send_for_unxin));
		// Only this send sets its own time_out of 25000; the other requests here keep VcomApi's
		// setting.
		api.time_out = 25000;
		api.addParams("sender_id", getUserId());
		api.addParams("school_id", getSchoolId());
		SelectInfo select_info = notice.getSelect_info();
		// Receivers are only individual users built from the notice's SelectInfo; the group list
		// is sent empty.
		String userIds = select_info.buildUserIds();
		api.addParams("receiver_user_ids", userIds);
		api.addParams("receiver_group_ids", "");
		api.addParams("receiver_type", "1");
		api.addParams("message_type", 10);
		api.addParams("text", notice.getContent());
		VCRequest<MessageTheme> vcRequest = new VCRequest<MessageTheme>(mctx,
				api, listener, errorListener, new NoticeThemeSendParser()) {
		};
		// Returns at once; the parsed MessageTheme or the error reaches the caller through
		// listener or errorListener.
		RequestManager.doRequest(vcRequest, mctx);
	}

	public static void postStatic(MessageTheme notice,
			Response.Listener<CodeMessage> listener,
			Response.ErrorListener errorListener,
			LocalProcessor<CodeMessage> processor) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_post_static));
		// Reports the current user's read and receive flags, both 1, for this notice's id.
		api.addParams("reciver_id", getUserId());
		api.addParams("message_id", notice.id);
		api.addParams("message_source", 2);
		api.addParams("is_read", 1);
		api.addParams("is_receive", "1");

		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(mctx,
				api, listener, errorListener, new CodeParser());
		// The local processor is attached before doRequest so it is in place when this request's
		// CodeMessage arrives.
		vcRequest.setLocalProccessor(processor);
		RequestManager.doRequest(vcRequest, mctx);
	}

	/** 删除评语 */
	public static BaseEntity delComment(String comment_id) throws VolleyError {
		// Deletes by comment id for the current user. No parser is set here, so the reply is
		// handled however SynRequest does by default.
		VcomApi api = new VcomApi(URLHelper.HOMEWORK_DELETE_COMMENT);
		api.addParams("comment_id", comment_id);
		api.addParams("type", 2);
		api.addParams("user_id", getUserId());

		RequestFuture<BaseEntity> future = RequestFuture.newFuture();
		SynRequest<BaseEntity> instance = new SynRequest<BaseEntity>(mctx,
				api, future) {
		};
		return instance.getResult();
	}
}
