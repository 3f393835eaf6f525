package com.edu.renrentong.activity.messages;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.base.BaseFragmentActivity;
import com.edu.renrentong.adapter.GifPageAdapter;
import com.edu.renrentong.entity.ResDescription;
import com.edu.renrentong.entity.VcomResourse;

import java.util.List;

public class GifActivity extends BaseFragmentActivity {
    private GifPageAdapter gifAdapter;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gif);
        initTitle();
        initViewPager();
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
     * 加载数据
     */
    private void loadData() {
        RRTApplication app = (RRTApplication) getApplicationContext();
        Object resObject = app.getGlobData().get("resourses");
        if (resObject != null) {
            ResDescription res = (ResDescription) resObject;
            if (res != null && res.hasContent()) {
                loadGifs(res.res_list);
            }
        }
    }

    private void loadGifs(List<VcomResourse> res_list) {
        gifAdapter.Clear();
        mViewPager.removeAllViews();
        gifAdapter.addFragment(res_list);
        mViewPager.setCurrentItem(0);
    }


    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        gifAdapter = new GifPageAdapter(this);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(gifAdapter);
    }
}
