/*
 * Shows one forwarded message in a list and plays its voice attachments. onCreate must run its
 * steps in order: initView builds the adapter over curMsg, loadIntent reads the serialized
 * "forward_msg" extra, and loadData adds that message to the adapter. Voice taps go from the
 * adapter listener to playMusic, which prepares a MediaPlayer on a worker thread and swaps the
 * button image between a playing animation and a still icon. The player is shared state:
 * initMediaplayer and stopMusic both synchronize on the activity, and mStopped lets onStop cancel
 * a player that is still preparing.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.HomeWorkAdapter;
import com.edu.renrentong.adapter.listener.NoticeAdapterListener;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ForwardMsgDetail extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private ListView msgLV;
    private PullToRefreshListView ptrLv;
    private TextView title;
    private HomeWorkAdapter homeworkAdapter;

    //选择语音播放
    private MediaPlayer mMediaPlayer;
    private ImageButton lastPressVoiceButton;
    /**
     * Backing list handed to the adapter in initRefresh, so anything the adapter adds lands here.
     */
    private Group<Message> curMsg = new Group<Message>();
    /**
     * True while the screen is stopped, so a player prepared in the background is not started.
     */
    private volatile boolean mStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xitongtuijian);
        initView();
        loadIntent();
        loadData();
    }

    public Group<Message> totalList = new Group<Message>();

    private void loadData() {
        // Relies on initView having created homeworkAdapter and on loadIntent having set
        // forward_msg, which is why onCreate calls them first.
        homeworkAdapter.add(forward_msg);
    }

    private void initView() {
        ImageButton returnButton = ((ImageButton) this.findViewById(R.id.image_btn_left));
        if (returnButton != null) {
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.forward_detail);
        ptrLv = (PullToRefreshListView) findViewById(R.id.msg_list);
        initRefresh();

    }

    private void initRefresh() {
        // With both ends disabled, pulling never fires onRefresh; the list only shows the single
        // message.
        ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);// 顶部刷新和底部加载被关闭
        ptrLv.setOnRefreshListener(this);
        msgLV = ptrLv.getRefreshableView();
        // The listener passed here routes voice and image taps from list rows back into this
        // activity.
        homeworkAdapter = new HomeWorkAdapter(getContext(), curMsg, noticeAdapterListener);
        msgLV.setAdapter(homeworkAdapter);
    }

    private NoticeAdapterListener noticeAdapterListener = new NoticeAdapterListener() {

        @Override
        public void voiceOnClick(View playIMB) {
            // The adapter stores each attachment as a tag keyed by the view's own id, so the same
            // id must be used to read it back.
            AttachDescription attach = (AttachDescription) playIMB.getTag(playIMB.getId());
            // A throwaway Message carries the URL so playMusic's path handling can be reused.
            Message m = new Message();
            m.audio_path = attach.source_url;
            playMusic(m, (ImageButton) playIMB);
        }

        @Override
        public void headOnClick(View v) {

        }

        @Override
        public void imageOnClick(final View view) {
            AttachDescription attach = (AttachDescription) view.getTag(view.getId());
            Message bigmsg = new Message();
            bigmsg.source_image_url = attach.getSourseImgUrl();
            // Message is Serializable (loadIntent reads it with getSerializable), which lets it
            // travel as the "msg" extra.
            startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", bigmsg));
        }

        @Override
        public void signInfoOnClick(View v) {

        }

        /**
         * 活动的多媒体信息长按事件
         */
        @Override
        public void multimediaOnLongClick(View multimediaInfoView) {

        }

    };

    //转发消息
    private Message forward_msg;

    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            forward_msg = (Message) getIntent().getExtras().getSerializable("forward_msg");
        }
    }

    /**
     * 初始化音乐播放器
     */
    private synchronized void initMediaplayer(final ImageButton voiceButton, String url) {
        // Resets the previously pressed button to its still icon before a new clip takes over.
        stopDongHua(lastPressVoiceButton);
        // A press while a player exists first stops and releases it. A new player is then created
        // and started.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Always true at this point, so each press builds a fresh player.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            LogUtil.i("url:" + url);
            try {
                mMediaPlayer.setDataSource(url);
                //准备 开始 是否循环
                mMediaPlayer.prepare();
                if (mStopped) {
                    throw new IllegalStateException("screen stopped");
                }
                mMediaPlayer.start();
                mMediaPlayer.setLooping(false);
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
                // Rethrowing lets the worker in playMusic reset the button instead of starting its
                // animation.
                throw new RuntimeException(e);
            }

        }
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopDongHua(voiceButton);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopDongHua(voiceButton);
            }
        });
        // Remembered so the next press, on any row, can reset this button's image.
        lastPressVoiceButton = voiceButton;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the flag so playback may start again after the screen returns.
        mStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStopped = true;
        // Releases the player so audio does not keep playing once the screen is hidden. A worker
        // does it, as stopMusic waits while another thread prepares a player.
        new Thread() {
            public void run() {
                stopMusic();
            }
        }.start();
    }

    /**
     * 停止音乐播放
     */
    private synchronized void stopMusic() {
        // Skipped when the screen has started again before this ran.
        if (mStopped && mMediaPlayer != null) {
            // stop() is only called on a playing player; release() runs either way.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            LogUtil.i("stop play...");

        }
    }

    /**
     * 开始播放音乐
     */
    private void playMusic(Message msgItem, final ImageButton voiceButton) {
        try {
            stopDongHua(voiceButton);
            String addioPath = msgItem.audio_path;
            // Paths starting with "/cache" are relative to the server, so the base URL from Init
            // is prefixed; for example "/cache/a.amr" becomes that base URL followed by
            // "/cache/a.amr". Other paths are used unchanged.
            if (addioPath.startsWith("/cache")) {
                addioPath = Init.getInstance().getJIEKOU_BASE_URL() + addioPath;
            }
            final String url = addioPath;

            new Thread() {
                public void run() {
                    try {
                        // Blocks while the player prepares, then starts the animation only if no
                        // exception escaped.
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

    /**
     * 开始动画
     */
    private void startDongHua(final ImageButton voiceButton) {
        runOnUiThread(new Runnable() {
            public void run() {
                voiceButton.setImageResource(R.drawable.voice_play_notice);
                // The cast requires voice_play_notice to be an animation-list drawable; starting
                // it runs the frames.
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceButton.getDrawable();
                animationDrawable.start();
            }
        });
    }

    /**
     * 停止动画
     */
    private void stopDongHua(final ImageButton voiceButton) {
        runOnUiThread(new Runnable() {
            public void run() {
                // lastPressVoiceButton is null before the first press, so this check guards the
                // first call from initMediaplayer.
                if (voiceButton != null) {
                    voiceButton.clearAnimation();
                    // Swapping the image replaces the animated drawable with the still icon, which
                    // ends the visible animation.
                    voiceButton.setImageResource(R.drawable.voice_play_03);
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    }

}
