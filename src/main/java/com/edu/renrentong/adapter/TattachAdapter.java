package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 话题图片九宫格: one image per attachment, from its thumb (a URL, or a local path while a post is
 * being written). An attachment flagged isAdd is the "add a picture" tile.
 */
public class TattachAdapter extends BaseListAdapter<TopicAttach> {

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	public TattachAdapter(Context context, List<TopicAttach> list) {
		super(context, list);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_topic_attach, null);
		}
		ImageView iv_attach = ViewHolder.get(convertView, R.id.iv_attach);
		TopicAttach attach = getItem(position);
		if (attach.isAdd) {
			imageLoader.cancelDisplayTask(iv_attach);
			iv_attach.setScaleType(ImageView.ScaleType.CENTER);
			iv_attach.setImageResource(R.drawable.ico_add_topic_pressed);
		} else {
			iv_attach.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(toUri(attach.thumb), iv_attach, ImgOptionBuilder.getThumbImgOptions());
		}
		return convertView;
	}

	/**
	 * 本地文件路径转成 file:// 地址
	 */
	static String toUri(String path) {
		if (path != null && path.startsWith("/")) {
			return "file://" + path;
		}
		return path;
	}
}
