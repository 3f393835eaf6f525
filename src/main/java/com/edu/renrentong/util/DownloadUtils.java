/*
 * Downloads a URL to a local file on a pooled background thread and reports start, progress,
 * success or failure to one CallBack through a Handler. download stores the context, callback and
 * a cleared cancel flag on the shared instance, then submits a DownloadRunnable. The runnable
 * checks network, storage and free space, streams the body in 1024-byte chunks and posts a message
 * at each stage. setSaveFileName must be called before download to take effect, and cancle is read
 * between chunks. Because these fields live on one shared instance, a new download replaces the
 * callback that running downloads report to.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.edu.renrentong.config.Constants;
import com.edu.renrentong.exception.BaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP下载类，供Activity调用
 * @ClassName: DownloadUtils
 */
public class DownloadUtils {
	private Context ctx;
	private String filename;
	private boolean isCancled;//是否已取消
	
	/**
	 * Cached pool: each submitted download gets an idle or new thread, so several downloads can
	 * run at once.
	 */
	private static ExecutorService service =  Executors.newCachedThreadPool(); //线程任务池
	private static DownloadUtils instance = new DownloadUtils();
	/**
	 * Message codes for mHandler; obj holds an Integer total length, an Integer byte count so far,
	 * the saved File, or a String error text, in that order.
	 */
	private static final int DOWN_START = 1;
	private static final int DOWN_PROCESS = 2;
	private static final int DOWN_FINISHED = 3;
	private static final int DOWN_FAILURE = 4;
	private CallBack callBack;
	
	/** 线程间的通信的Handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the Handler's looper thread, not the download thread; messages are dropped
			// while no callback is set.
			if(callBack != null){
				switch (msg.what) {
				case DOWN_START:
					callBack.onStart(((Integer)msg.obj).intValue());
					break;
				case DOWN_PROCESS:
					callBack.onProcess(((Integer)msg.obj).intValue());
					break;
				case DOWN_FINISHED:
					callBack.onSuccess((File)msg.obj);
					break;
				case DOWN_FAILURE:
					callBack.onFailure((String)msg.obj);
					break;
				}
			}
		}
	};

	
	
	private DownloadUtils() {
	}
	
	/**
	 * instance is created when the class loads, so this returns that same object.
	 */
	public static DownloadUtils getInstance(){
		if(instance == null){
			synchronized (DownloadUtils.class) {
				instance = new DownloadUtils();
			}
		}
		return instance;
	}
	
	/**
	 * 资源下载
	 * @param url
	 * @param callBack
	 */
	public void download(Context ctx, String url, CallBack callBack){
		// Overwrites the shared state; isCancled is reset so an earlier cancle does not stop the
		// new transfer.
		this.ctx = ctx;
		this.callBack = callBack;
		isCancled = false;
		service.submit(new DownloadRunnable(url));
	}
	
	/**
	 * 自定义保存到本地存储中的文件名，可以不调用此方法，会使用默认文件名
	 * @param filename
	 */
	public void setSaveFileName(String filename){
		// Kept until changed, so it also names later downloads; null or empty falls back to a name
		// made from the URL.
		this.filename = filename;//文件名设置
	}

	public interface CallBack {
		void onStart(int length);
		void onProcess(int downLength);
		void onSuccess(File file);
		void onFailure(String msg);
	}
	
	/**
	 * 取消文件下载
	 */
	public void cancle(){
		// Only sets the flag; the worker sees it after its next read returns data and ends through
		// the failure path.
		isCancled = true;//取消文件下载
	}
	
	private class DownloadRunnable implements Runnable {

		private FileOutputStream outStream;
		private String url;
		
		public DownloadRunnable(String url) {
			this.url = url;
			
			LogUtil.i("url:" + url);
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				ConnectivityManager conManager = (ConnectivityManager) ctx
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// With no active network info this check is skipped and the connection attempt
				// decides; only a known-unavailable network is rejected here.
				if (conManager.getActiveNetworkInfo() != null) {
					boolean flag = conManager.getActiveNetworkInfo().isAvailable();
					if (!flag) {
						Message msgError = Message.obtain(mHandler, DOWN_FAILURE, "当前网络不可用，请稍后重试");
						mHandler.sendMessage(msgError);
						return;
					}
				}

				if (!FileUtil.checkSDCard()) {
					LogUtil.e("no sdcard!");
					// 没有sdcard
					Message msgError = Message.obtain(mHandler, DOWN_FAILURE, "请插入SDCard");
					mHandler.sendMessage(msgError);
					return;
				}

				java.net.URL url1 = new URL(url);
				conn = (HttpURLConnection) url1
						.openConnection();
				conn.setConnectTimeout(Constants.NET_TIME_OUT);
				conn.setReadTimeout(Constants.NET_TIME_OUT);
				conn.connect();

				// 获取内容长度
				is = conn.getInputStream();
				int total = conn.getContentLength();

				// Compared in units of 1024 bytes: a 5,242,880-byte body gives 5120. An unknown
				// length of -1 gives 0 and passes.
				if (total / 1024 > FileUtil.getFreeDiskSpace()) {
					// 空间不够
					Message msgError = Message.obtain(mHandler, DOWN_FAILURE,
							"SD卡空间不足");
					mHandler.sendMessage(msgError);
					return;
				}

				Message msgStart = Message.obtain(mHandler, DOWN_START, total);
				mHandler.sendMessage(msgStart);

				// 创建缓存文件
				File cacheFile;
				if (filename != null && !filename.isEmpty()) {
					cacheFile = FileUtil.createFileByName(filename);
				} else {
					cacheFile = FileUtil.createFileByUrl(url);
				}
				outStream = new FileOutputStream(cacheFile);
				byte buf[] = new byte[1024];
				int hasRead = 0;
				int len = 0;
				while ((len = is.read(buf)) != -1) {
					// The chunk just read is not written; throwing lands in the BaseException
					// handler, which reports the cancel text as a failure.
					if (isCancled) {
						//取消下载,抛出异常
						throw new BaseException("下载取消");
					}

					outStream.write(buf, 0, len);
					hasRead += len;

					// One message per chunk with the running total, e.g. 1024, 2048, 3072 for full
					// chunks.
					Message msgProcess = Message.obtain(mHandler,
							DOWN_PROCESS, hasRead);
					mHandler.sendMessage(msgProcess);
				}

				// 完成
				outStream.flush();
				outStream.close();
				if (is != null) {
					is.close();
				}
				
				// Sent only after the stream is flushed and closed, so onSuccess gets a complete
				// file.
				Message msgFinish = Message.obtain(mHandler, DOWN_FINISHED, cacheFile);
				mHandler.sendMessage(msgFinish);
			} catch(BaseException e){
				// BaseException text passes through unchanged; any other exception becomes the
				// fixed connection-failure text.
				Message msgError = Message.obtain(mHandler, DOWN_FAILURE, e.getMessage());
				mHandler.sendMessage(msgError);
			} catch (Exception e) {
				// 错误
				Message msgError = Message.obtain(mHandler, DOWN_FAILURE, "服务器连接失败");
				mHandler.sendMessage(msgError);
				e.printStackTrace();
			} finally {
				// Also releases file, stream and connection after early returns and failures;
				// re-closing on the success path has no effect.
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}

			}
		}
	}
}
