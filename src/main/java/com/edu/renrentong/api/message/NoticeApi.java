/*
 * Sends notices, or personalised SMS when the user has that option, and uploads the attachments
 * first. sendNotice starts every attachment upload at once, and a Handler counts completions. The
 * handler is first given the attachment count with UPLOAD_COUNT, and each finished attachment
 * sends UPLOAD_SUCCESS. When the count reaches zero, it stores the list on the notice and calls
 * sendText. An image attachment needs a thumbnail upload and then a source upload, and counts
 * once; an audio attachment needs one upload. The other methods fetch message templates or read
 * and post receipt statistics in single requests.
 */
package com.edu.renrentong.api.message;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.CodeParser;
import com.edu.renrentong.api.parser.MsgStaticParser;
import com.edu.renrentong.api.parser.NoticeSendParser;
import com.edu.renrentong.api.parser.TemplateContentParser;
import com.edu.renrentong.api.parser.TemplateGroupParser;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageStaticBean;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.TemplateGroup;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NoticeApi extends BaseApi {

	// 上传成功
	public final static int UPLOAD_SUCCESS = 1;
	// 要上传的文件数量
	public final static int UPLOAD_COUNT = 2;

	/**
	 * 发送消息
	 */
	public static void sendNotice(final Context ctx,final boolean isNotice, final Message notice, 
			final Response.Listener<Message> listener, final Response.ErrorListener errorListener,LocalProcessor<Message> processor) {
		// 判断消息是否包含附件
		final List<AttachDescription> attach_list = notice.getAttach_list();
		// 如果包含附件则上传附件
		if (attach_list != null && attach_list.size() > 0) {
			// 附件数量
			final int size = attach_list.size();
			// The no-argument Handler constructor needs a Looper on the calling thread;
			// UPLOAD_COUNT is queued before any upload starts, so the count is set before the
			// first success arrives.
			final Handler uploadHandler = buildUploadHandler(ctx, isNotice, notice, attach_list, listener, errorListener, processor);
			// 初始化要上传的附件数量
			android.os.Message obtain = android.os.Message.obtain(uploadHandler,
					UPLOAD_COUNT, size);
			uploadHandler.sendMessage(obtain);
			// Each attachment whose type is not "1001" takes the audio branch; for example, two
			// images and one audio give a count of 3, and sendText runs after the third success.
			for (int i = 0; i < size; i++) {
				final int pos = i;
				final AttachDescription attach = attach_list.get(i);
				// 图片附件
				if ("1001".equals(attach.type)) {
					// 获取缩略图路径
					String thumbImgUrl = attach.getThumbImgUrl();
					Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.d("上传缩略图失败");
							// errorListener is called without a null check, so a caller sending
							// attachments must pass one; a failed upload never sends
							// UPLOAD_SUCCESS, so the count stays above zero and the notice is not
							// sent.
							errorListener.onErrorResponse(error);
						}
					};
					Response.Listener<String> tempListener = new Response.Listener<String>() {
						@Override
						public void onResponse(String url) {
							LogUtil.d("上传缩略图成功：url="+url);
							attach.setThumbImgUrl(url.replace(REGULAR, ""));
							// The attachment is moved to the end of the list here and put back at
							// its starting index pos once the source upload succeeds.
							attach_list.remove(attach);
							attach_list.add(attach);
							// 上传缩略图成功后再上传原图
							Response.Listener<String> sourseListener = new Response.Listener<String>() {
								@Override
								public void onResponse(String url) {
									LogUtil.d("上传原图成功：url="+url);
									attach.setSourseImgUrl(url.replace(REGULAR, ""));
									attach_list.remove(attach);
									attach_list.add(pos, attach);
									uploadHandler.sendEmptyMessage(UPLOAD_SUCCESS);
								}
							};
							Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									LogUtil.d("上传原图失败");
									errorListener.onErrorResponse(error);
								}
							};
							// The source upload starts only after the thumbnail succeeds, and only
							// its success counts toward the handler total.
							upload(ctx, attach.getSourseImgUrl(), sourseListener, tempErrorListener);
						}
					};
					upload(ctx, thumbImgUrl, tempListener, tempErrorListener);
				} else {
					// 音频附件
					Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.d("上传音频失败");
							errorListener.onErrorResponse(error);
						}
					};
					Response.Listener<String> tempListener = new Response.Listener<String>() {
						@Override
						public void onResponse(String url) {
							LogUtil.d("上传音频成功：url="+url);
							// An audio attachment keeps its single uploaded URL in source_url.
							attach.source_url = url.replace(REGULAR, "");
							attach_list.remove(attach);
							attach_list.add(pos, attach);
							uploadHandler.sendEmptyMessage(UPLOAD_SUCCESS);
						}
					};
					upload(ctx, attach.source_url, tempListener, tempErrorListener);
				}
			}
		} else {
			// With no attachments the notice is sent at once.
			sendText(ctx, isNotice, notice, listener, errorListener, processor);
		}
	}

	/**
	 * 获取消息模板分组
	 */
	public static void getTemplateGroup(Context ctx,  Response.Listener<List<TemplateGroup>> listener, 
			Response.ErrorListener errorListener){
		// Fetches the template groups with no extra parameters.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_get_message_tpltype));

		VCRequest<List<TemplateGroup>> vcRequest = new VCRequest<List<TemplateGroup>>(ctx, api, listener, errorListener, new TemplateGroupParser());
		RequestManager.doRequest(vcRequest, ctx);
	}

	/**
	 * 获取消息模板内容
	 */
	public static void getTemplateContent(Context ctx, String type_id, Response.Listener<List<TemplateContent>> listener, 
			Response.ErrorListener errorListener){
		// Fetches the templates belonging to one group, chosen by type_id.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_get_message_tpl_by_id));
		api.addParams("type_id", type_id);
		VCRequest<List<TemplateContent>> vcRequest = new VCRequest<List<TemplateContent>>(ctx, api, listener, errorListener, new TemplateContentParser());
		RequestManager.doRequest(vcRequest, ctx);
	}

	/**
	 * totalCount belongs to the handler instance, so each sendNotice call has its own counter.
	 */
	private static Handler buildUploadHandler(final Context ctx,final boolean isNotice,
			final Message notice,final List<AttachDescription> attach_list, 
			final Response.Listener<Message> listener, final Response.ErrorListener errorListener,LocalProcessor<Message> processor) {
		Handler uploadHandler = new Handler() {
			private int totalCount;
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case UPLOAD_COUNT:
					// The count arrives as the boxed Integer that sendNotice put in obj.
					totalCount = (int) msg.obj;
					LogUtil.d("开始上传附件，附件数量:"+totalCount);
					break;
				case UPLOAD_SUCCESS:
					totalCount--;
					// With a count of 2, the first success leaves 1 and the second leaves 0, which
					// sends once; any later success takes the count below zero and sends nothing.
					if (totalCount == 0) {
						LogUtil.d("开始发送信息到api");
						notice.setAttach_list(attach_list);
						sendText(ctx, isNotice, notice, listener, errorListener, processor);
					}
					break;
				default:
					break;
				}
			}
		};
		return uploadHandler;
	}


	/**
	 * 发送消息内容到接口
	 */
	public static void sendText(final Context ctx, boolean isNotice, final Message notice, 
			final Response.Listener<Message>listener, 
			final Response.ErrorListener errorListener, LocalProcessor<Message> processor){

		// Uses the personalised-SMS endpoint only when the per-user preference, keyed by the user
		// id followed by individuation_sms, is true and the message is not a notice.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_send_for_unxin));
		boolean is_individuation_sms = PreferencesUtils.getBoolean(ctx,getUser().getUserId() + "individuation_sms", false);
		//开通了个性化短信且不为通知，则走个性化短信通道
		if(is_individuation_sms && !isNotice){
			api =new VcomApi(getApiUrl(R.string.url_send_individuation_sms));
		}
		// The request timeout is set to 25000 ms.
		api.time_out=25000;
		api.addParams("sender_id", getUserId());
		api.addParams("school_id", getSchoolId());  
		// Recipients go only as a user id list built from the selection, so getSelect_info() must
		// be non-null; group ids are sent empty.
		api.addParams("receiver_user_ids", notice.getSelect_info().buildUserIds()); 
		api.addParams("receiver_group_ids", ""); 
		api.addParams("receiver_type", "1"); 
		api.addParams("message_type", notice.message_type);  
		api.addParams("text",notice.content);  
		VCRequest<Message> vcRequest = new VCRequest<Message>(ctx, api, listener, errorListener, new NoticeSendParser());
		// The caller's LocalProcessor is attached before the request is queued.
		vcRequest.setLocalProccessor(processor);
		RequestManager.doRequest(vcRequest, ctx);
	}

	/**
	 * 上传附件
	 * 
	 * @param file_path
	 *            上传文件路径
	 */
	private static void upload(Context ctx, String file_path,Response.Listener<String> successListener, 
			final Response.ErrorListener errorListener){
		// Wraps one path in a single-entry map for MessageApi.upload; a null path makes File throw
		// NullPointerException, and that or a failed file check is reported to errorListener at
		// once.
		try {
			File file = new File(file_path);
			Map<String, File> uploadFiles = new ArrayMap<String, File>();
			uploadFiles.put("picture", file);
			MessageApi.upload(ctx, null, uploadFiles, successListener, errorListener);
		} catch (Exception e) {
			e.printStackTrace();
			errorListener.onErrorResponse(new VolleyError(e));
		}
	}


	/**
	 * 获取推送消息反馈统计
	 */
	public static void getMessageStatic(Context ctx, String message_id,
			String message_source,
			Response.Listener<List<MessageStaticBean>> listener,
			Response.ErrorListener errorListener) {
		// Fetches the feedback statistics for one message, identified by its id and source.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_msg_static));
		api.addParams("message_id", message_id);
		api.addParams("message_source", message_source);

		VCRequest<List<MessageStaticBean>> vcRequest = new VCRequest<List<MessageStaticBean>>(
				ctx, api, listener, errorListener, new MsgStaticParser());
		RequestManager.doRequest(vcRequest, ctx);
	}

	/**
	 * 提交反馈
	 */
	public static void postStatic(Context ctx, Message notice,
			Response.Listener<CodeMessage> listener,
			Response.ErrorListener errorListener, LocalProcessor<CodeMessage> processor) {
		// Posts this user's read and sign state; is_receive is always 1 here and is_sign comes
		// from the notice.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_post_static));
		api.addParams("reciver_id", notice.receiver_id);
		api.addParams("message_id", notice.message_id);
		api.addParams("message_source", notice.message_source);
		api.addParams("is_read", notice.is_read+"");
		api.addParams("is_receive", "1");
		api.addParams("is_sign", notice.getIs_sign());

		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx,
				api, listener, errorListener, new CodeParser());
		vcRequest.setLocalProccessor(processor);
		RequestManager.doRequest(vcRequest, ctx);
	}
	/**
	 * 提交签收
	 * 
	 */
	public static void postSignedStatic(Context ctx, Message notice,
			Response.Listener<CodeMessage> listener,
			Response.ErrorListener errorListener, LocalProcessor<CodeMessage> processor) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_post_static));
		api.addParams("reciver_id", notice.receiver_id);
		api.addParams("message_id", notice.message_id);
		api.addParams("message_source", notice.message_source);
		api.addParams("is_read",  notice.is_read+"");
		// is_receive is the inverse of is_come: "1" gives "0", and any other value, null included,
		// gives "1"; is_sign is always 1.
		api.addParams("is_receive", "1".equals(notice.is_come) ? "0" : "1");
		api.addParams("is_sign", "1");

		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx,
				api, listener, errorListener, new CodeParser());
		vcRequest.setLocalProccessor(processor);
		RequestManager.doRequest(vcRequest, ctx);
	}

	/**
	 * Same substring as in MessageApi, removed from upload URLs before they are stored on
	 * attachments.
	 */
	protected static final CharSequence REGULAR = "/uxin";

}
