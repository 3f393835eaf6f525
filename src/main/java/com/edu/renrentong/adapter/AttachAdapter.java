/*
 * Lists a message's attachments and picks one of three row layouts from each item's type code.
 * Picture rows get a thumbnail through the ImageLoader, audio rows show a duration, and other rows
 * only get their layout. When built with a ScrollView, each added attachment scrolls that view to
 * the bottom. When built with a Message, the picture and audio controls carry that message as a
 * tag under R.id.gv_media for click handlers to read.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 站内信装配器
 */
public class AttachAdapter extends BaseListAdapter<AttachDescription> {
    public final int TYPE_PICTURE = 0;
    public final int TYPE_AUDIO = 1;
    public final int TYPE_OTHER = 2;
    /**
     * Must equal the number of distinct values getItemViewType returns. ListView uses it to
     * recycle convertViews only between rows of the same layout.
     */
    public int TYPE_COUNT = 3;

    private ImageLoader imageLoader;
    private DisplayImageOptions thumbImgOptions;
    private ScrollView scrollView;
    /**
     * Only the first constructor sets this. When it is null, bindView adds no tags.
     */
    private Message notice;

    public AttachAdapter(Context context, Message notice, List<AttachDescription> lists) {
        super(context, lists);
        imageLoader = ImageLoader.getInstance();
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        this.notice = notice;
    }

    public AttachAdapter(Context context, List<AttachDescription> lists) {
        super(context, lists);
        imageLoader = ImageLoader.getInstance(); // 获取ImageLoader实例
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
    }

    public AttachAdapter(Context context, List<AttachDescription> lists,ScrollView mScrollView) {
        super(context, lists);
        imageLoader = ImageLoader.getInstance(); // 获取ImageLoader实例
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        this.scrollView = mScrollView;
    }

    @Override
    public void add(AttachDescription object) {
        super.add(object);
        if(scrollView != null){
            // post defers the scroll until the new row has been laid out, so fullScroll reaches
            // the real bottom.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }
    @Override
    public int getItemViewType(int position) {
        AttachDescription des = (AttachDescription) getItem(position);
        // "1001"--image, "1002"--audio,"1003"--other
        if ("1001".equals(des.type)) {
            return TYPE_PICTURE;
        } else if ("1002".equals(des.type)) {
            return TYPE_AUDIO;
        } else if ("1003".equals(des.type)) {
            return TYPE_OTHER;
        } else {
            // Type codes other than the three known ones fall back to the base class's view type.
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        AttachDescription des = (AttachDescription) getItem(position);
        // A recycled convertView always comes from a row of the same view type, so it already
        // holds the matching layout.
        if (convertView == null) {
            switch (itemViewType) {
            case TYPE_PICTURE:
                convertView = mInflater.inflate(R.layout.item_notice_attach_img, null);
                break;
            case TYPE_AUDIO:
                convertView = mInflater.inflate(R.layout.item_notice_attach_audio, null);
                break;
            case TYPE_OTHER:
                convertView = mInflater.inflate(R.layout.item_notice_attach_other, null);
                break;
            default:
                break;
            }
        }

        if (TYPE_AUDIO == itemViewType) {
            // TODO 播放音频
            String audioPath = des.source_url;
            // An audio row whose source URL is empty gets no duration text and no tag.
            if (!TextUtils.isEmpty(audioPath)) {
                // Paths beginning with "/cache" are server-relative and get the API base URL put
                // in front.
                if (audioPath.startsWith("/cache")) {
                   audioPath = Init.getInstance().getJIEKOU_BASE_URL() + des.source_url;
                }
                TextView tv_voice_time = ((TextView) convertView.findViewById(R.id.tv_voice_time));
                // The duration is followed by two apostrophes, so 12 is shown as 12''.
                tv_voice_time.setText(des.duration + "''");
                ImageButton ib_send_notice_audio = ((ImageButton) convertView.findViewById(R.id.ib_send_notice_audio));
                if(notice != null) {
                    ib_send_notice_audio.setTag(R.id.gv_media, notice);
                }
            }
        }else if(itemViewType == TYPE_PICTURE){
            ImageView iv_send_notice_img = ((ImageView) convertView.findViewById(R.id.iv_send_notice_img));
            if(notice != null) {
                iv_send_notice_img.setTag(R.id.gv_media, notice);
            }
            String imagePath = des.getThumbImgUrl();
            if(!TextUtils.isEmpty(imagePath)) {
                if(imagePath.startsWith("/cache")) {
                    imagePath = Init.getInstance().getJIEKOU_BASE_URL() + imagePath;
                } else {
                    imagePath = "file://" + imagePath;
                }
                imageLoader.displayImage(imagePath, iv_send_notice_img, thumbImgOptions);
            }
        }

        return convertView;
    }
}
