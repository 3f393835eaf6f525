/*
 * Shows two switchable lists, 公告 and 资讯, in a pull-to-refresh ListView, loads pages of entries
 * from the CMS server and opens a clicked entry in a web view. intiview(View) has to run before
 * intiview(), because the latter uses mPlvContent and the tab views that the former looks up.
 * initdata fetches a page on a new thread and hands it on the main thread to deletedata, which
 * merges it into the one lists object that both adapters display. isright picks the tab, and with
 * it the adapter, the infoType sent and whether the banner header is built.
 */
package com.edu.renrentong.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.HTGZinfos;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class NewsFragment extends BaseFragment {
    private ListView listView;
    public RelativeLayout mNoData;
    public TextView mTvLocalFav;
    public TextView mTvOnlineFav;
    public RelativeLayout mRlFavoritesOptions;
    public PullToRefreshListView mPlvContent;
    private Context ctx;
    /**
     * Single data list shared by whichever adapter is current; tab switches clear it rather than
     * replace it, so every adapter keeps seeing the same object.
     */
    private ArrayList<HTGZinfos.DataBean.InfoListBean> lists = new ArrayList<>();
    /**
     * Banner picture addresses and their link targets are kept index-aligned, so piclinks.get(k)
     * belongs to piclists.get(k); both are filled once and reused across tab switches.
     */
    private ArrayList<String> piclists = new ArrayList<>();
    private ArrayList<String> piclinks = new ArrayList<>();
    /**
     * false for the 公告 tab, true for the 资讯 tab.
     */
    private boolean isright;
    private User user;
    private MessageAdapter madapter;
    private NewsAdapter nadapter;
    private View headerview;

    public NewsFragment() {

    }
	
    /**
     * ctx and user are set here; an instance made through the no-arg constructor gets them in
     * intiview(View).
     */
    @SuppressLint("ValidFragment")
    public NewsFragment(Context ctx) {
        this.ctx = ctx;
        user = ProcessUtil.getUser(ctx);
    }

    @Override
    protected void intiview() {
        mPlvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 0, and deletedata then prepends only entries whose infoId
                // is not yet listed and replaces the rest in place; the indicator is closed after
                // one second whether or not the request has finished.
                initdata(0);
                //刷新完毕
                mPlvContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlvContent.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page index is the count of loaded entries divided by the page size of
                // 12, rounded down: with 24 entries page 2 is requested, and with 30 it is also 2,
                // after which deletedata drops the repeated entries by infoId.
                int page = lists.size() / 12;
                initdata(page);
            }
        });
        listView = mPlvContent.getRefreshableView();
        listView.setBackgroundColor(Color.WHITE);
        mRlFavoritesOptions.setVisibility(View.VISIBLE);
        mTvLocalFav.setText("公告");
        mTvOnlineFav.setText("资讯");
        mTvLocalFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headerview != null)
                    listView.removeHeaderView(headerview);
                // Nulling this tab's adapter makes initadapter create a fresh NewsAdapter and set
                // it on the ListView in place of the 资讯 one; the header is removed first so the
                // banner does not stay above 公告 rows.
                nadapter = null;
                isright = false;
                lists.clear();
                mTvLocalFav.setSelected(true);
                mTvOnlineFav.setSelected(false);
                // initadapter runs right away to show the cleared list, and again from onCompleted
                // once the page arrives.
                initdata(0);
                initadapter();
            }
        });
        mTvOnlineFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headerview != null)
                    listView.removeHeaderView(headerview);
                // Mirrors the 公告 handler: the MessageAdapter is rebuilt, and the banner returns
                // through deletedata from the cached piclists.
                madapter = null;
                isright = true;
                lists.clear();
                mTvLocalFav.setSelected(false);
                mTvOnlineFav.setSelected(true);
                initdata(0);
                initadapter();
            }
        });

    }

    private void initdata(final int page) {
        final boolean right = isright;
        Observable.create(new Observable.OnSubscribe<HTGZinfos>() {

            @Override
            public void call(Subscriber<? super HTGZinfos> subscriber) {
                try {
                    // The tab is taken when initdata is called; it selects infoType "3" for 资讯
                    // or "2" for 公告.
                    String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/getMyInfoList.action";

                    JSONObject jo = new JSONObject();
                    jo.put("userId", user.getUserId());
                    jo.put("pageIndex", page);
                    if (right) {
                        jo.put("infoType", "3");
                    } else {
                        jo.put("infoType", "2");
                    }
                    HTGZinfos s = HttpUtils.getInfos(ctx, url, jo.toString());
                    // A null result emits nothing but still completes, so onCompleted updates the
                    // empty-state view and the adapter without any merge.
                    if (s != null) {
                        subscriber.onNext(s);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HTGZinfos>() {
                    @Override
                    public void onCompleted() {
                        // The no-data view reflects lists after any merge, since onNext is
                        // delivered before onCompleted.
                        if (lists.size() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                        } else {
                            mNoData.setVisibility(View.GONE);
                        }
                        initadapter();
                        mPlvContent.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure lists and the adapter are left as they were; only the message
                        // shows and the refresh indicator closes.
                        ToastUtils.show(ctx, "连接异常，请重试");
                        mPlvContent.onRefreshComplete();
                    }

                    @Override
                    public void onNext(HTGZinfos s) {
                        // A response that arrives after the user has switched tabs is dropped,
                        // because the captured right no longer equals isright.
                        if (right == isright)
                            deletedata(s, page);
                    }
                });
    }

    private void initadapter() {
        // Each tab's adapter is created once against lists and afterwards only notified; the tab
        // handlers null it to force a new one to be attached.
        if (!isright) {
            if (nadapter == null) {
                nadapter = new NewsAdapter(ctx, lists);
                listView.setAdapter(nadapter);
            } else {
                nadapter.notifyDataSetChanged();
            }
        } else {
            if (madapter == null) {
                madapter = new MessageAdapter(ctx, lists);
                listView.setAdapter(madapter);
            } else {
                madapter.notifyDataSetChanged();
            }
        }
    }

    private void deletedata(HTGZinfos s, int page) {
        // First fill of an empty list. Carousel pictures are taken only while piclists is still
        // empty, and fewer than 12 items means no further pages, so pull-up is turned off.
        if (lists.size() == 0) {
            lists.addAll(s.data.infoList);
            if (piclists.size() == 0) {
                for (int i = 0; i < s.data.circlePictureList.size(); i++) {
                    piclists.add(s.data.circlePictureList.get(i).circlePicture);
                    piclinks.add(s.data.circlePictureList.get(i).adLink);
                }
            }
            // initheadView builds the header only in the 资讯 tab, so in 公告 the pictures are cached
            // but not shown.
            if (piclists.size() != 0) {
                initheadView();
            }
            if (s.data.infoList.size() < 12)
                mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            else
                mPlvContent.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            List<HTGZinfos.DataBean.InfoListBean> deledata = new ArrayList<>();
            deledata.addAll(s.data.infoList);
            // Incoming entries are walked from last to first, so removing index i from deledata, a
            // copy in the same order, does not shift the indices still to be checked. Example:
            // incoming A, B, C with B already listed keeps C, puts the new B over the old B in
            // place and removes it, and keeps A, so deledata ends as A, C.
            for (int i = s.data.infoList.size() - 1; i >= 0; i--) {
                for (int j = 0; j < lists.size(); j++) {
                    if (lists.get(j).infoId.equals(s.data.infoList.get(i).infoId)) {
                        lists.set(j, s.data.infoList.get(i));
                        deledata.remove(i);
                        break;
                    }
                }
            }
            // On page 0 new entries go to the top in server order; on later pages they are
            // appended.
            if (page == 0) {
                lists.addAll(0, deledata);
            } else if (deledata.size() == 0) {
                mPlvContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlvContent.onRefreshComplete();
                        mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        ToastUtils.show(ctx, "数据加载完毕");
                    }
                }, 1000);
            } else {
                lists.addAll(deledata);
            }
        }
    }

    @Override
    protected void loadData() {
        // Starts a page-0 load for the current tab and attaches its adapter at once, so the list
        // is in place before the data arrives.
        initdata(0);
        initadapter();
    }

    @Override
    protected void intiview(View rootView) {
        // With the no-arg constructor ctx is still null here, so the host activity and its user
        // are used instead.
        if (ctx == null) {
            ctx = getActivity();
            user = ProcessUtil.getUser(ctx);
        }
        mNoData = (RelativeLayout) rootView.findViewById(R.id.no_data);
        mTvLocalFav = (TextView) rootView.findViewById(R.id.tv_local_fav);
        mTvOnlineFav = (TextView) rootView.findViewById(R.id.tv_online_fav);
        mRlFavoritesOptions = (RelativeLayout) rootView.findViewById(R.id.rl_favorites_options);
        mPlvContent = (PullToRefreshListView) rootView.findViewById(R.id.plv_content);
        mTvLocalFav.setSelected(true);
        mTvOnlineFav.setSelected(false);
        mPlvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id part is appended straight after this URL, so the query reads
                // announcement.announcementId=<infoId>&type=G or Z&userId=<userId>.
                String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/getAnnouncementDetail.action?announcement.announcement";
                String title;
                String infoType;
                HTGZinfos.DataBean.InfoListBean info;
                if (isright) {
                    // Click positions count the header rows ahead of the data, one in the 公告 tab
                    // and all list headers in the 资讯 tab, so the offset maps them back to an index into lists.
                    info = lists.get(i - listView.getHeaderViewsCount());
                    title = "资讯";
                    infoType = "Z";
                } else {
                    title = "公告";
                    infoType = "G";
                    info = lists.get(i - 1);
                }
                String s = "Id=" + info.infoId + "&" + "type=" + infoType + "&userId=" + user.getUserId();
                WebBiz ctx = new WebBiz(NewsFragment.this.ctx);
                ctx.openHTML(url + s, title);
            }
        });
    }

    private void initheadView() {
        if (isright) {
            if (headerview != null)
                listView.removeHeaderView(headerview);
            headerview = View.inflate(ctx, R.layout.header_circle_view, null);
            listView.addHeaderView(headerview);
            Banner banner = (Banner) headerview.findViewById(R.id.view_banner);
//设置Banner样式
            banner.setBannerStyle(1);
//设置图片加载器
            banner.setImageLoader(new GlideImageLoade());
//设置图片网址或地址的集合
            banner.setImages(piclists);
            //设置是否自动轮播
            banner.isAutoPlay(true);
//设置轮播时间
            banner.setDelayTime(4000);
            banner.setIndicatorGravity(6);
            banner.start();

            banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The click position is shifted down by one to index piclinks, so position 1
                    // opens piclinks.get(0).
                    String url = piclinks.get(position - 1);
                    WebBiz ctx = new WebBiz(NewsFragment.this.ctx);
                    ctx.openHTML(url, "资讯详情");
                }
            });
        }
    }

    public class GlideImageLoade extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Pictures are stretched with FIT_XY to fill the banner, and a failed load shows the
            // gray_primay_3 color.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(path).error(R.color.gray_primay_3).into(imageView);
        }
    }
}
