/*
 * Shows the people who have not yet acted on a homework item or a notice, and lets the user send
 * them a reminder. onCreate reads the intent extras to pick notice mode (message_type 10) or
 * homework mode, wires the title bar and the remind button, then builds the pull-to-refresh list
 * and loads it. In notice mode, unread names arrive page by page from the presenter through
 * onGetUnreads. In homework mode, a background task resolves non-submitters from the local friend
 * database and installs a fresh adapter. The presenter reports sending progress, failure and
 * success back through the view callbacks.
 */
package com.edu.renrentong.activity.homework;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.homework.teacher.urginghw.ITHWUrgingHwView;
import com.edu.renrentong.business.homework.teacher.urginghw.THWUrgingHwModelImple;
import com.edu.renrentong.business.homework.teacher.urginghw.THWUrgingHwPresenter;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.CommonType;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 未提交作业 名单
 */
public class HWRemindActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, ITHWUrgingHwView {

    private Context mCtx;
    private MessageTheme mNotice; //通知
    private boolean isNotice; //判断是通知还是作业提交情况
    private String title;
    private PullToRefreshListView receiverLv; //下拉刷新ListView
    private TextView headerTV; //列表头部文本
    private Button remindBtn; //提醒按钮
    private HWContent mData = null; //作业类
    private CommonViewAdapter textAdapter;
    private List<CommonType> mPeopleList = new ArrayList<CommonType>(); //全部名单
    /**
     * Defaults to 9 when no notice is passed; only the value 10 switches the screen into notice
     * mode, the header wording and the success text.
     */
    private Integer message_type = 9;
    private THWUrgingHwPresenter urgingPresenter;
    // 分页数量
    private int pageSize = 10;
    private int start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_remind);
        mCtx = this; //上下文
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //隐藏软件盘
        // Order matters: init reads message_type for the button text, and initRefresh calls
        // loadData, which needs the presenter created in init.
        loadIntent();
        init();
        initRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("title"); //标题
            mData = (HWContent) getIntent().getExtras().getSerializable("message"); //消息内容
            mNotice = (MessageTheme) getIntent().getExtras().getSerializable("notice"); //通知
            // A notice overrides the type, but isNotice is true only for type 10, so a notice of
            // any other type takes the homework path.
            if (mNotice != null) message_type = mNotice.message_type;
            isNotice = message_type == 10;
        }
    }

    private void loadData() {
        if (isNotice) { //判断是通知还是作业
            if (mNotice != null) {
                // The header is only rewritten when the count is positive; otherwise it keeps the
                // layout's own text.
                int num = mNotice.getNoReadNum();
                if (num > 0) {
                    headerTV.setText(getHeaderText(num)); //准备文本
                }
                loadUnReads(); // 读取未读列表
            }
        } else {
            new LoadDataAsync().execute(); //获得作业数据
        }
    }

    private void loadUnReads() {
        if (textAdapter != null) {
            // The offset is the number of rows already shown, so each pull asks for the next page;
            // with 20 rows shown and pageSize 10, the request covers rows 20 to 29.
            urgingPresenter.loadUnReads(mNotice.id, textAdapter.getCount(), pageSize);  //获得通知数据,未读人列表
        }
    }


    private void initRefresh() {
        receiverLv = (PullToRefreshListView) findViewById(R.id.list_view);
        if (isNotice) {
            // Only notice mode can pull from the bottom for more; the homework list is loaded
            // once.
            receiverLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END); //底部刷新
            receiverLv.setOnRefreshListener(this); //刷新
        }
        View headerView = View.inflate(this, R.layout.common_listview_header, null);
        headerTV = (TextView) headerView.findViewById(R.id.tv_header); //列表头部文本框
        ListView refreshableView = receiverLv.getRefreshableView();
        // The header is added before setAdapter below, the order older ListView versions require.
        refreshableView.addHeaderView(headerView); //设置列表上面的标题

        View.inflate(this, R.layout.common_listview_footer, null);
        // Backed by mPeopleList, which grows as notice pages are appended through addAll.
        textAdapter = new CommonViewAdapter(this, mPeopleList);
        refreshableView.setFastScrollEnabled(false);
        //设置adapter
        receiverLv.setAdapter(textAdapter);
        loadData();
    }

    private void init() {
        ((TextView) findViewById(R.id.title)).setText(title);
        //设置导航栏左边按钮
        ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        urgingPresenter = new THWUrgingHwPresenter(new THWUrgingHwModelImple(), this);

        // 设定提醒按钮名字
        remindBtn = (Button) findViewById(R.id.btn_accept);
        remindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remind();
            }
        });
        remindBtn.setText(getRemindBtnText());
    }

    private void remind() {
        if (isNotice) {
            // When a confirmation is required but the unread count is zero, nothing is sent.
            if (mNotice.needShowDialog()) {
                int noReadNum = mNotice.getNoReadNum();
                if (noReadNum > 0) {
                    // For example, 3 unread readers gives a prompt asking to confirm sending to 3
                    // people.
                    String pMessage = "将给" + noReadNum + "人发送提醒消息,是否确认?"; //确认信息
                    showAlertDialog(R.string.tip, pMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            urgingPresenter.remindNotice(mNotice); //提醒通知
                        }
                    });
                }
            } else {
                urgingPresenter.remindNotice(mNotice);  //提醒通知
            }
        } else {
            // Homework mode sends the whole HWContent from the intent; it may be null if the extra
            // was absent.
            urgingPresenter.urgingHW(mData); //催交作业
        }
    }

    @Override
    public void showLoading() {
        showPD("正在发送...");
    }

    @Override
    public void dismissLoading() {
        dismissPD();
    }

    @Override
    public void onError(VolleyError error) {
        // Ends any running pull gesture so the list can be pulled again after a failed request.
        receiverLv.onRefreshComplete();
        String tipinfo = mCtx.getString(R.string.send_failure_tip);
        String errorMsg = new ErrorHelper().getMessage(mCtx, error);
        // The toast joins the generic failure text and the ErrorHelper detail with a colon.
        tipinfo += (":" + errorMsg);
        showToast(tipinfo);
    }

    @Override
    public void onUrgingHwSuccess() {
        String retStr = getResources().getString(R.string.toast_urging_hw_success);
        // Same test as isNotice, so notice reminders get their own success message.
        if (message_type == 10) {
            retStr = getResources().getString(R.string.toast_urging_notice_success);
        }
        showToast(retStr);
        // The screen closes once the reminder has been sent.
        finish();
    }

    @Override
    public void onGetUnreads(List<CommonType> commonTypeList) {
        receiverLv.onRefreshComplete();
        // An empty page means no more names, so the list stays as it is and a toast is shown; a
        // null list falls through to addAll.
        if (commonTypeList != null && commonTypeList.size() == 0) {
            showToast(getResources().getString(R.string.hw_load_end));
        } else {
            textAdapter.addAll(commonTypeList);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadUnReads();
    }

    private class CommonViewAdapter extends BaseListAdapter<CommonType> {
        private LayoutInflater mInflater;

        private String apiDomain;
        private ImageLoader imageLoader;
        private DisplayImageOptions headerOptions;

        public CommonViewAdapter(Context context, List<CommonType> list) {
            super(context, list);
            mInflater = LayoutInflater.from(context);
            // Icon paths are relative and get this domain prefixed before loading.
            apiDomain = BaseApi.getApiDomain();
            imageLoader = ImageLoader.getInstance();
            headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        }

        /*初始化列表项*/
        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            CommonType itemData = (CommonType) getItem(position);
            // Rows are recycled, so every field is rebound below for the current item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_common_view,
                        null);
            }
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);

            tv_name.setText(itemData.getName());

            // The default image is set explicitly so a recycled row never keeps the previous
            // person's picture.
            if (PictureUtil.isValidPicUrl(itemData.getIcon())) {
                imageLoader.displayImage(apiDomain
                                + itemData.getIcon(), iv_logo,
                        headerOptions);
            } else {
                iv_logo.setImageResource(R.drawable.f_default_header);
            }
            return convertView;
        }
    }

    /**
     * 异步加载未提交人员名单
     *
     */
    private class LoadDataAsync extends
            FixedAsyncTask<String, Void, List<CommonType>> {

        /**
         * Used to turn user ids into names and avatars from the local database.
         */
        private FriendDao friendDao = new FriendDao();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<CommonType> doInBackground(String... params) {
            List<CommonType> retList = new ArrayList<CommonType>();
            HashSet<String> nosubmitList;
            // The homework's list is preferred and the notice's is the fallback; with neither
            // status present an empty list is returned.
            if ((mData != null) && (mData.contentStatus != null)) {
                nosubmitList = mData.getNoSubmitList();
            } else if ((mNotice != null) && (mNotice.contentStatus != null)) {
                nosubmitList = mNotice.getNoSubmitList();
            } else {
                return retList;
            }
            if ((nosubmitList != null) && (nosubmitList.size() > 0)) {
                for (String item : nosubmitList) {
                    // Ids missing from the local database are skipped, so the result can be
                    // shorter than the non-submitter set.
                    Friend retItem = friendDao.findFriendById(HWRemindActivity.this, item);
                    if (retItem != null) {
                        // Integer.parseInt throws on a non-numeric user id, which would abort the
                        // task.
                        CommonType newItem = new CommonType(Integer.parseInt(retItem.getUserId()),
                                retItem.getRealName());
                        newItem.setIcon(retItem.getHeader_image_url());
                        retList.add(newItem);
                    }
                }
            }
            return retList;
        }

        @Override
        protected void onPostExecute(List<CommonType> data) {
            if ((data != null) && (data.size() > 0)) {
                // The header count reflects only the friends that were found, not the raw id set.
                headerTV.setText(getHeaderText(data.size())); //显示数字文本列表
            } else {
                headerTV.setVisibility(View.INVISIBLE); //文本不可见
            }
            // A new adapter replaces the one built in initRefresh, so textAdapter now points at
            // this result list rather than mPeopleList.
            textAdapter = new CommonViewAdapter(HWRemindActivity.this, data);
            receiverLv.setAdapter(textAdapter); //列表绑定未提交名单
        }
    }

    /**
     * 准备文本
     *
     * @param size 未读人数
     * @return 文本
     */
    private String getHeaderText(int size) {
        // For type 10 and a size of 4, this yields 未阅读 plus the type title, then 人数4人，名单如下：.
        return message_type == 10 ?
                "未阅读" + MsgTypeBiz.getJiaXiaoTitle(message_type) + "人数" + size + "人，名单如下："
                : "未提交" + MsgTypeBiz.getJiaXiaoTitle(message_type) + "人数" + size + "人，名单如下：";
    }

    /**
     * 准备提醒按钮文本
     * @return 文本
     */
    private SpannableString getRemindBtnText(){
        String retStr = getResources().getString(R.string.hw_hint_remind);
        if (message_type == 10) {
            retStr = getResources().getString(R.string.notice_hint_remind);
        }
        SpannableString ret = new SpannableString(retStr);
        // The first six characters use the large style and the rest the small one; the resource
        // text must be at least six characters long, or setSpan throws.
        ret.setSpan(new TextAppearanceSpan(this, R.style.ZyqBigText), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(this, R.style.ZyqSmallText), 6, retStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }
}
