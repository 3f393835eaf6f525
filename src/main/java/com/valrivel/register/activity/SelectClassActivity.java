/*
 * Lets the user pick a grade and then a class in the school whose id arrives in the intent, then
 * hands both to the confirmation screen. onCreate builds the two lists, starting with an empty
 * class list, and asks the server for the school's grades. When the grades arrive, the first grade
 * is selected and its classes fill the right-hand list. Tapping a grade swaps the class list, and
 * tapping a class checks it and unchecks the class picked before. The complete button saves the
 * grade and class to preferences and opens ShowAllInputInfoActivity.
 */
package com.valrivel.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.util.PreferencesUtils;
import com.valrivel.register.adapter.ClassAdapter;
import com.valrivel.register.adapter.GradeAdapter;
import com.valrivel.register.api.RegistApi;
import com.valrivel.register.business.RegisterCacheManage;
import com.valrivel.register.entity.GradeInfo;

import java.util.Collections;
import java.util.List;

/**
 * 
 * 班级列表
 * 
 */
public class SelectClassActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * lv_parent lists the grades and lv_child lists the classes of curGradeInfo; onItemClick tells
     * them apart by view id.
     */
    private ListView lv_parent;
    private ListView lv_child;

    /**
     * Starts as an empty placeholder so initView can give the class adapter a list before the
     * server answers. It is replaced by whichever grade is selected.
     */
    private GradeInfo curGradeInfo = new GradeInfo();
    /**
     * The class tapped most recently. It is not cleared when another grade is chosen, which is why
     * doNext checks that it belongs to the grade shown.
     */
    private GradeInfo.ClassInfo curClass;
    /**
     * The previous pick, kept so its isChecked flag can be cleared on the next tap, even when that
     * tap is in another grade.
     */
    private GradeInfo.ClassInfo lastClass;

    /**
     * gradeInfoAdapter is only created in gradeInfoListener, once a non-empty grade list has
     * arrived.
     */
    private GradeAdapter gradeInfoAdapter;
    private ClassAdapter classAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets ShowAllInputInfoActivity close every registration screen at once
        // after a successful sign-up.
        RegisterCacheManage.getInstance().addRegisterActivity(this);
        setContentView(R.layout.act_select_city);
        // initView must run before loadData, because the response listener needs lv_parent and
        // classAdapter to exist.
        initView();
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The progress dialog is dismissed in gradeInfoListener when the grades arrive.
        this.showPD(R.string.waiting);
        Bundle  extras = getIntent().getExtras();
        // Stays empty when the intent has no extras; SelectSchoolActivity passes the id under this
        // same key.
        String school_id= "";
        if (extras != null) {
            school_id = extras.getString("school_id");
        }
        RegistApi.querySchoolClass(getContext(),school_id, gradeInfoListener, getDefaultErrorListener());
    }

    /**
     * 默认选中指定年级并显示其班级
     */
    private void selectDefult(int row) {
        // With row 0, the first grade is highlighted, becomes curGradeInfo and its classes are
        // shown.
        gradeInfoAdapter.setSelectedPosition(row);
        gradeInfoAdapter.notifyDataSetInvalidated();
        curGradeInfo = (GradeInfo) gradeInfoAdapter.getItem(row);
        classAdapter.setList(curGradeInfo.shoolClasses);
    }

    private void initView() {
        ImageButton btnReturn = (ImageButton) findViewById(R.id.image_btn_left);
        Button btnNext = (Button) findViewById(R.id.btn_right);
        btnReturn.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText(R.string.complete);
        btnReturn.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.select_class);

        lv_parent = (ListView) findViewById(R.id.lv_parent);
        lv_child = (ListView) findViewById(R.id.lv_child);
        lv_parent.setOnItemClickListener(this);
        // The empty list stands in until a grade is selected.
        curGradeInfo.shoolClasses = Collections.emptyList();
        classAdapter = new ClassAdapter(getContext(), curGradeInfo.shoolClasses);
        lv_child.setAdapter(classAdapter);
        lv_child.setOnItemClickListener(this);
    }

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
        // A class must be picked, still checked and in the grade shown. Switching grades does not
        // reset curClass.
        if (curClass != null && curClass.isChecked && curGradeInfo.shoolClasses != null
                && curGradeInfo.shoolClasses.contains(curClass)) {
            // ShowAllInputInfoActivity later reads the class back from "regist_class" to get the
            // school, grade and class codes for submission.
            PreferencesUtils.storeObject(getContext(),"regist_grade",curGradeInfo);
            PreferencesUtils.storeObject(getContext(),"regist_class",curClass);
            startActivity(new Intent(this, ShowAllInputInfoActivity.class));
        } else {
            showToast("请选择班级");
        }
    }

    /**
     * Volley calls this with the grade list. A null or empty list only closes the progress dialog
     * and leaves the grade list without an adapter.
     */
    private Response.Listener<List<GradeInfo>> gradeInfoListener = new Response.Listener<List<GradeInfo>>() {
        @Override
        public void onResponse(List<GradeInfo> response) {
            dismissPD();
            if (response != null && response.size() > 0) {
                gradeInfoAdapter = new GradeAdapter(getContext(), response, lv_parent);
                lv_parent.setAdapter(gradeInfoAdapter);
                selectDefult(0);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_parent:
                gradeInfoAdapter.setSelectedPosition(position);
                // notifyDataSetChanged redraws the grade rows so the highlight moves to the tapped
                // grade.
                gradeInfoAdapter.notifyDataSetChanged();
                this.curGradeInfo = (GradeInfo) parent.getItemAtPosition(position);
                classAdapter.setList(curGradeInfo.shoolClasses);
                lv_child.setOnItemClickListener(this);
                break;
            case R.id.lv_child:
                // Example: tap class A, then class B. A.isChecked becomes false, B.isChecked
                // becomes true and lastClass becomes B, so at most one class carries the flag.
                if(lastClass != null){
                    lastClass.isChecked = false;
                }
                curClass = (GradeInfo.ClassInfo) parent.getItemAtPosition(position);
                curClass.isChecked = true;
                // The flag is stored on the ClassInfo object itself, so the adapter has to be told
                // to redraw the check marks.
                classAdapter.notifyDataSetChanged();
                lastClass = curClass;
                break;
        }
    }
}
