/*
 * Feeds an ExpandableListView in which each group is a Topic post and each child is one of that
 * topic's comments. A group row shows the author's avatar and name, an HTML description, an image
 * grid of attachments, the time, the likes, a delete link and an action-popup button. Each data
 * change re-expands every group and installs a group-click handler that consumes the click, so
 * groups always stay open. The constructor reads the current user once; that user's registered
 * name decides on which topics the delete link appears. Image taps open BigImageActivity, while
 * delete and popup actions go to the listeners passed in.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.adapter.listener.BjqDelListener;
import com.edu.renrentong.adapter.listener.FloatPopListener;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.BJQFloatPop;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.FixedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.edu.renrentong.util.ViewHolder;

import java.util.List;

public class HomeWorkListExpandAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<Topic> group;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions headerOptions;

    /**
     * Built in the constructor from the current user's domain Hdxx URL plus the comments photo
     * path.
     */
    private String header_url = "";
    private FloatPopListener floatListener;
    private String username;//作业圈删除的判断

    private BjqDelListener mdelListener;
    /**
     * Kept so notifyDataSetChanged can expand groups and set the click handler; it must be the
     * view this adapter is attached to.
     */
    private ExpandableListView exListView;

    public HomeWorkListExpandAdapter(Context context, ExpandableListView exListView, List<Topic> list, FloatPopListener floatPopListener, BjqDelListener delListener) {
        this.mContext = context;
        this.group = list;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.bjq_default_header);
        // A logged-in user with a domain is expected here, because both are dereferenced to build
        // header_url and username.
        User user = ProcessUtil.getUser(context);
        header_url = user.getDomain().getHdxx_url() + "/comments.photo?img=";
        this.floatListener = floatPopListener;
        username = user.getRegisterName();

        mdelListener = delListener;

        this.exListView = exListView;
    }

    /**
     * Replaces the list reference itself, then goes through the overridden notifyDataSetChanged so
     * the new groups get expanded too.
     */
    public void setGroup(List<Topic> group) {
        this.group = group;
        notifyDataSetChanged();
    }

    /**
     * Runs after every data change; expanding indices 0 to getGroupCount()-1 makes newly added
     * topics show their comments straight away.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (int i = 0; i < getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so the list never collapses a group when its
                // header is tapped.
                return true;
            }
        });
    }

    /**
     * Picks the full-size URL. For example, a thumb ending in ".thumb" switches to getSource(),
     * while any other thumb string is itself treated as the full image.
     */
    private void showBigImage(TattachAdapter tattachAdapter, int position) {
        Message msg = new Message();
        TopicAttach topicAttach = (TopicAttach) tattachAdapter.getItem(position);
        if (topicAttach.thumb.endsWith(".thumb"))
            msg.source_image_url = topicAttach.getSource();
        else
            msg.source_image_url = topicAttach.thumb;

        Intent intent = new Intent(mContext, BigImageActivity.class);
        intent.putExtra("msg", msg);
        mContext.startActivity(intent);
    }

    public List<Topic> getData() {
        return group;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so the expand loop in notifyDataSetChanged simply
        // does nothing.
        return group == null ? 0 : group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Topic topic = (Topic) getGroup(groupPosition);
        // Child count is the topic's full comment list, so every comment is shown under its post.
        return topic.getTotalComment().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Topic topic = (Topic) getGroup(groupPosition);
        return topic.getTotalComment().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports them as stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Views are recycled, so every field below is set on each bind, including visibility in
        // both branches.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bjq, null);
        }

        // Final copy of the position for the popup created further down.
        final int itemPos = groupPosition;
        final Topic topic = (Topic) getGroup(groupPosition);
        TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
        ImageButton btn_float = ViewHolder.get(convertView, R.id.btn_float);
        ImageView iv_header = ViewHolder.get(convertView, R.id.iv_header);
        TextView tv_sender = ViewHolder.get(convertView, R.id.tv_sender);
        FixedGridView gv_catlist = ViewHolder.get(convertView, R.id.gv_catlist);
        TextView tv_createtime = ViewHolder.get(convertView, R.id.tv_createtime);
        TextView tv_like = ViewHolder.get(convertView, R.id.tv_like);
        TextView tv_del = ViewHolder.get(convertView, R.id.tv_del);//删除
        View view_line = ViewHolder.get(convertView, R.id.view_line);

        // Stays null, not an empty string, when the topic has no photo, so the loader gets no URI
        // and uses headerOptions instead.
        String imgPath = null;
        if (!TextUtils.isEmpty(topic.doingUserPhoto)) {
            imgPath = topic.doingUserPhoto;

        }
        imageLoader.displayImage(imgPath, iv_header, headerOptions);
        tv_sender.setText(topic.doingUserName);
        if (!TextUtils.isEmpty(topic.doingDesc)) {
            // Tabs are removed before HTML parsing; the text view is made non-clickable so taps
            // reach the row.
            String desc = topic.doingDesc.replaceAll("\t", "");
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(Html.fromHtml(desc));
            tvContent.setClickable(false);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        if (topic.attachList != null && topic.attachList.size() > 0) {
            gv_catlist.setVisibility(View.VISIBLE);
            gv_catlist.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // A new TattachAdapter is built on each bind, and its click handler opens the tapped
            // image through showBigImage.
            final TattachAdapter tattachAdapter = new TattachAdapter(mContext, topic.attachList);
            gv_catlist.setAdapter(tattachAdapter);
            gv_catlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    showBigImage(tattachAdapter, position);

                }
            });
        } else {
            gv_catlist.setVisibility(View.GONE);
        }

        // Converts the stored "yyyyMMddHHmmss" stamp into "yyyy-MM-dd HH:mm" for display.
        tv_createtime.setText(DateUtil.dateConvert(topic.doingAddTime, "yyyyMMddHHmmss",
                "yyyy-MM-dd HH:mm"));
        // Delete is offered only when the topic author's name equals the logged-in registered
        // name; the null check lets setDeleteListener(null) disable it.
        if (username.equals(topic.doingUserName)) {
            tv_del.setVisibility(View.VISIBLE);
            tv_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mdelListener != null) {
                        mdelListener.onDelete(topic, groupPosition);
                    }
                }
            });
        } else {
            tv_del.setVisibility(View.GONE);
        }
        // A new popup is bound to this row, topic and position on each bind; its listener is
        // attached on every tap, after showActionWindow.
        final BJQFloatPop floatPop = new BJQFloatPop(convertView, topic, true, itemPos);
        btn_float.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                floatPop.showActionWindow(v, mContext);
                floatPop.setFLoatPopListener(floatListener);
            }
        });
        // The like line is shown only when likeList has entries; Topic.setLikeUsers fills the
        // text.
        if (topic.likeList != null && topic.likeList.size() > 0) {
            tv_like.setVisibility(View.VISIBLE);
            topic.setLikeUsers(mContext, tv_like);
        } else {
            tv_like.setVisibility(View.GONE);
        }
        // The top separator is hidden only for the first topic.
        if (groupPosition == 0) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment, null);
        }
        View view_line = ViewHolder.get(convertView, R.id.view_line);
        // The child's line is shown only above a topic's first comment, separating the comment
        // block from the post.
        if (childPosition == 0) {
            view_line.setVisibility(View.VISIBLE);
        } else {
            view_line.setVisibility(View.GONE);
        }
        final TopicComment topicComment = (TopicComment) getChild(groupPosition, childPosition);
        TextView tv_comment = ViewHolder.get(convertView, R.id.tv_comment);
        // TopicComment builds its own display text into tv_comment.
        topicComment.buildComment(mContext, tv_comment);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Click handlers read mdelListener when clicked, so a new listener takes effect without
     * rebinding rows.
     */
    public void setDeleteListener(BjqDelListener deleteListener) {
        this.mdelListener = deleteListener;
    }

}
