/*
 * Shows one album's photos grouped by upload day, with the album name, description and cover in a
 * list header. initData reads the album fields from the launching intent. An album count of zero
 * shows the empty layout without any request; otherwise getdata fetches page 0 on a worker thread.
 * The handler then stores the reply in info on the main thread and rebuilds the list through
 * setData and initAdapter. The upload, edit, manager and picture screens start from here, and
 * onActivityResult branches on their result code to update the header, reload, or pass an album
 * deletion back to the caller.
 */
package com.edu.renrentong.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.AblumInfo;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.FixedGridView;
import com.edu.renrentong.widget.page.FixedImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 班级相册
 *
 */
public class AblumDtailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private Context mctx;
    private View header;
    private TextView tv_name,tv_desc,tvedit;
    private ImageView bt_back,iv_header,iv_more;
    private Button btcreat,bt_sc;
    private ListView listView;
    /**
     * ablumNum is the photo count given by the caller; zero selects the empty layout, and handler
     * resets it to zero when the server returns no day groups.
     */
    private int ablumId,ablumNum;
    /**
     * otherId is empty or null for the user's own album and set when viewing someone else's, and
     * it decides which edit, upload and menu controls show; src holds the cover address from the
     * intent or a later edit.
     */
    private String otherId,ablumName,desc,src;
    /**
     * This holds the last album reply; it is null until a load succeeds and again after a failed
     * one, so the click handlers fall back to the intent extras whenever it is null.
     */
    private AblumInfo info;
    private PullToRefreshListView ptlv_photo;
    private MyPhotoAdapter adapter ;
    private SelectMorePopupWindow mpw;
    private RelativeLayout rlnull,rltitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ablum_dtail);
        mctx = this;
        initView();
        initData();
    }

    private void initView()
    {
        ptlv_photo = (PullToRefreshListView) this.findViewById(R.id.ptlv_photo);
        listView = ptlv_photo.getRefreshableView();
        header = View.inflate(mctx, R.layout.header_ablum_dtail,null);
        listView.addHeaderView(header);
        View footer = View.inflate(mctx, R.layout.item_footer, null);
        listView.addFooterView(footer);
        listView.setBackgroundResource(R.color.white);
        listView.setDivider(null);

        bt_back = (ImageView) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        tvedit = (TextView) findViewById(R.id.tv_edit);
        tvedit.setOnClickListener(this);
        btcreat = (Button) findViewById(R.id.bt_creat);
        btcreat.setOnClickListener(this);

        // These views live in the inflated list header, not the activity layout, so they are
        // looked up through header and scroll with the list.
        tv_name = (TextView) header.findViewById(R.id.tv_name);
        tv_desc = (TextView) header.findViewById(R.id.tv_desc);
        iv_header = (ImageView) header.findViewById(R.id.iv_header);
        bt_sc = (Button) header.findViewById(R.id.bt_sc);
        bt_sc.setOnClickListener(this);
        rlnull = (RelativeLayout) findViewById(R.id.rl_photo_null);
        rltitle = (RelativeLayout) findViewById(R.id.rl_title);

        ptlv_photo.setOnRefreshListener(this);
        ptlv_photo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {


                // The title bar colour follows the first visible list position: 0 gives a
                // transparent bar, 1 the blue background, and 2 or more the theme colour, so once
                // position 3 is first the bar is theme_default.
                if(i>1){
                    rltitle.setBackgroundResource(R.color.theme_default);
                }else if(i==1){
                    rltitle.setBackgroundResource(R.color.blue_bg);
                }else{
                    //透明颜色
                    rltitle.setBackgroundColor(0x00000000);
                }

            }
        });
    }

    private void initData()
    {
        // getExtras() must be non-null, so the starter has to put at least one extra; missing int
        // keys read as 0, which means an absent ablumNum takes the empty-album path.
        ablumId = getIntent().getExtras().getInt("ablumId");
        ablumNum = getIntent().getExtras().getInt("ablumNum");
        otherId = getIntent().getExtras().getString("otherId");
        ablumName = getIntent().getExtras().getString("ablumName");
        desc = getIntent().getExtras().getString("desc");
        src = getIntent().getExtras().getString("src");

        // No request is made for an empty album; the owner sees the edit text, while for another
        // user both the edit text and the upload button are hidden.
        if(ablumNum == 0){
            //班级--空相册   个人--空相册
            iv_more.setVisibility(View.GONE);
            ptlv_photo.setVisibility(View.GONE);
            rlnull.setVisibility(View.VISIBLE);
            rltitle.setBackgroundResource(R.color.theme_default);
            if(TextUtils.isEmpty(otherId)){
                //本人
                tvedit.setVisibility(View.VISIBLE);
            }else {
                //他人
                tvedit.setVisibility(View.GONE);
                findViewById(R.id.bt_creat).setVisibility(View.GONE);
            }

        }else{
            //班级--有数据     ---中间管理按钮
            //他人--有数据     ---右边菜单按钮
            if(!TextUtils.isEmpty(otherId)){
                //他人
                iv_more.setVisibility(View.GONE);
                bt_sc.setVisibility(View.GONE);
            }else{
                //本人
                iv_more.setVisibility(View.VISIBLE);
                bt_sc.setVisibility(View.VISIBLE);
            }
            ptlv_photo.setVisibility(View.VISIBLE);
            tvedit.setVisibility(View.GONE);
            rlnull.setVisibility(View.GONE);
            // The progress dialog is closed in each branch of handler that processes the reply.
            showPD("加载中...");
            getdata(ablumId,0);
        }
    }

    private void getdata(final int ablumId, final int num)
    {
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                try {
                    // User and domain are read on the worker thread for each load; every caller
                    // here passes pageIndex 0, so each load replaces the whole list rather than
                    // adding a page.
                    String url = ProcessUtil.getUser(mctx).getDomain().getBss_url() + "/rrtzone/interface/getAlbumPicture.action";
                    JSONObject obj = new JSONObject();
                    obj.put("albumId",String.valueOf(ablumId));
                    obj.put("pageIndex",num);

                    String param = obj.toString();
                    AblumInfo ablumInfo = HttpUtils.getAblumDtail(mctx,url,param);
                    Message mg = new Message();
                    mg.what = 0;
                    mg.obj = ablumInfo;
                    handler.sendMessage(mg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // No album: the spinner closes and the time-out toast shows.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the user has left the album is dropped.
            if(msg.what==0 && !isFinishing())
            {
                // Clearing adapter makes initAdapter build a new adapter bound to the new
                // timeList, instead of notifying one that still holds the previous list.
                adapter = null;
                info = (AblumInfo) msg.obj;
                if(info == null){
                    dismissPD();
                    showToast("网络超时，请重新连接");
                }else{
                    // A successful reply with no day groups switches to the empty layout and
                    // clears src, so later uploads and edits are given an empty cover.
                    if(info.timeList.size()==0 ){
                        dismissPD();
                        //空相册
                        src = "";
                        ablumNum = 0;
                        iv_more.setVisibility(View.GONE);
                        rlnull.setVisibility(View.VISIBLE);
                        ptlv_photo.setVisibility(View.GONE);
                        tvedit.setVisibility(View.VISIBLE);
                        rltitle.setBackgroundResource(R.color.theme_default);
                    }else{

                        setData();
                        initAdapter();
                        dismissPD();
                    }
                }
            }
        }
    };

    private void setData() {
        tv_name.setText(info.albumName);
        tv_desc.setText(info.albumDescription);
        // Glide shows the moren drawable if the cover cannot be loaded.
        Glide.with(mctx).load(info.albumCover).error(R.drawable.moren).into(iv_header);
    }

    private void initAdapter() {
        if(adapter == null){
            adapter = new MyPhotoAdapter(mctx,info.timeList);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Each child screen gets its own request code, from 0 to 3, but onActivityResult
            // branches only on the result code.
            case R.id.bt_creat:
                Intent upload = new Intent(mctx,UpLoadPhotoActivity.class);
                upload.putExtra("id",String.valueOf(ablumId));
                upload.putExtra("name",ablumName);
                upload.putExtra("src",src);
                startActivityForResult(upload,1);
                break;
            case R.id.bt_back:
                finish();
                break;
            case R.id.iv_more:
                //右上角menu popupowindow显示
                showpop(this);
                break;
            case R.id.tv_edit:
                startedit();
                break;
            case R.id.bt_sc:
                Intent intent = new Intent(mctx,UpLoadPhotoActivity.class);
                intent.putExtra("id",String.valueOf(ablumId));
                // Loaded server values are preferred; the intent extras are used until the first
                // successful load.
                intent.putExtra("name",info != null ? info.albumName : ablumName);
                intent.putExtra("src",info != null ? info.albumCover : src);
                startActivityForResult(intent,0);
                break;
        }
    }

    public void startedit() {
        //编辑相册信息
        Intent intent = new Intent(mctx,AblumEditActivity.class);
        intent.putExtra("title",ablumName);
        intent.putExtra("id",ablumId);

        // When loaded data has at least one day group, num is sent as 10 and the description comes
        // from the server; otherwise the intent's count and description are sent.
        if(info!=null && info.timeList.size()!=0){
            intent.putExtra("num",10);
            intent.putExtra("desc",info.albumDescription);
        }else{
            intent.putExtra("num",ablumNum);
            intent.putExtra("desc",desc);
        }
        intent.putExtra("src",src);
        startActivityForResult(intent,2);
    }

    /**
     * Opens the manager in manage mode with the album id and the current cover; its result comes
     * back with request code 3.
     */
    public void startmanager() {
        Intent intent = new Intent(mctx, PhotoManagerActivity.class);
        intent.putExtra("ablumId",ablumId);
        intent.putExtra("manager",true);
        if(info != null){
            intent.putExtra("cover",info.albumCover);
        }else{
            intent.putExtra("cover",src);
        }
        startActivityForResult(intent,3);
    }

    private void showpop(Activity act) {
        // A new popup is built on every tap and positioned below the menu icon.
        mpw = new SelectMorePopupWindow(act);
        mpw.setPositonDownTitle(act.findViewById(R.id.iv_more));
    }

    /**
     * Only the result code is examined; any code other than 100, 666 or 333, including a cancelled
     * child screen, reloads page 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited name, description and cover are shown at once and copied into info, so later
        // launches pass the new values without a reload.
        if(resultCode==100){
            //相册信息修改
            ablumName = data.getStringExtra("name");
            desc = data.getStringExtra("desc");
            tv_name.setText(ablumName);
            tv_desc.setText(desc);
            src = data.getStringExtra("src");
            if(info != null){
                info.albumName = ablumName;
                info.albumDescription = desc;
                info.albumCover = src;
            }
            Glide.with(mctx).load(src).error(R.drawable.moren).into(iv_header);
        }else if(resultCode == 666){
            //上传照片成功
            ptlv_photo.setVisibility(View.VISIBLE);
            // The list views are made visible before the reload, so the fetched photos appear
            // where the empty layout was.
            tvedit.setVisibility(View.GONE);
            rlnull.setVisibility(View.GONE);
            iv_more.setVisibility(View.VISIBLE);
            getdata(ablumId, 0);
        }else if(resultCode == 333){
            //删除相册
            setResult(333,new Intent().putExtra("id",ablumId));
            finish();
        }else{
            //删除照片
            getdata(ablumId, 0);
        }
    }

    /**
     * Adapter with one row per upload day, each row holding a grid of that day's pictures; it
     * keeps the list reference passed to it.
     */
    private class MyPhotoAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<AblumInfo.TimeListBean> list;

    public MyPhotoAdapter(Context mctx, ArrayList<AblumInfo.TimeListBean> pictureList)
    {
        this.ctx = mctx;
        this.list = pictureList;
    }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, but a new grid adapter is set every time, so the grid
            // always shows row i's pictures.
            if(view==null){
                view = View.inflate(ctx,R.layout.item_ablum_dtail,null);
            }
            TextView tvtime = (TextView) view.findViewById(R.id.tv_time);
            String time = list.get(i).uploadTime;
            String curtime = DateUtil.getCurrentDate();
            long days = DateUtil.getIntervalDays(time, curtime);
            // A gap of 0 days shows the today label, any other value of 1 or less, including
            // negative ones, shows the yesterday label, and larger gaps show the raw upload time;
            // for example 1 gives yesterday and 3 gives the time string.
            if(days==0){
                //今天
                tvtime.setText("今天");
            }else if(days<=1){
                tvtime.setText("昨天");
            }else{
                tvtime.setText(time);
            }
            FixedGridView fgv = (FixedGridView) view.findViewById(R.id.fgv_photo);
            PhotoDtailAdapter adapter = new PhotoDtailAdapter(ctx,list.get(i).pictureList);
            fgv.setAdapter(adapter);
            return view;
        }
    }


    /**
     * Fills one day's grid, and each picture opens the viewer for that day only.
     */
    private class PhotoDtailAdapter extends BaseAdapter{
        private Context ctx;
        private ArrayList<AblumInfo.TimeListBean.PictureListBean> list;

        public PhotoDtailAdapter(Context ctx, ArrayList<AblumInfo.TimeListBean.PictureListBean> list)
        {
            this.ctx = ctx;
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if(view==null){
                view = View.inflate(ctx,R.layout.item_pic_show,null);
            }
            FixedImageView iv = (FixedImageView) view.findViewById(R.id.iv_show);
            String url = list.get(i).pictureAddress;
            Glide.with(ctx).load(url).error(R.drawable.moren).into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ctx,PicDtailActivity.class);
                    // num is the index within this day's list and piclist is that same list, so
                    // the viewer starts at the tapped picture among that day's pictures.
                    intent.putExtra("num",i);
                    intent.putExtra("other",otherId);
                    intent.putExtra("ablumId",ablumId);
                    if(info != null){
                        intent.putExtra("cover",info.albumCover);
                    }else{
                        intent.putExtra("cover",src);
                    }
                    intent.putParcelableArrayListExtra("piclist",list);
                    startAct(intent);
                }
            });
            return view;
        }
    }

    /**
     * The refresh indicator closes after one second whether or not the reload has finished; the
     * list changes later, when handler receives the reply.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //下拉刷新
        getdata(ablumId, 0);
        ptlv_photo.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptlv_photo.onRefreshComplete();
            }
        },1000);
    }

    /**
     * Pulling up requests nothing further and closes the indicator at once.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //上拉加载
        ptlv_photo.onRefreshComplete();
    }
}
