/*
 * Shows one homework's circle of submissions as a pull-to-refresh expandable list, with
 * submissions (MessageTheme) as groups and their ThemeComment entries as children, plus a bottom
 * input bar for text, recorded-audio or template comments. onCreate reads the title and HWContent
 * from the intent and builds the views, then loadFirst asks HWCirclePrestener to load a page, mark
 * the homework read and fetch templates. The presenter answers through the IHWCircleView
 * callbacks, which mostly refresh the adapter over the shared mCircleListWapper.items list.
 * Adapter clicks arrive through HWCycleAdapterListener and are routed to like, mark, excellent,
 * comment, reply, delete, share or playback actions. switchInputMode is where the input bar, its
 * panels, the keyboard and the mark-all button are shown or hidden.
 */
package com.edu.renrentong.activity.homework;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.HWCmTemplateAdapter;
import com.edu.renrentong.adapter.HWCycleAdapter;
import com.edu.renrentong.adapter.listener.HWCycleAdapterListener;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.homework.circle.HWCircleModelImple;
import com.edu.renrentong.business.homework.circle.HWCirclePrestener;
import com.edu.renrentong.business.homework.circle.IHWCircleView;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.AudioPlayUtil;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.MediaRecorderUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.widget.ResizeLinerLayout;
import com.edu.renrentong.widget.comment.CommentEXListView;
import com.edu.renrentong.widget.comment.CommentExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view, the adapter's click listener, the pull-to-refresh listener and the
 * click handler for the mark-all button.
 */
public class HWCircleActivity extends BaseActivity implements OnClickListener,OnRefreshListener<ExpandableListView>, IHWCircleView, HWCycleAdapterListener {
    /**
     * Homework passed in as the "message" extra; its message_id keys every presenter request, and
     * its is_all_correct decides whether the mark-all button may show. onMarkedOne sets
     * is_all_correct to 1 locally once everything is marked.
     */
    private HWContent mData = null;
    //UI objects
    private ImageButton btnVoice;
    private EditText etInput;
    private Button btnSend;
    private ImageButton btnMoban;

    private LinearLayout mediaLayout;
    private ImageButton ivVoiceRecord;

    private FrameLayout mobanLayout;
    private ListView mobanListLV;

    private HWCycleAdapter mCycleAdapter;

    /**
     * Its items list is handed to the adapter when the adapter is built, and the presenter fills
     * it. onNewMsg therefore only clears the list in place, and the adapter keeps reading the same
     * list.
     */
    private CircleListWapper<MessageTheme> mCircleListWapper = new CircleListWapper<>();

    private CommentExpandableListView prlZyqList;
    private CommentEXListView hwListLV;
    private ResizeLinerLayout inputLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private Button btnAllCorrect;

    //presenter
    private HWCirclePrestener mcirclePrestener;
    private AudioPlayUtil audioplayUtil;
    private MediaRecorderUtil mediaRecorderUtil;

    private Context mCtx;
    private User mUser;

    private HWCmTemplateAdapter mMobanAdapter;
    private List<TemplateContent> mTemplateData = null;

    /**
     * Set to true by onShowPageData when the presenter reports the last page, and reset by
     * loadFirst.
     */
    private boolean isEnd = false;
    /**
     * Becomes true only when the delayed keyboard runnable has shown the soft keyboard, and is
     * cleared only by switching to INPUT_MODE_NONE. The back key and the resize listener check it.
     */
    private boolean isInputShow = false;
    /**
     * Holds the mode last passed to switchInputMode.
     */
    private int curInputMode;

    private static final int INPUT_MODE_NONE = 0;
    private static final int INPUT_MODE_KEYBOARD = 1;
    private static final int INPUT_MODE_AUDIO = 2;
    private static final int INPUT_MODE_MOBAN = 3;
    /**
     * Delay in milliseconds before the keyboard, audio or template panel is toggled, so the
     * previous keyboard change can settle first.
     */
    private static final int VEDIO_ANIMATION_DURATION = 200;

    private boolean isTeacher = false;
    private String title;
    private TextWatcher mInputWatcher;

    /**
     * Asks for confirmation before the presenter deletes the comment; the presenter's onDelComment
     * callback then refreshes the list.
     */
    private void delComment(final MessageTheme topic, final ThemeComment comment) {
            showAlertDialog(R.string.tip, "是否删除该条评论？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mcirclePrestener.deleteComment(topic, comment);
                    dialog.dismiss();
                }
            });
    }

    private View titleBar;

    /**
     * A child position of -1 tells realComment that this is a comment on the submission itself,
     * not a reply.
     */
    private void showCommentView(View convertView, int groupPosition, final MessageTheme topic) {
        realComment(topic, convertView, groupPosition, -1, null);
    }

    private void showReplyView(View convertView, int groupPosition, int childPositon, final MessageTheme topic, final ThemeComment comment) {
        realComment(topic, convertView, groupPosition, childPositon, comment);
    }

    /**
     * Opens the keyboard, then rebinds the input bar so that sending targets this topic and
     * comment. It then measures the bottom of the tapped row and installs a resize listener that
     * scrolls the row above the keyboard. When the measured height is 0, no new resize listener is
     * installed.
     */
    private void realComment(final MessageTheme topic, View convertView, int groupPosition, int childPositon, final ThemeComment comment) {
        switchInputMode(INPUT_MODE_KEYBOARD);
        initInputViewEvent(topic, comment);
        int scrollHeight = 0;
        // A reply is measured from the child row; a top-level comment is measured from the group
        // row.
        if(childPositon != -1){
            scrollHeight = hwListLV.getBottomByChildPosition(convertView, groupPosition, childPositon);
        }else{
            scrollHeight = hwListLV.getBottomByGroupPosition(convertView, groupPosition);
        }

        if(scrollHeight != 0){
            inputLayout.setOnResizeListener(new ContainerOnResizeListener(scrollHeight));
        }
    }

    /**
     * The order matters here. The user is loaded before initView because refreshBtnCorrect reads
     * isTeacher. initIntent runs before initView because initView and initRefresh read title and
     * mData. ADJUST_RESIZE makes the window shrink when the keyboard opens, which is what triggers
     * the ResizeLinerLayout callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_zyq_teacher);

        mCtx = HWCircleActivity.this;
        mUser = ProcessUtil.getUser(mCtx);
        isTeacher = mUser.isTeacher();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initIntent();
        initView();
        loadFirst();
    }

    /**
     * Creates the presenter with this activity as its view; every later request goes through it.
     */
    protected void initIntent() {
        if(getIntent().getExtras() != null){
            title = getIntent().getExtras().getString("title");
            mData = (HWContent) getIntent().getExtras().getSerializable("message");
        }
        mcirclePrestener = new HWCirclePrestener(new HWCircleModelImple(), this);

        audioplayUtil = new AudioPlayUtil(this);
    }
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(title);

        ibBack = (ImageButton) findViewById(R.id.image_btn_left);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAllCorrect = (Button) findViewById(R.id.btn_correct_all);
        // Pressing the button is offered only while is_all_correct is not 1; isIntegerEnable
        // treats null the same as 0.
        refreshBtnCorrect(!isIntegerEnable(mData.is_all_correct));

        initRefresh();

        inputLayout = (ResizeLinerLayout) findViewById(R.id.ll_bottom_input);
        btnVoice = (ImageButton) findViewById(R.id.btn_voice);
        etInput = (EditText) findViewById(R.id.et_msg);
        btnSend = (Button) findViewById(R.id.btn_send);

        mediaLayout = (LinearLayout) findViewById(R.id.ll_media_bottom);
        ivVoiceRecord = (ImageButton) findViewById(R.id.iv_voice_record);
        // The recorder is bound to the record button, which it drives directly; this activity only
        // receives its listener callbacks.
        mediaRecorderUtil = new MediaRecorderUtil(mCtx, ivVoiceRecord);

        btnMoban = (ImageButton) findViewById(R.id.btn_moban);
        mobanLayout = (FrameLayout) findViewById(R.id.ll_moban_list);
        mobanListLV = (ListView) findViewById(R.id.lv_moban_list);

        titleBar = findViewById(R.id.header_layout);
    }

    /**
     * For a teacher with canCorrect, sets the click handler and the styled label; otherwise hides
     * the button. It never makes the button visible itself: switchInputMode(INPUT_MODE_NONE) does
     * that.
     */
    private void refreshBtnCorrect(boolean canCorrect){
        //未批阅的老师可以看到批阅全部
        if(btnAllCorrect != null){
            if(isTeacher && canCorrect){
                btnAllCorrect.setOnClickListener(this);
                btnAllCorrect.setText(getCorrectAllText());
            }else{
                btnAllCorrect.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Called each time a comment or reply is opened. It replaces the click listeners so that their
     * closures capture the latest topic (mdata) and the replied comment (cdata); cdata is null for
     * a top-level comment.
     */
    private void initInputViewEvent(final MessageTheme mdata, final ThemeComment cdata) {
        btnVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchInputMode(INPUT_MODE_AUDIO);
                // switchInputMode posts the audio panel toggle with a delay, so isShown still
                // reflects the state before this press. The recorder listener is attached only
                // when the panel is about to open.
                if(!mediaLayout.isShown()){
                    mediaRecorderUtil.setListener(new MediaRecorderUtil.OnMediaRecorderUtilListener() {

                        @Override
                        public void onRecorderStart() {
                            ivVoiceRecord.setBackgroundResource(R.drawable.ico_voice_record_focused);
                            // Starting a recording stops any playback, so the two don't overlap.
                            audioplayUtil.stopMusic();
                        }

                        @Override
                        public void onRecorderStop() {
                            ivVoiceRecord.setBackgroundResource(R.drawable.ico_voice_record_default);
                        }

                        @Override
                        public void onRecorderOver(AttachDescription result) {
                            // A finished recording closes the input bar and sends an audio-only
                            // comment with no text; a null result sends nothing.
                            switchInputMode(INPUT_MODE_NONE);
                            if(result != null){
                                onSendCommentAction(null, result, mdata, cdata);
                            }
                        }
                    });
                }
            }
        });

        btnMoban.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchInputMode(INPUT_MODE_MOBAN);
            }
        });

        etInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchInputMode(INPUT_MODE_KEYBOARD);
            }
        });
        // Removing the previous watcher before adding a new one keeps repeated calls from stacking
        // watchers; mInputWatcher keeps the reference for the next removal.
        etInput.removeTextChangedListener(mInputWatcher);
        etInput.addTextChangedListener(mInputWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // Send is enabled whenever the field has any characters; text made only of
                // whitespace passes here but is rejected on send.
                if (TextUtils.isEmpty(content)) {
                    btnSend.setEnabled(false);
                } else {
                    btnSend.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The input is closed before validation. Trimmed text is sent; whitespace-only
                // text shows the "content cannot be empty" toast instead.
                switchInputMode(INPUT_MODE_NONE);
                if (!StringUtil.getNotNullStr(etInput.getText()).trim().equals("")) {
                    onSendCommentAction(etInput.getText().toString().trim(), null, mdata, cdata);
                } else {
                    showToast("内容不能为空");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // While isInputShow is true, the back key closes the input bar and is consumed instead of
        // leaving the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode && isInputShow) {
            switchInputMode(INPUT_MODE_NONE);
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return  ret;
    }

    /**
     * INPUT_MODE_NONE hides the bar, both panels and the keyboard, and re-shows the mark-all
     * button for a teacher whose homework is not all marked. Every other mode shows the bar, hides
     * mark-all and toggles its panel after VEDIO_ANIMATION_DURATION.
     */
    private void switchInputMode(int mode){
        curInputMode = mode;
        if(INPUT_MODE_NONE == mode){
            inputLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            mobanLayout.setVisibility(View.GONE);

            hideKeyBoard(etInput);

            if(isTeacher &&!isIntegerEnable(mData.is_all_correct)){
                btnAllCorrect.setVisibility(View.VISIBLE);
            }

            isInputShow = false;
        }else{
            if(!inputLayout.isShown()){
                inputLayout.setVisibility(View.VISIBLE);
            }

            btnAllCorrect.setVisibility(View.GONE);

            switch (mode){
                case INPUT_MODE_KEYBOARD:
                    if(mediaLayout.isShown()){
                        mediaLayout.setVisibility(View.GONE);
                    }
                    btnVoice.setImageResource(R.drawable.ico_hw_voice_normal);

                    if(mobanLayout.isShown()){
                        mobanLayout.setVisibility(View.GONE);
                    }
                    btnMoban.setImageResource(R.drawable.ico_hw_moban_normal);

                    if(!inputLayout.isShown()){
                        inputLayout.setVisibility(View.VISIBLE);
                    }

                    // The keyboard is requested after the delay and only when isInputShow is
                    // false, so repeated keyboard switches don't request it again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isInputShow){
                                etInput.requestFocus();
                                showKeyBoard(etInput);
                                isInputShow = true;
                            }
                        }
                    },VEDIO_ANIMATION_DURATION);

                    break;
                case INPUT_MODE_AUDIO:
                    // Audio mode hides the keyboard but leaves isInputShow true, so the back key
                    // still closes the bar.
                    if(isInputShow){
                        hideKeyBoard(etInput);
                    }

                    if(mobanLayout.isShown()){
                        mobanLayout.setVisibility(View.GONE);
                        btnMoban.setImageResource(R.drawable.ico_hw_moban_normal);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This toggles the panel: a second press of the voice button hides it
                            // again and leaves the bar itself visible.
                            if(!mediaLayout.isShown()){
                                mediaLayout.setVisibility(View.VISIBLE);
                                btnVoice.setImageResource(R.drawable.ico_hw_voice_selected);
                            }else {
                                mediaLayout.setVisibility(View.GONE);
                                btnVoice.setImageResource(R.drawable.ico_hw_voice_normal);
                            }
                        }
                    },VEDIO_ANIMATION_DURATION);

                    break;
                case INPUT_MODE_MOBAN:
                    if(isInputShow){
                        hideKeyBoard(etInput);
                    }
                    if(mediaLayout.isShown()){
                        mediaLayout.setVisibility(View.GONE);
                        btnVoice.setImageResource(R.drawable.ico_hw_voice_normal);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!mobanLayout.isShown()){
                                mobanLayout.setVisibility(View.VISIBLE);
                                btnMoban.setImageResource(R.drawable.ico_hw_moban_selected);
                                // The template adapter is built once, the first time the panel
                                // opens. It uses templates from onGetTemplate when any have
                                // arrived, or else the seven built-in ones.
                                if(mMobanAdapter == null) {
                                    if(mTemplateData == null || mTemplateData.size() <= 0){
                                        mTemplateData = getDefaultMobanList();
                                    }
                                    mMobanAdapter = new HWCmTemplateAdapter(mCtx, mTemplateData);
                                }
                                mobanListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // A tapped template is copied into the text field, and
                                        // keyboard mode opens so it can be edited before sending.
                                        TemplateContent itemData = (TemplateContent) mMobanAdapter.getItem(position);
                                        etInput.setText(itemData.content);
                                        switchInputMode(INPUT_MODE_KEYBOARD);
                                    }
                                });
                                mobanListLV.setAdapter(mMobanAdapter);
                            }else {
                                mobanLayout.setVisibility(View.GONE);
                                btnMoban.setImageResource(R.drawable.ico_hw_moban_normal);
                            }
                        }
                    },VEDIO_ANIMATION_DURATION);

                    break;
                default:
                    break;
            }
        }
    }

    private void initRefresh() {
        prlZyqList = (CommentExpandableListView) findViewById(R.id.prl_zyq_list);
        // PULL_FROM_END means pulling up at the bottom calls onRefresh, which loads the next page
        // into the same wrapper.
        prlZyqList.setMode(Mode.PULL_FROM_END);
        prlZyqList.setOnRefreshListener(this);

        hwListLV = (CommentEXListView) prlZyqList.getRefreshableView();
        View footerView = View.inflate(this, R.layout.common_listview_footer, null);
        hwListLV.addFooterView(footerView);
        // The adapter gets the wrapper's items list directly and the homework, and also receives
        // the pull-to-refresh view.
        mCycleAdapter = new HWCycleAdapter(this,prlZyqList,mCircleListWapper.items, mData);
        prlZyqList.setAdapter(mCycleAdapter);
        mCycleAdapter.setHWCycleListener(this);

        // Touching the list closes any open input. Returning false lets the list still handle the
        // touch for scrolling and clicks.
        hwListLV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switchInputMode(INPUT_MODE_NONE);
                return false;
            }
        });
        //隐藏分组的展开指示图标
        ExpandableListView r = prlZyqList.getRefreshableView();
        r.setGroupIndicator(null);
    }

    /**
     * Starts a fresh listing by clearing the end flag; the three presenter requests are issued one
     * after another and report back through separate callbacks.
     */
    protected void loadFirst() {
        isEnd = false;
        mcirclePrestener.loadPageData(mData.message_id, mCircleListWapper);
        //设置HW已被读过
        mcirclePrestener.updateHWRead(mData.message_id);
        //获取模板列表
        mcirclePrestener.getTemplates();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_correct_all:
                // On success the presenter calls onMarkedBatch, which closes this screen.
                mcirclePrestener.markBatch(mData.message_id, mCircleListWapper);
                break;
            default:
                break;
        }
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
        String errorMsg = new ErrorHelper().getMessage(getContext(), error);
        showToast(errorMsg);
    }

    private void refreshList() {
        mCycleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShowPageData(boolean end) {
        // Stops the pull-to-refresh spinner. The end-of-list toast shows only when the list has
        // items, so an empty homework doesn't report an end.
        prlZyqList.onRefreshComplete();
        if(end){
            isEnd = end;
            if (mCircleListWapper.items != null && mCircleListWapper.items.size() > 0){
                showToast(getResources().getString(R.string.hw_load_end));
            }
        }
        refreshList();
    }

    @Override
    public void onSendComment() {
        // The field is cleared only after the presenter confirms the comment was sent, so failed
        // text stays for another try.
        etInput.setText("");
        refreshList();
    }

    @Override
    public void onDelComment() {
        refreshList();
    }

    @Override
    public void onLike() {
        refreshList();
    }

    @Override
    public void onCancleLike() {
        refreshList();
    }

    @Override
    public void onApprasied() {
        showToast("评优成功");
        refreshList();
    }

    @Override
    public void onCancleApprasied() {
        showToast("取消评优");
        refreshList();
    }

    @Override
    public void onFlower() {
        refreshList();
    }

    @Override
    public void onCancleFlower() {
        refreshList();
    }

    @Override
    public void onMarkedBatch() {
        // After a batch mark, the screen closes instead of refreshing.
        finish();
    }

    @Override
    public void onMarkedOne(boolean isAllCollect) {
        showToast("批阅完成");
        refreshList();
        if(isAllCollect){
            mData.is_all_correct = 1;
        }
        refreshBtnCorrect(!isAllCollect);
    }

    @Override
    public void onShare() {
        showToast("推荐成功");
    }

    @Override
    public void onGetTemplate(List<TemplateContent> templateContents) {
        LogUtil.d("templateContents:"+templateContents);
        // Stores server templates; they are used only if the template panel has not yet built its
        // adapter.
        mTemplateData = templateContents;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        mcirclePrestener.loadPageData(mData.message_id, mCircleListWapper);
    }

    /**
     * The type of data depends on the clicked view: iv_voice_anim carries an AttachDescription,
     * and the other handled ids carry a MessageTheme. A null data logs and does nothing.
     */
    @Override
    public void onButtonClick(View view, View convertView, int groupPosition, int childPosition, Object data) {
        if(data == null){
            LogUtil.e("hwcontent is null.");
            return;
        }
        switch (view.getId()) {
            case R.id.tv_like: //批阅

                onMarkOneAction((MessageTheme)data);

                break;
            case R.id.iv_voice_anim: //hw 语音

                AttachDescription hw = (AttachDescription)data;
                audioplayUtil.configResource(R.drawable.hw_play_audio_new_3, R.drawable.voice_play_hw);
                audioplayUtil.playMusic(hw.source_url, ((ImageButton)view));

                break;
            case R.id.tv_comment: //评论

                showCommentView(convertView, groupPosition, (MessageTheme)data);

                break;
            case R.id.btn_modify:

                // Opens the submit screen with both the submission being edited and the homework.
                startActivity(new Intent(mCtx, HWSubmitActivity.class)
                        .putExtra("modify_message", (MessageTheme)data)
                        .putExtra("message", mData));

                break;
            case R.id.tv_recommend: //推荐或者赞
                // The same button shares for teachers and toggles a like for everyone else.
                if(isTeacher){
                    onRecommendAction((MessageTheme)data);
                }else{
                    onLikeAction((MessageTheme)data);
                }
                break;
            case R.id.tv_better:

                onBetterAction((MessageTheme)data);

                break;
            default:
                break;
        }
    }

    /**
     * The item is always cast to AttachDescription. The homework voice id plays with configured
     * animation drawables, notice audio plays with -1 resources, and a notice image opens
     * BigImageActivity through a Message holding its source image URL.
     */
    @Override
    public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {

        AttachDescription attach = (AttachDescription)item;

        switch (itemView.getId()) {
            case R.id.iv_voice_anim:
                audioplayUtil.configResource(R.drawable.hw_play_audio_new_3, R.drawable.voice_play_hw);
                audioplayUtil.playMusic(attach.source_url, ((ImageButton)itemView));
                break;
            case R.id.ib_send_notice_audio:
                audioplayUtil.configResource(-1, -1);
                audioplayUtil.playMusic(attach.source_url, ((ImageButton)itemView));
                break;
            case R.id.iv_send_notice_img:
                Message msg = new Message();
                msg.source_image_url = attach.getSourseImgUrl();
                startActivity(new Intent(mCtx, BigImageActivity.class).putExtra("msg", msg));
                break;
        }
    }

    /**
     * Tapping one's own comment asks to delete it and consumes the click. Any other comment opens
     * a reply and returns false, so the list's default child click handling still runs.
     */
    @Override
    public boolean onChildClick(View convertView, int groupPosition, int childPosition) {
        // Comments are matched to the current user by user id.
        MessageTheme topic = (MessageTheme) mCycleAdapter.getGroup(groupPosition);
        ThemeComment comment = (ThemeComment) mCycleAdapter.getChild(groupPosition, childPosition);
        String curUser = mUser.getUserId();
        //如果点击的是自己的评论，执行删除操作，否则是回复别人
        if (curUser.equals(comment.user_id)) {
            delComment(topic, comment);
            return true;
        }else{
            showReplyView(convertView, groupPosition, childPosition, topic, comment);
        }
        return false;
    }

    @Override
    protected void onStop() {
        // Stops playback whenever the screen is no longer visible.
        super.onStop();
        if(audioplayUtil != null){
            audioplayUtil.stopMusic();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the input bar and keyboard on pause, so returning to the screen starts with no
        // panel open.
        switchInputMode(INPUT_MODE_NONE);
    }

    /**
     * Styles the first four characters of the mark-all label with ZyqBigText and the remaining
     * characters with ZyqSmallText.
     */
    private SpannableString getCorrectAllText(){
        String retStr = getResources().getString(R.string.zyq_all_correct);
        SpannableString ret = new SpannableString(retStr);
        ret.setSpan(new TextAppearanceSpan(this, R.style.ZyqBigText), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(this, R.style.ZyqSmallText), 4, retStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ret;
    }

    /**
     * Builds a ThemeLike for the current user stamped with the current time. isThemeLiked returns
     * the existing like's digid or an empty string: a non-empty digid is attached so the presenter
     * can cancel that like, and otherwise a new like is sent.
     */
    private void onLikeAction(MessageTheme data) {
        ThemeLike item = new ThemeLike();
        item.theme_id = data.id;
        item.create_at = DateUtil.getCurDate(System.currentTimeMillis());
        item.user_id = mUser.getUserId();
        item.true_name = mUser.getRealName();

        String digId = mCycleAdapter.isThemeLiked(data);
        if (!digId.isEmpty()) { // 已赞，取消赞
            item.digid = digId;
            mcirclePrestener.cancleLike(data, item);
        } else {
            mcirclePrestener.like(data, item);
        }
    }

    private void onMarkOneAction(MessageTheme data) {
        // Only submissions with is_marking 0 are sent for marking; taps on any other value are
        // ignored.
        if(data.is_marking == 0) {
            mcirclePrestener.markOne(data.id, data);
        }
    }

    /**
     * Shows the loading dialog, checks SSO auth info through WebBiz, then opens Share2BjqActivity
     * with the returned classes as JSON and the submission to share. Failures go to the default
     * error listener.
     */
    private void jump2Share(final MessageTheme data){
        showLoading();
        Response.Listener<SSOAuthInfo> listener = new Response.Listener<SSOAuthInfo>() {
            @Override
            public void onResponse(final SSOAuthInfo defaultClassInfo) {
                dismissLoading();
                defaultClassInfo.getUt();
                Intent intentTeacher = new Intent(getContext(), Share2BjqActivity.class);
                intentTeacher.putExtra("classInfo", GsonUtil.toJson(defaultClassInfo.schoolClasses));
                intentTeacher.putExtra("share_message", data);
                startActivity(intentTeacher);
            }
        };
        new WebBiz(getContext()).checkAuthorInfo(listener, getDefaultErrorListener());
    }

    private void onBetterAction(MessageTheme data) {

        // Toggles excellence: 1 cancels it, and any other value marks the submission excellent.
        if(data.is_excellent == 1){
            mcirclePrestener.cancleApprasied(data);
        }else{
            mcirclePrestener.apprasied(data);
        }
    }

    private void onRecommendAction(final MessageTheme data) {
        jump2Share(data);
    }

    /**
     * Builds a comment from the current user with the current time; content becomes "" for
     * audio-only comments. For a reply, relation_id always points at the top-level comment of the
     * thread. Replying to comment 42, whose relation_id is empty, sets relation_id to 42; replying
     * to a reply whose relation_id is 42 keeps 42. relation_user_id and reply_true_name name the
     * person replied to.
     */
    private void onSendCommentAction(String content, AttachDescription attach, MessageTheme mdata, ThemeComment replyTheme){
        ThemeComment comment = new ThemeComment();
        comment.user_id = mUser.getUserId();
        comment.true_name = mUser.getRealName();
        comment.content = content == null?"":content;
        comment.create_at = DateUtil.getCurDate(System.currentTimeMillis());
        comment.theme_id = mdata.id;

        if(replyTheme != null){
            String pid = replyTheme.relation_id;
            if(TextUtils.isEmpty(pid)){
                comment.relation_id = replyTheme.comment_id;
            }else {
                comment.relation_id = replyTheme.relation_id;
            }
            comment.relation_user_id = replyTheme.user_id;
            comment.reply_true_name = replyTheme.true_name;
        }

        // An attachment is wrapped in a one-element list, because the comment holds a list of
        // attachments.
        if(attach != null) {
            List<AttachDescription> tempAttach = new ArrayList<>();
            tempAttach.add(attach);
            comment.setAttach_list(tempAttach);
        }

        mcirclePrestener.sendComment(mdata, comment);
    }

    // 显示键盘
    private void showKeyBoard(View view) {
        // Errors are printed and the keyboard simply stays hidden.
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 隐藏键盘
    private void hideKeyBoard(View view) {
        try {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly; any
            // exception is ignored.
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // If a recording is still running when the window regains focus, its dialog is hidden and
        // the recorder stopped, so it doesn't keep recording unseen.
        if (hasFocus && mediaRecorderUtil.isRecordering()) {
            mediaRecorderUtil.hideRecordDialog();
            mediaRecorderUtil.stopRecorder();
        }
    }

    /**
     * Built-in fallback templates: the loop runs i from 1 to 7 and gives seven items, each with
     * order_num equal to i and fixed text.
     */
    private List<TemplateContent> getDefaultMobanList(){
        List<TemplateContent> ret = new ArrayList<>();

        for(int i = 1; i < 8; i++){
            TemplateContent item = new TemplateContent();
            item.order_num = i;
            switch (i){
                case 1:
                    item.content = "这一次做得不错，再努力些就会更棒！";
                    break;
                case 2:
                    item.content = "孩子，你在努力！我能感觉到！";
                    break;
                case 3:
                    item.content = "你很认真，继续努力吧！你会做得更好！";
                    break;
                case 4:
                    item.content = "这段时间学习状态很好！";
                    break;
                case 5:
                    item.content = "有进步啦！";
                    break;
                case 6:
                    item.content = "字迹美观，页面整洁！";
                    break;
                case 7:
                    item.content = "这么端正的作业，一定下了很大功夫!";
                    break;
                default:
                    break;
            }
            ret.add(item);
        }

        return ret;
    }

    /**
     * Returns true only for a non-null value equal to 1; null, 0 and any other number give false.
     */
    private boolean isIntegerEnable(Integer value){
        boolean ret = false;
        if(value != null && 1 == value){
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onNewMsg() {
        // Clears the shared list in place before reloading from the first page, so the new data
        // doesn't append to the old rows.
        if(mCircleListWapper.items != null){
            mCircleListWapper.items.clear();
        }

        loadFirst();
    }

    /**
     * Scrolls the tapped row into view when the input bar's layout moves. scrollFrom is the row
     * bottom measured in realComment.
     */
    public class ContainerOnResizeListener implements  ResizeLinerLayout.OnResizeListener{
        private int scrollFrom;
        private ContainerOnResizeListener(int scrollFrom){
            this.scrollFrom = scrollFrom;
        }
        @Override
        public void onLayout(int curTop, int yDis) {
            if(yDis < -200){
                int titleHeight = titleBar.getHeight();
                final int scrollBy = titleHeight + scrollFrom - curTop;
                // Posting with delay 0 runs the scroll after the current layout callback returns,
                // and smoothScrollBy animates it over 500 ms.
                hwListLV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hwListLV.smoothScrollBy(scrollBy, 500);
                    }
                }, 0);
            }else if(yDis > 200 && !isInputShow && inputLayout != null){
                if(inputLayout.getVisibility() == View.VISIBLE) inputLayout.setVisibility(View.GONE);
            }
        }
    }
}
