/*
 * Shows a paged list of stored notices of one message type, read from the local message database
 * ten at a time, and loads the next page when the list is pulled from its end. After each page is
 * shown, read statistics are posted to the server for qualifying messages, all notices of the type
 * are marked read locally and the tabs are refreshed. The adapter listener sends long presses to a
 * share popup for forwarding or deleting, image taps to a full-size viewer, and voice taps to a
 * single shared MediaPlayer. That player is prepared on a background thread, while the tapped
 * button's animation is switched on the UI thread. One player and one remembered voice button
 * exist at a time, and both are reset when the activity is destroyed.
 */
package com.edu.renrentong.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.activity.notice.NoticeHistoryActivity;
import com.edu.renrentong.adapter.NoticesAdapter;
import com.edu.renrentong.adapter.listener.NoticeAdapterListener;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.message.NoticeApi;
import com.edu.renrentong.business.ShareInfoComponent;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticesActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private ImageButton lastPressVoiceButton;//最后一次点击的声音按钮,用于播放的时候手动停止用
    /**
     * Shared player for voice clips; replaced in initMediaplayer, released in stopMusic, and null
     * when nothing is loaded.
     */
    private MediaPlayer mMediaPlayer;
    private ListView msgLV;
    private TextView title;
    /**
     * Messages the adapter displays; loadComplete appends each page here, and its size is the
     * offset passed for the next page.
     */
    private Group<Message> curMsg = new Group<Message>();
    private PullToRefreshListView ptrLv;
    public Group<Message> totalList = new Group<Message>();
    private NoticesAdapter noticeAdapter;
    private MessageDao msgListDao;
    private FriendDao friendDao;
    /**
     * Read from the intent extras in loadIntent and passed as the type to every page load; stays 0
     * when the intent has no extras.
     */
    private int message_type;
    private ClipboardManager cmb;

    //点击头像，点击长按，图片点击，语音点击，签到信息点击
    private NoticeAdapterListener noticeAdapterListener = new NoticeAdapterListener() {
        @Override
        public void headOnClick(View v) {
        }

        @Override
        public void multimediaOnLongClick(View v) {
            // The adapter stores the message on the view under the gv_media id; views without that
            // tag are ignored.
            final Message msg = (Message) v.getTag(R.id.gv_media);
            if (msg != null) {
                showPop(v, msg);
            }
        }

        @Override
        public void imageOnClick(View v) {
            // The attachment is tagged under the view's own id; only its source image URL is
            // copied into a fresh Message for the viewer.
            AttachDescription tag = (AttachDescription) v.getTag(v.getId());
            Message msg = new Message();
            msg.source_image_url = tag.getSourseImgUrl();
            startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
        }

        @Override
        public void voiceOnClick(View v) {
            AttachDescription tag = (AttachDescription) v.getTag(v.getId());
            // Only the attachment's source URL is carried over; playMusic turns a relative path
            // into a full URL.
            Message msg = new Message();
            msg.audio_path = tag.source_url;
            playMusic(msg, (ImageButton) v);
        }

        @Override
        public void signInfoOnClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xitongtuijian);
        initView();
        // initView runs first because loadIntent writes to the title view it finds, and loadIntent
        // runs before loadData so the first query uses the intent's message type.
        loadIntent();
        loadData();
    }

    private void loadData() {
        cmb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        // Params are type, offset and page size, so the first request starts at offset 0 and asks
        // for 10 rows.
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
    }

    private void initView() {
        ImageButton returnButton = (ImageButton) findViewById(
                R.id.image_btn_left);
        if (returnButton != null) {
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        msgListDao = new MessageDao();
        friendDao = new FriendDao();
        title = (TextView) findViewById(R.id.title);
        ptrLv = (PullToRefreshListView) findViewById(R.id.msg_list);
        initRefresh();
    }

    private void initRefresh() {
        // Only pulling from the end is enabled, so a refresh always fetches the next page rather
        // than reloading the list.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);
        msgLV = ptrLv.getRefreshableView();
        noticeAdapter = new NoticesAdapter(this, curMsg, noticeAdapterListener);
        msgLV.setAdapter(noticeAdapter);
        //设置单独的子项点击事件
        noticeAdapter.setOnInViewClickListener(R.id.tv_text, new BaseListAdapter.OnInternalClickListener() {
            @Override
            public void OnInternalClick(View convertView, View clickView, Integer position, Object item) {
                Message message = (Message) item;

                // Text taps open the history screen only for messages whose sub-type is 10.
                if (canJump(message.getSubType())) {
                    jump();
                }
            }
        });
    }

    private void jump() {
        startActivity(new Intent(getContext(), NoticeHistoryActivity.class)
                .putExtra("message_type", 10)
                .putExtra("title", "通知"));
    }

    private boolean canJump(int subType) {
        return 10 == subType;
    }

    /**
     * Parses the content as JSON and checks whether its subtype field is the string 501; content
     * that is not valid JSON logs the exception and counts as false.
     */
    public boolean isPathMsg(Message msg) {
        String msg_content = msg.getContent();
        boolean isPath = false;
        try {
            JSONObject jsonObject = new JSONObject(msg_content);
            String subtype = jsonObject.optString("subtype");
            isPath = "501".equals(subtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isPath;
    }

    /**
     * Statistics are posted only for messages that are not of type 13, not subtype 501 content and
     * not of type 12; for example, a type 9 message with plain-text content qualifies.
     */
    public boolean needPostStatic(Message msg) {
        return !isPcMsg(msg.getMessage_type()) &&
                !isPathMsg(msg) &&
                !isPingAnTong(msg.getMessage_type());
    }

    public boolean isPcMsg(Integer message_type) {

        return 13 == StringUtil.parseInt(message_type);
    }

    public boolean isPingAnTong(Integer message_type) {
        return 12 == StringUtil.parseInt(message_type);
    }

    /**
     * A message that matches either check has its forward button hidden in the share popup.
     */
    public boolean needForward(Message msg) {
        return isPathMsg(msg) ||
                isPcMsg(msg.getMessage_type());
    }

    /**
     * Returns the content field when the message content is a JSON object that has one; otherwise,
     * including when parsing fails, the raw content is returned unchanged.
     */
    public String getContent(Message msg) {
        String content = msg.getContent();
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("content")) {
                content = jsonObject.getString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Builds the share dialog for a long-pressed message. Forward opens GroupTreeActivity with the
     * message and type 9, delete removes the message from the database and from the list, and the
     * copy button is hidden.
     */
    private void showPop(View v, final Message notice) {
        String content = getContent(notice);
        ShareInfoComponent sic = DialogUtil.getInstance().shareInfo(this,
                v, R.layout.share_dialog, content);
        final Dialog dialog = sic.getDialog();
        sic.getDeletebutton().setBackgroundResource(R.drawable.popup_side_l);
        sic.getForwardbutton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("forward_msg", notice);
                bundle.putInt("message_type", 9);
                openActivity(GroupTreeActivity.class, bundle);
                dialog.dismiss();
            }
        });
        if (needForward(notice)) {//需通过pc转发
            sic.getForwardbutton().setVisibility(View.GONE);
        }
        sic.getDeletebutton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteNotice(notice);
                dialog.dismiss();
            }

            private void deleteNotice(Message msg) {
                // Removes the database rows first, then the in-memory entry, and notifies the
                // adapter so the row disappears without a reload.
                msgListDao.deleteAllHomeWork(getContext(), msg.message_id, msg.sender_id);
                curMsg.remove(msg);
                noticeAdapter.notifyDataSetChanged();
            }
        });
        sic.getCopybutton().setVisibility(View.GONE);
    }

    /**
     * Called from the worker thread that playMusic starts; synchronized so two quick taps cannot
     * replace mMediaPlayer at the same time. The previous button's animation is stopped, and any
     * earlier player is stopped and released before a new one is created.
     */
    private synchronized void initMediaplayer(final ImageButton voiceButton, String url) {
        stopDongHua(lastPressVoiceButton);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
        LogUtil.i("url:" + url);
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            // prepare() blocks until the source is ready. Any failure here releases the player and
            // is rethrown, so the listeners below are not attached and the button is not remembered.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            throw new RuntimeException(e);
        }
        // Both listeners reset the button that started this clip, even if a later tap changes
        // lastPressVoiceButton.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopDongHua(voiceButton);
                return true;
            }

        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopDongHua(voiceButton);
            }
        });
        // Remembered so the next play or stopMusic can reset this button's image.
        lastPressVoiceButton = voiceButton;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releasing the player before super finishes ensures that no sound keeps playing after the
        // activity is gone.
        stopMusic();
        super.onDestroy();
    }

    private void stopMusic() {
        stopDongHua(lastPressVoiceButton);
        if (mMediaPlayer != null) {
            // stop is called only while the clip is playing, but release and the reset to null
            // always follow.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            LogUtil.i("stop play...");
        }
    }

    private void playMusic(final Message msg, final ImageButton voiceButton) {
        try {
            stopDongHua(voiceButton);
            String addioPath = msg.audio_path;
            // Relative server paths beginning with /cache get the API base URL from Init as a
            // prefix; other paths are used as given.
            if (addioPath.startsWith("/cache")) {
                addioPath = Init.getInstance().getJIEKOU_BASE_URL() + addioPath;
            }
            final String url = addioPath;
            // Preparing the player blocks, so it runs on a new thread; startDongHua is reached
            // only if initMediaplayer returns without throwing, and otherwise the button is reset.
            new Thread() {
                @Override
                public void run() {
                    try {
                        initMediaplayer(voiceButton, url);
                        startDongHua(voiceButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopDongHua(voiceButton);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopDongHua(voiceButton);
        }
    }

    private void startDongHua(final ImageButton voiceButton) {
        // Both animation helpers post to the UI thread because they are called from the playback
        // thread and from player callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceButton.setImageResource(R.drawable.voice_play_notice);
                // The voice_play_notice drawable must be an AnimationDrawable, or this cast fails.
                AnimationDrawable am = (AnimationDrawable) voiceButton.getDrawable();
                am.start();
            }

        });
    }

    private void stopDongHua(final ImageButton voiceButton) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null button, as before any clip has played, is ignored.
                if (voiceButton != null) {
                    voiceButton.clearAnimation();
                    voiceButton.setImageResource(R.drawable.voice_play_03);
                }
            }

        });
    }

    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            message_type = getIntent().getExtras().getInt("message_type");
            // Sets the title for the type and passes the same type to cancleNotice.
            title.setText(MsgTypeBiz.getJiaXiaoTitle(message_type));
            int msgType = StringUtil.parseInt(message_type);
            cancleNotice(msgType);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Appends a page and scrolls to where the new rows begin; with 10 rows shown and 10 more
     * loaded, the selection moves to position 10.
     */
    private void loadComplete(List<Message> mChatLists) {
        int lastPos = curMsg.size();
        curMsg.addAll(mChatLists);
        noticeAdapter.notifyDataSetChanged();
        msgLV.setSelection(lastPos);//FIXME 多线程条件下是否ok
    }


    @Override
    protected void onNewMsg() {
        // Clearing first makes the reload start again from offset 0.
        curMsg.clear();
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Instead of updating in place, the activity cancels the notice for its current type,
        // finishes, and starts itself again with the new intent.
        cancleNotice(message_type);
        finish();
        startActivity(intent);
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
    }

    /**
     * 内部类，分页读取通知
     */
    private class XiTongTuiJianLoadTask extends FixedAsyncTask<Object, Void, List<Message>> {
        /**
         * Offset of this request, kept so onPostExecute can tell an empty first page from an empty
         * later page.
         */
        public Integer curOffset;

        @Override
        protected List<Message> doInBackground(Object... params) {
            List<Message> mMessages = null;
            try {
                curOffset = (Integer) params[1];
                // Any failure is logged and becomes a null result, which onPostExecute handles the
                // same way as an empty page.
                mMessages = msgListDao.readNotices((Integer) params[0],
                        (Integer) params[1],
                        (Integer) params[2]);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e.getMessage());
            }
            return mMessages;
        }

        @Override
        protected void onPostExecute(List<Message> mChatLists) {
            // Refresh is ended for every result so the pull indicator is cleared even when nothing
            // was loaded.
            ptrLv.onRefreshComplete();
            if (mChatLists == null || mChatLists.size() == 0) {
                // The empty view replaces the list only when the first page is empty; an empty
                // later page leaves the list as it is.
                if (curOffset == 0) {
                    findViewById(R.id.nothing).setVisibility(View.VISIBLE);
                    msgLV.setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.nothing).setVisibility(View.GONE);
                msgLV.setVisibility(View.VISIBLE);
                loadComplete(mChatLists);
                updateReadStatic(mChatLists);
            }
        }

        /**
         * Posts statistics for qualifying messages, then marks every notice of this type read
         * locally and refreshes the tabs. An exception is only logged, and it skips the remaining
         * posts and the local update.
         */
        private void updateReadStatic(List<Message> mChatLists) {
            try {
                for (Message temp : mChatLists) {
                    if (needPostStatic(temp)) {
                        postStatic(temp);
                    }
                }
                msgListDao.updateAllNoticesRead(message_type);
                UIHelper.showTab(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void postStatic(final Message temp) {
            // Messages whose is_read_static is already 1 are skipped. The in-memory flags are set
            // before the request, but the stored flag changes only when save2Local sees response
            // code 1.
            if (temp.is_read_static != 1) {
                temp.receiver_id = ProcessUtil.getUser(getContext()).getUserId();
                temp.is_read_static = 1;
                temp.is_read = 1;
                final String message_id = temp.message_id;
                Response.Listener<CodeMessage> staticListener = new Response.Listener<CodeMessage>() {
                    @Override
                    public void onResponse(CodeMessage response) {
                        LogUtil.d("提交统计信息成功，message_id=" + message_id);
                    }
                };
                LocalProcessor<CodeMessage> staticProcessor = new LocalProcessor<CodeMessage>() {
                    @Override
                    public void save2Local(Context context, CodeMessage response) throws DBError {
                        // Only a response whose code is the string 1 updates the stored read
                        // state; a failed local update is logged and not retried.
                        if (response != null && "1".equals(response.getCode())) {
                            updateStatic(message_id);
                        }
                    }

                    private void updateStatic(String message_id) {
                        try {
                            msgListDao.updateReadStatic(getContext(), message_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("系统通知或作业，本地更新已读状态失败");
                        }
                    }
                };
                // Network errors are only logged, and the stored read-statistics flag is left
                // unchanged.
                Response.ErrorListener staticErrorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorHelper err = new ErrorHelper();
                        String message = err.getMessage(getContext(), error);
                        LogUtil.e("提交统计信息失败:" + message);
                    }
                };
                NoticeApi.postStatic(getContext(),
                        temp,
                        staticListener,
                        staticErrorListener,
                        staticProcessor);
            }
        }

    }
}
