/*
 * Binds each audio attachment in a list to a row holding a voice button and a duration label,
 * reusing the recycled row view when one is passed in.
 */
package com.edu.renrentong.adapter.homework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.DensityUtil;

import java.util.List;

public class AudioAttachAdapter extends BaseListAdapter<AttachDescription> {


    public AudioAttachAdapter(Context context, List<AttachDescription> data) {
        super(context, data);
    }


    @Override
    public View bindView(int i, View convertView, ViewGroup viewGroup) {
        //获取数据源里的该条数据临时变量
        AttachDescription itemData = (AttachDescription) getItem(i);
        //如果当前item的View没有初始化的话
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hw_audio_item_layout, null);
        }
        //用ViewHolder获取对应的item各个View控件
        ImageButton ib_voice = ViewHolder.get(convertView, R.id.iv_voice_anim);
        TextView tv_duration = ViewHolder.get(convertView, R.id.tv_duration);

        String sDuration = itemData.getDuration();
        // The duration string must hold a decimal integer, otherwise Integer.parseInt throws
        // NumberFormatException while this row is bound.
        int iDuration = Integer.parseInt(sDuration);

        // The button width grows with the duration: 60 dip plus one dip for every three units,
        // using integer division. For example, 45 gives 60 + 15 = 75 dip and 2 gives 60 dip. The
        // height is always 30 dip.
        ib_voice.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 60 + iDuration / 3), DensityUtil.dip2px(mContext, 30f)));
        // The label shows the number followed by two apostrophes, for example 45''.
        tv_duration.setText(iDuration + "''");

        return convertView;
    }
}
