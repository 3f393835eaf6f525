/*
 * Tests the headlines fragment (index 3 of fragmentMap) for a signed-in teacher. The list first
 * shows one set of items; tapping tv_online_fav switches to a second set, which has two header
 * views and a banner above it. Tapping the first data row must start ZiYuanWebViewActivity with an
 * announcement-detail URL and a title extra. Item titles are found by scanning the adapter for
 * InfoListBean entries, so header rows do not matter.
 */
package com.edu.renrentong.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.entity.HTGZinfos;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The headlines tab of the messages page: announcements, news with the banner, open one. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /** Lets this test's last requests and layouts finish while its user is still signed in. */
    @After
    public void settle() {
        // The condition is never true, so this polls for the full 1000 ms and lets queued work
        // run. Its result is ignored.
        AppRunner.waitFor(() -> false, 1000);
    }

    @Test
    public void headlinesWithTheBanner() {
        MainActivity main = SignInSupport.signIn("teacher1");
        MessageActivity page = SignInSupport.openTab(main, R.id.main_tab_chat);
        page.findViewById(R.id.news).performClick();
        AppRunner.idle(0);
        NewsFragment news = (NewsFragment) FragmentFactory.fragmentMap.get(3);
        View root = news.getView();
        // Kept as a local so the wait lambdas can read it. Headers are part of this list, which is
        // why titles are found with firstTitle and not by position.
        final ListView list = ((PullToRefreshListView) root.findViewById(R.id.plv_content)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> "国庆放假通知".equals(firstTitle(list)), 8000));

        root.findViewById(R.id.tv_online_fav).performClick();
        assertTrue(AppRunner.waitFor(() -> "秋季运动会报道".equals(firstTitle(list)), 8000));
        // Two headers mean the first data row sits at position 2, which is the position clicked
        // below.
        assertEquals(2, list.getHeaderViewsCount());
        AppRunner.idle(0);
        Banner banner = (Banner) root.findViewById(R.id.view_banner);
        // The banner's first child must hold exactly one view.
        assertEquals(1, ((android.view.ViewGroup) banner.getChildAt(0)).getChildCount());

        // Position 2 is the first item after the two headers. The parent view is null because only
        // the list's item-click handling is exercised.
        list.performItemClick(null, 2, 2);
        Intent open = AppRunner.nextStarted();
        assertEquals(ZiYuanWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("url").contains("getAnnouncementDetail.action"));
        assertEquals("资讯", open.getStringExtra("title"));
    }

    /**
     * Walks the list adapter in order and skips entries that are not InfoListBean (such as
     * headers), returning the first item's infoTitle. It returns null when there is none, so a
     * waitFor calling it keeps polling.
     */
    private static String firstTitle(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HTGZinfos.DataBean.InfoListBean) {
                return ((HTGZinfos.DataBean.InfoListBean) item).infoTitle;
            }
        }
        return null;
    }
}
