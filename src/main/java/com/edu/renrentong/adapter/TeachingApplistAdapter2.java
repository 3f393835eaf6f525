package com.edu.renrentong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.AppItem;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;

import java.util.List;

/**
 * 应用列表adapter
 */
public class TeachingApplistAdapter2 extends BaseAdapter {

	private List<AppItem> mList = null;

	private Context mCxt;

	private LayoutInflater mInflater;

	private int mSelectPos = -1;
	private User user;
	private MessageDao recommandDao;

	public TeachingApplistAdapter2(Context context) {
		mCxt = context;
		recommandDao = new MessageDao();
		user = ProcessUtil.getUser(context);
		mInflater = (LayoutInflater) mCxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置数据源，并且刷新界面
	 * 
	 * @param list
	 */
	public void setData(List<AppItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * 设置选中的位置
	 * 
	 * @param pos
	 */
	public void setSelection(int pos) {
		mSelectPos = pos;
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int pos) {

		return mList == null ? null : mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		ViewHolder appItemHolder;
		
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.act_teacher_app_item2,
						null);
				appItemHolder = new ViewHolder();
				appItemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				appItemHolder.title = (TextView) convertView.findViewById(R.id.title);
				appItemHolder.tv_noread_num=(TextView) convertView
				.findViewById(R.id.tv_noread_num);
				convertView.setTag(appItemHolder);
			} else {
				appItemHolder = (ViewHolder) convertView.getTag();
			
			}
		
		AppItem item = mList.get(position);
		if (item != null) {

					appItemHolder.title.setText(item.getTitle());
					appItemHolder.icon.setImageResource(item.getIcon());
					// 这个是应用
					if (item.getType() != 0 && item.getType() < 4133 ) {
						Message mesSubject=new Message();
						mesSubject.message_type =item.getType();
						long isNotRead = recommandDao.findNoReadNumByMsgTYpe(mCxt, mesSubject);
						String count = "";
						if (isNotRead > 0) {
							count = "" + isNotRead;
						}
						if (!TextUtils.isEmpty(count)) {
							appItemHolder.tv_noread_num.setVisibility(View.VISIBLE);
							appItemHolder.tv_noread_num.setText(count);
						} else {
							appItemHolder.tv_noread_num.setVisibility(View.GONE);
						}
						if(item.getIsNew()){
							appItemHolder.tv_noread_num.setVisibility(View.VISIBLE);
						}
					}else{
						appItemHolder.tv_noread_num.setVisibility(View.GONE);
					}

			
		}
		return convertView;
	}

	static class ViewHolder {

		ImageView icon;
		TextView title;
		TextView tv_noread_num;

	}
	
}
