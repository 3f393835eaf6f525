/*
 * Binds a flat list of Message rows showing the sender name, send time, text body and a grid of
 * attachments. Sender names come from the local friend table. On a miss, a GetFriendTask fetches
 * the profile off the UI thread, stores it, and writes the name only if the row's tag still holds
 * that sender. Taps and long presses on the text, the grid and attachment items go to the
 * NoticeAdapterListener passed to the constructor. The Message or attachment item is stored as a
 * view tag for the listener to read. With a null listener these events do nothing.
 */
package com.edu.renrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.listener.NoticeAdapterListener;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.http.MacyAndLarry;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.ViewHolder;
import com.edu.renrentong.widget.CustomLinkClickMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.List;

import org.json.JSONObject;

public class NoticesAdapter extends BaseListAdapter<Message> 
implements BaseListAdapter.OnInternalClickListener , BaseListAdapter.OnInternalLongClickListener{

    /**
     * Shared by the text view and media grid of every row. A long-pressed TextView is switched to
     * CustomLinkClickMethod before the listener is told. Returning true marks the press as handled
     * even when no listener is set.
     */
    private View.OnLongClickListener internalLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (noticeListener != null) {
				if(v instanceof TextView){
					TextView tv = (TextView) v;
					tv.setMovementMethod(CustomLinkClickMethod.getInstance());
				}
				noticeListener.multimediaOnLongClick(v);
			}
			return true;
		}
	};

    private View.OnClickListener imgListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (noticeListener != null) {
				noticeListener.imageOnClick(v);
			}
		}
	};
	
	private View.OnClickListener audioListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (noticeListener != null) {
				noticeListener.voiceOnClick(v);
			}
		}
	};
	private NoticeAdapterListener noticeListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions thumbImgOptions;
	private DisplayImageOptions headerOptions;
	private FriendDao friendDao;
	
	
    public NoticesAdapter(Context context, List<Message> list, NoticeAdapterListener noticeListener){
    	super(context, list);
    	this.noticeListener = noticeListener;
    	imageLoader = ImageLoader.getInstance();
    	thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
    	headerOptions = ImgOptionBuilder
				.getHeaderOptions(R.drawable.f_default_header);
    	friendDao = new FriendDao();
    }
	
	/**
	 * Returns the "content" field when the message body is a JSON object that has one, and the raw
	 * body otherwise. Example: {"content":"hi"} gives "hi", while plain "hi" fails to parse and is
	 * returned as is. If getContent itself throws, the result is "".
	 */
	private String getContent(Message xttj){
		String content="";
		try {
			 content = xttj.getContent();
			 JSONObject jsonObject = new JSONObject(content);
			 if(jsonObject.has("content")){
			 content = jsonObject.getString("content");
			 }
		} catch (Exception e) {
		}
		return content;
	}
	
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View  bindView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if(mView == null){
			mView = mInflater.inflate(
					R.layout.item_notices, null);
		}
		
        final Message notice = (Message) getItem(position);
		TextView timeTV = ViewHolder.get(mView,R.id.tv_sendtime);
		TextView tv_sender_name = ViewHolder.get(mView, R.id.tv_sender_name);
		TextView tv_text = ViewHolder.get(mView, R.id.tv_text);
		// For this message type the name is fixed text and the tag is cleared, so a GetFriendTask
		// still running for the row's earlier sender finds no match and leaves the text alone.
		if(StringUtil.parseInt(12)==notice.getMessage_type()){
			tv_sender_name.setTag(R.id.tv_sender_name, null);
			tv_sender_name.setText("平安通");
		}else{
			loadUserInfo(tv_sender_name, notice.getSender_id());
		}
		final GridView gv_media = ViewHolder.get(mView, R.id.gv_media);
		// created_at is read as "yyyy-MM-dd HH:mm" and shown in the 年/月/日 form with the same
		// minute precision.
		timeTV.setText(StringUtil.getDateStrFromDate(
				StringUtil.getDateFromStr(notice.getCreated_at(),"yyyy-MM-dd HH:mm"),
				"yyyy年MM月dd日 HH:mm"));
		// The Message is stored under the gv_media key so the long-press listener's receiver can
		// tell which notice was pressed.
		gv_media.setTag(R.id.gv_media, notice);
	    gv_media.setOnLongClickListener(internalLongClickListener);
		String content = getContent(notice);
		if(!TextUtils.isEmpty(content)){
			tv_text.setVisibility(View.VISIBLE);
			// Subtype 10 text is blue and underlined. setFlags replaces every paint flag, so the
			// other branch resets to anti-alias only, dropping an underline left by a recycled
			// row.
			if(notice.getSubType() == 10){
				tv_text.setText(getchatTV(content));
				tv_text.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				// setBackground exists only from API 16; older devices use the deprecated setter.
				if (Build.VERSION.SDK_INT >= 16) {
					tv_text.setBackground(mContext.getResources().getDrawable(
							R.drawable.list_view_selector));
				} else {
					tv_text.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.list_view_selector));
				}
			}else{
				tv_text.setText(content);
				tv_text.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				
				if (Build.VERSION.SDK_INT >= 16) {
					tv_text.setBackground(null);
				} else {
					tv_text.setBackgroundDrawable(null);
				}
			}
		}else{
			tv_text.setVisibility(View.GONE);
		}
		
		if (Build.VERSION.SDK_INT >= 16) {
			tv_text.setBackground(mContext.getResources().getDrawable(
					R.drawable.list_view_selector));
		} else {
			tv_text.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.list_view_selector));
		}
		// The same tag key as the grid lets one long-press listener read the Message from either
		// view.
		tv_text.setTag(R.id.gv_media, notice);
		tv_text.setOnLongClickListener(internalLongClickListener);
		loadContent(notice, gv_media);
		return mView;
	}
	
	private void setTvBackGround(TextView tv_text,Drawable drawable){
		if (Build.VERSION.SDK_INT >= 16) {
			tv_text.setBackground(drawable);
		} else {
			tv_text.setBackgroundDrawable(drawable);
		}
	}
	
	private SpannableString getchatTV(String content){
		SpannableString ss = null;
		try {
			 ss = new SpannableString(content);
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, content.length(), 
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
		}
		return ss;
	}

	@SuppressLint("ResourceAsColor")
	private void loadContent(final Message notice, GridView gv_media) {
		// One column is used only when the single attachment has type "1003"; every other case
		// gets three. A new AttachAdapter is built per bind, with this adapter taking taps and
		// long presses on the audio and image child views.
		List<AttachDescription> attach_list = notice.getAttach_list();
		gv_media.setVisibility(View.VISIBLE);
		if(attach_list!=null && attach_list.size()>0){
			if(attach_list.size()==1 && "1003".equals(attach_list.get(0).type)){
				gv_media.setNumColumns(1);
			}else{
				gv_media.setNumColumns(3);
			}
			AttachAdapter attachAdapter = new AttachAdapter(mContext, notice, attach_list);
			attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
			attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
			
			attachAdapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio,this);
			attachAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img,this);
			gv_media.setAdapter(attachAdapter);
		}else{
			gv_media.setVisibility(View.GONE);
		}
	}

	
	
	/**
	 * On a cache miss the name is fetched in the background, and the fetched friend is stored
	 * locally so later binds find it. A cached friend with an empty name leaves the text
	 * blank.
	 */
	private void loadUserInfo(TextView tv_sender, String sender_id) {
		// The tag is set before the lookup so a later GetFriendTask can check whether this view
		// still shows the same sender.
		tv_sender.setText("");
		tv_sender.setTag(R.id.tv_sender_name, sender_id);
		try {
			final Friend senderinfo = friendDao.findFriendById(mContext, sender_id);
			if(senderinfo == null){
				new GetFriendTask(mContext, tv_sender, sender_id).execute();
			}else if(senderinfo!=null && !TextUtils.isEmpty(senderinfo.getRealName())){
				tv_sender.setText(senderinfo.getRealName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the TextView of the row that started it. Because rows are recycled, onPostExecute
	 * checks the view's tag before writing.
	 */
	class GetFriendTask extends FixedAsyncTask<Void, Void, Friend>{
		private TextView nameTV;
		private String friend_id;
		private Context context;
	 
		GetFriendTask(Context context, TextView nameTV,String friend_id){
			this.nameTV = nameTV;
			this.friend_id =friend_id;
			this.context = context;
		}
		@Override
		protected Friend doInBackground(Void... params) {
			Friend friend = null;
			try {
				// Asks the server for the sender's profile using the current user's register name,
				// password and device id. A returned friend is inserted into the local table. Any
				// exception is printed and yields null.
				friend = MacyAndLarry.getInstance(context).fetchPersonProfile(
						ProcessUtil.getUser(context).getRegisterName(),
						ProcessUtil.getUser(context).getPassword(), DeviceUtil.getId(context),
						friend_id);
				if(friend != null ){
					new FriendDao().insert(context, friend);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return friend;
		}

		@Override
		protected void onPostExecute(Friend f) {
			// The name is set only when the fetch returned a non-empty name and the row still
			// shows this sender; otherwise the text is left as it is.
			if (f != null && !TextUtils.isEmpty(f.getRealName())
					&& friend_id != null && friend_id.equals(nameTV.getTag(R.id.tv_sender_name))) {
				nameTV.setText(f.getRealName());
			}
		}
	}

	@Override
	public void OnInternalClick(View convertView, View itemView,
			Integer position, Object item) {
		// The item is stored under the view's own id so the listener can read it back with
		// getTag(getId()). Ids other than the two attachment views are ignored.
		itemView.setTag(itemView.getId(), item);
        switch (itemView.getId()){
        case R.id.ib_send_notice_audio:
        	if(noticeListener!=null){
				noticeListener.voiceOnClick(itemView);
			}
            break;
        case R.id.iv_send_notice_img:
        	if(noticeListener!=null){
				noticeListener.imageOnClick(itemView);
			}
            break;
     
        }
	}

	/**
	 * Every long press inside an attachment item is reported, whichever child view it hit.
	 */
	@Override
	public void onInternalLongClick(View convertView, View itemView,
			Integer position, Object item) {
		if(noticeListener!=null){
			noticeListener.multimediaOnLongClick(itemView);
		}
	}
}
