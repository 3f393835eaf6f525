/*
 * Loads the schools of one area for each study stage, one stage after another, and only then shows
 * them as tabs in a ViewPager. The area id comes from the intent and is kept in a static field.
 * Each response stores that stage's schools in schoolMap and starts the request for the next
 * stage. Once the map holds as many entries as there are stages, the fragments are built and the
 * tab strip is attached. The next button saves the school the adapter reports as selected and
 * opens SelectClassActivity with its id.
 */
package com.valrivel.register.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseFragmentActivity;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.widget.indicator.PagerSlidingTabStrip;
import com.valrivel.register.adapter.SchoolPageAdapter;
import com.valrivel.register.api.RegistApi;
import com.valrivel.register.business.RegisterCacheManage;
import com.valrivel.register.entity.School;
import com.valrivel.register.entity.StuStage;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 选择学校
 */
public class SelectSchoolActivity extends BaseFragmentActivity implements View.OnClickListener {

    private FragmentManager fm;// Fragment 管理器
    private SchoolPageAdapter schoolPageAdapter;
    private ViewPager mViewPager;

    /**
     * tabs holds every StuStage value in declaration order. Because schoolMap is a LinkedHashMap,
     * it keeps the order in which stages were loaded, which is also the tab order.
     */
    private List<StuStage> tabs;
    private Map<StuStage, List<School>> schoolMap = new LinkedHashMap<StuStage, List<School>>();
    private PagerSlidingTabStrip tab_indicator;
    /**区域{城市/区}*/
    public static String areaId ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegisterCacheManage.getInstance().addRegisterActivity(this);
        setContentView(R.layout.act_select_school);
        initControl();
        initViewPager();
    }

    private void initControl() {
        ImageButton btnReturn = (ImageButton) findViewById(R.id.image_btn_left);
        Button btnNext = (Button) findViewById(R.id.btn_right);
        btnReturn.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText(R.string.next);
        btnReturn.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.select_school);

        tab_indicator = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
    }

    private void initViewPager() {
       
        Bundle  extras = getIntent().getExtras();
        // An absent or empty "areaId" extra leaves the earlier value in place.
        if (extras != null && !TextUtils.isEmpty(extras.getString("areaId"))) {
            areaId = extras.getString("areaId");
        }
        fm = getSupportFragmentManager();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        tabs = Arrays.asList(StuStage.values());
        mViewPager.setOffscreenPageLimit(0);
        schoolPageAdapter = new SchoolPageAdapter(this,tabs);
        mViewPager.setAdapter(schoolPageAdapter);
        // The dialog stays up until every stage is loaded or a request fails.
        showPD(R.string.waiting);
        // Starts the chain at the first stage. Each later stage is requested from the previous
        // stage's response.
        loadTab(0, tabs.get(0));
    }

    /* 依次加载各学段的学校，全部加载完后再显示 */
    public void loadTab(final int pos, final StuStage stuStage) {
        // Completion is decided by count: each stage key is put once, so the size equals
        // tabs.size() only after every stage has answered.
        if (schoolMap.size() == tabs.size()) {
            dismissPD();
            // Old fragments and pages are removed before the full map is turned into fragments, so
            // tabs are not added twice.
            schoolPageAdapter.clear();
            mViewPager.removeAllViews();
            schoolPageAdapter.addFragment(schoolMap);
            tab_indicator.setViewPager(mViewPager);
            mViewPager.setCurrentItem(0);
        } else {
            // 保存当前学段的学校并加载下一个学段
            Response.Listener<List<School>> schoolListener = new Response.Listener<List<School>>() {
                @Override
                public void onResponse(List<School> response) {
                    if (schoolPageAdapter != null) {
                        schoolMap.put(stuStage, response);
                        // The modulo wraps the index. With 3 stages, the response for pos 2 gives
                        // nextPos 0, but the map is full by then, so that call takes the
                        // completion branch and sends no request.
                        int nextPos = (pos + 1) % tabs.size();
                        loadTab(nextPos, tabs.get(nextPos));
                    }
                }
            };
            // Each stage is queried by its code. A failure goes to errorListener, which ends the
            // chain and leaves no tabs built.
            RegistApi.querySchool(getContext(),areaId, stuStage.getCode(), schoolListener, errorListener);
        }
    }
    
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Closing the dialog here keeps the screen usable after a failed stage; the message
            // comes from ErrorHelper.
            dismissPD();
            String msg = new ErrorHelper().getMessage(getContext(),error);
            showToast(msg);
            
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_btn_left:
                finish();
                break;
            case R.id.btn_right:
                doNext();
                break;
        }
    }

    /**
     * 进行下一步
     */
    private void doNext() {
        School curSchool = schoolPageAdapter.getCurSchool();
        // A school with an empty id is treated as no selection.
        if (curSchool != null && !TextUtils.isEmpty(curSchool.schoolId)) {
            PreferencesUtils.storeObject(getContext(),"regist_shool",curSchool);
            Bundle pBundle = new Bundle();
            // SelectClassActivity reads this same "school_id" key in loadData.
            pBundle.putString("school_id", curSchool.schoolId);
            openActivity(SelectClassActivity.class,pBundle);
        }else{
            showToast("请选择学校");
        }
    }
}
