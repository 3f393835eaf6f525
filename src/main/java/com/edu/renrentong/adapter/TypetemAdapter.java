package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

public class TypetemAdapter extends BaseListAdapter<Message>{
	private LayoutInflater mInflater;
	private Context pcontext;
	private ImageLoader imageLoader;
	private DisplayImageOptions thumbImgOptions;
	private FriendDao friendDao;
	


	public TypetemAdapter(Context context,List mgslist) {
		super(context,mgslist);
		pcontext = context;
		friendDao = new FriendDao();
		imageLoader = ImageLoader.getInstance();
		thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		ViewHolder orderHolder;
		if (convertView == null) {
			mInflater = (LayoutInflater) pcontext.getSystemService(pcontext.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.type_recommand_item_list, null);
			orderHolder = new ViewHolder();
			orderHolder.subject = (TextView) convertView.findViewById(R.id.subject);
			orderHolder.picture =(ImageView) convertView.findViewById(R.id.picture);
			orderHolder.time=(TextView) convertView.findViewById(R.id.time);
			convertView.setTag(orderHolder);
		} else {
			orderHolder = (ViewHolder) convertView.getTag();
		}
		Message notice = (Message) getItem(position);		
		orderHolder.time.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(notice.getCreated_at(), "yyyy-MM-dd HH:mm"),"yyyy年MM月dd日"));
		int subject_type =notice.getMessage_type();
		Message.Detail detail =notice.getDetail();
		String picUrl = notice.getDetail().getImage_url();
		if(5==subject_type){
			//图文推荐
			orderHolder.subject.setText(detail.getTitle());
			orderHolder.picture.setTag(picUrl);
			imageLoader.displayImage(picUrl, orderHolder.picture, thumbImgOptions);
		}else if(11==subject_type){
			
		   int icon = UIHelper.getLogo(detail.getFormat());
		   orderHolder.picture.setImageResource(icon);
		   Friend friend = friendDao.findFriendById(pcontext, notice.getSender_id());
		   if(friend!=null){
			   orderHolder.subject.setText("推荐人"+":"+friend.getRealName());
		   }else{
			   orderHolder.subject.setText("");
		   }
			
		}
		return convertView;
	}
	static class ViewHolder {
		LinearLayout relativeLayout;
		TextView subject;
		ImageView picture;
		TextView time;
	}

}
