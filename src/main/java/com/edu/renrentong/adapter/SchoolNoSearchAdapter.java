/*
 * Lists school search results, binding each SnSchool to a row with its logo, name and description.
 * getView reuses a per-row ViewHolder and hands the item to showSchoolInfo. That method loads the
 * logo through the shared ImageLoader, or falls back to a default drawable when the URL is not
 * valid. The list is swapped with setPublist, which does not refresh the view by itself.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.FriendProfileActivity;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.entity.FriendsZhuLiuItem;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.PictureUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SchoolNoSearchAdapter extends BaseAdapter {
	private Context con;

    // 首字母集对应的列表位置
    public ArrayMap<String,Integer> indexArrayMap=new ArrayMap<String,Integer>();

	
	public SchoolNoSearchAdapter(Context con){
	    this.con=con;
	    this.imageLoader=ImageLoader.getInstance();
	    // The same default logo is passed to the image options and is also used directly as the
	    // fallback in showSchoolInfo.
	    this.headerOptions=ImgOptionBuilder.getHeaderOptions(R.drawable.morenxuexiaologo);
	}
	
	static class ViewHolder{		
		ImageView school_pic;
		TextView school_name;
		TextView msg_tip;
	}


	
	private List<SnSchool> publist = new ArrayList<SnSchool>();
    private ImageLoader imageLoader;
    private DisplayImageOptions headerOptions;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView==null){
			// Inflated against parent without attaching, so the row gets the list's layout params
			// while the adapter view adds the row itself.
			convertView = LayoutInflater.from(con).inflate(R.layout.item_school_no_search, parent,false);
			viewHolder = new ViewHolder();
			 viewHolder.school_pic=(ImageView) convertView.findViewById(R.id.school_pic);
			 viewHolder.school_name=(TextView) convertView.findViewById(R.id.school_name);
			 viewHolder.msg_tip=(TextView) convertView.findViewById(R.id.msg_tip);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		final SnSchool item=(SnSchool) getItem(position);
		showSchoolInfo(viewHolder,parent,item,position);

		return convertView;
	}

	
	/**
	 * 函数描述：显示学校的logo、名称和简介
	 * @param viewHolder    列表项的ViewHolder对象
	 * @param parent        列表项的父viewGroup
	 * @param item          学校数据
	 * @param position    数据在publist中的索引
	 */
	private void showSchoolInfo(ViewHolder viewHolder,ViewGroup parent, SnSchool item,final int position) {
		// Any failure, such as a null field, is only printed, leaving a recycled row's earlier
		// text or logo in place.
		try{
	        BaseApi mSchoolNoApi=new BaseApi();
	        String url=BaseApi.getApiPicUrlForSchoolNo(con,item.getSchoolLogo());
		
            if(PictureUtil.isValidPicUrl(url)){
            	 imageLoader.displayImage(url, viewHolder.school_pic,headerOptions);
            }else{
            	// Setting the default explicitly matters for recycled rows, which would otherwise
            	// keep the previous school's logo.
            	viewHolder.school_pic.setImageResource(R.drawable.morenxuexiaologo);
            }
            viewHolder.school_name.setText(item.getSchoolName());
            viewHolder.msg_tip.setText(item.getSchoolDes());
            
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	 
	/**
	 * 函数描述：    打开好友资料页面
	 * @param friend 好友结点的数据
	 * @param v 被点击的View
	 */
	private void showFriendDetail(FriendsZhuLiuItem friend, View v) {
		try{
        	Intent intentFrom = new Intent(v.getContext(), FriendProfileActivity.class);
			// The friend node's value is sent as the person_id extra for FriendProfileActivity.
			intentFrom.putExtra("person_id", friend.getNode().getValue());
			v.getContext().startActivity(intentFrom);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	

	
	@Override
	public int getCount() {
		return publist.size();
	}

	@Override
	public Object getItem(int position) {
		return publist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change whenever the list is replaced or reordered.
		return position;
	}

	public List<SnSchool> getPublist() {
		return publist;
	}

	public void setPublist(List<SnSchool> publist) {
		this.publist = publist;
	}
	
}
