/*
 * Fills one favorite row for FavoriteRowAdapter: bind gets the row's four views and sets the
 * title, the save time and the icon, and leaves the type text blank.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.Favorites;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 本地收藏: icon, title and the time it was saved.
 */
public class FavoriteItemAdapter extends FavoriteRowAdapter<Favorites> {

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built once and reused for every icon load, with icon_pp_favorite passed to getHeaderOptions.
	 */
	private final DisplayImageOptions iconOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.icon_pp_favorite);

	public FavoriteItemAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void bind(Favorites item, ImageView icon, TextView title, TextView desc, TextView type) {
		title.setText(item.getTitle());
		desc.setText(item.getCreateTime());
		// Set to empty on each bind, so these rows never show a type.
		type.setText("");
		imageLoader.displayImage(item.getIcon(), icon, iconOptions);
	}
}
