/*
 * Binds each theme comment to a list row that shows the commenter's name as either a plain line or
 * a reply line, followed by either the text content or a voice bar with its duration. Rows are
 * recycled through convertView, and their child views are looked up with ViewHolder. A recycled
 * row keeps the visibility it had before, so each branch sets both the voice area and the text
 * view explicitly. The avatar is hidden on every row.
 */
package com.edu.renrentong.adapter.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.DensityUtil;

import java.util.List;

public class CommentAdapter extends BaseListAdapter<ThemeComment> {


    /**
     * This field shadows the base adapter's mInflater, which other subclasses use. The constructor
     * creates it from the given context, and bindView inflates rows with it.
     */
    private LayoutInflater mInflater;

    public CommentAdapter(Context context, List<ThemeComment> data) {
        super(context, data);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View bindView(int i, View convertView, ViewGroup viewGroup) {
        //获取数据源里的该条数据临时变量
        final ThemeComment itemData = (ThemeComment) getItem(i);
        //如果当前item的View没有初始化的话
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hw_comment, null);
        }
        //用ViewHolder获取对应的item各个View控件
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);

        LinearLayout ll_voice_area = ViewHolder.get(convertView, R.id.ll_voice_layout);
        ImageButton ib_voice = ViewHolder.get(convertView, R.id.iv_voice_anim);
        TextView tv_duration = ViewHolder.get(convertView, R.id.tv_duration);

        //隐藏头像
        iv_logo.setVisibility(View.GONE);

        //设置用户名
        if (StringUtil.isEmpty(itemData.reply_true_name)) {
            // An empty reply_true_name marks a top-level comment, so the label is just the
            // commenter's name followed by a colon.
            tv_name.setText(itemData.true_name + ":");
        } else {
            // For a reply, the label joins the commenter's name, the word 回复, the target's name
            // and a colon.
            tv_name.setText(itemData.true_name + "回复" + itemData.reply_true_name + ":");
        }

        //如果有语音
        if (itemData.getAttach_list() != null && itemData.getAttach_list().size() > 0) {
            ll_voice_area.setVisibility(View.VISIBLE);
            // The text view is hidden whenever a voice attachment exists, so content is not shown
            // next to the voice bar.
            tv_content.setVisibility(View.GONE);

            // Only the first attachment is shown. Its duration string is displayed as it is,
            // without parsing, so a non-numeric value just appears in the label.
            String sDuration = ((AttachDescription) itemData.getAttach_list().get(0)).duration;

            // Unlike the audio attachment list, the voice bar here has a fixed size of 60 by 30
            // dip whatever the duration.
            ib_voice.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 60f), DensityUtil.dip2px(mContext, 30f)));
            tv_duration.setText(sDuration + "''");
        } else {
            ll_voice_area.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);

            tv_content.setText(itemData.content);
        }

        return convertView;
    }


}
