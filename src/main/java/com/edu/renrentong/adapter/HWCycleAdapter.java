/*
 * Binds a list of MessageTheme submissions to an expandable list. Each group row shows one
 * submitted work with its sender, time spent, text, picture and voice attachments and action
 * buttons, and each child row shows one of that work's comments. The group layout and the buttons
 * bound in it depend on isTeacher, which the constructor reads once from the stored user. Sender
 * details and the teacher name are looked up through FriendDao on the RxJava io scheduler and
 * applied on the main thread, and view tags make a recycled row ignore late results. Button and
 * attachment clicks are forwarded to the HWCycleAdapterListener given to setHWCycleListener, which
 * has to be set before group rows are clicked because those handlers call it without a null check.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.homework.AudioAttachAdapter;
import com.edu.renrentong.adapter.listener.HWCycleAdapterListener;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;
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
import com.edu.renrentong.util.DensityUtil;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Groups are the submitted works in mdata and children are the entries of each work's commentList,
 * so both counts and lookups index straight into that list.
 */
public class HWCycleAdapter extends CommentExpandAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is held as given and read on every bind.
     */
    private List<MessageTheme> mdata;
    /**
     * Only its sender_id is read, as the teacher whose name non-teachers see on marked or
     * excellent labels.
     */
    private HWContent hwcontent;
    /**
     * Fixed for the adapter's lifetime, so the layout picked at inflation matches on every
     * recycled row.
     */
    private boolean isTeacher = false;
    private User mUser;
    private HWCycleAdapterListener listener;
    private FriendDao friendDao;
    private ImageLoader imageLoader;
    private DisplayImageOptions thumbImgOptions;

    public HWCycleAdapter(Context context, CommentExpandableListView exListView, List<MessageTheme> themelist,
                          HWContent hwcontent) {
        super(exListView);
        this.mContext = context;
        this.mdata = themelist;
        this.hwcontent = hwcontent;
        this.mUser = ProcessUtil.getUser(mContext);
        this.mInflater = LayoutInflater.from(context);
        this.isTeacher = ProcessUtil.getUser(context).isTeacher();
        this.friendDao = new FriendDao();
        this.imageLoader = ImageLoader.getInstance();
        this.thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
    }

    public void setHWCycleListener(HWCycleAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The child position is passed as -1, which lets the listener tell a group-row button from a
     * comment-row click.
     */
    private void setBtnOnClickListener(View view, final View convertView, final int groupPostion, final Object data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(v, convertView, groupPostion, -1, data);
            }
        });
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups instead of failing.
        return null == mdata ? 0 : mdata.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null commentList counts as zero children; getChild reads the list without that check
        // and is only reached for counted children.
        List<ThemeComment> commentList = mdata.get(groupPosition).commentList;
        return null == commentList ? 0 : commentList.size();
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MessageTheme itemData = (MessageTheme) getGroup(groupPosition);
        View view;
        // The layout is chosen only when a new view is inflated; a recycled view keeps its layout,
        // which stays correct because isTeacher never changes.
        if (convertView == null) {
            if (isTeacher) {
                view = mInflater.inflate(R.layout.item_hw_zyq_t, null);
            } else {
                view = mInflater.inflate(R.layout.item_hw_zyq_p, null);
            }
        } else {
            view = convertView;
        }
        View v_line = ViewHolder.get(view, R.id.view_line);
        // The divider line is hidden above the first row only.
        if (groupPosition == 0) {
            v_line.setVisibility(View.GONE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }
        // The section title view is filled only in the non-teacher layout.
        if (!isTeacher) {
            loadHeader(view, groupPosition, itemData);
        }
        loadUserInfo(view, itemData, groupPosition);
        TextView tv_usedtime = (TextView) ViewHolder.get(view, R.id.tv_usedtime);
        tv_usedtime.setText("作业用时：" + itemData.cost_time + "分钟");
        TextView tv_content = (TextView) ViewHolder.get(view, R.id.tv_content);
        if (!StringUtil.isEmpty(itemData.text)) {
            tv_content.setText(itemData.text);
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        loadAttach(view, itemData);
        loadExpandAction(view, groupPosition, itemData);
        ImageView iv_attach = (ImageView) ViewHolder.get(view, R.id.iv_hw_attach);
        // The indicator icon shows when the work is marked, rated excellent, liked or commented
        // on.
        if (isEmptyComment(itemData)) {
            iv_attach.setVisibility(View.GONE);
        } else {
            iv_attach.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Only rows 0 and 1 can carry a section title. Row 0 says "my homework" when its sender is the
     * current user, else "good works". Row 1 says "good works" only when row 0 was the user's own,
     * so that section starts right after it. Example: own work at 0 and another's at 1 gives "my
     * homework" then "good works"; if row 0 is another's, it already carries "good works" and row
     * 1 hides its title.
     */
    private void loadHeader(View view, int position, MessageTheme itemData) {
        TextView tv_title = (TextView) ViewHolder.get(view, R.id.tv_item_title);
        if (position == 0) {
            tv_title.setVisibility(View.VISIBLE);
            if (mUser.getUserId().equals(itemData.sender_id)) {
                tv_title.setText(R.string.hw_my_homework);
            } else {
                tv_title.setText(R.string.hw_good_works);
            }
        } else if (position == 1) {
            if (isFirst(position)) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.hw_good_works);
            } else {
                tv_title.setVisibility(View.GONE);
            }
        } else {
            tv_title.setVisibility(View.GONE);
        }
    }

    /**
     * True when the previous row was sent by the current user; at position 0 there is no previous
     * row, so it is false.
     */
    private boolean isFirst(int position) {
        boolean ret = false;
        if ((position - 1) >= 0) {
            MessageTheme befData = (MessageTheme) getGroup(position - 1);
            ret = mUser.getUserId().equals(befData.sender_id);
        }
        return ret;
    }

    private void loadUserInfo(View view, MessageTheme data, int position) {
        final ImageView iv_header = (ImageView) ViewHolder.get(view, R.id.iv_header);
        final TextView tv_sender = (TextView) ViewHolder.get(view, R.id.tv_sender);
        // The friend lookup runs on the io thread and the result is applied on the main thread.
        // The header views are captured before the row can be recycled, so a late result is
        // applied only while the row still shows the same sender.
        final String rowSenderId = data.sender_id;
        tv_sender.setTag(rowSenderId);
        // The sender id is read now, while the row is bound, and only the database lookup moves to
        // the io thread.
        Observable.just(data.sender_id).subscribeOn(Schedulers.io()).map(new Func1<String, Friend>() {
            @Override
            public Friend call(String senderId) {
                return friendDao.findFriendById(mContext, senderId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Friend>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup is only logged, so the row keeps whatever header and name it
                // showed before.
                e.printStackTrace();
                LogUtil.e("处理联系人信息出错");
            }

            @Override
            public void onNext(Friend sender) {
                if (!TextUtils.equals(rowSenderId, (String) tv_sender.getTag())) {
                    return;
                }
                String nickname = sender.getRealName();
                // The icon address is the configured base URL followed by the friend's relative
                // header image path.
                String iconUrl = Init.getInstance().getJIEKOU_BASE_URL() + sender.getHeader_image_url();
                imageLoader.displayImage(iconUrl, iv_header, thumbImgOptions);
                // An empty real name falls back to the registered name.
                if (!StringUtil.isEmpty(nickname)) {
                    tv_sender.setText(nickname);
                } else {
                    tv_sender.setText(sender.getRegisterName());
                }
            }
        });
    }

    private void loadAttach(View view, MessageTheme data) {
        final NineGridlayout gv_catlist = (NineGridlayout) ViewHolder.get(view, R.id.gv_catlist);
        final FixedListView lv_voice_list = (FixedListView) ViewHolder.get(view, R.id.lv_voice_list);
        final List<AttachDescription> attach_list = data.getAttach_list();
        // Both containers start hidden so a recycled row never keeps a previous work's
        // attachments; each is shown again only if its list is non-empty.
        if (attach_list != null && attach_list.size() > 0) {
            gv_catlist.setVisibility(View.GONE);
            lv_voice_list.setVisibility(View.GONE);
            // With no scheduler given, the split runs on the calling thread, so both lists are
            // bound before getGroupView returns.
            Observable.create(new Observable.OnSubscribe<List<AttachDescription>>() {
                @Override
                public void call(Subscriber<? super List<AttachDescription>> subscriber) {
                    List<AttachDescription> voiceList = new ArrayList<>();
                    List<AttachDescription> picList = new ArrayList<>();
                    // "1001" marks pictures, "1002" voice recordings
                    for (AttachDescription item : attach_list) {
                        if ("1001".equals(item.type)) {
                            picList.add(item);
                        } else if ("1002".equals(item.type)) {
                            voiceList.add(item);
                        }
                    }
                    // Pictures are emitted before voices; an empty list is skipped in onNext, and
                    // attachments of any other type are dropped. Example: [picture, voice,
                    // picture] fills the grid with two pictures and the voice list with one.
                    subscriber.onNext(picList);
                    subscriber.onNext(voiceList);
                    subscriber.onCompleted();
                }
            }).subscribe(new Observer<List<AttachDescription>>() {
                @Override
                public void onNext(List<AttachDescription> data) {
                    if (data != null && data.size() > 0) {
                        // Each emitted list holds a single type, so its first item decides which
                        // container it fills.
                        if ("1001".equals(data.get(0).type)) {
                            gv_catlist.setVisibility(View.VISIBLE);
                            gv_catlist.setInternalClickLisener(new BaseListAdapter.OnInternalClickListener() {
                                @Override
                                public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
                                    listener.OnInternalClick(convertView, itemView, position, item);
                                }
                            });
                            gv_catlist.setImagesData(data);
                        } else if ("1002".equals(data.get(0).type)) {
                            lv_voice_list.setVisibility(View.VISIBLE);
                            // A new adapter is built on every bind, holding just this work's voice
                            // attachments.
                            AudioAttachAdapter voiceAdapter = new AudioAttachAdapter(mContext, data);
                            voiceAdapter.setOnInViewClickListener(R.id.iv_voice_anim, new BaseListAdapter.OnInternalClickListener() {
                                @Override
                                public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
                                    listener.OnInternalClick(convertView, itemView, position, item);
                                }
                            });
                            lv_voice_list.setAdapter(voiceAdapter);
                        }
                    }
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        } else {
            gv_catlist.setVisibility(View.GONE);
            lv_voice_list.setVisibility(View.GONE);
        }
    }

    private void loadExpandAction(View view, final int groupPosition, final MessageTheme data) {
        Button btn_recommend = (Button) ViewHolder.get(view, R.id.tv_recommend);
        Button btn_comment = (Button) ViewHolder.get(view, R.id.tv_comment);
        TextView tv_createtime = (TextView) ViewHolder.get(view, R.id.tv_createtime);
        final TextView tv_piyue = (TextView) ViewHolder.get(view, R.id.tv_piyue);
        final TextView tv_pingyou = (TextView) ViewHolder.get(view, R.id.tv_pingyou);
        final TextView tv_like_result = (TextView) ViewHolder.get(view, R.id.tv_like_result);
        // The creation time is parsed and formatted with the same minute-precision pattern.
        tv_createtime.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(data.create_at, "yyyy-MM-dd HH:mm"),
                "yyyy-MM-dd HH:mm"));
        setBtnOnClickListener(btn_recommend, view, groupPosition, data);
        setBtnOnClickListener(btn_comment, view, groupPosition, data);
        // The teacher name may need a database lookup, so it is fetched on the io thread. The
        // marked and excellent labels are set only once that name arrives, and only while the row
        // still shows this work.
        tv_piyue.setTag(data);
        // getTeacherName may query FriendDao, so it runs off the main thread.
        Observable.just(data).subscribeOn(Schedulers.io()).map(new Func1<MessageTheme, String>() {
            @Override
            public String call(MessageTheme tdata) {
                return getTeacherName(tdata);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String pgName) {
                // The tag is compared by identity, so a row rebound to another work drops this
                // result.
                if (tv_piyue.getTag() != data) {
                    return;
                }
                if (data.is_marking == 1) {
                    tv_piyue.setVisibility(View.VISIBLE);
                    tv_piyue.setText(StringUtil.getMuiltColorText(mContext, pgName, "已批阅"));
                } else {
                    tv_piyue.setVisibility(View.GONE);
                }
                if (data.is_excellent == 1) {
                    tv_pingyou.setVisibility(View.VISIBLE);
                    tv_pingyou.setText(StringUtil.getMuiltColorText(mContext, pgName, "评定本次作业为“优秀”"));
                } else {
                    tv_pingyou.setVisibility(View.GONE);
                }
            }
        });
        if (data.likeList != null && data.likeList.size() > 0) {
            tv_like_result.setVisibility(View.VISIBLE);
            // Names are joined with "、" and the trailing separator is cut off. Example: likes from
            // A and B build "A、B、", which becomes "A、B". The size check above ensures the string
            // is never empty here.
            String nameList = "";
            for (ThemeLike item : data.likeList) {
                nameList += item.true_name + "、";
            }
            nameList = nameList.substring(0, nameList.length() - 1);
            tv_like_result.setText(StringUtil.getMuiltColorText(mContext, nameList, "给本次作业点赞"));
        } else {
            tv_like_result.setVisibility(View.GONE);
        }
        // Teachers get the like and excellent buttons; the like button stays enabled only while
        // is_marking is 0, and the excellent button is drawn as focused with the disabled text
        // color once the work is excellent.
        if (isTeacher) {
            Button btn_like = (Button) ViewHolder.get(view, R.id.tv_like);
            Button btn_better = (Button) ViewHolder.get(view, R.id.tv_better);
            setBtnOnClickListener(btn_like, view, groupPosition, data);
            setBtnOnClickListener(btn_better, view, groupPosition, data);
            btn_like.setEnabled(data.is_marking == 0);
            if (isIntegerEnable(data.is_excellent)) {
                setButtonStyle(btn_better, R.drawable.ico_you_focused, false);
            } else {
                setButtonStyle(btn_better, R.drawable.ico_you_normal, true);
            }
        } else {
            Button btn_modify = (Button) ViewHolder.get(view, R.id.btn_modify);
            // The modify button appears only on the user's own work while it is neither is_come
            // nor marked.
            if (!isIntegerEnable(data.is_come) && !isIntegerEnable(data.is_marking) && isSelf(data)) {
                btn_modify.setVisibility(View.VISIBLE);
                setBtnOnClickListener(btn_modify, view, groupPosition, data);
            } else {
                btn_modify.setVisibility(View.GONE);
            }
            // The recommend button looks focused when the current user's id is found in the work's
            // likes.
            if (!isThemeLiked(data).isEmpty()) {
                setButtonStyle(btn_recommend, R.drawable.ico_you_focused, false);
            } else {
                setButtonStyle(btn_recommend, R.drawable.ico_you_normal, true);
            }
        }
    }

    /**
     * An empty or missing sender id never counts as the current user's.
     */
    private boolean isSelf(MessageTheme itemData) {
        String sender_id = itemData.sender_id;
        String userId = this.mUser.getUserId();
        return !TextUtils.isEmpty(sender_id) && sender_id.equals(userId);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final View view;
        ThemeComment itemData = (ThemeComment) getChild(groupPosition, childPosition);
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_hw_comment, null);
        } else {
            view = convertView;
        }
        TextView tv_name = (TextView) ViewHolder.get(view, R.id.tv_name);
        TextView tv_content = (TextView) ViewHolder.get(view, R.id.tv_content);
        LinearLayout ll_voice_area = (LinearLayout) ViewHolder.get(view, R.id.ll_voice_layout);
        ImageButton ib_voice = (ImageButton) ViewHolder.get(view, R.id.iv_voice_anim);
        TextView tv_duration = (TextView) ViewHolder.get(view, R.id.tv_duration);
        String nameStr;
        if (StringUtil.isEmpty(itemData.reply_true_name)) {
            nameStr = itemData.true_name + ":";
        } else {
            nameStr = itemData.true_name + "回复" + itemData.reply_true_name + ":";
        }
        if (itemData.content == null || itemData.content.isEmpty()) {
            tv_name.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            ll_voice_area.setVisibility(View.VISIBLE);
            tv_name.setText(nameStr);
            String duration = itemData.getAttach_list().get(0).duration;
            // A missing duration is shown as 0.
            duration = null == duration ? "0" : duration;
            // The voice button is given a fixed size of 50 by 30 dp, converted to pixels.
            ib_voice.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 30)));
            tv_duration.setText(duration + "''");
            //语音播放控制
            setBtnOnClickListener(ib_voice, view, groupPosition, itemData.getAttach_list().get(0));
            ll_voice_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChildClick(view, groupPosition, childPosition);
                    }
                }
            });
        } else {
            tv_name.setVisibility(View.GONE);
            ll_voice_area.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(StringUtil.getMuiltColorText(mContext, nameStr, itemData.content));
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChildClick(view, groupPosition, childPosition);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so they are set to the drawable's minimum
     * size first. The enable flag only picks the text color and leaves the button's enabled state
     * unchanged.
     */
    private void setButtonStyle(Button view, int id, boolean enable) {
        Drawable drawable = mContext.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
        if (enable) {
            view.setTextColor(mContext.getResources().getColor(R.color.hw_action_normal));
        } else {
            view.setTextColor(mContext.getResources().getColor(R.color.hw_action_disable));
        }
    }

    /**
     * Returns the digid of the current user's like on this work, or an empty string when there is
     * none; callers only test it for emptiness.
     */
    public String isThemeLiked(MessageTheme data) {
        String ret = "";
        String curId = mUser.getUserId();
        if (data.likeList != null && data.likeList.size() > 0) {
            for (ThemeLike item : data.likeList) {
                if (curId.equals(item.user_id)) {
                    ret = item.digid;
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * Teachers get their own real name; everyone else gets the name of hwcontent's sender from
     * FriendDao, so the result is the same for every row and the argument is not read. Callers run
     * it on the io thread.
     */
    private String getTeacherName(MessageTheme data) {
        String ret;
        if (isTeacher) {
            ret = mUser.getRealName();
        } else {
            ret = friendDao.findFriendNameById(mContext, hwcontent.sender_id);
        }
        return ret;
    }

    /**
     * True only when the work has no marking flag of 1, no excellent flag of 1, no likes and no
     * comments.
     */
    private boolean isEmptyComment(MessageTheme mdata) {
        return !((isIntegerEnable(mdata.is_marking) || mdata.is_excellent == 1) || (mdata.likeList != null && mdata.likeList.size() > 0)
                || (mdata.commentList != null && mdata.commentList.size() > 0));
    }

    /**
     * Null-safe test for the value 1; null and every other value give false.
     */
    private boolean isIntegerEnable(Integer value) {
        boolean ret = false;
        if (value != null) {
            if (1 == value) {
                ret = true;
            }
        }
        return ret;
    }

}
