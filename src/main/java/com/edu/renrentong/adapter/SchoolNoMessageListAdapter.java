/*
 * Shows a list of sent school-notice log entries, where each entry's content is a JSON array of
 * messages drawn either as one text block or as up to four picture-and-title slots. getView parses
 * the array on every bind, hides the four slots, then re-shows one slot per element. AddClickEvn
 * and AddLongClickEvn attach per-row listeners that open a detail web page or confirm deleting the
 * whole entry. Every part shares the context given to the constructor, which is used for
 * inflating, dialogs, toasts, broadcasts and starting activities. The list is swapped with
 * setListdate, which does not refresh the view, so a refresh such as notifyDataSetChanged has to
 * be requested separately.
 */
package com.edu.renrentong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.CommonWebActivity;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.database.GroupFriendDao;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolNoMessageListAdapter extends BaseAdapter {
private Context con;
private LayoutInflater mInflater;
private ImageLoader imageLoader;
/**
 * One options object, built once at construction, is reused for all four picture slots of every
 * row.
 */
private DisplayImageOptions headerOptions;
private GroupFriendDao groupFriendDao;
public SchoolNoMessageListAdapter(Context con){
	this.con=con;
	mInflater = (LayoutInflater) con
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	this.imageLoader=ImageLoader.getInstance();
	this.headerOptions=ImgOptionBuilder.getHeaderOptions(R.drawable.white);
	this.groupFriendDao=new GroupFriendDao();
}

/**
 * Holds the views looked up once per inflated row, stored in the row's tag so recycled rows skip
 * findViewById. tuwenrl and wenbenrl are the two alternative layouts, and getView keeps exactly
 * one of them visible.
 */
static class ViewHolder {
	LinearLayout tuwenrl,wenbenrl;
	LinearLayout tuwenll0,tuwenll1, tuwenll2,tuwenll3;
	TextView wenben_title,time,tuwen_title,tuwen_title1,tuwen_title2,tuwen_title3,tuwenll2line,tuwenll1line;
	ImageView tuwen_pic,tuwen_pic1,tuwen_pic2,tuwen_pic3;
}

/**
 * Backing list that positions index into directly; getItemId returns the position itself, not the
 * log entry's id.
 */
private List<SnSendmessagelog> listdate = new ArrayList<SnSendmessagelog>();
private SchoolNoMessageListAdapter oThis=this;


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

public List<SnSendmessagelog> getListdate() {
	return listdate;
}

/**
 * Only the reference is replaced and nothing is notified, so the list keeps showing the old rows
 * until the caller triggers a refresh.
 */
public void setListdate(List<SnSendmessagelog> listdate) {
	this.listdate = listdate;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {


	// Any failure here, such as bad JSON or a missing key, is only printed. The view is returned
	// as it stands, so a recycled row can keep content from an earlier item, though its listeners
	// are this item's.
	try{
		ViewHolder viewHolder=null;
		// A row is inflated only when no recycled view is offered; otherwise the holder kept in
		// its tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_school_no_message, null);
			viewHolder = new ViewHolder();
			viewHolder.tuwenrl = (LinearLayout) convertView.findViewById(R.id.tuwenrl);
			viewHolder.wenbenrl = (LinearLayout) convertView.findViewById(R.id.wenbenrl);
			viewHolder.tuwenll0 = (LinearLayout) convertView.findViewById(R.id.tuwenll0);
			viewHolder.tuwenll1 = (LinearLayout) convertView.findViewById(R.id.tuwenll1);
			viewHolder.tuwenll2 = (LinearLayout) convertView.findViewById(R.id.tuwenll2);
			viewHolder.tuwenll3 = (LinearLayout) convertView.findViewById(R.id.tuwenll3);
			viewHolder.tuwenll2line = (TextView) convertView.findViewById(R.id.tuwenll2line);
			
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.wenben_title= (TextView) convertView.findViewById(R.id.wenben_title);
			viewHolder.tuwen_pic = (ImageView)convertView.findViewById(R.id.tuwen_pic);
			viewHolder.tuwen_title= (TextView) convertView.findViewById(R.id.tuwen_title);
			viewHolder.tuwen_title1= (TextView) convertView.findViewById(R.id.tuwen_title1);
			viewHolder.tuwen_pic1 = (ImageView)convertView.findViewById(R.id.tuwen_pic1);
			viewHolder.tuwen_title2= (TextView) convertView.findViewById(R.id.tuwen_title2);
			viewHolder.tuwen_pic2 = (ImageView)convertView.findViewById(R.id.tuwen_pic2);
			viewHolder.tuwen_title3= (TextView) convertView.findViewById(R.id.tuwen_title3);
			viewHolder.tuwen_pic3 = (ImageView)convertView.findViewById(R.id.tuwen_pic3);
			viewHolder.tuwenll1line = (TextView) convertView.findViewById(R.id.tuwenll1line);
			viewHolder.tuwenll2line = (TextView) convertView.findViewById(R.id.tuwenll2line);
			
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//设置显示内容
		SnSendmessagelog item=(SnSendmessagelog) getItem(position);
		// Listeners are re-attached on every bind, before the content is read, so they capture
		// this row's item even when its content does not parse. A recycled view would otherwise
		// open or delete an earlier item.
		AddClickEvn(viewHolder,item);
		// The content must parse as a JSON array; if it does not, the exception skips all binding
		// below.
		JSONArray jarray=new JSONArray(item.getContent());
		// Slots are hidden before the loop so a recycled row that showed four slots now shows only
		// as many as this entry has, e.g. two elements leave slots 2 and 3 hidden.
		hiddenAllItems(viewHolder);
		// Each element sets the time and both layout visibilities, so the last element's
		// createTime and contentType decide what shows. Elements past index 3 change only those,
		// plus the text title when their type is 1.
		for(int i0=0;i0<jarray.length();i0++){
			JSONObject jo=jarray.getJSONObject(i0);
			String createTime=jo.getString("createTime");
			createTime = DateUtil.dateTimeToStringDate(createTime,"yyyy-MM-dd HH:mm:ss");
			viewHolder.time.setText(createTime);
			int type=jo.getInt("contentType");
			// contentType 1 selects the text layout; any other value is treated as
			// picture-and-title.
			if(type==1){
				viewHolder.tuwenrl.setVisibility(View.GONE);
				viewHolder.wenbenrl.setVisibility(View.VISIBLE);
				viewHolder.wenben_title.setText(jo.getString("title"));
			}else{
				viewHolder.tuwenrl.setVisibility(View.VISIBLE);
				viewHolder.wenbenrl.setVisibility(View.GONE);
				
				BaseApi mSchoolNoApi=new BaseApi();
				// The stored picUrl goes through BaseApi.getApiPicUrlForSchoolNo with the context
				// before PictureUtil checks it.
				String picUrl=BaseApi.getApiPicUrlForSchoolNo(con,jo.getString("picUrl"));
				if(i0==0){
					viewHolder.tuwenll0.setVisibility(View.VISIBLE);
					viewHolder.tuwen_title.setVisibility(View.VISIBLE);
					viewHolder.tuwen_title.setText(jo.getString("title"));
					// An invalid URL hides the ImageView instead of loading it, so a recycled row
					// does not keep the earlier picture visible.
					if(PictureUtil.isValidPicUrl(picUrl)){
						viewHolder.tuwen_pic.setVisibility(View.VISIBLE);
						imageLoader.displayImage(picUrl, viewHolder.tuwen_pic,headerOptions);
					}else{
						viewHolder.tuwen_pic.setVisibility(View.GONE);
					}
					// Slot 0 resets both separator lines, and slots 2 and 3 turn them back on.
					// With three elements only tuwenll1line shows, and with two neither does.
					viewHolder.tuwenll1line.setVisibility(View.GONE);
					viewHolder.tuwenll2line.setVisibility(View.GONE);
				}else if(i0==1){
					viewHolder.tuwenll1.setVisibility(View.VISIBLE);
					viewHolder.tuwen_title1.setVisibility(View.VISIBLE);
					viewHolder.tuwen_title1.setText(jo.getString("title"));
					if(PictureUtil.isValidPicUrl(picUrl)){
						viewHolder.tuwen_pic1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(picUrl, viewHolder.tuwen_pic1,headerOptions);
					}else{
						viewHolder.tuwen_pic1.setVisibility(View.GONE);
					}					
				}else if(i0==2){
					viewHolder.tuwenll2.setVisibility(View.VISIBLE);
					viewHolder.tuwenll1line.setVisibility(View.VISIBLE);
					viewHolder.tuwen_title2.setVisibility(View.VISIBLE);
					viewHolder.tuwen_title2.setText(jo.getString("title"));
					if(PictureUtil.isValidPicUrl(picUrl)){
						viewHolder.tuwen_pic2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(picUrl, viewHolder.tuwen_pic2,headerOptions);
					}else{
						viewHolder.tuwen_pic2.setVisibility(View.GONE);
					}
				}else if(i0==3){
					viewHolder.tuwenll3.setVisibility(View.VISIBLE);
					viewHolder.tuwenll2line.setVisibility(View.VISIBLE);
					viewHolder.tuwen_title3.setVisibility(View.VISIBLE);
					viewHolder.tuwen_title3.setText(jo.getString("title"));
					if(PictureUtil.isValidPicUrl(picUrl)){
						viewHolder.tuwen_pic3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(picUrl, viewHolder.tuwen_pic3,headerOptions);
					}else{
						viewHolder.tuwen_pic3.setVisibility(View.GONE);
					}
				}
			}
		}

		
		

	}catch(Exception e){
e.printStackTrace();
	}
	return convertView;
}



/**
 * Hides the four slot containers and their titles; pictures and separator lines are left to the
 * per-slot code in getView.
 */
private void hiddenAllItems(ViewHolder viewHolder) {
    viewHolder.tuwenll0.setVisibility(View.GONE);
	viewHolder.tuwen_title.setVisibility(View.GONE);
    viewHolder.tuwenll1.setVisibility(View.GONE);
	viewHolder.tuwen_title1.setVisibility(View.GONE);
    viewHolder.tuwenll2.setVisibility(View.GONE);
	viewHolder.tuwen_title2.setVisibility(View.GONE);
    viewHolder.tuwenll3.setVisibility(View.GONE);
	viewHolder.tuwen_title3.setVisibility(View.GONE);
	
	
}

/**
 * Returns the "content" string of the element at the given index. It returns an empty string when
 * the JSON does not parse, when the index is out of range, or when the key is missing. For
 * example, for [{"content":"m7"}] index 0 gives "m7" and index 1 gives "".
 */
private String getIdByContent(String content,int item){
	String id="";
	try{
		JSONArray arry=new JSONArray(content);
		JSONObject json=arry.getJSONObject(item);
		id=json.optString("content");
	}catch(Exception e){
		
	}
	return id;
}
/**
 * Long-pressing offers to delete the whole log entry. The long press is consumed once the dialog
 * shows, so lifting the finger does not also open the entry.
 */
private void AddLongClickEvn(final LinearLayout ll, final SnSendmessagelog item){

	        ll.setOnLongClickListener(new View.OnLongClickListener() {  
	            @Override  
	            public boolean onLongClick(View paramView) {
	        		try {
	        			new AlertDialog.Builder(con).setTitle("是否删除该记录？")
	        					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	        						public void onClick(DialogInterface dialog, int whichButton) {
	        							// The entry's id is concatenated into the SQL. Only the
	        							// database row is removed; listdate in this adapter stays
	        							// unchanged.
	        							DBO.getInstance(con).sqlExecSQL("delete from snsendmessagelog where id="+item.getId());
	        							
	        					   		// Sends the CHATLIST action with state haveSchoolNoMessage
	        					   		// so receivers registered for it can react to the
	        					   		// deletion.
	        					   		Intent mIntent = new Intent("com.edu.renrentong.activity.CHATLIST");
	        						    mIntent.putExtra("state","haveSchoolNoMessage");
	        				    	    con.sendBroadcast(mIntent);
	        						}
	        					})
	        					// 取消button
	        					.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	        						public void onClick(DialogInterface dialog, int whichButton) {
	        						}
	        					}).create().show();
	        			
	        			return true;
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			// Returning false leaves the long press unconsumed, so the view's ordinary
	        			// click may still fire on release.
	        			return false;
	        		}
	            }  

	        });  

}
/**
 * Re-binds click and long-click listeners on the text layout and the four slot containers for this
 * item. Each click builds the history-detail URL from the school-no API address, the current
 * user's id passed through Init.desUserId, and a msgId taken from element 0's "content". Slots 1
 * to 3 add &item=N. Any exception while attaching is dropped without a trace.
 */
private void AddClickEvn(ViewHolder viewHolder,final SnSendmessagelog item){
	//获得item()的详细信息

		try{

			
			viewHolder.wenbenrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					try{
						
						Intent intent=new Intent(con,CommonWebActivity.class);


						BaseApi mSchoolNoApi=new BaseApi();
						String url=BaseApi.getApiUrlForSchoolNo(con,R.string.url_schoolno_showSchoolNoHistoryDetail);
						url+="?userId="+Init.getInstance().desUserId(ProcessUtil.getUser(con).getUserId());
						url+="&msgId="+getIdByContent(item.getContent(),0);

						intent.putExtra("url",url);
						
						
						// The array is parsed again only to check that it is non-empty. An empty
						// array shows a short toast instead of opening the page, though the URL
						// was already built with an empty msgId.
						JSONArray arry=new JSONArray(item.getContent());
						if(arry.length()>0){
							intent.putExtra("title",con.getResources().getString(R.string.school_no_schoolmessagetitle));
							con.startActivity(intent);
						}else{
							Toast.makeText(con, "无消息", Toast.LENGTH_SHORT).show();
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			//图文的信息0
			viewHolder.tuwenll0.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					try{
						
						Intent intent=new Intent(con,CommonWebActivity.class);

						BaseApi mSchoolNoApi=new BaseApi();
						String url=BaseApi.getApiUrlForSchoolNo(con,R.string.url_schoolno_showSchoolNoHistoryDetail);
						url+="?userId="+Init.getInstance().desUserId(ProcessUtil.getUser(con).getUserId());
						// Slot 0 sends no item parameter, so it opens the same URL as the text
						// layout.
						url+="&msgId="+getIdByContent(item.getContent(),0);
						intent.putExtra("url", url);

						JSONArray arry=new JSONArray(item.getContent());
						if(arry.length()>0){
							intent.putExtra("title",con.getResources().getString(R.string.school_no_schoolmessagetitle));
							con.startActivity(intent);
						}else{
							Toast.makeText(con, "无消息", Toast.LENGTH_SHORT).show();
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			//图文的信息1
			viewHolder.tuwenll1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					try{
						

						Intent intent=new Intent(con,CommonWebActivity.class);

						BaseApi mSchoolNoApi=new BaseApi();
						String url=BaseApi.getApiUrlForSchoolNo(con,R.string.url_schoolno_showSchoolNoHistoryDetail);
						url+="?userId="+Init.getInstance().desUserId(ProcessUtil.getUser(con).getUserId());
						// Every slot uses element 0's id as msgId and identifies itself only by
						// item. For example, slot 1 yields ...&msgId=m7&item=1 when element 0's
						// content is m7.
						url+="&msgId="+getIdByContent(item.getContent(),0)+"&item=1";
						intent.putExtra("url", url);

						JSONArray arry=new JSONArray(item.getContent());
						if(arry.length()>0){
							intent.putExtra("title",con.getResources().getString(R.string.school_no_schoolmessagetitle));
							con.startActivity(intent);
						}else{
							Toast.makeText(con, "无消息", Toast.LENGTH_SHORT).show();
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			//图文的信息2
			viewHolder.tuwenll2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					try{
						

						Intent intent=new Intent(con,CommonWebActivity.class);

						BaseApi mSchoolNoApi=new BaseApi();
						String url=BaseApi.getApiUrlForSchoolNo(con,R.string.url_schoolno_showSchoolNoHistoryDetail);
						url+="?userId="+Init.getInstance().desUserId(ProcessUtil.getUser(con).getUserId());
						url+="&msgId="+getIdByContent(item.getContent(),0)+"&item=2";
						intent.putExtra("url", url);
						
						
						JSONArray arry=new JSONArray(item.getContent());
						if(arry.length()>0){
							intent.putExtra("title",con.getResources().getString(R.string.school_no_schoolmessagetitle));
							con.startActivity(intent);
						}else{
							Toast.makeText(con, "无消息", Toast.LENGTH_SHORT).show();
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			//图文的信息3
			viewHolder.tuwenll3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					try{
						

						Intent intent=new Intent(con,CommonWebActivity.class);

						BaseApi mSchoolNoApi=new BaseApi();
						String url=BaseApi.getApiUrlForSchoolNo(con,R.string.url_schoolno_showSchoolNoHistoryDetail);
						url+="?userId="+Init.getInstance().desUserId(ProcessUtil.getUser(con).getUserId());
						url+="&msgId="+getIdByContent(item.getContent(),0)+"&item=3";
						intent.putExtra("url", url);
						
						JSONArray arry=new JSONArray(item.getContent());
						if(arry.length()>0){
							intent.putExtra("title",con.getResources().getString(R.string.school_no_schoolmessagetitle));
							con.startActivity(intent);
						}else{
							Toast.makeText(con, "无消息", Toast.LENGTH_SHORT).show();
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			//添加长按事件  删除记录
			AddLongClickEvn(viewHolder.wenbenrl, item);
			AddLongClickEvn(viewHolder.tuwenll0, item);
			AddLongClickEvn(viewHolder.tuwenll1, item);
			AddLongClickEvn(viewHolder.tuwenll2, item);
			AddLongClickEvn(viewHolder.tuwenll3, item);
		
		
		
	}catch(Exception e){
		
	}	
	
	
}

}
