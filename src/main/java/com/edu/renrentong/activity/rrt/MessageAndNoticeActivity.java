/*
 * Shows a pull-to-refresh list of info entries for the current user, fetched page by page, with an
 * optional image banner header; tapping an entry opens its detail page through WebBiz. onCreate
 * reads the type and title from the intent, requests page 0 and binds the adapter. Each request
 * runs on a new thread and delivers its result on the main thread. There deletedata merges it into
 * the shared lists, and onCompleted refreshes the adapter and the empty-state view. mType is set
 * by loaddata and decides the infoType sent to the server, the type code in detail links and
 * whether the banner is built, so loaddata must run before the first initdata.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.MessageNoticeAdapter;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.HTGZinfos;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageAndNoticeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private String title;
    private RelativeLayout mNoData;
    private Context mContext;
    private ImageButton mImageBtnLeft;
    private TextView mTitle;
    private PullToRefreshListView mPlvContent;
    private ListView listView;
    /**
     * Backing list shared with the adapter: deletedata changes it in place and initadapter only
     * calls notifyDataSetChanged, so the list object must stay the same instance.
     */
    private ArrayList<HTGZinfos.DataBean.InfoListBean> lists = new ArrayList<>();
    private MessageNoticeAdapter adapter;
    private View footview;
    private User user;
    /**
     * Banner image paths, filled at most once, from the first response that arrives while both
     * lists and this list are empty.
     */
    private ArrayList<String> piclists = new ArrayList<>();
    /**
     * Read from the intent extra "type". The value 4227 selects infoType "3", the banner header
     * and detail type "Z"; any other value selects infoType "2" and type "G".
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info_detail);
        mContext = this;
        user = ProcessUtil.getUser(this);
        initView();
        loaddata();
        initdata(0);
        initadapter();
    }

    /**
     * Adds the banner only when mType is 4227. It is called from deletedata once the picture list
     * first becomes non-empty, so the header is added after the adapter was set.
     */
    private void initheadView() {
        if (mType == 4227) {
            View view = View.inflate(mContext, R.layout.header_circle_view, null);
            listView.addHeaderView(view);
            Banner banner = (Banner) view.findViewById(R.id.view_banner);
            banner.setBannerStyle(1);
            banner.setImageLoader(new GlideImageLoade());
            banner.setImages(piclists);
            banner.isAutoPlay(true);
            // Auto-play advances every 4 * 1000 = 4000 ms.
            banner.setDelayTime(4 * 1000);
            banner.setIndicatorGravity(6);
            banner.start();
        }
    }

    private void initView() {
        footview = View.inflate(mContext, R.layout.item_footer, null);
        mImageBtnLeft = (ImageButton) findViewById(R.id.image_btn_left);
        mImageBtnLeft.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.title);
        mPlvContent = (PullToRefreshListView) findViewById(R.id.plv_content);
        mPlvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mPlvContent.setOnRefreshListener(this);
        mPlvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The URL stops partway through a parameter name, and param below begins with
                // "Id=", so together they form "...announcement.announcementId=<id>".
                String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/getAnnouncementDetail.action?announcement.announcement" ;
                HTGZinfos.DataBean.InfoListBean stud;
                String type;
                // Click positions count header rows, so the banner header shifts every item down
                // by one; with one header, position 1 maps to lists.get(0). The bounds check
                // ignores taps on the header or on the footer.
                int index = i - listView.getHeaderViewsCount();
                if (index < 0 || index >= lists.size()) {
                    return;
                }
                if (mType == 4227) {
                    stud = lists.get(index);
                    type = "Z";
                } else {
                    type = "G";
                    stud = lists.get(index);
                }
                // Example: infoId 57 with mType 4227 gives "Id=57&type=Z&userId=" followed by the
                // user's id.
                String param = "Id=" + stud.infoId + "&type=" + type+"&userId="+user.getUserId();
                new WebBiz(mContext).openHTML(url+param,title);
            }
        });
        // listView is assigned after the click listener is registered; the listener only reads it
        // when a tap happens, by which time initView has finished.
        listView = mPlvContent.getRefreshableView();
        listView.setBackgroundColor(Color.WHITE);
        mNoData = (RelativeLayout) findViewById(R.id.no_data);
        mImageBtnLeft.setOnClickListener(this);
    }

    private void loaddata() {
        Bundle bundle = getIntent().getExtras();
        // The title read here is also passed on to every detail page opened from the list.
        mType = bundle.getInt("type");
        title = bundle.getString("title");
        mTitle.setText(title);

    }


    private void initadapter() {
        // The adapter is created on the first call; later calls only notify it, because it holds
        // the same lists instance.
        if (adapter == null) {
            adapter = new MessageNoticeAdapter(mContext, lists);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void initdata(final int page) {
        Observable.create(new Observable.OnSubscribe<HTGZinfos>() {
            @Override
            public void call(Subscriber<? super HTGZinfos> subscriber) {
                try {
                    String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/getMyInfoList.action";
                    JSONObject obj = new JSONObject();
                    obj.put("userId", user.getUserId());
                    // page is the zero-based pageIndex. The request body is JSON with userId,
                    // pageIndex and infoType.
                    obj.put("pageIndex", page);
                    if (mType == 4227) {
                        obj.put("infoType", "3");
                    } else {
                        obj.put("infoType", "2");
                    }
                    HTGZinfos MessageAndNoticeInfos = HttpUtils.getInfos(mContext, url, obj.toString());
                    // A null result emits nothing but still completes, so onCompleted refreshes
                    // the views without lists changing.
                    if (MessageAndNoticeInfos != null) {
                        subscriber.onNext(MessageAndNoticeInfos);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<HTGZinfos>() {
            @Override
            public void onCompleted() {

                // The empty-state view is shown whenever lists is still empty after a request
                // finishes.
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
                // On error, lists and the adapter are left unchanged and only the refresh spinner
                // is stopped.
                ToastUtils.show(mContext, "连接异常，请重试");
                mPlvContent.onRefreshComplete();
            }

            @Override
            public void onNext(HTGZinfos MessageAndNoticeInfos) {
                deletedata(MessageAndNoticeInfos, page);
            }
        });

    }

    /**
     * Merges one response into lists. On the first non-empty load it appends everything. Later it
     * replaces entries whose infoId is already shown, then prepends the rest for page 0
     * (pull-down) or appends them for later pages.
     */
    private void deletedata(HTGZinfos MessageAndNoticeInfos, int page) {
        if (lists.size() == 0) {
            lists.addAll(MessageAndNoticeInfos.data.infoList);
            if (piclists.size() == 0) {
                for (int i = 0; i < MessageAndNoticeInfos.data.circlePictureList.size(); i++) {
                    piclists.add(MessageAndNoticeInfos.data.circlePictureList.get(i).circlePicture);
                }
                if (piclists.size() != 0) {
                    initheadView();
                }
            }
            // A first page with fewer than 10 items switches to pull-down only, so no further page
            // can be requested.
            if (MessageAndNoticeInfos.data.infoList.size() < 10) {
                mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            // beans starts as a copy of the response and loses each entry already present in
            // lists, leaving only unseen items.
            List<HTGZinfos.DataBean.InfoListBean> beans = new ArrayList<>();
            beans.addAll(MessageAndNoticeInfos.data.infoList);
            // j runs backwards so that beans.remove(j), a removal by index, removes the same
            // element as infoList.get(j); removing at a higher index never shifts lower ones.
            // Example: response [A,B,C] with B and C already shown: j=2 removes C, j=1 removes B,
            // leaving [A].
            for (int j = MessageAndNoticeInfos.data.infoList.size() - 1; j >= 0; j--) {
                for (int i = 0; i < lists.size(); i++) {
                    if (lists.get(i).infoId.equals(MessageAndNoticeInfos.data.infoList.get(j).infoId)) {
                        lists.set(i, MessageAndNoticeInfos.data.infoList.get(j));
                        beans.remove(j);
                        break;
                    }
                }
            }

            if (page == 0) {
                // Pull-down results go in front, keeping the response's own order among the new
                // items.
                lists.addAll(0, beans);
            } else {
                // A later page with nothing new is treated as the end. After 1000 ms the footer is
                // added, the spinner stopped, pull-up disabled and a finished toast shown.
                if (beans.size() == 0) {

                    mPlvContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.addFooterView(footview);
                            mPlvContent.onRefreshComplete();
                            mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            ToastUtils.show(mContext, "数据加载完毕");
                        }
                    }, 1000);
                } else {
                    lists.addAll(beans);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        initdata(0);
        // The spinner is also closed after 1000 ms even if the request is still running;
        // onCompleted calls onRefreshComplete again when it finishes.
        mPlvContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlvContent.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The next page index assumes 12 items per page. With 24 items, 24 % 12 == 0 gives page 2.
        // With 30 items there is a remainder, so the end-of-list path runs without any request.
        // With 0 items, page 0 is requested again.
        if (lists.size() % 12 == 0) {
            int page = lists.size() / 12;
            initdata(page);
        } else {
            mPlvContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.addFooterView(footview);
                    mPlvContent.onRefreshComplete();
                    mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    ToastUtils.show(mContext, "数据加载完毕");
                }
            }, 1000);


        }
    }

    /**
     * Stretches each banner image to fill its view and shows a fallback drawable if Glide fails to
     * load the path.
     */
    public class GlideImageLoade extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            //Glide 加载图片简单用法
            Glide.with(context).load(path).error(R.drawable.test_jiaoxuegg).into(imageView);

        }
    }


}
