/*
 * Pull-to-refresh list of messages of type msgType, seeded with a caller's list and extended page
 * by page from MessageDao. initListView, run from the base onCreateView, builds the view, gives
 * group to an ExpertRecommandAdapter and creates the dao. A pull at the list end runs LoadTask,
 * which reads rows after those in group and appends them. A tap opens a message through
 * UIHelper.showWeb; a long-press leads to a delete dialog.
 */
package com.edu.renrentong.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.ExpertRecommandAdapter;
import com.edu.renrentong.adapter.listener.AdapterListenerImpl;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Categorys;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NewestFragment extends BaseListFragment {
    private MessageDao dao;
    private ExpertRecommandAdapter adapter;
    /**
     * Kept by reference from the constructor; LoadTask appends to it, the delete action removes
     * from it, and its size is the offset of the next page.
     */
    private List<Message> group;
    private int pageNum;

    AdapterListenerImpl mButtonClickHandler = new AdapterListenerImpl() {

        @Override
        public void subjectClickEvn(final Message xttj) {
            UIHelper.showWeb(act, xttj);
        }

        @Override
        public void subjectLongClickEvn(Message msg) {
            // Installs the list's long-click listener, which from then on shows the delete dialog;
            // each call replaces it with an equivalent one.
            LongClickEnv();
        }

        private boolean LongClickEnv() {
            msgLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    final Message xttj = (Message) parent
                            .getItemAtPosition(position);
                    AlertDialog dialog = new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle("是否删除该记录？")
                            .setNegativeButton("取消", null)
                            .setTitle("是否删除该记录？")
                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The database row is deleted before the item leaves group, so
                                    // a failed delete keeps the list unchanged and shows the
                                    // failure toast; the adapter itself is not notified, and the
                                    // only follow-up is UIHelper.notifyNewMsg for pageNum.
                                    try {
                                        dao.deleteMsgById(act, xttj.message_id);
                                        group.remove(xttj);
                                        UIHelper.notifyNewMsg(act, pageNum);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showToast("删除失败");
                                    }

                                }
                            })
                            .create();
                    dialog.show();
                    return true;
                }
            });
            return true;
        }
    };

    public NewestFragment(Categorys categorys, List<Message> messagegroup, int pageNum) {
        this.category = categorys;
        this.group = messagegroup;
        this.pageNum = pageNum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.i("NewestFragment 初始化");
        // view was set by initListView during the superclass call.
        return view;
    }

    @Override
    void initListView() {
        view = mInflater.inflate(R.layout.common_ptr_list_view, null);
        lv_ptr = (PullToRefreshListView) view.findViewById(R.id.lv_ptr);
        msgLV = lv_ptr.getRefreshableView();
        adapter = new ExpertRecommandAdapter(act, new ArrayList<Message>(),
                mButtonClickHandler);
        msgLV.setAdapter(adapter);
        adapter.setList(group);
        // The dao is created only here, so LoadTask and the delete action need initListView to
        // have run.
        dao = new MessageDao();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        new LoadTask().execute();
    }

    protected class LoadTask extends FixedAsyncTask<Void, Void, List<Message>> {
        @Override
        protected List<Message> doInBackground(Void... params) {
            return readMore();
        }

        private List<Message> readMore() {
            // Reads up to 6 messages of msgType from offset group.size(); with 12 shown, the next
            // call asks for rows 12 to 17.
            List<Message> more = dao.readByMessageType(msgType, group.size(),
                    6);
            return more;
        }

        @Override
        protected void onPostExecute(List<Message> mChatLists) {
            // Ends the refresh indicator before branching, so it resets whatever the outcome.
            lv_ptr.onRefreshComplete();
            // Non-empty results are appended; a null or empty result with an empty group asks
            // UIHelper to refresh this page, otherwise the user is told there is nothing more.
            if (mChatLists != null && mChatLists.size() > 0) {
                loadComplete(mChatLists);
            } else if (group.size() == 0) {
                UIHelper.notifyNewMsg(act, pageNum);
            } else {
                showToast("没有了");
            }
        }

        private void loadComplete(List<Message> mChatLists) {
            group.addAll(mChatLists);
            adapter.notifyDataSetChanged();
        }

    }

}
