/*
 * Full-screen zoomable view of one image, taken from a Message's source_image_url or a local
 * absolute_path passed in the intent extras. showImage turns that path into a URI the image loader
 * can use and shows a spinner while it loads. When launched with is_send_topic, a delete button
 * appears. Confirming the delete returns RESULT_OK with isDelete=true to the caller and closes the
 * screen.
 */
package com.edu.renrentong.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class BigImageActivity extends BaseActivity implements View.OnClickListener {
	private PhotoView mImageView;

	private String ilean_url;

	private Runnable photoRunnable;
	private Message msg;

	private boolean is_send_topic;

	private String absolute_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_big_image);
		// Extras are optional: without them msg stays null, is_send_topic false and absolute_path
		// null.
		if (this.getIntent().getExtras() != null) {
			msg = (Message) this.getIntent().getExtras().get("msg");
			is_send_topic = this.getIntent().getExtras()
					.getBoolean("is_send_topic");
			absolute_path = this.getIntent().getExtras()
					.getString("absolute_path");
		}

		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(this);

		if (is_send_topic) {
			ImageButton image_btn_right = (ImageButton) findViewById(R.id.image_btn_right);
			image_btn_right.setVisibility(View.VISIBLE);
			image_btn_right
					.setBackgroundResource(R.drawable.ico_picture_delete);
			image_btn_right.setOnClickListener(this);
		}

		((TextView) findViewById(R.id.title)).setText(this.getResources()
				.getString(R.string.source_image));

		mImageView = (PhotoView) findViewById(R.id.sourse_image);
		// Requires a saved user with a domain, since both are dereferenced here. The trailing "/"
		// lets relative paths be appended directly.
		ilean_url = ProcessUtil.getUser(this).getDomain().getHdxx_url() + "/";
		showImage(msg, mImageView);

	}

	private void showImage(Message msg, PhotoView imageView) {
		String send_url = "";
		if (msg != null) {
			send_url = msg.source_image_url;
			// Returns early only when a message is present and both of its possible sources are
			// empty.
			if (TextUtils.isEmpty(send_url) 
					&& TextUtils.isEmpty(absolute_path)) {
				return;
			}
		}
		// 优先显示本地绝对路径的图片
		if (!TextUtils.isEmpty(absolute_path)) {
			imageView.setBackgroundColor(getResources().getColor(R.color.white));
			send_url = absolute_path;
		}
		else if (send_url.startsWith("/cache")) {
			// Server cache paths are joined to the API base URL; for example "/cache/a.jpg"
			// becomes that base followed by "/cache/a.jpg".
			send_url = Init.getInstance().getJIEKOU_BASE_URL() + send_url;
		} else if (send_url.startsWith("/storage")
				|| send_url.startsWith("/mnt/sdcard")) {
			send_url = "file://" + send_url;
		} else if(!send_url.startsWith("http://") && !send_url.startsWith("https://")){
		    // Any other path that lacks an http or https scheme is read as relative to the user's
		    // domain URL; for example "img/a.jpg" becomes ilean_url followed by "img/a.jpg".
		    send_url = ilean_url+send_url;	
		}
		// Shown on start, and hidden again whether loading fails, completes or is cancelled.
		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(send_url, imageView,
				ImgOptionBuilder.getSourseImgOptions(),
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						spinner.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_btn_left:
			this.finish();
			break;
		case R.id.image_btn_right:
			// 作删除动作
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirming sends the delete result back to the caller and closes. Cancelling only closes the
	 * dialog. The dismiss listener does nothing.
	 */
	private void showDeleteDialog() {
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		};
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissAlert();
				Intent intent = new Intent();
				intent.putExtra("isDelete", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		};
		DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissAlert();
			}
		};
		showAlertDialog("提示", "要删除这张照片吗?", okListener, cancleListener,
				dismissListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImageView != null && photoRunnable != null)
			mImageView.removeCallbacks(photoRunnable);
	}

}
