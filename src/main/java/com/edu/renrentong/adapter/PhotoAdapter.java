/*
 * Shows a user's photo albums as tiles and opens the album screens from them. If otherId is null
 * or empty, the adapter adds one extra "new album" tile at position 0 and shifts every album down
 * by one; otherwise it shows only albums. getView reuses each inflated row's ViewHolder and calls
 * initdata, which shows either the create tile or an album's cover, name and count. Taps on those
 * tiles start AblumCreatActivity or AblumDtailActivity for a result, through a cast of the Context
 * to PhotoShowActivity.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.photo.AblumCreatActivity;
import com.edu.renrentong.activity.photo.AblumDtailActivity;
import com.edu.renrentong.activity.photo.PhotoShowActivity;
import com.edu.renrentong.entity.AlbumInfo;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter{

	private Context ctx;
	/**
	 * Holds the caller's list itself, not a copy, so changes to it show up after the next refresh.
	 */
	private ArrayList<AlbumInfo.AlbumBean> curList;
	private String otherId;

	public PhotoAdapter(Context ctx, ArrayList<AlbumInfo.AlbumBean> list,String otherId) {
		this.ctx = ctx;
		this.curList = list;
		this.otherId = otherId;
	}

	@Override
	public int getCount() {
		// For example, three albums with an empty otherId give a count of 4: position 0 is the
		// create tile and positions 1 to 3 are albums 0 to 2.
		if (TextUtils.isEmpty(otherId)){
			return this.curList.size() + 1;
		} else {
			return this.curList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return this.curList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View
					.inflate(ctx, R.layout.item_photo_list, null);
			// The holder keeps its own copy of otherId, which matches the adapter's because that
			// field is set only in the constructor.
			holder = new ViewHolder(convertView, otherId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (TextUtils.isEmpty(otherId)) {
			if (position == 0){
				holder.initdata(ctx, position, null);
			} else {
				// Subtracts one to skip the create tile at position 0, so position 1 maps to album
				// 0.
				holder.initdata(ctx, position, this.curList.get(position - 1));
			}
		} else {
			holder.initdata(ctx, position, this.curList.get(position));
		}
		return convertView;
	}

	public static class ViewHolder{
		public View rootView;
		public LinearLayout lltext;
		public ImageView iv_item_photo;
		public TextView tv_desc;
		public TextView tv_photo_num;
		private String otherId;
		private LinearLayout ivnew;

		public ViewHolder(View view, String otherId) {
			this.rootView = view;
			this.otherId = otherId;
			lltext = (LinearLayout) view.findViewById(R.id.ll_text);
			iv_item_photo = (ImageView) view.findViewById(R.id.iv_item_photo);
			tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			tv_photo_num = (TextView) view.findViewById(R.id.tv_photo_num);
			ivnew = (LinearLayout) view.findViewById(R.id.iv_new_list);
		}

		/**
		 * bean is null only for the create tile, and this branch never reads it.
		 */
		public void initdata(final Context ctx, final int posion, final AlbumInfo.AlbumBean bean) {
			if (posion == 0 && TextUtils.isEmpty(otherId)){
				lltext.setVisibility(View.GONE);
				ivnew.setVisibility(View.VISIBLE);
				// The Context must be a PhotoShowActivity, or the cast throws ClassCastException
				// when the tile is tapped.
				ivnew.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses request code 0, which differs from the code 1 used for opening
						// album details.
						Intent intent = new Intent(ctx,AblumCreatActivity.class);
						((PhotoShowActivity) ctx).startActivityForResult(intent,0);
					}
				});
			} else {
				// Rows are recycled, so each branch sets the visibility of both ivnew and lltext.
				// A row that once showed the create tile then shows an album correctly.
				ivnew.setVisibility(View.GONE);
				iv_item_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// bean is captured when the row is bound, so the tap sends the album shown
						// at that time along with otherId.
						Intent intent = new Intent(ctx, AblumDtailActivity.class);
						intent.putExtra("ablumId",bean.albumId);
						intent.putExtra("ablumNum",bean.pictureNumber);
						intent.putExtra("ablumName",bean.albumName);
						intent.putExtra("desc",bean.albumDescription);
						intent.putExtra("src",bean.albumCover);
						intent.putExtra("otherId", otherId);
						((PhotoShowActivity) ctx).startActivityForResult(intent,1);
					}
				});

				lltext.setVisibility(View.VISIBLE);
				// If the cover cannot be loaded, Glide shows the moren drawable instead.
				Glide.with(ctx).load(bean.albumCover).error(R.drawable.moren).into(iv_item_photo);
				tv_desc.setText(bean.albumName);
				// Converts the count to a String so that setText shows the number itself.
				tv_photo_num.setText(String.valueOf(bean.pictureNumber));
			}

		}
	}
}
