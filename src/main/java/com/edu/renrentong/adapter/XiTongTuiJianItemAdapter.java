package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class XiTongTuiJianItemAdapter extends BaseGroupAdapter<Message>{
	private LayoutInflater mInflater;
	private Context pcontext;
	private ImageLoader imageLoader;
	private DisplayImageOptions thumbImgOptions;
	private FriendDao friendDao;

	public XiTongTuiJianItemAdapter(Context context){
		super(context);
		pcontext = context;
		friendDao = new FriendDao();
		imageLoader = ImageLoader.getInstance();
		thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder orderHolder;
		if (convertView == null) {
			mInflater = (LayoutInflater) pcontext.getSystemService(pcontext.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.act_xitongtuijian_item_list, null);
			orderHolder = new ViewHolder();
			orderHolder.subject = (TextView) convertView.findViewById(R.id.subject);
			orderHolder.picture =(ImageView) convertView.findViewById(R.id.picture);
			convertView.setTag(orderHolder);
		} else {
			orderHolder = (ViewHolder) convertView.getTag();
		}
		Message notice = group.get(position);
		Message.Detail detail =notice.getDetail();
		String picUrl = detail.getImage_url();
		orderHolder.picture.setTag(picUrl);
		imageLoader.displayImage(picUrl, orderHolder.picture, thumbImgOptions);
		orderHolder.subject.setText(detail.getTitle());
		return convertView;
	}

	@Override
	public void setGroup(Group<Message> g) {
		group = g;
	}
	
	static class ViewHolder {
		LinearLayout relativeLayout;
		TextView subject;
		ImageView picture;
	}
}
