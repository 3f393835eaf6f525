/*
 * Shows everything gathered during registration as label/value rows and submits the registration
 * when the user confirms. onCreate builds the rows from the city, school, SN, account and business
 * services. The confirm button calls submitRegister, which reads the class saved by
 * SelectClassActivity and sends it with the SN info and account info. On success, a dialog with a
 * message chosen by business type appears. Its button signs the user in through SignInActivity,
 * clears the registration cache and closes all registration screens.
 */
package com.valrivel.register.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.SignInActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.register.adapter.CheckAllInputInfoGridViewAdapter;
import com.valrivel.register.api.RegistApi;
import com.valrivel.register.business.AcountInfoServcie;
import com.valrivel.register.business.AreaServcie;
import com.valrivel.register.business.BusinessServcie;
import com.valrivel.register.business.CityService;
import com.valrivel.register.business.RegisterCacheManage;
import com.valrivel.register.business.ScanServcie;
import com.valrivel.register.business.SchoolService;
import com.valrivel.register.entity.AcountInfo;
import com.valrivel.register.entity.Area;
import com.valrivel.register.entity.City;
import com.valrivel.register.entity.GradeInfo;
import com.valrivel.register.entity.SNInfo;
import com.valrivel.register.entity.School;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 显示用户输入的所有信息
 * 
 */
public class ShowAllInputInfoActivity extends BaseActivity implements InterfaceRegisterOper {

    /**
     * Read once in onCreate and used by the sign-in click handler. The other methods ask
     * BusinessServcie again each time.
     */
    private int businessType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so closeRegisterActivitys can close this screen together with the earlier
        // steps.
        RegisterCacheManage.getInstance().addRegisterActivity(this);
        setContentView(R.layout.act_register_showallinputinfo);
        ((TextView) findViewById(R.id.title)).setText(R.string.registercheckallinputinfotitletip);
        showFanhui();
        showNextButton();
        showAllInputInfo();

        // Assigned after showAllInputInfo has run; that method queries the business type itself,
        // so the order does not affect the rows.
        businessType = BusinessServcie.getInstance().getCurBusinessType(ShowAllInputInfoActivity.this);
    }

    /**
     * 提交注冊
     */
    private void submitRegister() {
        // Both listeners below dismiss this progress dialog.
        DialogUtil.getInstance().showProgressDialog(this, getString(R.string.registersubmitregistertip));

        // Written by SelectClassActivity.doNext under "regist_class"; it supplies the school id,
        // grade code and class code for the request.
        final GradeInfo.ClassInfo selClassInfo = (GradeInfo.ClassInfo) PreferencesUtils.getObject(getContext(),"regist_class");
        // 提交完成监听
        Response.Listener<CodeMessage> successListener = new Response.Listener<CodeMessage>() {
            @Override
            public void onResponse(CodeMessage result) {
                DialogUtil.getInstance().dismissProgressDialog();
                // A null result only closes the dialog; the success dialog is not shown.
                if (result != null) {
                    showRegisterSuccessInfo();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any exception raised while handling the error is caught and only printed.
                try {
                    DialogUtil.getInstance().dismissProgressDialog();
                    String msg = new ErrorHelper().getMessage(getContext(), error);
                    showToast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Sends the scanned SN info, the selected class's school, grade and class codes and the
        // account info in one request.
        RegistApi.registeForElectronicCard(this, ScanServcie.getInstance().getSninfo(this), selClassInfo.schoolId,
                selClassInfo.gradeCode, selClassInfo.classCode, AcountInfoServcie.getInstance().getAcountInfo(this),
                successListener, errorListener);

    }

    /**
     * 
     * 显示注册成功信息
     */
    private void showRegisterSuccessInfo() {

        Dialog showinputwarndlg = DialogUtil.getInstance().showNotitleCustoDialogInWindowCenter(this,
                R.layout.act_register_wenxintishi, Gravity.CENTER, 1.0f);

        TextView tv_resultinfo = (TextView) showinputwarndlg.findViewById(R.id.showinfo);

        AcountInfo ai = AcountInfoServcie.getInstance().getAcountInfo(this);
        if (ai != null) {
            
            // The default message is used unless the business type is 3, 2 or 4, each of which
            // picks its own string resource.
            String info = getResources().getString(R.string.registe_result_dianzixueshengzheng);
            if (BusinessServcie.getInstance().getCurBusinessType(this) == 3) {
                info = getResources().getString(R.string.registe_result_pingantong);
            } else if (BusinessServcie.getInstance().getCurBusinessType(this) == 2) {
                info = getResources().getString(R.string.registe_result_renrentong);
            } else if (BusinessServcie.getInstance().getCurBusinessType(this) == 4) {
                info = getResources().getString(R.string.registe_result_xuexika);
            }
                
            // The message is formatted with the first parent mobile. For type 4 with that number
            // empty, the student mobile is used instead.
            String strinfo = String.format(info, ai.getParentmobile1());
            if (BusinessServcie.getInstance().getCurBusinessType(this) == 4
                    && TextUtils.isEmpty(ai.getParentmobile1())) {
                strinfo = String.format(info, ai.getStudentmobile());
            }
            // Html.fromHtml lets the string resource carry markup into the TextView.
            tv_resultinfo.setText(Html.fromHtml(strinfo));

            showinputwarndlg.findViewById(R.id.lijidenglu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The account is read again at click time for the login details.
                    AcountInfo ai = AcountInfoServcie.getInstance().getAcountInfo(ShowAllInputInfoActivity.this);
                    Intent it = new Intent(ShowAllInputInfoActivity.this, SignInActivity.class);
                    it.putExtra("autologin", "1");
                    String user_name = "";
                    String user_password = "";

                    // The same fallback as in the message: type 4 with no first parent mobile
                    // signs in with the student mobile.
                    user_name = ai.getParentmobile1();
                    if (TextUtils.isEmpty(user_name) && businessType == 4) {
                        user_name = ai.getStudentmobile();
                    }
                    // 初始密码为手机号后六位
                    try {
                        // The password is the last six characters of the user name: "12345678901"
                        // gives "678901". A shorter name makes substring throw, the catch prints
                        // it, and the password stays empty.
                        user_password = user_name.substring(user_name.length() - 6, user_name.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    it.putExtra("user_name", user_name);
                    it.putExtra("user_password", user_password);

                    // 清空数据
                    RegisterCacheManage.getInstance().cleanRegisterCacheData(ShowAllInputInfoActivity.this);
                    RegisterCacheManage.getInstance().closeRegisterActivitys();

                    startActivity(it);
                    finish();
                }
            });

        } else {
            ((Button) showinputwarndlg.findViewById(R.id.lijidenglu)).setText(" 关  闭 ");
            showinputwarndlg.findViewById(R.id.lijidenglu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        }
    }

    /**
     * 
     * 显示输入的所有信息
     * 
     */
    private void showAllInputInfo() {
        // Each value is fetched separately, and rows for city, area, school, grade and class are
        // added only when that value is non-null.
        City curCity = new CityService().getCurCity(this);
        Area curArea = new CityService().getCurArea(this);
        School curSchool = SchoolService.getInstance().getCurSchool(this);
        GradeInfo curGradeInfo = SchoolService.getInstance().getCurGradeInfo(this);
        GradeInfo.ClassInfo classInfo = SchoolService.getInstance().getCurClassInfo(this);
        // Each row is a two-element array of label then value, in display order.
        List<String[]> list = new ArrayList<String[]>();

        String tempbusinessNamestr = BusinessServcie.getInstance().getCurBusinessName(this);
        list.add(new String[] { "业务类型:", tempbusinessNamestr });

        // The SN row is left out for business type 2, and also when no SN info is stored.
        if(BusinessServcie.getInstance().getCurBusinessType(this)!=2){
            SNInfo snInfo = ScanServcie.getInstance().getSninfo(this);
            if (snInfo != null) {
                list.add(new String[] { getString(R.string.registersntip) + ":", snInfo.sn });
            }
        }
       
        AcountInfo aountinfo = AcountInfoServcie.getInstance().getAcountInfo(this);
        int curBusinessType = BusinessServcie.getInstance().getCurBusinessType(this);

        // Without account info, the list holds only the business type and possibly the SN row.
        if (aountinfo != null) {
            // Types 1 and 4 show the student mobile and up to three contact numbers. Every other
            // type shows a single parent mobile row.
            if (curBusinessType == 1
                    || curBusinessType == 4) {
                list.add(new String[] { "学生手机号:", aountinfo.getStudentmobile() });
            }
            list.add(new String[] { "学生名称:", aountinfo.getStudentrealname() });
            if (curBusinessType == 1
                    || curBusinessType == 4) {
                // A contact row is added only when the first, second or third number is non-empty.
                if (StringUtil.getNotNullStr(aountinfo.getParentmobile1()).length() > 0) {
                    list.add(new String[] { "第一联系人手机号:", aountinfo.getParentmobile1() });
                }
                if (StringUtil.getNotNullStr(aountinfo.getParentmobile2()).length() > 0) {

                    list.add(new String[] { "第二联系人手机号:", aountinfo.getParentmobile2() });
                }
                if (StringUtil.getNotNullStr(aountinfo.getParentmobile3()).length() > 0) {

                    list.add(new String[] { "第三联系人手机号:", aountinfo.getParentmobile3() });
                }
            } else {
                list.add(new String[] { "家长手机号:", aountinfo.getParentmobile1() });
            }
            list.add(new String[] { "区域:", AreaServcie.getInstance().getCurDomainName(this) });
            if(curCity!=null){
                list.add(new String[] { "市:", curCity.areaname });
            }
            if(curArea!=null){
                list.add(new String[] { "区:", curArea.areaname });
            }
            if(curSchool!=null){
                list.add(new String[] { "学校名称:", curSchool.schoolName });
            }
            if(curGradeInfo!=null){
                list.add(new String[] { "年级:", curGradeInfo.gradeName });
            }
            if(classInfo!=null){
                list.add(new String[] { "班级:", classInfo.className });
            }
        }

        CheckAllInputInfoGridViewAdapter adapter = new CheckAllInputInfoGridViewAdapter(this);
        adapter.setList(list);
        ListView mGVMember = (ListView) findViewById(R.id.gridViewMember);
        mGVMember.setAdapter(adapter);
        // The click listener returns without doing anything for every row.
        mGVMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
            }
        });

    }

    @Override
    public void showNextButton() {
        // The right-hand header button becomes the confirm button; each tap starts a new
        // submission.
        Button btn = (Button) findViewById(R.id.btn_right);
        btn.setText(getString(R.string.confirm_register));
        btn.setVisibility(View.VISIBLE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

    }
}
