/*
 * Uploads each local attachment before the send request runs, then hands over to the caller's
 * Observable. Every upload blocks on a Volley RequestFuture for up to 120 seconds. A successful
 * upload writes the server address back into the attachment with the /uxin prefix removed.
 * Progress goes out as UploadProcessEvent on the default EventBus. The send Observable is
 * subscribed only after every upload succeeds, and the first VolleyError stops the chain and
 * reaches onError.
 */
package com.edu.renrentong.business;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.message.MessageApi;
import com.edu.renrentong.business.event.UploadProcessEvent;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.util.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 先上传附件，再发送消息：附件中的本地文件逐个上传（url_upload），上传后附件里的本地路径换成服务器返回的地址，
 * 全部成功后才订阅 thenObservable。上传进度以 UploadProcessEvent 经 EventBus 发出。
 * 已在服务器上的附件（isNetFile）不再上传。上传是阻塞的，调用者需在后台线程订阅。
 */
public class UploadModelImple {
	/** 服务器返回的地址带有的前缀，存入附件前去掉 */
	private static final String REGULAR = "/uxin";
	/**
	 * Seconds to wait for each single file upload, not for the whole batch.
	 */
	private static final long UPLOAD_TIME_OUT = 120;

	/**
	 * Nothing happens until subscription. Upload work then runs on the subscribing thread.
	 */
	public <T> Observable<T> uploadAndSend(final List<AttachDescription> attach_list, final Observable<T> thenObservable) {
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				try {
					uploadAll(attach_list);
					// Emitting true is what triggers the flatMap below. On error this line is
					// never reached, so thenObservable is never subscribed.
					subscriber.onNext(true);
					subscriber.onCompleted();
				} catch (VolleyError error) {
					error.printStackTrace();
					subscriber.onError(error);
				}
			}
		}).flatMap(new Func1<Boolean, Observable<T>>() {
			@Override
			public Observable<T> call(Boolean uploaded) {
				// The upload result is ignored. Only its success matters.
				return thenObservable;
			}
		});
	}

	private void uploadAll(List<AttachDescription> attach_list) throws VolleyError {
		// A null or empty list returns at once and posts no progress events.
		if (attach_list == null || attach_list.isEmpty()) {
			return;
		}
		int total = attach_list.size();
		for (int i = 0; i < total; i++) {
			AttachDescription attach = attach_list.get(i);
			// Progress is posted before each item, including items that are skipped. For 3
			// attachments the events are (0,3), (1,3), (2,3) and then (3,3) with end true.
			postProcess(i, total, false);
			if (attach.isNetFile()) {
				continue;
			}
			if (attach.isPic()) {
				// 图片先传缩略图，再传原图
				attach.setThumbImgUrl(upload(attach.thumb_url));
				attach.setSourseImgUrl(upload(attach.source_url));
			} else {
				// Every non-picture attachment is uploaded from source_url and its address stored
				// through setAudioImgUrl.
				attach.setAudioImgUrl(upload(attach.source_url));
			}
		}
		postProcess(total, total, true);
	}

	private void postProcess(int current, int total, boolean end) {
		UploadProcessEvent event = new UploadProcessEvent();
		event.current = current;
		event.total = total;
		event.end = end;
		EventBus.getDefault().post(event);
	}

	/**
	 * 上传一个本地文件，返回去掉前缀的服务器地址
	 */
	private String upload(String file_path) throws VolleyError {
		// A null path fails the whole batch with a VolleyError, like a network error would.
		if (file_path == null) {
			throw new VolleyError("附件文件不存在");
		}
		Map<String, File> uploadFiles = new ArrayMap<>();
		// Every file is sent under the form field name "picture", whatever its type.
		uploadFiles.put("picture", new File(file_path));
		RequestFuture<String> future = RequestFuture.newFuture();
		// The future serves as both the success and the error listener, so get() below returns the
		// body or throws.
		MessageApi.upload(RRTApplication.getContext(), null, uploadFiles, future, future);
		try {
			String url = future.get(UPLOAD_TIME_OUT, TimeUnit.SECONDS);
			LogUtil.d("上传附件成功：url=" + url);
			// Every occurrence of the prefix is removed from the trimmed reply. For example,
			// "/uxin/upload/a.jpg" becomes "/upload/a.jpg".
			return url.trim().replace(REGULAR, "");
		} catch (InterruptedException e) {
			throw new VolleyError(e);
		} catch (ExecutionException e) {
			// A Volley failure is unwrapped so the subscriber gets the original network error
			// instead of an ExecutionException.
			if (e.getCause() instanceof VolleyError) {
				throw (VolleyError) e.getCause();
			}
			throw new VolleyError(e);
		} catch (TimeoutException e) {
			throw new VolleyError(e);
		}
	}
}
