/*
 * Sends chat messages, uploading any media first. sendMultiyMessage picks one chain. When both
 * image paths are set, it uploads the thumbnail; that callback uploads the source image, which
 * then calls sendText. When only audio is set, it uploads the audio and then calls sendText.
 * Otherwise it calls sendText at once. Each upload callback overwrites the local path on the same
 * Message object with the returned URL, with REGULAR removed, so sendText later sends server URLs.
 * Any failure along a chain reaches the caller's errorListener. Forwarding to a friend or a group
 * is one separate request each.
 */
package com.edu.renrentong.api.message;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.MessageSendParser;
import com.edu.renrentong.entity.Message;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.GsonUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi extends BaseApi{



	/**
	 * 发消息
	 */
	public static void sendMultiyMessage(final Context ctx, final Message msg, final Response.Listener<Message> listener, final Response.ErrorListener errorListener){
		// Images take priority: a message with both image paths and an audio path goes down the
		// image chain, and sendText then sends its audio_path unchanged.
		if((!TextUtils.isEmpty(msg.source_image_url) && !TextUtils.isEmpty(msg.thumb_image_url))  ){
			uploadThumb(ctx, msg, listener, errorListener);
		}else if(!TextUtils.isEmpty(msg.audio_path)){
			uploadAudio(ctx, msg, listener, errorListener);
		}else{
			sendText(ctx, msg, listener, errorListener);
		}

	}

	/**
	 * Builds and queues the send request from the Message's current fields; when called at the end
	 * of an upload chain, the path fields already hold uploaded URLs.
	 */
	public static void sendText(final Context ctx, final Message msg, final Response.Listener<Message>listener, 
			final Response.ErrorListener errorListener){

		VcomApi api = new VcomApi(getApiUrl(R.string.url_send_message));
		initBasicParams(api);
		api.addParams("receiver_id", msg.receiver_id);
		api.addParams("receiver_type", msg.receiver_type);
		api.addParams("message_type",msg.message_type);
		// A non-null detail object is serialized to JSON and takes the place of content in the
		// text field.
		if(msg.getDetail()!=null){
			api.addParams("text", GsonUtil.toJson(msg.getDetail()));
		}
		else{
			api.addParams("text", msg.content);
		}
		if(!TextUtils.isEmpty(msg.audio_path)){
			api.addParams("audio", msg.audio_path);
		}

		try{
			//单独添加图片路径
			if((!TextUtils.isEmpty(msg.source_image_url) && !TextUtils.isEmpty(msg.thumb_image_url))  ){
				JSONObject jsonObject = new JSONObject();  
				jsonObject.put("source_image_url", msg.source_image_url);//原图
				jsonObject.put("thumb_image_url", msg.thumb_image_url);//缩略图
				api.addParams("picture", jsonObject.toString());
			}
		}catch(JSONException e){
			// A JSONException is only logged, and the request is still sent without the picture
			// field.
			e.printStackTrace();
		}

		VCRequest<Message> vcRequest = new VCRequest<Message>(ctx, api, listener, errorListener, new MessageSendParser());
		RequestManager.doRequest(vcRequest, ctx);
	}

	/**
	 * Uploads the file at audio_path, then stores the returned URL without REGULAR and sends the
	 * message; for example a reply of "/uxin/a.amr" becomes "/a.amr".
	 */
	private static void uploadAudio(final Context ctx, final Message msg,final  Response.Listener<Message>listener, final Response.ErrorListener errorListener){
		try{
			Response.Listener<String> tempListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String url) {
					msg.audio_path = url.replace(REGULAR, "");
					sendText(ctx, msg, listener, errorListener);
				}
			};
			Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(errorListener!=null){
						errorListener.onErrorResponse(error);
					}
				}
			};
			File audiofile = new File(msg.audio_path);
			// The missing-or-empty check throws only when errorListener is non-null; the catch
			// below turns it into a new VolleyError with the same message.
			if((audiofile == null || !audiofile.exists() || audiofile.length() <= 0) && errorListener!=null)
			{
				throw new VolleyError("音频文件不存在");
			}
			Map<String, File> uploadFiles = new ArrayMap<String, File>();
			// The map key is picture even for audio, though upload sends every file under the part
			// name picture whatever its key.
			uploadFiles.put("picture", audiofile);
			upload(ctx, null, uploadFiles, tempListener, tempErrorListener);

		}catch(Exception e){
			e.printStackTrace();
			if(errorListener!=null){
				errorListener.onErrorResponse(new VolleyError(e.getMessage()));
			}
		}
	}

	/**
	 * Substring removed from every upload response before the URL is stored on the message.
	 */
	protected static final CharSequence REGULAR = "/uxin";  

	/**
	 * 上传附件
	 */
	public static void upload(Context ctx,Map<String, String> uploadParams, Map<String, File> uploadFiles, 
			Response.Listener<String> successListener, final Response.ErrorListener errorListener) throws VolleyError{
		// Queues one multipart request to url_upload; successListener receives the raw response
		// string, which the callers treat as the file's URL.
		UploadRequest uploadRequest = new UploadRequest(getApiUrl(R.string.url_upload), successListener, errorListener){
			@Override
			public Priority getPriority() {
				// Low priority lets other queued requests run ahead of uploads.
				return Priority.LOW;
			}
		};

		//添加表单属性
		if(uploadParams!=null){
			// Form fields are added only when a map is given; callers in this code pass null.
			for(Map.Entry<String, String> item : uploadParams.entrySet()){
				uploadRequest.addMultipartParam(item.getKey(), item.getValue());
			}
		}

		//上传附件文件
		if(uploadFiles!=null){
			for(Map.Entry<String, File> item : uploadFiles.entrySet()){
				File value = item.getValue();
				// A missing or empty file throws before anything is queued, so the whole call
				// fails; with a null errorListener the check is skipped and the file is added
				// anyway.
				if((value == null || !value.exists() || value.length() <= 0) && errorListener!=null)
				{
					throw new VolleyError("音频文件不存在");
				}
				uploadRequest.addFile("picture", value);
			}
		}

		// Queued without a context, unlike the message requests.
		RequestManager.doRequest(uploadRequest);
	}

	/**
	 * 上传图片
	 */
	private static void uploadThumb(final Context ctx,final Message msg,final Response.Listener<Message> listener,final Response.ErrorListener errorListener){

		// First step of the image chain: the source upload starts only from this thumbnail
		// upload's success callback, so it never runs if the thumbnail fails.
		try{
			Response.Listener<String> tempListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String url) {
					// The field is overwritten with the server URL before uploadSourse runs; it
					// stays non-empty, so sendText's picture check still passes.
					msg.thumb_image_url = url.replace(REGULAR, "");
					uploadSourse(ctx, msg, listener, errorListener);
				}
			};
			Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(errorListener!=null){
						errorListener.onErrorResponse(error);
					}
				}
			};
			File thumbfile = new File(msg.thumb_image_url);
			if((thumbfile == null || !thumbfile.exists() || thumbfile.length() <= 0) && errorListener!=null)
			{
				throw new VolleyError("图片不存在");
			}
			Map<String, File> uploadFiles = new ArrayMap<String, File>();
			uploadFiles.put("picture", thumbfile);
			upload(ctx, null, uploadFiles, tempListener, tempErrorListener);

		}catch(Exception e){
			e.printStackTrace();
			if(errorListener!=null){
				errorListener.onErrorResponse(new VolleyError(e.getMessage()));
			}
		}
	}

	/**
	 * Second image step, started only from the thumbnail callback; on success it stores the source
	 * URL and calls sendText, which finds both image fields set and adds the picture JSON.
	 */
	private static void uploadSourse(final Context ctx, final Message msg,final  Response.Listener<Message>listener, final Response.ErrorListener errorListener){
		try{
			Response.Listener<String> tempListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String url) {
					msg.source_image_url = url.replace(REGULAR, "");
					sendText(ctx, msg, listener, errorListener);
				}
			};
			Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(errorListener!=null){
						errorListener.onErrorResponse(error);
					}
				}
			};
			File soursefile = new File(msg.source_image_url);
			if((soursefile == null || !soursefile.exists() || soursefile.length() <= 0) && errorListener!=null)
			{
				throw new VolleyError("图片不存在");
			}
			Map<String, File> uploadFiles = new ArrayMap<String, File>();
			uploadFiles.put("picture", soursefile);
			upload(ctx, null, uploadFiles, tempListener, tempErrorListener);

		}catch(Exception e){
			e.printStackTrace();
			if(errorListener!=null){
				errorListener.onErrorResponse(new VolleyError(e.getMessage()));
			}
		}
	}

	/*
	 * 转发给好友
	 */
	public static void forwardMessageToFriend(final Context ctx, final Message msg,
											  final Response.Listener<Message> listener, final Response.ErrorListener errorListener) {

		// Forwards an existing message by id to one friend; the identity fields are set here
		// directly, with device_type fixed at 2 and time sent as a string.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_forward_message_to_friend));
		api.addParams("user_name", getUserName());
		api.addParams("device_type", "2");
		api.addParams("device_identifier", getDeviceIdentifier());
		api.addParams("time", ""+getTime());
		api.addParams("friend_id", msg.receiver_id);
		api.addParams("message_id", msg.message_id);
		api.addParams("message_source", msg.message_source);

		VCRequest<Message> vcRequest = new VCRequest<Message>(ctx, api, listener, errorListener, new MessageSendParser());
		RequestManager.doRequest(vcRequest, ctx);

	}

	/**
	 * 转发给群组
	 * @param msg 要转发的消息，group_id 为目标群组
	 */
	public static void forwardMessageToGroup(final Context ctx, final Message msg,
											 final Response.Listener<Message> listener, final Response.ErrorListener errorListener) {

		// Same request shape as the friend forward, but the target is msg.group_id.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_forward_message_to_group));
		api.addParams("user_name", getUserName());
		api.addParams("device_type", "2");
		api.addParams("device_identifier", getDeviceIdentifier());
		api.addParams("time", ""+getTime());
		api.addParams("group_id", msg.group_id);
		api.addParams("message_id", msg.message_id);
		api.addParams("message_source", msg.message_source);

		VCRequest<Message> vcRequest = new VCRequest<Message>(ctx, api, listener, errorListener, new MessageSendParser());
		RequestManager.doRequest(vcRequest, ctx);

	}

}
