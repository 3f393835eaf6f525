/*
 * Shows the notice history as a pull-to-refresh expandable list, with one group per notice and its
 * comments as children. From there the user can comment, reply, delete their own comments, mark
 * notices read, play audio and open images. onCreate reads the intent extras, fills the title bar
 * and wires the list to the shared mData.items. onResume and onNewMsg then clear that list and
 * load it again through a fresh presenter. The presenter reports back through the
 * INoticeHistroyView callbacks, most of which only redraw the adapter. The comment bar is inflated
 * from a ViewStub on first use, and a resize listener scrolls the tapped row above the keyboard.
 */
package com.edu.renrentong.activity.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.activity.homework.HWRemindActivity;
import com.edu.renrentong.adapter.NoticeHistoryAdapter;
import com.edu.renrentong.adapter.listener.NoticeHistoryListener;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.notice.history.INoticeHistroyView;
import com.edu.renrentong.business.notice.history.NoticeHistroyModeImple;
import com.edu.renrentong.business.notice.history.NoticeHistroyPresenter;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.AudioPlayUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.ResizeLinerLayout;
import com.edu.renrentong.widget.comment.CommentEXListView;
import com.edu.renrentong.widget.comment.CommentExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import rx.Subscription;

public class NoticeHistoryActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener<ExpandableListView>,
        INoticeHistroyView {
    /**
     * Replaced with a new instance on every loadData call, so row callbacks that use it depend on
     * a load having started (onResume always starts one).
     */
    private NoticeHistroyPresenter noticeHistroyPresenter;
    private int message_type;
    private NoticeHistoryAdapter textAdapter;
    private ListView msgLV;
    private CommentExpandableListView ptrLv;
    private CommentEXListView refreshableView;

    private AudioPlayUtil audioplayUtil;

    private View editView;
    private EditText et_msg;
    private Button btn_send;

    private String title;

    /**
     * The same items list is handed to the adapter in initRefresh and to the presenter through
     * loadPageData, so clearing or filling it here changes what the list shows after
     * notifyDataSetChanged.
     */
    private CircleListWapper<MessageTheme> mData = new CircleListWapper<MessageTheme>();
    /**
     * Tracks the load in flight: loadData uses it to refuse overlapping loads, and onDestroy
     * unsubscribes it.
     */
    private Subscription loadDataSubscription;
    private RelativeLayout rl_content;
    private TextView tvContent;
    /**
     * Set in init from the stored user; it decides whether the send button appears and whether a
     * remind click does anything.
     */
    private boolean isTeacher = false;
    private NoticeHistoryListener mHistoryListener = new NoticeHistoryListener() {
        @Override
        public void onRemindClick(MessageTheme data) {
            jump2Remind(data);
        }

        @Override
        public void onReplyClick(View convertView, int groupPosition, MessageTheme data) {
            showCommentView(convertView, groupPosition, data);
        }

        @Override
        public void onReadClick(MessageTheme data) {
            noticeHistroyPresenter.postRead(data);
        }

        @Override
        public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
            // The cast assumes the adapter passes an AttachDescription as the item for these three
            // views.
            AttachDescription attach = (AttachDescription) item;
            switch (itemView.getId()) {
                case R.id.iv_voice_anim:
                    // The voice icon sets its animation drawables before playing, while the
                    // ib_send_notice_audio button plays without reconfiguring them.
                    audioplayUtil.configResource(R.drawable.hw_play_audio_new_3, R.drawable.voice_play_hw);
                    audioplayUtil.playMusic(attach.source_url, (ImageButton) itemView);
                    break;
                case R.id.ib_send_notice_audio:
                    audioplayUtil.playMusic(attach.source_url, (ImageButton) itemView);
                    break;
                case R.id.iv_send_notice_img:
                    // The image URL is wrapped in a Message because BigImageActivity is given the
                    // picture through the "msg" extra.
                    Message msg = new Message();
                    msg.source_image_url = attach.getSourseImgUrl();
                    startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
                    break;
            }

        }

        @Override
        public boolean onChildClick(View convertView, int groupPosition, int childPosition) {
            // Returns true only when the tapped comment is the user's own and the delete dialog
            // opens; otherwise it opens the reply bar and returns false.
            boolean consume = false;
            ExpandableListAdapter exlAdapter = textAdapter;
            MessageTheme topic = (MessageTheme) exlAdapter.getGroup(groupPosition);
            final ThemeComment comment = (ThemeComment) exlAdapter.getChild(groupPosition, childPosition);
            // Ownership is decided by matching the user's real name against the comment's
            // true_name, not by user id.
            if (user.getRealName().equals(comment.true_name)) {
                consume = true;
                delComment(topic, comment);
            } else {
                showReplyView(convertView, groupPosition, childPosition, topic, comment);
            }
            return consume;
        }
    };

    /**
     * The presenter is called only on the positive button; it then reports back through
     * onDelComment, which redraws the list.
     */
    private void delComment(final MessageTheme topic, final ThemeComment comment) {
        showAlertDialog(R.string.tip, "是否删除该条评论？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                noticeHistroyPresenter.deleteComment(topic, comment);
                dialog.dismiss();
            }
        });
    }

    private void jump2Remind(MessageTheme data) {
        // Only teachers, and only for notices whose is_all_post_read is not 1, reach the reminder
        // screen; in every other case the click does nothing.
        if (isTeacher && data.is_all_post_read != 1) {
            Intent intent = new Intent(getContext(), HWRemindActivity.class);
            intent.putExtra("title", getString(R.string.title_not_read_tips));
            intent.putExtra("notice", data);
            startActivity(intent);
        }
    }

    private void showCommentView(View convertView, int groupPosition, MessageTheme topic) {
        realComment(convertView, groupPosition, topic, null, -1);
    }

    private void showReplyView(View convertView, int groupPosition, int childPosition, MessageTheme topic, ThemeComment comment) {
        realComment(convertView, groupPosition, topic, comment, childPosition);
    }

    /**
     * Shared by comments and replies: a null comment with childPosition -1 means a top-level
     * comment on the topic, anything else a reply to that child.
     */
    private void realComment(View convertView, int groupPosition, MessageTheme topic, ThemeComment comment, int childPosition) {
        // A topic that has reached its reply limit gets a toast with 500 filled into the message,
        // and no input bar.
        if (topic != null && topic.maxNoticeReplyNum()) {
            showToast(String.format(getString(R.string.toast_max_notice_reply_num), 500));
        } else {
            // The ViewStub is inflated once; later calls reuse the same views, so the length
            // watcher is attached only one time.
            if (editView == null) {
                editView = vb_edit.inflate();
                et_msg = (EditText) editView.findViewById(R.id.et_msg);
                et_msg.addTextChangedListener(intpuTextWatcher);
                btn_send = (Button) editView.findViewById(R.id.btn_send);
                resize_layout = (ResizeLinerLayout) findViewById(R.id.resize_layout);
            }
            if (editView.getVisibility() == View.GONE) {
                editView.setVisibility(View.VISIBLE);
            }
            // The previous draft is cleared, and focus plus keyboard are delayed 200 ms so the bar
            // has become visible first.
            et_msg.setText("");
            et_msg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_msg.requestFocus();
                    UIHelper.showKeyBoard(getContext(), et_msg);
                }
            }, 200);
            // The target topic and comment ride as tags on the send button, and the click listener
            // is replaced on each call, so Send always goes to the most recently tapped row.
            btn_send.setTag(R.id.tag_bjq_comment, topic);
            btn_send.setTag(R.id.tag_bjq_reply, comment);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = et_msg.getText().toString().trim();
                    // Blank or whitespace-only text is ignored and the bar stays open.
                    if (!TextUtils.isEmpty(content)) {
                        UIHelper.hideKeyBoard(getContext(), et_msg);
                        editView.setVisibility(View.GONE);
                        Object tag = v.getTag(R.id.tag_bjq_reply);
                        if (tag != null) {
                            sendReply((MessageTheme) v.getTag(R.id.tag_bjq_comment), (ThemeComment) tag);
                        } else {
                            sendReply((MessageTheme) v.getTag(R.id.tag_bjq_comment), null);
                        }
                    }
                }
            });
            // The bottom of the tapped row, measured by the list, is what the resize listener
            // scrolls to once the keyboard shrinks the layout.
            int targetFromTop = 0;
            if (childPosition != -1) {
                targetFromTop = refreshableView.getBottomByChildPosition(convertView, groupPosition, childPosition);
            } else {
                targetFromTop = refreshableView.getBottomByGroupPosition(convertView, groupPosition);
            }
            // When the measurement is 0 no new listener is set, so whichever listener was set
            // earlier stays on resize_layout.
            if (targetFromTop != 0) {
                resize_layout.setOnResizeListener(new ContainerOnResizeListener(targetFromTop));
            }
        }
    }

    /**
     * Reports true only when it actually closed a visible bar; onKeyDown uses that to decide
     * whether Back was consumed.
     */
    private boolean hideInputView() {
        boolean consume = false;
        if (editView != null && editView.getVisibility() == View.VISIBLE) {
            editView.setVisibility(View.GONE);
            UIHelper.hideKeyBoard(getContext(), et_msg);
            consume = true;
        }
        return consume;
    }

    private TextWatcher intpuTextWatcher = new TextWatcher() {
        // Comments are capped at 300 characters.
        private static final int INPUT_NUM = 300;
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Measured on temp, captured in beforeTextChanged; with temp at 320 characters,
            // s.delete(300, 320) removes the last 20.
            if (temp.length() > INPUT_NUM) {
                showToast("文本内容请勿超过300个文字");
                s.delete(INPUT_NUM, temp.length());
            }
        }
    };

    /**
     * Reads the text from et_msg again, which still holds it because Send only hides the bar.
     */
    private void sendReply(MessageTheme messageTheme, ThemeComment releationComment) {
        ThemeComment tempComment = new ThemeComment();
        tempComment.content = et_msg.getText().toString().trim();
        tempComment.theme_id = messageTheme.id;
        tempComment.user_id = user.getUserId();
        tempComment.true_name = user.getRealName();
        // When the replied-to comment has no relation_id, its own comment_id becomes the link;
        // otherwise its relation_id is copied. A reply to a reply therefore shares the relation_id
        // of the comment it answers.
        if (releationComment != null) {
            String pid = releationComment.relation_id;
            if (TextUtils.isEmpty(pid)) {
                tempComment.relation_id = releationComment.comment_id;
            } else {
                tempComment.relation_id = releationComment.relation_id;
            }
            tempComment.relation_user_id = releationComment.user_id;
            tempComment.reply_true_name = releationComment.true_name;
        }
        // The presenter posts the comment and calls onSendComment, which redraws the list.
        noticeHistroyPresenter.sendComment(messageTheme, tempComment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_history);
        // ADJUST_RESIZE shrinks the window when the keyboard opens; ResizeLinerLayout reports that
        // to ContainerOnResizeListener.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // loadIntent has to run before init, because init writes title into the title bar.
        loadIntent();
        init();
        initRefresh();
    }

    @Override
    protected void onNewMsg() {
        super.onNewMsg();
        // A new-message event throws away the current rows and reloads from scratch.
        clearAndRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first load of the screen happens here.
        clearAndRefresh();
    }

    private void clearAndRefresh() {
        // Emptied and redrawn before loading so stale rows are not shown while the new data
        // arrives.
        mData.items.clear();
        textAdapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        // A new load starts only when none is running; otherwise the request is just logged and
        // dropped.
        if (loadDataSubscription == null || loadDataSubscription.isUnsubscribed()) {
            noticeHistroyPresenter = new NoticeHistroyPresenter(new NoticeHistroyModeImple(), this);
            loadDataSubscription = noticeHistroyPresenter.loadPageData(mData);
        } else {
            LogUtil.e("刷新任务正在进行，不再刷新");
        }
    }

    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            message_type = getIntent().getExtras().getInt("message_type");
            title = getIntent().getExtras().getString("title");
            // Also reached when the activity is relaunched through onNewIntent.
            cancleNotice(10);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        cancleNotice(10);
        finish();
        startActivity(intent);
    }

    private void initRefresh() {
        ptrLv = (CommentExpandableListView) findViewById(R.id.msg_list);
        // Only pulling from the end is enabled; that calls onRefresh, which loads into mData
        // without clearing it.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);

        textAdapter = new NoticeHistoryAdapter(this, ptrLv, mData.items);
        ptrLv.setAdapter(textAdapter);
        textAdapter.setHistoryListener(mHistoryListener);

        refreshableView = (CommentEXListView) ptrLv.getRefreshableView();
        // Any touch on the list closes the input bar; returning false lets scrolling go on
        // normally.
        refreshableView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputView();
                return false;
            }
        });
        // Removes the default expand arrow from the groups.
        refreshableView.setGroupIndicator(null);

        rl_content = (RelativeLayout) findViewById(R.id.rl_content);

        tvContent = (TextView) findViewById(R.id.tv_content);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            consume = hideInputView();
        }

        // Back first closes an open input bar, and only falls through to the default handling when
        // no bar was showing.
        return consume ? consume : super.onKeyDown(keyCode, event);
    }

    private void init() {
        isTeacher = ProcessUtil.getUser(this).isTeacher();
        ((TextView) findViewById(R.id.title)).setText(title);

        ImageButton imageButton = (ImageButton) findViewById(R.id.image_btn_left);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Teachers get a send button that opens NoticeSendActivity with message_type 10.
        if (isTeacher) {
            Button button = (Button) findViewById(R.id.btn_right);
            button.setText(R.string.notice_send);
            button.setBackgroundResource(R.drawable.selector_send);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NoticeHistoryActivity.this,
                            NoticeSendActivity.class).putExtra("message_type",
                            10).putExtra("title", "发通知"));
                }
            });
        }

        audioplayUtil = new AudioPlayUtil(this);
        // vb_edit, user and title_bar are used later by realComment, onChildClick and the resize
        // listener, so init must run before any of those.
        vb_edit = (ViewStub) findViewById(R.id.vb_edit);
        user = ProcessUtil.getUser(this);
        title_bar = findViewById(R.id.header_layout);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the screen leaves the foreground.
        if (audioplayUtil != null) {
            audioplayUtil.stopMusic();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a load that is still running so its results don't reach a destroyed activity.
        if (loadDataSubscription != null && !loadDataSubscription.isUnsubscribed()) {
            loadDataSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        showPD(R.string.waiting);
    }

    @Override
    public void dismissLoading() {
        dismissPD();
    }

    @Override
    public void onError(VolleyError error) {
        // ErrorHelper turns the Volley error into a message for the toast.
        String errorMsg = new ErrorHelper().getMessage(getContext(), error);
        showToast(errorMsg);
    }

    @Override
    public void onShowPageData(boolean end) {
        // Ends the pull spinner first, then shows the end-of-list toast only when the list is not
        // empty, so an empty history shows the hint instead.
        ptrLv.onRefreshComplete();
        if (end && mData != null && mData.items.size() > 0) {
            showToast(getResources().getString(R.string.hw_load_end));
        }
        initEmptyView();
        textAdapter.notifyDataSetChanged();
    }

    private void initEmptyView() {
        // With no rows, the list is hidden and a hint is shown, worded for teachers or parents.
        if (mData != null && mData.items.size() == 0) {
            rl_content.setVisibility(View.VISIBLE);
            if (user.isTeacher()) {
                tvContent.setText(R.string.hint_teacher_empty_notice);
            } else {
                tvContent.setText(R.string.hint_parent_empty_notice);
            }
            ptrLv.setVisibility(View.GONE);
        } else {
            ptrLv.setVisibility(View.VISIBLE);
            rl_content.setVisibility(View.GONE);
        }
    }

    /**
     * These four are assigned in init or realComment, not at declaration.
     */
    private User user;
    private View title_bar;
    private ViewStub vb_edit;
    private ResizeLinerLayout resize_layout;

    @Override
    public void onRefreshStatus() {
        refreshList();
    }

    @Override
    public void onSendComment() {
        refreshList();
    }

    @Override
    public void onDelComment() {
        refreshList();
    }

    private void refreshList() {
        // Every presenter result edits mData.items in place, so redrawing the adapter is all these
        // callbacks need.
        textAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPostRead() {
        refreshList();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        loadData();
    }

    // Scrolls the list so the item being commented on stays visible above the soft keyboard
    public class ContainerOnResizeListener implements ResizeLinerLayout.OnResizeListener {
        /**
         * The row bottom measured when the bar was opened.
         */
        private int scrollFrom;

        private ContainerOnResizeListener(int scrollFrom) {
            this.scrollFrom = scrollFrom;
        }

        @Override
        public void onLayout(int newTop, int yDis) {
            // Only a shrink of more than 200 px counts as the keyboard opening. For example,
            // scrollFrom 900, a 100 px title bar and newTop 600 give a 400 px scroll over 500 ms.
            if (yDis < -200) {
                int titleHeight = title_bar.getHeight();
                final int scrollBy = scrollFrom + titleHeight - newTop;
                // Posted so the scroll runs after the resized layout pass has finished.
                ptrLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLv.getRefreshableView().smoothScrollBy(scrollBy, 500);
                    }
                }, 0);
            }
        }
    }
}
