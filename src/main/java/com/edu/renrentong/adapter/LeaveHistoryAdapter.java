/*
 * Binds an expandable list in which each group row is a leave message (MessageTheme) and each
 * child row is one of its comments (ThemeComment). getGroupView fills a recycled group row through
 * helpers called in a set order: sender name and avatar, text, image and voice attachments, time,
 * the accept/refuse buttons, the reply or release button, and the accept/release details. Whether
 * the user is a teacher is read once in the constructor and decides which of those buttons appear.
 * Clicks are passed to an optional LeaveHistoryListener set through setHistoryListener, and every
 * handler checks it for null, so clicks do nothing until one is set.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.adapter.homework.AudioAttachAdapter;
import com.edu.renrentong.adapter.listener.LeaveHistoryListener;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.ViewHolder;
import com.edu.renrentong.widget.FixedListView;
import com.edu.renrentong.widget.NineGridlayout;
import com.edu.renrentong.widget.comment.CommentExpandAdapter;
import com.edu.renrentong.widget.comment.CommentExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeaveHistoryAdapter extends CommentExpandAdapter {
    private final Context mcontext;
    private final List<MessageTheme> mdata;

    private final ImageLoader instance;
    private final DisplayImageOptions headerOptions;
    private final DisplayImageOptions thumbImgOptions;
    private LayoutInflater mInflater;

    /**
     * Looks up each group's sender by id every time a group row is bound.
     */
    private final FriendDao friendDao;
    private LeaveHistoryListener historyListener;
    private final User user;
    /**
     * Fixed after construction, so the same adapter always shows either the teacher controls
     * (accept, refuse, reply) or the release control.
     */
    private boolean isTeacher = false;

    public LeaveHistoryAdapter(Context context, CommentExpandableListView exListView, List<MessageTheme> data) {
        super(exListView);
        this.mcontext = context;
        this.mdata = data;
        instance = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        this.mInflater = LayoutInflater.from(context);
        friendDao = new FriendDao();

        // The current user is read once and kept; isSelf and the fallback name in loadUserInfo
        // both rely on this snapshot.
        user = ProcessUtil.getUser(mcontext);
        isTeacher =user.isTeacher();
    }

    public void setHistoryListener(LeaveHistoryListener historyListener){
        this.historyListener=historyListener;
    }
    private SpannableString getReadInfo(MessageTheme data) {
        String retStr = "未阅:";
        int start = retStr.length();
        String notStr = StringUtil.getNotNullStr(data.no_read_num);
        int end = start + notStr.length();
        String totalStr = StringUtil.getNotNullStr(data.getTotal_num());
        retStr += notStr + "/" + totalStr;
        SpannableString ret = new SpannableString(retStr);
        ret.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new ForegroundColorSpan(Color.BLACK), end, retStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Parses create_at and formats it again with the same pattern; any parse or format exception
     * is printed and an empty string is returned, so the time view is cleared rather than left
     * with the previous row's text.
     */
    private String getTimeStr(MessageTheme data) {
        String ret = "";
        try {
            ret = StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(data.create_at, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    @Override
    public int getGroupCount() {
        // A null list gives zero groups; the other accessors index mdata directly and are only
        // asked for positions below this count.
        return mdata != null ? mdata.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null comment list counts as zero children, which keeps getChild from being called on
        // that null list.
        List<ThemeComment> commentList = mdata.get(groupPosition).commentList;
        return commentList != null ? commentList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mdata.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mdata.get(groupPosition).commentList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so an id names whatever item is at that index at the moment.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final MessageTheme itemData = (MessageTheme) getGroup(groupPosition);
        // A recycled row keeps the state of the item it showed last, so each helper below sets
        // both the shown and the hidden state of its views.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_leave_history_group, null);
        }
        loadUserInfo(convertView, itemData.sender_id);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        tv_content.setText(itemData.text);
        loadAttach(convertView,itemData);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        tv_time.setText(getTimeStr(itemData));
        loadRemindInfo(convertView,itemData);
        loadReply(convertView,groupPosition,itemData);
        loadReadDetail(convertView,itemData);
        return convertView;
    }

    /**
     * Each detail line is shown only when the entity returns a non-null text and is hidden
     * otherwise, so a recycled row never keeps another message's details.
     */
    private void loadReadDetail(View convertView, MessageTheme itemData) {
        TextView tv_accept_detail=ViewHolder.get(convertView, R.id.tv_accept_detail);
        TextView tv_realse_detail=ViewHolder.get(convertView, R.id.tv_realse_detail);
        SpannableStringBuilder acceptInfo = itemData.getAcceptInfo();
        if (acceptInfo != null){
            tv_accept_detail.setVisibility(View.VISIBLE);
            tv_accept_detail.setText(acceptInfo);
        }else {
            tv_accept_detail.setVisibility(View.GONE);
        }
        SpannableStringBuilder releaseInfo = itemData.getReleaseInfo();
        if(releaseInfo != null){
            tv_realse_detail.setVisibility(View.VISIBLE);
            tv_realse_detail.setText(releaseInfo);
        }else {
            tv_realse_detail.setVisibility(View.GONE);
        }
    }

    /**
     * Teachers always get an enabled reply button. Other users get the release button, enabled
     * only when leave_status is 1 and is_release is not 1. For example, status 1 with is_release 0
     * is enabled and calls onReleaseClick; status 1 with is_release 1, status 0 or any other
     * status is disabled and keeps its release-style look.
     */
    private void loadReply(final View convertView, final int groupPosition, final MessageTheme itemData) {
        Button btn_reply = ViewHolder.get(convertView, R.id.btn_reply);
        boolean enable;
        if (isTeacher) {
            btn_reply.setText("回复");
            btn_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(historyListener!=null){
                        historyListener.onReplyClick(convertView,groupPosition,itemData);
                    }
                }
            });
            setButtonStyle(btn_reply,R.drawable.hw_btn_pingl,true);
        }else {
            btn_reply.setText("销假");
            // A status other than 1 attaches no new click handler; the button is disabled below,
            // so any handler left from a recycled row gets no clicks.
            if (itemData.leave_status != 0) {
                if (1 == itemData.leave_status) {
                    enable = 1 == itemData.is_release?false:true;
                    btn_reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(historyListener!=null){
                                historyListener.onReleaseClick(itemData);
                            }
                        }
                    });
                }else {
                    enable = false;
                }
            }else {
                enable = false;
            }
            btn_reply.setEnabled(enable);
            setButtonStyle(btn_reply,R.drawable.selector_btn_leave_release,enable);
        }
    }

    /**
     * Icons and colours are read through the application context, not the adapter's context.
     */
    private void setButtonStyle(Button view,int id,boolean enable){
        Context mContext = RRTApplication.getContext();
        Drawable drawable=mContext.getResources().getDrawable(id);
        // setCompoundDrawables draws a drawable with the bounds it already has, so bounds are set
        // to the drawable's minimum size first; without this the icon could draw at zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
        if(enable){
            view.setTextColor(mContext.getResources().getColor(R.color.hw_action_normal));
        }else{
            view.setTextColor(mContext.getResources().getColor(R.color.hw_action_disable));
        }
    }

    /**
     * Only teachers see accept and refuse. Both buttons are enabled together, only while
     * leave_status is 0, so a message that has already been handled (any other status) shows them
     * disabled.
     */
    private void loadRemindInfo(View convertView, final MessageTheme itemData) {
        Button btn_accept = ViewHolder.get(convertView, R.id.btn_accept);
        Button btn_refuse = ViewHolder.get(convertView, R.id.btn_refuse);
        if (isTeacher) {
            btn_accept.setVisibility(View.VISIBLE);
            btn_refuse.setVisibility(View.VISIBLE);
            boolean teacherEnable = isTeacherEnable(itemData);
            btn_accept.setEnabled(teacherEnable);
            btn_refuse.setEnabled(teacherEnable);
            btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(historyListener!=null){
                        historyListener.onAcceptClick(itemData);
                    }
                }
            });
            btn_refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(historyListener!=null){
                        historyListener.onRefuseClick(itemData);
                    }
                }
            });
        } else {
            btn_accept.setVisibility(View.GONE);
            btn_refuse.setVisibility(View.GONE);
        }
    }

    private boolean isTeacherEnable(MessageTheme itemData) {
        return itemData.leave_status == 0 ? true : false;
    }

    private void loadReadStatic(final View convertView, final MessageTheme item) {
        if(isTeacher){
        TextView tv_statu = ViewHolder.get(convertView, R.id.tv_statu);
            tv_statu.setVisibility(View.VISIBLE);
            tv_statu.setText(getReadInfo(item));
        }
    }

    /**
     * Attachments are split by type into an image grid and a voice list, and each is hidden when
     * it has no items. Attachments of any other type are dropped. A null or empty list hides both
     * views.
     */
    private void loadAttach(View convertView, MessageTheme itemData) {
        NineGridlayout gv_catlist = ViewHolder.get(convertView, R.id.gv_catlist);
        FixedListView lv_voice_list = ViewHolder.get(convertView, R.id.lv_voice_list);

        List<AttachDescription> attachList = itemData.getAttach_list();
        if (attachList != null && attachList.size() > 0) {
            List<AttachDescription> voiceList = new ArrayList<AttachDescription>();
            List<AttachDescription> picList = new ArrayList<AttachDescription>();
            // "1001" marks image attachments, "1002" voice attachments
            for (AttachDescription item : attachList) {
                if ("1001".equals(item.type)) {
                    picList.add(item);
                } else if ("1002".equals(item.type)) {
                    voiceList.add(item);
                }
            }
            if (picList.size() > 0) {
                gv_catlist.setVisibility(View.VISIBLE);
                // Image taps are forwarded unchanged to the listener's OnInternalClick, the same
                // callback used for voice taps below.
                gv_catlist.setInternalClickLisener(new BaseListAdapter.OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
                        if (historyListener != null) {
                            historyListener.OnInternalClick(convertView, itemView, position, item);
                        }
                    }
                });
                gv_catlist.setImagesData(picList);
            } else {
                gv_catlist.setVisibility(View.GONE);
            }
            if (voiceList.size() > 0) {
                lv_voice_list.setVisibility(View.VISIBLE);
                // A new voice adapter is built on every bind. Only taps on the iv_voice_anim view
                // inside each voice item are forwarded.
                AudioAttachAdapter voiceAdapter = new AudioAttachAdapter(mcontext, voiceList);
                voiceAdapter.setOnInViewClickListener(R.id.iv_voice_anim, new BaseListAdapter.OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
                        if (historyListener != null) {
                            historyListener.OnInternalClick(convertView, itemView, position, item);
                        }
                    }
                });
                lv_voice_list.setAdapter(voiceAdapter);
            } else {
                lv_voice_list.setVisibility(View.GONE);
            }
        } else {
            gv_catlist.setVisibility(View.GONE);
            lv_voice_list.setVisibility(View.GONE);
        }
    }

    /**
     * The name is cleared and any pending avatar load on this ImageView is cancelled before the
     * default header is set, so a late download for a recycled row cannot replace this sender's
     * avatar. Any exception is printed and leaves that reset state in place.
     */
    private void loadUserInfo(View convertView, String sender_id) {

        try {
        ImageView iv_header = ViewHolder.get(convertView, R.id.iv_header);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText("");
        instance.cancelDisplayTask(iv_header);
        iv_header.setImageResource(R.drawable.f_default_header);

        Friend senderinfo = friendDao.findFriendById(mcontext, sender_id);
            if(senderinfo!=null){
                if (!TextUtils.isEmpty(senderinfo.getRealName())) {
                    tv_name.setText(senderinfo.getRealName());
                }
                String headerImageUrl = senderinfo.getHeader_image_url();
                tv_name.setText(senderinfo.getRealName());
                // The avatar URL is the configured base URL followed by the sender's relative
                // header path.
                instance.displayImage(Init.getInstance().getJIEKOU_BASE_URL() + headerImageUrl, iv_header, headerOptions);
            }else if(isSelf(sender_id)&& !TextUtils.isEmpty(user.getRealName())){
                tv_name.setText(user.getRealName());
            }
    } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null sender id never counts as the current user.
     */
    private boolean isSelf(String sender_id) {
        String userId = user.getUserId();
        return !TextUtils.isEmpty(sender_id) && sender_id.equals(userId);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notice_comment, null);
        }
        View view_line = com.edu.renrentong.util.ViewHolder.get(convertView, R.id.view_line);
        // The divider is shown only above the first comment of a group, separating the comments
        // from the group row.
        if (childPosition == 0) {
            view_line.setVisibility(View.VISIBLE);
        } else {
            view_line.setVisibility(View.GONE);
        }

        final ThemeComment comment = (ThemeComment) getChild(groupPosition, childPosition);
        final TextView tv_comment = com.edu.renrentong.util.ViewHolder.get(convertView, R.id.tv_comment);
        final View finalConvertView = convertView;
        // The tap handler holds the row and positions from this bind and reports them through
        // onChildClick; each rebind installs a new handler.
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(historyListener != null){
                    historyListener.onChildClick(finalConvertView,groupPosition,childPosition);
                }
            }
        });
        // The comment entity fills the text view itself.
        comment.buildComment(mcontext, tv_comment);
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
