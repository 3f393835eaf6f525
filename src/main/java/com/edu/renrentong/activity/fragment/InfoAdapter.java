package com.edu.renrentong.activity.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.GlideCircleTransform;
import com.edu.renrentong.util.StringUtil;

import java.util.List;

/**
 * Lists Message rows using item_news_message. Rows are recycled through the InfoHolder kept in
 * each view's tag.
 */
public  class InfoAdapter extends BaseAdapter {

    private Context ctx;
    private List<Message> messages;

    public InfoAdapter(Context ctx,List<Message> messages){
        this.ctx=ctx;
        this.messages=messages;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InfoHolder holder= null;
        if(view==null){
          view=View.inflate(ctx,R.layout.item_news_message,null);
          holder=new InfoHolder(view,ctx);
          view.setTag(holder);
        }else {
            holder= (InfoHolder) view.getTag();
        }
        holder.setdata(messages.get(i));
        return view;
    }
    /**
     * Replaces the contents of the list given at construction rather than swapping the reference,
     * then redraws.
     */
    public void setdata(List<Message> messages){
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }
    public static class InfoHolder{
        public View rootView;
        public ImageView mIvHeader;
        public TextView mTvName,mTvTime,mTvContent;
        public Context ctx;

        public InfoHolder(View rootView,Context ctx) {
            this.ctx=ctx;
            this.rootView = rootView;
            mIvHeader = (ImageView)rootView.findViewById(R.id.iv_header);
            mTvName = (TextView)rootView.findViewById(R.id.tv_name);
            mTvTime = (TextView)rootView.findViewById(R.id.tv_time);
            mTvContent = (TextView)rootView.findViewById(R.id.tv_content);
        }
        /**
         * Binds the avatar with a circular crop, falling back to R.drawable.header, and the time.
         */
        public void setdata(Message message){
            Glide.with(ctx).load(message.getSource_image_url()).transform(new GlideCircleTransform(ctx)).error(R.drawable.header).into(mIvHeader);
            // Parses created_at and formats it back with the same "yyyy-MM-dd HH:mm" pattern.
            mTvTime.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(message.created_at,"yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm"));
        }
    }
}
