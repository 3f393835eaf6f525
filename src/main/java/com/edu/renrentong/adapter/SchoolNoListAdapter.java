/*
 * Lists school accounts. Each row shows the school's logo and name, an unread-count badge and the
 * latest message tip. The logo URL is built by BaseApi and loaded with Universal Image Loader, and
 * the default school logo is used when PictureUtil rejects the URL. Every getView call queries
 * SchoolNoMessageDao for the unread count and the last tip, so this data is read fresh each time a
 * row is bound. The list is supplied through setListdate.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.database.GroupFriendDao;
import com.edu.renrentong.database.SchoolNoMessageDao;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.PictureUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.edu.renrentong.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class  SchoolNoListAdapter extends  BaseAdapter {

	private Context con;
	/**
	 * Starts empty, so getCount returns 0 until setListdate supplies data.
	 */
	private List<SnSchool> listdate = new ArrayList<SnSchool>();

	private SchoolNoListAdapter oThis = this;
	ImageLoader imageLoader; //慢加载器
	SchoolNoMessageDao schoolNoMessageDao;
	private LayoutInflater mInflater;
	private DisplayImageOptions headerOptions;
	private GroupFriendDao groupFriendDao;

	public SchoolNoListAdapter(Context context) {
		this.con = context;
		// The inflater is obtained once here and reused for every new row.
		mInflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 慢加载器
		imageLoader = ImageLoader.getInstance();
		// 学校logo的显示选项
		headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.morenxuexiaologo);
		groupFriendDao = new GroupFriendDao();
		schoolNoMessageDao = new SchoolNoMessageDao();
	}

	@Override
	public int getCount() {
		return listdate.size();
	}

	@Override
	public Object getItem(int position) {
		return listdate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<SnSchool> getListdate() {
		return listdate;
	}

	/**
	 * Replaces the list reference without notifying, so the caller must refresh the list view for
	 * the change to show.
	 */
	public void setListdate(List<SnSchool> listdate) {
		this.listdate = listdate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// Inflates only when no recycled view exists. Recycled views reuse the ViewHolder
			// stored in their tag.
			convertView = mInflater.inflate(R.layout.item_school_no, null);

			viewHolder = new ViewHolder();
			viewHolder.school_pic = (ImageView) convertView.findViewById(R.id.school_pic);
			viewHolder.school_name = (TextView) convertView.findViewById(R.id.school_name);
			viewHolder.notice_pop = (TextView) convertView.findViewById(R.id.notice_pop);
			viewHolder.msg_tip = (TextView) convertView.findViewById(R.id.msg_tip);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SnSchool schoolbean = (SnSchool) getItem(position);
		new BaseApi();
		String headerUrl = BaseApi.getApiPicUrlForSchoolNo(con, schoolbean.getSchoolLogo());
		// Setting the default image directly also replaces any logo left over from the row's
		// previous school.
		if (PictureUtil.isValidPicUrl(headerUrl)) {
			imageLoader.displayImage(headerUrl, viewHolder.school_pic, headerOptions);
		} else {
			viewHolder.school_pic.setImageResource(R.drawable.morenxuexiaologo);
		}
		viewHolder.school_name.setText(schoolbean.getSchoolName());

		//未读消息数为0是，小红点隐藏
		int noreademessageNum = schoolNoMessageDao.getNoReadMessageNum(con,schoolbean.getSchoolId());
		// For example, 5 unread messages show a visible badge reading "5", while 0 hides the badge
		// entirely.
		if (noreademessageNum>0){
			viewHolder.notice_pop.setVisibility(View.VISIBLE);
			viewHolder.notice_pop.setText(StringUtil.getNotNullStr(noreademessageNum));
		}else {
			viewHolder.notice_pop.setVisibility(View.GONE);
		}
		String msgtip = schoolNoMessageDao.getLastMessageTip(con,schoolbean.getSchoolId());
		// An empty tip shows the school_no_messagetip string resource in its place.
		if(msgtip.equals("")){
			viewHolder.msg_tip.setText(R.string.school_no_messagetip);
		}else {
			viewHolder.msg_tip.setText(msgtip);
		}
		return convertView;
	}

	/**
	 * Caches the row's four child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView school_pic;
		TextView school_name;
		TextView notice_pop;
		TextView msg_tip;
	}

}
