/*
 * Shows a paged, pull-to-load list of homework or notice messages of one type, read from the local
 * message database, and lets the user play voice attachments, open images, forward or delete a
 * message, and confirm a homework as done. onCreate wires the views first, then reads message_type
 * and sender_id from the intent, then starts the first load, so the load task sees both values.
 * Each load marks the fetched messages read on the server and locally. Voice playback is prepared
 * on a worker thread and shares mMediaPlayer, lastPressVoiceButton and mStopped with onStop under
 * the activity's monitor.
 */
package com.edu.renrentong.activity.homework;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.GroupTreeActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.HomeWorkAdapter;
import com.edu.renrentong.adapter.listener.NoticeAdapterListener;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.message.NoticeApi;
import com.edu.renrentong.business.ShareInfoComponent;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the pull listener itself, so pulling from the end of the list calls onRefresh and
 * loads the next page.
 */
public class HomeWorkActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>
{
    private HomeWorkAdapter homeworkAdapter;

    private MessageDao beanDao;
    
    private FriendDao friendDao;
    
    private TextView title;

    private PullToRefreshListView ptrLv;

    private ClipboardManager cmb;

    private MediaPlayer mMediaPlayer;

    /**
     * Written on the main thread by onStop and playMusic and read on the playback thread inside
     * initMediaplayer, so volatile keeps the latest value visible there.
     */
    private volatile boolean mStopped;
    
    /**
     * The button whose animation stopMusic resets; it stays null until the first clip has started.
     */
    private ImageButton lastPressVoiceButton;
    
    /**
     * The sign label tapped last; mHandler disables it once the server confirms the signature.
     */
    private TextView mSignTv;

    /**
     * Stays 0 when the intent has no extras. 7 and 18 select the per-sender homework query, and
     * every other value selects a query by type.
     */
    private int message_type;

    private String senderId;

    private ListView msgLV;

    /**
     * Receives the taps from list rows; each handler reads its data from a view tag set by the
     * adapter.
     */
    private NoticeAdapterListener noticeAdapterListener = new NoticeAdapterListener()
    {

        @Override
        public void headOnClick(View view)
        {
        }


        @Override
        public void voiceOnClick(View view)
        {
            // The attachment is stored under a tag keyed by the view's own id. Its URL goes into
            // an otherwise empty Message only because playMusic reads audio_path from a Message.
            AttachDescription temp = (AttachDescription) view.getTag(view.getId());
            Message message = new Message();
            message.audio_path = temp.source_url;
            playMusic(message, (ImageButton) view);
        }

        @Override
        public void multimediaOnLongClick(View view)
        {
            // Long presses without a Message under the gv_media tag open no menu.
            Message notice = (Message) view.getTag(R.id.gv_media);
            if (notice != null)
            {
                showPop(view, notice);
            }
        }

        @Override
        public void imageOnClick(View view)
        {
            AttachDescription temp = (AttachDescription) view.getTag(view.getId());
            Message msg = new Message();
            msg.source_image_url = temp.getSourseImgUrl();
            // The Message passed to BigImageActivity carries only the source image URL.
            startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
        }

        @Override
        public void signInfoOnClick(View view)
        {
            final TextView curView = (TextView) view;
            // Kept in a field because the server answer arrives later, through mHandler, which
            // must disable this same view.
            mSignTv = curView;
            // Asks whether the child has finished this homework. Only the positive button submits
            // the signature; the negative button and dismissal do nothing.
            showAlertDialog("确认信息", "\n您的孩子已完成本次作业？\n", "是", "否", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    Message itemData = (Message) curView.getTag();
                    postSigned(itemData, curView);
                }
            }, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                }
            }, new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface arg0)
                {

                }
            });
        }

    };

    /**
     * The list given to HomeWorkAdapter; its size is used as the offset of the next page.
     */
    private List<Message> curMsg = new ArrayList<Message>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xitongtuijian);
        initView();
        loadIntent();
        loadData();
        
        //设置广播监听器
        IntentFilter filter = new IntentFilter();
        filter.addAction("sign_status_update");
        // Registered here and unregistered in onDestroy. The broadcast reloads the list when a
        // sign status changes.
        registerReceiver(mDataChangedReceiver, filter);
    }

    
    @Override 
    public void onDestroy()
   {
       try
       {
           super.onDestroy();
           // Runs after super.onDestroy inside the try, so a failed unregister is only printed and
           // does not crash.
           unregisterReceiver(mDataChangedReceiver);
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
   }


    private void loadData()
    {
        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Arguments are type, offset and page size. Here the offset is the current list size, 0 on
        // first load, and the page size is 10.
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
    }

    private void initView()
    {
    	ImageButton returnButton = (ImageButton)findViewById(R.id.image_btn_left);
    	if(returnButton != null){
    		returnButton.setVisibility(View.VISIBLE);
    		returnButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HomeWorkActivity.this.finish();
				}
			});
    	}
    	
        beanDao = new MessageDao();
        friendDao = new FriendDao();
        
        title = (TextView) findViewById(R.id.title);
        ptrLv = (PullToRefreshListView) findViewById(R.id.msg_list);
        initRefresh();
    }

    private void initRefresh()
    {
        // Only pulling from the end is enabled, so a refresh always asks for the next older page
        // rather than reloading the top.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);
        msgLV = ptrLv.getRefreshableView();
        homeworkAdapter = new HomeWorkAdapter(getContext(), curMsg, noticeAdapterListener);
        msgLV.setAdapter(homeworkAdapter);
    }

    // 回去系统推荐的数据
    private class XiTongTuiJianLoadTask extends FixedAsyncTask<Object, Void, List<Message>>
    {

        /**
         * Recorded so onPostExecute can tell an empty first page, which shows the empty view, from
         * an empty later page, which only ends the spinner.
         */
        public Integer curOffset;

        @SuppressWarnings("unchecked")
        @Override
        protected List<Message> doInBackground(Object... params)
        {
            try
            {
                curOffset = (Integer) params[1];
                // Types 7 and 18 are read per sender through readHomeWork. The branch for 13 and
                // the final branch run the same type query.
                if (message_type != 0 && (message_type == 7 || message_type == 18))
                {
                    return beanDao.readHomeWork(HomeWorkActivity.this, (Integer) params[0], senderId,
                            (Integer) params[1], (Integer) params[2]);
                }
                else if (message_type == 13)
                {
                    return beanDao.readByMessageType((Integer) params[0], (Integer) params[1], (Integer) params[2]);
                }
                else
                {
                    return beanDao.readByMessageType((Integer) params[0], (Integer) params[1], (Integer) params[2]);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogUtil.e(e.getMessage());
            }
            // Reached only after an exception; onPostExecute treats null like an empty page.
            return null;
        }

        @Override
        protected void onPostExecute(List<Message> mChatLists)
        {
            // Runs first on every outcome, so the pull spinner never stays stuck.
            ptrLv.onRefreshComplete();
            if (mChatLists != null && mChatLists.size() != 0)
            {
                loadComplete(mChatLists);
                // Called after the rows are added, so a failure while marking messages read still
                // leaves them on screen.
                updateReadState(mChatLists);
            }
            else if (curOffset == 0)
            {
                // Example: a type with no stored messages returns an empty list at offset 0, so
                // the empty view replaces the list. At offset 10 the list stays as it is.
                findViewById(R.id.nothing).setVisibility(View.VISIBLE);
                msgLV.setVisibility(View.GONE);
            }
        }

        private void updateReadState(List<Message> mChatLists)
        {
            try
            {
                for (Message temp : mChatLists)
                {
                    // Messages of type "12" are never reported to the server, but they are still
                    // covered by the local read update below.
                    if (!StringUtil.getNotNullStr(temp.getMessage_type()).equals("12"))
                    {
                        postStatic(temp);
                    }
                }
                // Homework is marked read per sender, and other types are marked read as a whole
                // type. Both run on the main thread, because onPostExecute does.
                if (MsgTypeBiz.isHomeWork(message_type))
                {
                    beanDao.updateHomeWorkRead(senderId);
                }
                else
                {
                    beanDao.updateReadByMessageType(HomeWorkActivity.this, message_type);
                }
                // Refreshes the tab badges after the local read state changes.
                UIHelper.showTab(getContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private void postStatic(final Message temp)
        {
            // Already-read messages send no request. The in-memory flag is set before the request,
            // so a later reload of the same objects does not post them twice.
            if (temp.is_read != 1)
            {
                temp.receiver_id = ProcessUtil.getUser(getContext()).getUserId();
                temp.is_read = 1;
                final String message_id = temp.message_id;
                Response.Listener<CodeMessage> staticListener = new Response.Listener<CodeMessage>()
                {
                    @Override
                    public void onResponse(CodeMessage response)
                    {
                        // 提交统计信息成功
                        LogUtil.d("提交统计信息成功，message_id=" + message_id);
                    }
                };
                LocalProcessor<CodeMessage> staticProcessor = new LocalProcessor<CodeMessage>()
                {
                    @Override
                    public void save2Local(Context ctx, CodeMessage response) throws DBError
                    {
                        // The local read flag is written only when the server code is "1". On any
                        // other code or on a network error, only the in-memory copy says read.
                        if (response != null && "1".equals(response.getCode()))
                        {
                            updateStatic(message_id);
                        }
                    }

                    private void updateStatic(String message_id)
                    {
                        try
                        {
                            beanDao.updateReadStatic(getContext(), message_id);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            LogUtil.e("系统通知或作业，本地更新已读状态失败");
                        }
                    }
                };
                Response.ErrorListener staticErrorListener = new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String errorMsg = new ErrorHelper().getMessage(getContext(), error);
                        LogUtil.e("提交统计信息失败:" + errorMsg);
                    }
                };
                // The three callbacks split the response: the listener only logs, the processor
                // persists, and the error listener logs the readable error text.
                NoticeApi.postStatic(getContext(), temp, staticListener, staticErrorListener, staticProcessor);
            }
        }

    }

    private void loadComplete(List<Message> mChatLists)
    {
        // Remembered before adding, so the list scrolls to the first row of the new page. Example:
        // 10 rows shown and 10 more loaded scrolls to position 10.
        int lastPos = curMsg.size();
        homeworkAdapter.addAll(mChatLists);
        msgLV.setSelection(lastPos);
    }

    @Override
    protected void onNewMsg()
    {
        // Clearing first makes the reload start at offset 0 and drops rows that may be stale.
        curMsg.clear();
        homeworkAdapter.notifyDataSetChanged();
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        LogUtil.d(intent);
        // Finishing and restarting with the new intent makes a fresh instance read the new
        // message_type and sender_id in onCreate.
        finish();
        startActivity(intent);
    }

    private void loadIntent()
    {
        if (getIntent().getExtras() != null)
        {
            message_type = getIntent().getExtras().getInt("message_type");
            senderId = getIntent().getExtras().getString("sender_id");
            if (message_type != 0)
            {
                title.setText(MsgTypeBiz.getJiaXiaoTitle(message_type));
            }
            // The type and sender id are joined as text before parsing. Example: type 7 and sender
            // "123" give "7123", so notification 7123 is cancelled.
            int sessionId = StringUtil.parseInt(message_type + senderId);
            UIHelper.cancleNotify(this, sessionId);
            ProcessUtil.updateSessionId(this, "7");
            // The tab id defaults to 0 when the extra is absent.
            int checkedId = getIntent().getExtras().getInt("checkedId");
            UIHelper.toggleTab(getContext(), checkedId);
        }

    }

    private void initMediaplayer(final ImageButton voiceButton, final String url)
    {
        // Stops and releases any current clip before the slow prepare, so two clips never overlap
        // while a new one loads.
        stopMusic();
        // The new player is prepared outside the lock, so onStop never waits for prepare().
        MediaPlayer player = new MediaPlayer();
        LogUtil.i("url:" + url);
        try
        {
            player.setDataSource(url);
            // prepare() is synchronous and waits for the data source, which is why playMusic calls
            // this off the main thread. A failure here releases the player and is rethrown so that
            // playMusic stops the animation.
            player.prepare();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            player.release();
            throw new RuntimeException(e);
        }
        synchronized (this)
        {
            // onStop may have run while prepare was blocking. The freshly prepared player is then
            // released instead of started, and the exception lets playMusic reset the button.
            if (mStopped)
            {
                player.release();
                throw new IllegalStateException("activity stopped");
            }
            // A clip started by another tap meanwhile is released before this one starts.
            stopMusic();
            mMediaPlayer = player;
            mMediaPlayer.start();
            // Looping is switched off after start. The completion listener then fires once, at the
            // end of the clip, and resets the button.
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    stopDongHua(voiceButton);
                    // Returning true reports the error as handled, so the player does not also
                    // call the completion listener for it.
                    return true;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    stopDongHua(voiceButton);
                }
            });
            // Recorded under the lock so the next stopMusic resets the button of the clip that is
            // actually playing.
            lastPressVoiceButton = voiceButton;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The flag is set before stopping, so a prepare still running on the worker thread will
        // release its player rather than start it.
        mStopped = true;
        stopMusic();
    }

    /**
     * Synchronized on the activity, the same monitor as the block in initMediaplayer. The call
     * from inside that block re-enters the lock instead of waiting for it.
     */
    private synchronized void stopMusic()
    {
        stopDongHua(lastPressVoiceButton);
        if (mMediaPlayer != null)
        {
            // stop() is called only while playing; release() follows in every case, and the field
            // is nulled so a second call does nothing.
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            LogUtil.i("stop play...");
        }
    }

    private void playMusic(Message msg, final ImageButton voiceButton)
    {
        try
        {
            stopDongHua(voiceButton);
            String addioPath = msg.audio_path;
            // Paths starting with "/cache" are relative to the API host and get the base URL in
            // front; any other value is used as a full URL or a path.
            if (addioPath.startsWith("/cache"))
            {
                addioPath = Init.getInstance().getJIEKOU_BASE_URL() + addioPath;
            }
            final String url = addioPath;
            // Cleared on every tap, so a clip can play again after the activity has stopped and
            // become visible again.
            mStopped = false;
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        // The animation starts only if initMediaplayer returns normally. Any
                        // failure in prepare, or a stop during it, goes to the catch block and
                        // resets the button.
                        initMediaplayer(voiceButton, url);
                        startDongHua(voiceButton);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        stopDongHua(voiceButton);
                    }
                };
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            stopDongHua(voiceButton);
        }
    }

    private void startDongHua(final ImageButton voiceButton)
    {

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                voiceButton.setImageResource(R.drawable.voice_play_notice);
                // The cast requires voice_play_notice to be an animation drawable; starting it
                // animates the button while the clip plays.
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceButton.getDrawable();
                animationDrawable.start();
            };
        });

    }

    private void stopDongHua(final ImageButton voiceButton)
    {
        runOnUiThread(new Runnable()
        {

            public void run()
            {
                // Guards the first stopMusic call, made before any clip has set
                // lastPressVoiceButton.
                if (voiceButton != null)
                {
                    voiceButton.clearAnimation();
                    // Replacing the image with the static frame also drops the running animation
                    // drawable.
                    voiceButton.setImageResource(R.drawable.voice_play_03);
                }
            };
        });

    }

    /**
     * Messages of any type but 12 store JSON, and their "content" field is returned. Example:
     * {"content":"read page 5"} gives "read page 5". When the JSON cannot be parsed, the raw text
     * is returned. When reading the content itself fails, "" is returned.
     */
    private String getContent(Message xttj)
    {
        String content = "";
        try
        {
            content = xttj.getContent();
            if (StringUtil.parseInt(xttj.getMessage_type()) != 12)
            {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("content"))
                    content = jsonObject.getString("content");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return content;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // The current list size is the offset, so each pull fetches the next 10 rows after those
        // already shown.
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
    }

    private void showPop(View view, final Message notice)
    {

        String text = notice.content;
        ShareInfoComponent sic = DialogUtil.getInstance().shareInfo(this, view, R.layout.share_dialog, text);
        final Dialog dialog = sic.getDialog();
        sic.getDeletebutton().setBackgroundResource(R.drawable.popup_side_l);

        sic.getForwardbutton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("forward_msg", notice);
                // The forward screen receives the message together with type 9.
                bundle.putInt("message_type", 9);
                openActivity(GroupTreeActivity.class, bundle);
                dialog.dismiss();
            }
        });
        sic.getDeletebutton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                deleteNotice(notice);
                dialog.dismiss();
            }

            private void deleteNotice(final Message notice)
            {
                // Deletes the stored message, then broadcasts "showtabtip" so the main tab updates
                // its unread count.
                beanDao.deleteAllHomeWork(getContext(), notice.message_id, notice.sender_id);

                Intent countMessageNumIntent = new Intent("showtabtip");
                countMessageNumIntent.putExtra("info", "main_tab_chat");
                sendBroadcast(countMessageNumIntent);
                curMsg.remove(notice);
                // Setting the adapter again and calling setList redraws the list without the
                // deleted row.
                msgLV.setAdapter(homeworkAdapter);
                homeworkAdapter.setList(curMsg);
            }
        });
        // The copy action is hidden for these messages.
        sic.getCopybutton().setVisibility(View.GONE);

    }
    
    private void postSigned(final Message temp, final TextView view)
    {
        if (temp != null)
        {
            temp.receiver_id = ProcessUtil.getUser(getContext()).getUserId();
            // The message is marked signed in memory before the request. A non-"1" code or a
            // network error sets it back to 0.
            temp.is_sign = 1;
            final String message_id = temp.message_id;
            Response.Listener<CodeMessage> staticListener = new Response.Listener<CodeMessage>()
            {
                @Override
                public void onResponse(CodeMessage response)
                {
                    // 提交统计信息成功
                    LogUtil.i("提交统计信息成功，message_id=" + message_id);
                }
            };
            LocalProcessor<CodeMessage> staticProcessor = new LocalProcessor<CodeMessage>()
            {
                @Override
                public void save2Local(Context ctx, CodeMessage response) throws DBError
                {
                    if (response != null && "1".equals(response.getCode()))
                    {
                        // mHandler disables the label and redraws the rows; the local sign flag is
                        // then written to the database.
                        mHandler.sendEmptyMessage(0);
                        updateStatic(message_id);
                    }
                    else
                    {
                        temp.is_sign = 0;
                    }
                }
                private void updateStatic(String message_id)
                {
                    try
                    {
                        beanDao.updateSignState(getContext(), message_id);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        LogUtil.e("系统通知或作业，本地更新家长签字状态失败");
                    }
                }
            };
            Response.ErrorListener staticErrorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    String errorMsg = new ErrorHelper().getMessage(getContext(), error);
                    showToast(errorMsg);
                    temp.is_sign = 0;
                    LogUtil.e("提交统计信息失败:" + errorMsg);
                }
            };
            NoticeApi.postSignedStatic(getContext(), temp, staticListener, staticErrorListener, staticProcessor);
        }
    }
    
    /**
     * Created during construction on the main thread, so its messages are handled there. Only
     * message 0 is handled, sent after a confirmed signature.
     */
    protected Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {            
            if( msg.what == 0 )
            {
                // mSignTv is the label tapped last, so if two signs are pending, a confirmation
                // disables the most recent label.
                if( mSignTv != null )
                    mSignTv.setEnabled(false);
                homeworkAdapter.notifyDataSetChanged();
            }
            
            super.handleMessage(msg);
        };
    };
    
    // 广播接收
   private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver()
   {

       @Override
       public void onReceive(Context context, Intent intent)
       {           
           if(intent.getExtras() != null){
                String messageId = intent.getExtras().getString("value");
                // Ignores broadcasts without a "value" extra. The id itself is not used: any
                // signed id reloads the whole list.
                if (messageId != null)
                {
                    // Guards against a broadcast arriving before initView has found the list view.
                    if (ptrLv == null) return;
                    // Only the homework types 7 and 18 reload, starting again at offset 0 after
                    // the list is cleared.
                    if (message_type == 7 || message_type == 18)
                    {
                        curMsg.clear();
                        homeworkAdapter.notifyDataSetChanged();
                        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
                    }
                }
           }
       }

   };
}
