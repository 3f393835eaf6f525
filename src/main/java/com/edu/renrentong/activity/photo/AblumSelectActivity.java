/*
 * Lists the image folders on the device, read through AlbumTool, and returns the one the user
 * picks. onCreate loads the folder list on the main thread in initdata, then initadapter binds it
 * to the list view. Tapping a row passes that folder to tool.getFolder and puts the result in the
 * "data" extra. The activity then finishes with result code 99. The right-hand button cancels
 * without a result.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.util.AlbumTool;
import com.edu.renrentong.util.ImageFolder;

import java.util.ArrayList;

/**
 * 选择相册  加载本地相册列表
 */
public class AblumSelectActivity extends BaseActivity implements View.OnClickListener {

    private Context mctx;
    private TextView title;
    private Button mBtnRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ablum_select);
        mctx = this;
        // initadapter needs list from initdata, and the item click listener needs both list and
        // tool, so this order matters.
        initView();
        initdata();
        initadapter();
    }

    private ListView lv_album_list;

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText("选择相册");
        mBtnRight = (Button) findViewById(R.id.tv_right_action);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("取消");
        mBtnRight.setOnClickListener(this);
        lv_album_list = (ListView) findViewById(R.id.lv_album_list);
        lv_album_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This list has no header view, so the position i indexes list directly, unlike
                // AblumListActivity where a header takes position 0.
                ImageFolder imageFolder = list.get(i);
                // The caller receives the folder that getFolder returns, not the list entry.
                ImageFolder folder = tool.getFolder(mctx, imageFolder);
                Intent intent = new Intent();
                intent.putExtra("data", folder);
                setResult(99, intent);
                finish();
            }
        });
    }

    private AlbumTool tool;
    private ArrayList<ImageFolder> list;

    private void initdata() {
        tool = new AlbumTool(mctx);
        list = tool.getAlbums(mctx);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right_action:
                finish();
                break;

            default:
                break;
        }
    }

    private AblumListAdapter adapter;

    /**
     * onCreate calls this once, so the adapter is created here; the notify branch only runs on a
     * repeat call.
     */
    private void initadapter() {
        if (adapter == null) {
            adapter = new AblumListAdapter(mctx, list);
            lv_album_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class AblumListAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<ImageFolder> list;

        public AblumListAdapter(Context ctx, ArrayList<ImageFolder> albumList) {
            this.ctx = ctx;
            list = albumList;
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
            ImageFolder bean = list.get(i);
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(ctx, R.layout.item_ablum_list, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setdata(bean);
            return view;
        }

        public class ViewHolder {
            public ImageView mTvImg;
            public TextView mTvDesc;
            public TextView mTvNum;
            public View rootView;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.mTvImg = (ImageView) rootView.findViewById(R.id.tv_img);
                this.mTvDesc = (TextView) rootView.findViewById(R.id.tv_desc);
                this.mTvNum = (TextView) rootView.findViewById(R.id.tv_num);
            }

            /**
             * Shows the folder's directory text and image count, and loads its first image as the
             * thumbnail, with moren as the error image.
             */
            public void setdata(ImageFolder data) {
                mTvDesc.setText(data.getDir());
                mTvNum.setText(String.valueOf(data.getCount()));
                Glide.with(ctx).load(data.getFirstImagePath()).error(R.drawable.moren).into(mTvImg);
            }
        }
    }
}
