/*
 * Binds each map in the shared list to a grid cell: a check value of exactly "true" shows the
 * selection mark, and the path is loaded as a File with Glide, falling back to a default image on
 * error.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地照片选择网格的适配器：每项为 {"id","path","check"}，check 为 "true" 时显示选中标记。
 * 列表由界面持有并直接修改，这里只保存同一个引用。
 */
public class PhotoAlbumChoiceAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	private Context ctx;

	public PhotoAlbumChoiceAdapter(ArrayList<HashMap<String, String>> list, Context ctx) {
		this.list = list;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift when the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Recycled cells are reused; the mark visibility and the image are set again on every
		// bind, so a cell never keeps another item's state.
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_pic_show, null);
		}
		ImageView iv = (ImageView) view.findViewById(R.id.iv_show);
		ImageView ivselect = (ImageView) view.findViewById(R.id.iv_select);
		HashMap<String, String> map = list.get(i);
		ivselect.setVisibility("true".equals(map.get("check")) ? View.VISIBLE : View.GONE);
		String path = map.get("path");
		// A missing path becomes a null model rather than a File, and a load error shows the moren
		// drawable.
		Glide.with(ctx).load(path == null ? null : new File(path)).error(R.drawable.moren).into(iv);
		return view;
	}
}
