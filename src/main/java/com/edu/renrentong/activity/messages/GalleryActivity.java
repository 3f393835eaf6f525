package com.edu.renrentong.activity.messages;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.GalleryAdapter;
import com.edu.renrentong.entity.ResDescription;

/**
 * 图片浏览-滑动浏览图片
 */
public class GalleryActivity extends BaseActivity {


    private GalleryAdapter galleryAdapter;
    private ViewPager pic_gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery);
        initTitle();
        initGallery();
        loadData();
    }

    /**
     * 头部
     */
    private void initTitle() {
        ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView activityTitleTv = (TextView) findViewById(R.id.title);
        activityTitleTv.setText("查看图片");
    }

    /**
     * 初始化图片浏览控件
     */
    private void initGallery() {
        pic_gallery = (ViewPager) findViewById(R.id.pic_pager);

    }

    /**
     * 加载展示数据
     */
    private void loadData() {
        RRTApplication app = (RRTApplication) getApplicationContext();
        Object resObject = app.getGlobData().get("resourses");
        if (resObject != null) {
            ResDescription res = (ResDescription) resObject;
            if (res != null && res.hasContent()) {
                galleryAdapter = new GalleryAdapter(getContext(), res.res_list);
                pic_gallery.setAdapter(galleryAdapter);
                pic_gallery.setCurrentItem(0);
            }
        }


    }
}
