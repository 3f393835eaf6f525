package com.edu.renrentong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html.fromHtml 的网络图片：先放一个空位，图片由 Universal Image Loader 下载后填入，
 * 宽度超出文字区时按比例缩小，然后让 TextView 重新排版。
 * 以 "/" 开头的相对地址接在接口地址之后。
 */
public class NetworkImageGetter implements Html.ImageGetter {

	private final Context mContext;
	private final TextView mTextView;

	public NetworkImageGetter(Context context, TextView textView) {
		mContext = context;
		mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable holder = new UrlDrawable();
		holder.setBounds(0, 0, 0, 0);
		if (source == null || source.trim().length() == 0) {
			return holder;
		}
		String url = source.trim();
		if (url.startsWith("/")) {
			url = Init.getInstance().getJIEKOU_BASE_URL() + url;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			return holder;
		}
		loader.loadImage(url, ImgOptionBuilder.getThumbImgOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					return;
				}
				BitmapDrawable d = new BitmapDrawable(mContext.getResources(), loadedImage);
				int w = loadedImage.getWidth();
				int h = loadedImage.getHeight();
				int max = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
				if (max > 0 && w > max) {
					h = h * max / w;
					w = max;
				}
				d.setBounds(0, 0, w, h);
				holder.drawable = d;
				holder.setBounds(0, 0, w, h);
				// 重新设置文字，使图片占位的大小生效
				mTextView.setText(mTextView.getText());
			}
		});
		return holder;
	}

	/** 图片下载完成前为空的占位图 */
	private static class UrlDrawable extends BitmapDrawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
