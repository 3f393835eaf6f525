/*
 * Lists leave requests (type 8) in an expandable list that loads more when pulled at its end, and
 * passes each approve, reject, release or reply action to LeaveHistroyPresenter. The presenter is
 * handed the shared mData through loadPageData and answers through the ILeaveHistroyView
 * callbacks, most of which only redraw the adapter built on mData.items. Returning to the screen
 * or a new message clears the items and loads again, while a pull only asks for another page. A
 * still-subscribed loadDataSubscription blocks both, so only one load runs at a time. Replies use
 * a lazily inflated editor whose send button builds a ThemeComment for the presenter.
 */
package com.edu.renrentong.activity.leave;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.LeaveHistoryAdapter;
import com.edu.renrentong.adapter.listener.LeaveHistoryListener;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.leave.history.ILeaveHistroyView;
import com.edu.renrentong.business.leave.history.LeaveHistoryModeImple;
import com.edu.renrentong.business.leave.history.LeaveHistroyPresenter;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.AudioPlayUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.comment.CommentExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import rx.Subscription;

/**
 * 请假条（类型 8）：教师批准、驳回、回复；家长在批准后销假，也可回复教师的评论。
 * 列表读本地的请假条（推送收到的，或家长自己发出的），上拉读更早的；每次回到界面时重新读取。
 */
public class LeaveHistoryActivity extends BaseActivity implements ILeaveHistroyView,
        PullToRefreshBase.OnRefreshListener<ExpandableListView> {
    /**
     * One message type drives the default title, the notice cancelling and the session id, so all
     * three stay in step through this constant.
     */
    private static final int LEAVE_TYPE = 8;
    /**
     * Limit in characters on a trimmed reply; the toast in showEditor spells out the same 300, so
     * the two must change together.
     */
    private static final int INPUT_NUM = 300;

    private LeaveHistroyPresenter presenter;
    private LeaveHistoryAdapter adapter;
    private CommentExpandableListView ptrLv;
    private RelativeLayout rl_content;
    private TextView tvContent;
    private View editView;
    private EditText et_msg;
    private User user;
    private AudioPlayUtil audioplayUtil;
    /**
     * The adapter is given mData.items in onCreate, and this screen relies on changing that list
     * in place and then calling notifyDataSetChanged; the presenter gets the same mData on every
     * load.
     */
    private CircleListWapper<MessageTheme> mData = new CircleListWapper<MessageTheme>();
    /**
     * Subscription of the latest page load; while it is still subscribed, reload and loadData
     * start nothing, which keeps loads from overlapping.
     */
    private Subscription loadDataSubscription;

    /**
     * Turns clicks coming from the adapter's rows into presenter calls or into opening the reply
     * editor.
     */
    private LeaveHistoryListener historyListener = new LeaveHistoryListener() {
        @Override
        public void OnInternalClick(View view, View v, Integer position, Object values) {
            // The cast is unchecked, so every internal click has to carry an AttachDescription as
            // its value.
            AttachDescription attach = (AttachDescription) values;
            // The image tile opens the full-size view through a Message that carries only the
            // source URL; any other ImageButton is taken as an audio play button.
            if (v.getId() == R.id.iv_send_notice_img) {
                Message msg = new Message();
                msg.source_image_url = attach.getSourseImgUrl();
                startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
            } else if (v instanceof ImageButton) {
                audioplayUtil.playMusic(attach.source_url, (ImageButton) v);
            }
        }

        @Override
        public void onAcceptClick(MessageTheme messageTheme) {
            presenter.accept(messageTheme);
        }

        @Override
        public void onRefuseClick(MessageTheme messageTheme) {
            presenter.refuse(messageTheme);
        }

        @Override
        public void onReleaseClick(MessageTheme messageTheme) {
            presenter.release(messageTheme);
        }

        @Override
        public void onReplyClick(View view, int groupPosition, MessageTheme messageTheme) {
            // A null comment makes the reply target the leave request itself instead of one of its
            // comments.
            showEditor(messageTheme, null);
        }

        @Override
        public boolean onChildClick(View view, int groupPosition, int childPosition) {
            MessageTheme theme = (MessageTheme) adapter.getGroup(groupPosition);
            ThemeComment comment = (ThemeComment) adapter.getChild(groupPosition, childPosition);
            // 自己的评论不回复
            if (user.getUserId().equals(comment.user_id)) {
                // Returning false leaves the click unhandled, so no editor opens for the user's
                // own comment.
                return false;
            }
            showEditor(theme, comment);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_history);
        // The window resizes rather than pans when the keyboard opens for the reply editor.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        user = ProcessUtil.getUser(this);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? MsgTypeBiz.getJiaXiaoTitle(LEAVE_TYPE) : title);
        showFanhui();
        cancleNotice(LEAVE_TYPE);
        ProcessUtil.updateSessionId(this, String.valueOf(LEAVE_TYPE));
        audioplayUtil = new AudioPlayUtil(this);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ptrLv = (CommentExpandableListView) findViewById(R.id.msg_list);
        // With PULL_FROM_END only a pull at the bottom reaches onRefresh; a full reload comes from
        // onResume and onNewMsg instead.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);
        adapter = new LeaveHistoryAdapter(this, ptrLv, mData.items);
        adapter.setHistoryListener(historyListener);
        ptrLv.setAdapter(adapter);
        // Drops the default expand arrow from the group rows.
        ptrLv.getRefreshableView().setGroupIndicator(null);
        // onResume always follows onCreate and calls reload, then loadData, then
        // presenter.loadPageData, so the presenter has to exist by the end of this method.
        presenter = new LeaveHistroyPresenter(new LeaveHistoryModeImple(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    @Override
    protected void onNewMsg() {
        // A new incoming message triggers the same full reload as coming back to the screen.
        reload();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only repeats the notice cancel; the list reloads in the onResume that follows a new
        // intent.
        cancleNotice(LEAVE_TYPE);
    }

    /**
     * Skipped entirely while a load is running, so a resume during a pending load keeps the
     * current items rather than clearing them under the presenter.
     */
    private void reload() {
        if (loadDataSubscription != null && !loadDataSubscription.isUnsubscribed()) {
            return;
        }
        // Emptied and redrawn first, so no old rows stay visible while the first page loads.
        mData.items.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        if (loadDataSubscription == null || loadDataSubscription.isUnsubscribed()) {
            loadDataSubscription = presenter.loadPageData(mData);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        loadData();
    }

    /**
     * 打开回复输入框：comment 为空时回复请假条本身，否则回复这条评论
     */
    private void showEditor(final MessageTheme theme, final ThemeComment comment) {
        // The ViewStub is inflated only once, because after inflation it leaves the layout and
        // findViewById would return null; editView and et_msg are cached for later calls.
        if (editView == null) {
            editView = ((ViewStub) findViewById(R.id.vb_edit)).inflate();
            et_msg = (EditText) editView.findViewById(R.id.et_msg);
        }
        editView.setVisibility(View.VISIBLE);
        et_msg.setText("");
        et_msg.requestFocus();
        Button btn_send = (Button) editView.findViewById(R.id.btn_send);
        // The listener is replaced on every call, so a send always uses the theme and comment of
        // the latest reply target.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored without a message; a trimmed text of
                // 301 or more characters gets a toast and keeps the editor open with its text.
                String content = et_msg.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                if (content.length() > INPUT_NUM) {
                    showToast("文本内容请勿超过300个文字");
                    return;
                }
                // The editor and keyboard close before the comment goes to the presenter.
                hideEditor();
                presenter.sendComment(theme, buildComment(theme, comment, content));
            }
        });
    }

    private ThemeComment buildComment(MessageTheme theme, ThemeComment relation, String content) {
        ThemeComment newComment = new ThemeComment();
        newComment.content = content;
        newComment.theme_id = theme.id;
        newComment.user_id = user.getUserId();
        newComment.true_name = user.getRealName();
        if (relation != null) {
            // Replies keep one root: a target that already has a relation_id passes it on,
            // otherwise the target's own comment_id becomes the root. Replying to comment 5 (no
            // relation) gives relation_id 5, and replying to that reply (relation 5) also gives 5.
            newComment.relation_id = TextUtils.isEmpty(relation.relation_id) ? relation.comment_id : relation.relation_id;
            // The user id and name are those of the person being answered, not the thread root.
            newComment.relation_user_id = relation.user_id;
            newComment.reply_true_name = relation.true_name;
        }
        return newComment;
    }

    /**
     * Returns whether it actually closed the editor, which onKeyDown uses to decide whether Back
     * is consumed.
     */
    private boolean hideEditor() {
        if (editView != null && editView.getVisibility() == View.VISIBLE) {
            editView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open editor; only a second Back goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && hideEditor()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Audio playback stops whenever the screen is no longer visible.
        audioplayUtil.stopMusic();
    }

    @Override
    protected void onDestroy() {
        // A pending load is cancelled so its result is not delivered to a destroyed activity.
        if (loadDataSubscription != null && !loadDataSubscription.isUnsubscribed()) {
            loadDataSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onShowPageData(boolean isEmpty) {
        ptrLv.onRefreshComplete();
        // The end-of-list toast needs items already shown, so an empty first load shows the empty
        // hint instead of the toast.
        if (isEmpty && mData.items.size() > 0) {
            showToast(R.string.hw_load_end);
        }
        if (mData.items.isEmpty()) {
            rl_content.setVisibility(View.VISIBLE);
            tvContent.setText(R.string.hint_leave_empty);
            ptrLv.setVisibility(View.GONE);
        } else {
            rl_content.setVisibility(View.GONE);
            ptrLv.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStatus() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDelComment() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendComment() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPostRead() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(VolleyError error) {
        // Ends the pull indicator so a failed load does not leave it spinning.
        ptrLv.onRefreshComplete();
        showToast(new ErrorHelper().getMessage(getContext(), error));
    }

    @Override
    public void showLoading() {
        showPD(R.string.waiting);
    }

    @Override
    public void dismissLoading() {
        dismissPD();
    }
}
