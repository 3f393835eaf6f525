/*
 * Drives the homework and notice tabs of a signed-in teacher's messages page in one Robolectric
 * test. The homework part runs before the notice part on the same activity. For each tab it waits
 * until the list holds exactly one row, taps the row and checks that a ZiYuanWebViewActivity was
 * started with the message id in its "url" extra, then long-presses the row, confirms, and waits
 * for the stub server's web_notices record to get sender_deleted "1". The rows, row and deleted
 * helpers read the list adapter and the server store.
 */
package com.edu.renrentong.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import backend.StubServer;

/** The homework and notice tabs of the messages page. */
@RunWith(RobolectricTestRunner.class)
public class InfoTabsJobsTest {

    /**
     * Returns the adapter without its header and footer wrapper, so position 0 is the first data
     * row and the count leaves headers out. It returns null while the list has no adapter yet,
     * which is why the waits check for null first.
     */
    static ListAdapter rows(BaseFragment page) {
        ListAdapter a = ((PullToRefreshListView) page.view.findViewById(R.id.plv_content)).getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds a fresh row with a null convertView, so clicks on its children reach whatever
     * listeners the adapter sets in getView. The view is built detached and is not the one shown
     * in the list.
     */
    static View row(BaseFragment page, int position) {
        ListView lv = ((PullToRefreshListView) page.view.findViewById(R.id.plv_content)).getRefreshableView();
        return rows(page).getView(position, null, lv);
    }

    /**
     * Reads the sender_deleted field of the web_notices record with this id from the store of the
     * server that StubServer.start() returns.
     */
    static String deleted(String id) {
        return Store.str(StubServer.start().store().find("web_notices", "id", id), "sender_deleted");
    }

    @Test
    public void homeworkAndNoticeTabsListSentAndReceivedOpenAndDelete() {
        MessageActivity messages = SignInSupport.openTab(SignInSupport.signIn("teacher1"), R.id.main_tab_chat);

        messages.findViewById(R.id.homework).performClick();
        // Lets the posted work from the tab click run, so the fragment exists before it is read
        // from fragmentMap by its index.
        AppRunner.idle(0);
        HomeWorkFragment homework = (HomeWorkFragment) FragmentFactory.fragmentMap.get(1);
        // Both calls to rows go through the null check first, because the adapter is only set once
        // the fragment's list has loaded.
        assertTrue(AppRunner.waitFor(() -> rows(homework) != null && rows(homework).getCount() == 1, 10000));
        HomeworkSupport.waitForText(messages, "第一单元练习");
        HomeworkSupport.waitForText(messages, "发送: 2人");
        row(homework, 0).findViewById(R.id.ll_home).performClick();
        Intent detail = HomeworkSupport.started(ZiYuanWebViewActivity.class);
        assertTrue(detail.getStringExtra("url").contains("noticeContent.action?outbox.messageId=H1"));
        // A long press opens a confirmation and AppRunner.confirm accepts it. The deletion is then
        // checked in the server store, not only in the list.
        row(homework, 0).findViewById(R.id.ll_home).performLongClick();
        AppRunner.confirm();
        assertTrue(AppRunner.waitFor(() -> "1".equals(deleted("H1")), 10000));
        assertTrue(AppRunner.waitFor(() -> "已删除".equals(AppRunner.latestToast()), 10000));
        // After the only homework is deleted, tapping mTvLocalFav must end with the mNoData view
        // visible.
        homework.mTvLocalFav.performClick();
        assertTrue(AppRunner.waitFor(() -> homework.mNoData.getVisibility() == View.VISIBLE, 10000));

        messages.findViewById(R.id.notice).performClick();
        AppRunner.idle(0);
        NoticeFragment notice = (NoticeFragment) FragmentFactory.fragmentMap.get(2);
        assertTrue(AppRunner.waitFor(() -> rows(notice) != null && rows(notice).getCount() == 1, 10000));
        HomeworkSupport.waitForText(messages, "家长会通知");
        // Notice rows take their taps on cd_content, while homework rows take them on ll_home.
        row(notice, 0).findViewById(R.id.cd_content).performClick();
        assertTrue(HomeworkSupport.started(ZiYuanWebViewActivity.class).getStringExtra("url").contains("messageId=N1"));
        row(notice, 0).findViewById(R.id.cd_content).performLongClick();
        AppRunner.confirm();
        assertTrue(AppRunner.waitFor(() -> "1".equals(deleted("N1")), 10000));
        // The toast is read without waiting because it is only checked once the list is already
        // empty.
        assertTrue(AppRunner.waitFor(() -> rows(notice).getCount() == 0, 10000));
        assertEquals("已删除", AppRunner.latestToast());
    }
}
