/*
 * Shows a list of Friend contacts through BaseListAdapter.bindView. Each row shows a name, mobile
 * number and avatar, plus message and call icons. The current user's id is read once at
 * construction and used to hide those icons on the user's own entry. Avatars load through the
 * shared ImageLoader from the configured base URL plus each friend's relative header path.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

public class MessageStaticAdapter extends BaseListAdapter<Friend> {

	private  ImageLoader imageLoader;
	private DisplayImageOptions headerOptions;
	/**
	 * Captured once, so the row treated as "self" stays the same for this adapter's lifetime.
	 */
	private  String curUserId;

	public MessageStaticAdapter(Context context, List<Friend> list) {
		super(context, list);
		imageLoader=ImageLoader.getInstance();
		headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
		curUserId = ProcessUtil.getUser(mContext).getUserId();
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		Friend friend = (Friend) getItem(position);

		if (convertView == null) {
			convertView= View.inflate(mContext,R.layout.item_message_static, null);
		}
		TextView textViewName = (TextView) ViewHolder.get(convertView, R.id.textViewName);
		TextView tv_mobile = (TextView) ViewHolder.get(convertView, R.id.tv_mobile);
		ImageView imageViewIdle=(ImageView)ViewHolder.get(convertView, R.id.imageViewIdle);
		ImageView iv_send_msg=(ImageView)ViewHolder.get(convertView, R.id.iv_send_msg);
		ImageView iv_phone=(ImageView)ViewHolder.get(convertView, R.id.iv_phone);

		// Both visibility states are set because a recycled row may come from another contact.
		if(curUserId.equals(friend.getUserId())){
			iv_send_msg.setVisibility(View.GONE);
			iv_phone.setVisibility(View.GONE);
		}else{
			iv_send_msg.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.VISIBLE);
		}
		String name=friend.getRealName();
		// An empty real name falls back to the register name; a non-empty real name is always
		// preferred.
		if(name.equals("")){
			name=friend.getRegisterName();
		}

		tv_mobile.setText(friend.getMobile());
		textViewName.setText(name);
		// The default header drawable set in headerOptions is used by the loader's display
		// options, for example while the avatar loads.
		imageLoader.displayImage(Init.getInstance().getJIEKOU_BASE_URL() + friend.getHeader_image_url(), imageViewIdle, headerOptions);

		return convertView;
	}


}
