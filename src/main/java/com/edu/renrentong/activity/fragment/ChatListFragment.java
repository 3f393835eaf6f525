/*
 * Shows the message thread list and routes taps on it to other screens. A loader registered on the
 * host MessageActivity's LoaderManager delivers the latest messages. refrshList feeds them to a
 * ChatListAdapter together with a parallel list of row types, and dealChatTip sums the per-thread
 * counts and posts the total on the EventBus. Taps open a screen chosen by message_type, and long
 * presses offer deletion through MessageDao. The loader may finish before or after onCreateView,
 * so the adapter and the empty flag are kept in fields and applied by whichever of refrshList or
 * initView runs second.
 */
package com.edu.renrentong.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.ChatDetailActivity;
import com.edu.renrentong.activity.NoticesActivity;
import com.edu.renrentong.activity.homework.HomeWorkActivity;
import com.edu.renrentong.activity.SchoolNoAttentionListActivity;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.activity.messages.BJQActivity;
import com.edu.renrentong.adapter.ChatListAdapter;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.ChatListService;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageLatestZhuliuItem;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.loader.ChatListLoader;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.TeachingManagerUtil;
import com.edu.renrentong.util.ToastUtils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.utils.GsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The Context constructor is the one that works: it stores ctx, creates messageDao and registers
 * the loader. The no-arg constructor leaves ctx and messageDao null and starts no loader, so
 * onCreate sets them up from the host activity for an instance built with it.
 */
@SuppressLint("ValidFragment")
public class ChatListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Message>> {

    /**
     * Row-type entries rebuilt by refrshList, one per message in the same order: message_id "-1"
     * rows become type 1 and all others type 0. The adapter is handed this same list object.
     */
    List<MessageLatestZhuliuItem> itemTypeList = new ArrayList<>();
    public boolean isCallGetMsg = true;
    private LinearLayout mLlNetTip;
    private ListView mLvMessage;
    private RelativeLayout mrlnodata;
    /**
     * Must be the MessageActivity host, because initLoader casts it; every Intent, dialog and
     * WebBiz call here also uses it.
     */
    private Context ctx;
    /**
     * Created lazily by the first refrshList; it may still be null when initView runs, in which
     * case refrshList attaches it to the list view later.
     */
    private ChatListAdapter chatListAdapter;
    private MessageDao messageDao;

    public ChatListFragment(Context ctx) {
        this.ctx = ctx;
        this.messageDao = new MessageDao();
        initLoader();

    }

    public ChatListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is null only for an instance built with the no-arg constructor, as the system does
        // when it recreates a fragment; the guard keeps instances built with a Context from
        // calling initLoader a second time.
        if (ctx == null) {
            ctx = getActivity();
            messageDao = new MessageDao();
            initLoader();
        }
    }

    /**
     * Registers loader id 0 on the activity's framework LoaderManager with this fragment as
     * callbacks. If a loader with that id already exists it is reused, and any data it already
     * holds is delivered to onLoadFinished. Throws ClassCastException when ctx is not a
     * MessageActivity.
     */
    private void initLoader() {
        MessageActivity activity = (MessageActivity) ctx;
        activity.getLoaderManager().initLoader(0, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view does not take layout params from the
        // container.
        View view = inflater.inflate(R.layout.frag_message, null);
        initView(view);
        return view;
    }

    /**
     * Remembers whether the last load was empty, so that initView can show the no-data view when
     * the loader finished before the view existed.
     */
    private boolean isnull;

    private void initView(View view) {
        mLlNetTip = (LinearLayout) view.findViewById(R.id.ll_net_tip);
        mLvMessage = (ListView) view.findViewById(R.id.lv_message);
        mrlnodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        if (isnull) {
            mrlnodata.setVisibility(View.VISIBLE);
        } else {
            mrlnodata.setVisibility(View.GONE);
        }
        // Reattaches an adapter built by an earlier load, for example when the view is recreated
        // while the fragment instance is kept.
        if (null != chatListAdapter) {
            mLvMessage.setAdapter(chatListAdapter);
        }
        mLvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = (Message) parent.getItemAtPosition(position);
                // Null rows and section rows (message_id "-1", which refrshList marks as type 1)
                // do nothing on click.
                if (message == null || "-1".equals(message.message_id)) {
                    return;
                }
                // The branches are tested in order and the first match wins: the two MsgTypeBiz
                // types, then 7/18 to HomeWorkActivity, 6/12/13 to NoticesActivity, 17, 16, and
                // any other type opens a chat thread.
                int type = StringUtil.parseInt(message.message_type);
                if (type == StringUtil.parseInt(MsgTypeBiz.getChuqinjilusign())) {
                    // 出勤记录
                    loginLbs();
                } else if (type == StringUtil.parseInt(MsgTypeBiz.getChengjisign())) {
                    // 成绩，直接打开成绩查询
                    Bundle bundleTan = new Bundle();
                    bundleTan.putString("url", TeachingManagerUtil.requestUrl(ctx,
                            3, null));
                    bundleTan.putBoolean("isOtherApp", true);
                    openActivity(ZiYuanWebViewActivity.class, bundleTan);
                } else if (type == 7 || type == 18) {
                    startActivity(new Intent(ctx, HomeWorkActivity.class).putExtra("message_type", type)
                            .putExtra("sender_id", message.sender_id));
                } else if (type == 6 || type == 12 || type == 13 || type == 7 || type == 18) {
                    Intent intent = new Intent(ctx, NoticesActivity.class);
                    intent.putExtra("message_type", message.message_type);
                    startActivity(intent);
                } else if (type == 17) {
                    Intent intent = new Intent(ctx, SchoolNoAttentionListActivity.class);
                    intent.putExtra("message_type", message.message_type);
                    intent.putExtra("sender_id", message.sender_id);
                    startActivity(intent);
                } else if (type == 16) {
                    loginBjq();
                } else {
                    Intent intent = new Intent(ctx, ChatDetailActivity.class);
                    String group_id = message.group_id;
                    intent.putExtra("message_type", message.message_type);
                    // A group thread is addressed by group_id. Otherwise the other party is the
                    // sender when is_come parses to 1 and the receiver when it does not; for
                    // example is_come "1" with sender_id A passes receiver_id A.
                    if (group_id != null && !"".equals(group_id)) {
                        intent.putExtra("group_id", group_id);
                    } else {
                        if (StringUtil.parseInt(message.is_come) == 1) {
                            intent.putExtra("receiver_id", message.sender_id);
                        } else {
                            intent.putExtra("receiver_id", message.receiver_id);
                        }
                    }
                    startActivity(intent);
                }
            }
        });
        // 为ListView添加一个长按消息的指令
        mLvMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Returning true consumes the long press whether or not a dialog is shown, so no
                // click follows it.
                final Message msg = (Message) parent.getItemAtPosition(position);
                int message_type = msg.message_type;
                MsgTypeBiz biz = new MsgTypeBiz();
                // Types that MsgTypeBiz reports as undeletable get no dialog at all.
                if (!biz.cannotDelete(message_type)) {
                    // 创建弹出窗口
                    new AlertDialog.Builder(getActivity().getParent(), 3)
                            .setTitle("是否删除该记录？")
                            .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // The row is removed by the position captured when the
                                            // dialog opened, and only when the DAO reports more
                                            // than zero deleted rows.
                                            if (messageDao.deleteThreadMsg(msg) > 0) {
                                                chatListAdapter.remove(position);
                                                ToastUtils.show(getActivity()
                                                        .getParent(), "删除成功");
                                            }
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.alert_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @SuppressWarnings("static-access")
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }
                            ).create().show();
                }
                return true;
            }
        });

    }

    /**
     * Hands the attendance entry off to WebBiz.loginLbs; no activity is started from here.
     */
    private void loginLbs() {
        new WebBiz(ctx).loginLbs();
    }

    /**
     * Copies any bundle extras into the Intent; a null bundle starts the activity with no extras.
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(ctx, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * Shows a progress dialog and then requests auth info through WebBiz.checkAuthorInfo. On
     * success it opens BJQActivity; on failure it shows a long toast with ErrorHelper's message.
     */
    private void loginBjq() {
        DialogUtil.getInstance().showProgressDialog(ctx, ctx.getResources().getString(R.string.loadingtip));
        // 准备网络请求
        Response.ErrorListener bjqErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Both the error and the success callback dismiss the progress dialog, so it
                // closes whichever way the request ends.
                DialogUtil.getInstance().dismissProgressDialog();
                ErrorHelper errorHelper = new ErrorHelper();
                String errorMsg = errorHelper.getMessage(ctx, volleyError);
                Toast.makeText(ctx.getApplicationContext(), errorMsg,
                        Toast.LENGTH_LONG).show();
            }

        };

        Response.Listener<SSOAuthInfo> listener = new Response.Listener<SSOAuthInfo>() {

            @Override
            public void onResponse(SSOAuthInfo response) {
                DialogUtil.getInstance().dismissProgressDialog();
                // The ut value is passed on as "cookie", together with message_type 16, the school
                // classes serialized to JSON and the head photo.
                String cookie = response.getUt();
                Intent intentTeacher = new Intent(ctx,
                        BJQActivity.class);
                intentTeacher.putExtra("message_type",
                        16);
                intentTeacher.putExtra("classInfo",
                        GsonUtil.toJson(response.schoolClasses));
                intentTeacher.putExtra("cookie", cookie);
                intentTeacher.putExtra("headPhoto",
                        response.headPhoto);
                startActivity(intentTeacher);
            }

        };
        // Volley delivers these callbacks on the main thread, so startActivity and the toast run
        // there.
        new WebBiz(ctx).checkAuthorInfo(listener, bjqErrorListener);

    }

    @Override
    public void onDestroy() {
        isCallGetMsg = true;
        // Asks RequestManager to cancel pending requests tagged with this fragment before the
        // fragment is torn down.
        RequestManager.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public Loader<List<Message>> onCreateLoader(int i, Bundle bundle) {

        // The id and args are ignored; the only id registered here is 0, and it always maps to a
        // ChatListLoader bound to ctx.
        return new ChatListLoader(ctx);
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> loader, List<Message> messages) {

        // The list is refreshed before the unread total is posted, and both steps run on every
        // delivery, including a null or empty list.
        refrshList(messages);
        dealChatTip(messages);

    }

    /**
     * Adds up the counts ChatListService.getNum returns for each message and posts the total as an
     * Integer on the default EventBus, so a null or empty list posts 0. Example: counts "2", ""
     * and "5" give 7, because the empty one is skipped. A non-numeric count throws
     * NumberFormatException out of onLoadFinished.
     */
    private void dealChatTip(List<Message> messages) {
        int nums = 0;
        if (messages != null && messages.size() != 0) {
            for (Message message : messages) {
                ChatListService service = new ChatListService();
                String number = service.getNum(ctx, messageDao, message);
                if (!TextUtils.isEmpty(number)) {
                    int num = Integer.parseInt(number);
                    nums += num;
                }
            }
        }
        EventBus.getDefault().post(nums);

    }

    /**
     * Nothing is released here, so the adapter keeps its last list after a reset.
     */
    @Override
    public void onLoaderReset(Loader<List<Message>> loader) {

    }

    /**
     * On null or empty data only the no-data state changes; the adapter keeps its previous list
     * and itemTypeList keeps its old entries.
     */
    private void refrshList(List<Message> data) {
        if (null == chatListAdapter) {
            chatListAdapter = new ChatListAdapter(ctx, new ArrayList<Message>());
            // mLvMessage is still null when no view exists yet; in that case initView attaches the
            // adapter later.
            if (null != mLvMessage) mLvMessage.setAdapter(chatListAdapter);
        }
        if (data == null || data.size() == 0) {
            if (null != mrlnodata) {
                mrlnodata.setVisibility(View.VISIBLE);
            }
            isnull = true;
        } else {
            if (null != mrlnodata) {
                mrlnodata.setVisibility(View.GONE);
            }
            isnull = false;

            // 每次加载都按新数据重建条目类型
            itemTypeList.clear();
            for (int i = 0; i < data.size(); i++) {
                // Example: messages with ids "-1", "42" and "43" give types 1, 0 and 0, all with
                // section position 0 and each carrying its message content as text.
                if ("-1".equals(data.get(i).message_id)) {
                    MessageLatestZhuliuItem itemSection = new MessageLatestZhuliuItem();
                    itemSection.setSectionPosition(0);
                    itemSection.setType(1);
                    itemSection.setText(data.get(i).content);
                    itemTypeList.add(itemSection);
                } else {
                    MessageLatestZhuliuItem item = new MessageLatestZhuliuItem();
                    item.setSectionPosition(0);
                    item.setType(0);
                    item.setText(data.get(i).content);
                    itemTypeList.add(item);
                }

            }
            chatListAdapter.setItemTypeList(itemTypeList);
            chatListAdapter.setList(data);
        }
    }
}
