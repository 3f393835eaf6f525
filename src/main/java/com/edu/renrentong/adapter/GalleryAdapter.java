/*
 * Pages through resource pictures with one inflated view per page. Each view is created on demand
 * and removed when the pager drops it. instantiateItem starts an asynchronous load of the resource
 * path into the page image through the shared ImageLoader. The load callbacks show and hide that
 * page's spinner. The view itself is the key object, so isViewFromObject compares identity.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.VcomResourse;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 图片浏览: one page per resource, its picture loaded from the resource path with a spinner while
 * it loads.
 */
public class GalleryAdapter extends PagerAdapter {

	private final LayoutInflater inflater;
	private final List<VcomResourse> resList;
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	public GalleryAdapter(Context context, List<VcomResourse> resList) {
		this.inflater = LayoutInflater.from(context);
		this.resList = resList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager shows nothing instead of failing.
		return resList == null ? 0 : resList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = inflater.inflate(R.layout.item_gif, container, false);
		ImageView pic_view = (ImageView) page.findViewById(R.id.pic_view);
		pic_view.setVisibility(View.VISIBLE);
		// The spinner is final so the anonymous listener can hide it. Each page gets its own
		// listener and spinner, so callbacks never touch another page.
		final ProgressBar spinner = (ProgressBar) page.findViewById(R.id.loading);
		imageLoader.displayImage(resList.get(position).path, pic_view, ImgOptionBuilder.getSourseImgOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});
		// The page must be attached before it is returned, because the pager only keeps the
		// returned object and expects its view to be in the container already.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
