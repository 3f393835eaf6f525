/*
 * Collects a student's account details during registration, checks them and, if the server accepts
 * the mobile numbers, moves on to city selection. The business type stored in BusinessServcie
 * decides which layout is shown, which fields are visible and which validation rules apply. The
 * Next button builds an AcountInfo from the visible fields and hands it to validInputData.
 * validInputData stores it through AcountInfoServcie and then calls RegistApi.checkMobile. A
 * separate path asks for an SMS code and runs a countdown on the code button. The button's text
 * and enabled state are driven through verifyHandler by the shared VerifyState enum.
 */
package com.valrivel.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.register.api.RegistApi;
import com.valrivel.register.business.AcountInfoServcie;
import com.valrivel.register.business.BusinessServcie;
import com.valrivel.register.business.RegisterCacheManage;
import com.valrivel.register.business.ScanServcie;
import com.valrivel.register.entity.AcountInfo;
import com.valrivel.register.entity.SNInfo;

/**
 * 注册输入学生帳號信息
 */
public class AcountInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout ll_msg_validation;//验证码输入框
	private EditText et_parentmobile1, et_mobile_validation;
	private Button btn_mobile_validation;
	private final int WATING_TIME = 60 * 1000;

	/**
	 * Read once in onCreate and reused by the validation rules; types 1 and 4 share the
	 * student-card layout and rules, and types 2 and 3 use the other layout.
	 */
	private int curBusinessType;//当前缴费方式
	private VerifyState state = VerifyState.DEFAULT;
	
	/**
	 * Every message sent here uses what = 0 with a VerifyState as obj, which is why onDestroy can
	 * cancel them all with removeMessages(0).
	 */
	private Handler verifyHandler = new Handler(){
		// Text for the button, carried from the branch that sets it down to the setText call after
		// the switch.
		private String des;
		
		@Override
		public void handleMessage(Message msg) {
			VerifyState state = (VerifyState)msg.obj;
			switch (state) {
			case DEFAULT:
				 des = state.getDes();
				break;
			case GETTING:
				des = state.getDes();
				break;
			case WATING:
				des = state.getDes();
				// For WATING, des holds the remaining seconds as text, so it is parsed back to a
				// number on each tick.
				int time = StringUtil.parseInt(des);
				// Once the count reaches 0, the countdown ends by posting DEFAULT, which restores
				// the button label and enables it again.
				if(time == 0){
					Message tempMsg = verifyHandler.obtainMessage(0, VerifyState.DEFAULT);
					verifyHandler.sendMessage(tempMsg);
					return;
				}
				
				// Example: des "60" shows "60秒后重新获取" and stores "59" for the next tick, so the
				// button counts down one step per posted message.
				des = (time+"秒后重新获取");
				VerifyState.WATING.setDes(""+(time-1));
				
				Message msgWating = verifyHandler.obtainMessage(0, VerifyState.WATING);
				// Re-posting itself after 1000 ms keeps the countdown running without a timer;
				// removing what 0 messages stops it.
				verifyHandler.sendMessageDelayed(msgWating, 1000);
				break;
			default:
				break;
			}
			// Every state applies its label and enabled flag here, so the button is disabled while
			// GETTING and WATING and enabled in DEFAULT.
			btn_mobile_validation.setText(des);
			btn_mobile_validation.setEnabled(state.isEnable());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegisterCacheManage.getInstance().addRegisterActivity(this);
		
		// The layout is chosen from this value; a type other than 1 to 4 sets no content view.
		curBusinessType = BusinessServcie.getInstance().getCurBusinessType(this);
		
		if (curBusinessType == 1) {
			setContentView(R.layout.act_register_acountinfo_dianzixueshengzheng);
			
			TextView tv_admin_tip = (TextView) findViewById(R.id.tv_admin_tip);
			SNInfo sninfo = ScanServcie.getInstance().getSninfo(this);
			// For type 1, the admin tip is hidden only when the scanned SN info exists and reports
			// isTYZH.
			if (sninfo != null && sninfo.isTYZH()) {
				tv_admin_tip.setVisibility(View.GONE);
			} else {
				tv_admin_tip.setVisibility(View.VISIBLE);
			}
			
		} else if (curBusinessType == 4) {//电子学生卡
			// Type 4 reuses the type 1 layout but swaps the tip and hint texts and hides the
			// second and third parent mobile fields.
			setContentView(R.layout.act_register_acountinfo_dianzixueshengzheng);
			TextView tv_admin_tip = (TextView) findViewById(R.id.tv_admin_tip);
			tv_admin_tip.setVisibility(View.GONE);
			((TextView)findViewById(R.id.tipinfo)).setText(R.string.tips_xuexika_hint);
			((EditText)findViewById(R.id.parentmobile1)).setHint(R.string.parent_phone_xuexika);
			findViewById(R.id.parentmobile2).setVisibility(View.GONE);
			findViewById(R.id.parentmobile3).setVisibility(View.GONE);
		} else if (curBusinessType == 3 || curBusinessType == 2) {
			setContentView(R.layout.act_register_acountinfo_renrentongpingantong);
		}
		((TextView) findViewById(R.id.title)).setText(R.string.registeracountinfotitletip);
		
		// initData runs after setContentView and after the type 4 fields are hidden, so it refills
		// only fields that exist and are visible.
		initData();
		showFanhui();
		showNextButton();
		ll_msg_validation = (LinearLayout) findViewById(R.id.ll_msg_validation);
		//类型1和类型4以外才显示输入验证码界面
    	if (BusinessServcie.getInstance().getCurBusinessType(this) != 1 && curBusinessType != 4) {
    		ll_msg_validation.setVisibility(View.VISIBLE);
    		et_parentmobile1 = (EditText) findViewById(R.id.parentmobile1);
    		et_parentmobile1.setHint(R.string.registerinputparentmobiletip);
    	}else{
    		ll_msg_validation.setVisibility(View.GONE);
    	}
    	
    	et_mobile_validation = (EditText) findViewById(R.id.et_mobile_validation);
    	btn_mobile_validation = (Button) findViewById(R.id.btn_mobile_validation);
    	btn_mobile_validation.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	protected void initData() {
		// Restores previously saved input, so returning to this screen keeps what was typed; each
		// field is null-checked because the two layouts differ.
		AcountInfo ai = AcountInfoServcie.getInstance().getAcountInfo(this);
		if(ai != null){
			EditText studentmobileTV = (EditText) findViewById(R.id.studentmobile);
			if(studentmobileTV != null){
				studentmobileTV.setText(ai.getStudentmobile());
			}
			
			EditText studentrealnameTV = (EditText) findViewById(R.id.studentrealname);
			if(studentrealnameTV != null)
				studentrealnameTV.setText(ai.getStudentrealname());
			
			EditText parentmobile1TV= (EditText) findViewById(R.id.parentmobile1);
			if(parentmobile1TV != null){
				parentmobile1TV.setText(ai.getParentmobile1());
			}
			
			EditText parentmobile2tv = (EditText) findViewById(R.id.parentmobile2);
			// Hidden parent fields are left untouched, matching the Next button, which reads only
			// visible ones.
			if(parentmobile2tv != null && parentmobile2tv.getVisibility() == View.VISIBLE){
				parentmobile2tv.setText(ai.getParentmobile2());
			}
			
			EditText parentmobile3tv = (EditText) findViewById(R.id.parentmobile3);
			if(parentmobile3tv != null && parentmobile3tv.getVisibility() == View.VISIBLE){
				parentmobile3tv.setText(ai.getParentmobile3());
			}
			
			EditText validationCodeTV = (EditText) findViewById(R.id.et_mobile_validation);
			if(validationCodeTV != null){
				validationCodeTV.setText(ai.getValidationCode());
			}
		}
	}

	/**
	 * 对输入信息进行验证 
	 * 
	 * @param ai
	 */
	private void validInputData(AcountInfo ai) {
		//电子学生证输入框验证
		if(curBusinessType == 1 || curBusinessType == 4){
			// These three reads happen before any emptiness check, so the student mobile has
			// already been confirmed non-empty when the equals calls below run.
			String stuMobile = ai.getStudentmobile();
			String parentmobile1 = ai.getParentmobile1();
			String parentmobile2 = ai.getParentmobile2();
			String parentmobile3 = ai.getParentmobile3();
			
			//验证学生手机号是否为空
			if(StringUtil.getNotNullStr(ai.getStudentmobile()).equals("")){
				Toast.makeText(this, getString(R.string.registerinputstudentmobileisnulltip), Toast.LENGTH_LONG).show();
				return;
			}else 
			//验证学生真实姓名是否非法
			if(StringUtil.getNotNullStr(ai.getStudentrealname()).equals("")){
				Toast.makeText(this, getString(R.string.registerinputstudentrealnameerrortip), Toast.LENGTH_LONG).show();
				return;
			}else 
			//验证家长手机号是否为空
			if(curBusinessType == 1 && StringUtil.getNotNullStr(ai.getParentmobile1()).equals("")){
				Toast.makeText(this, getString(R.string.registerinputmobileisnulltip), Toast.LENGTH_LONG).show();
				return;
			}
			
			//验证学生与家长号是否相同
			if (stuMobile.equals(parentmobile1) || stuMobile.equals(parentmobile2)
					|| stuMobile.equals(parentmobile3)) {
				showToast(R.string.regist_repeated_mobile);
				return;
			}
			
			//验证家长间是否相同
			if (!TextUtils.isEmpty(parentmobile1)
					&& (parentmobile1.equals(parentmobile2) || parentmobile1.equals(parentmobile3)
					|| !TextUtils.isEmpty(parentmobile2) && parentmobile2.equals(parentmobile3))) {
				showToast(R.string.regist_repeated_mobile);
				return;
			}
		}else{
			//验证家长手机号是否为空
			if(StringUtil.getNotNullStr(ai.getParentmobile1()).equals("")){
				Toast.makeText(this, getString(R.string.registerinputmobileisnulltip), Toast.LENGTH_LONG).show();
				return;
			}else 
			//验证学生真实姓名是否非法
			if(StringUtil.getNotNullStr(ai.getStudentrealname()).equals("")){
				Toast.makeText(this, getString(R.string.registerinputstudentrealnameerrortip), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// The code is required only when the SMS row is shown, which is types 2 and 3.
		if (ll_msg_validation.getVisibility() == View.VISIBLE) {//錄入驗證碼
			//验证短信验证码
			String validationCode = et_mobile_validation.getText().toString().trim();
			if (TextUtils.isEmpty(validationCode)) {
				showToast(R.string.invalid_msg_code);
				return;
			}
			ai.setValidationCode(validationCode);
		}
		
		//将录入的信息保存到内存中
    	AcountInfoServcie.getInstance().saveAcountInfo(this, ai);
    	
    	Response.Listener<CodeMessage> successListener = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage result) {
				DialogUtil.getInstance().dismissProgressDialog();
				// Both listeners close the progress dialog; navigation happens only on a non-null
				// result, while errors show a toast and stay on this screen.
				if (result != null) {
					startActivity(new Intent(AcountInfoActivity.this, SelectCityActivity.class));
				}
			}
    	};
    	Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					DialogUtil.getInstance().dismissProgressDialog();
					String errorMsg = new ErrorHelper().getMessage(getContext(), error);
					showToast(errorMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	};
    	DialogUtil.getInstance().showProgressDialog(this, getString(R.string.registervalidacountinfotip));
    	// The request is asynchronous; the progress dialog shown just above stays up until one of
    	// the two listeners runs.
    	RegistApi.checkMobile(this, ai, successListener, errorListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mobile_validation:// 获取验证码
			sendPhoneVerifyCode();
			break;
		default:
			break;
		}

	}

	/**
	 * 发送手机验证码
	 */
	private void sendPhoneVerifyCode() {
		// Uses the field assigned in onCreate only for types 2 and 3, where the code button's row
		// is visible.
		String mobile1 = et_parentmobile1.getText().toString().trim();
		if (TextUtils.isEmpty(mobile1)) {
			showToast(R.string.empty_mobile);
		} else {

			Response.Listener<CodeMessage> verifyListener = new Response.Listener<CodeMessage>() {
				@Override
				public void onResponse(CodeMessage response) {
					if (response.isSuccess()) {
						LogUtil.i("发送验证码成功");
						if (!TextUtils.isEmpty(response.getMessage())) {
							showToast(response.getMessage());
						}
						//修改为等待状态
						VerifyState.WATING.setDes("60");
						
						Message msgWating = verifyHandler.obtainMessage(0, VerifyState.WATING);
						verifyHandler.sendMessage(msgWating);
					}
				}
			};
			
			//修改状态为正在获取
			Message msg = verifyHandler.obtainMessage(0, VerifyState.GETTING);
			verifyHandler.sendMessage(msg);

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissPD();
					
					ErrorHelper errorHelper = new ErrorHelper();
					String errorMsg = errorHelper.getMessage(getContext(), error);
					showToast(errorMsg);
					
					// On failure the button goes back to DEFAULT so the user can ask for a code
					// again.
					Message msgDefault = verifyHandler.obtainMessage(0, VerifyState.DEFAULT);
					verifyHandler.sendMessage(msgDefault);
				}
			};
			RegistApi.sendPhoneVerifyCode(getContext(), mobile1, verifyListener, errorListener);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops a running countdown so no delayed tick reaches the handler after the activity is
		// gone.
		verifyHandler.removeMessages(0);
	}

	public void showNextButton() {
		Button button = (Button) this.findViewById(R.id.btn_right);
		button.setText(getString(R.string.next));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AcountInfo ai = new AcountInfo();
				ai.setParentmobile1(((EditText)findViewById(R.id.parentmobile1)).getText().toString());
				
				View parentmobile2 = findViewById(R.id.parentmobile2);
				View parentmobile3 = findViewById(R.id.parentmobile3);
				// Only visible parent fields are read; hidden ones are left unset in the new
				// AcountInfo.
				if(parentmobile2 != null && parentmobile2.getVisibility() == View.VISIBLE)
					ai.setParentmobile2(((EditText)findViewById(R.id.parentmobile2)).getText().toString());
				
				if(parentmobile3 != null && parentmobile3.getVisibility() == View.VISIBLE)
					ai.setParentmobile3(((EditText)findViewById(R.id.parentmobile3)).getText().toString());
				
				if(findViewById(R.id.studentmobile) != null)
					ai.setStudentmobile(((EditText)findViewById(R.id.studentmobile)).getText().toString());
				// The student name field is read without a null check, unlike the mobile fields,
				// so both layouts must contain it.
				ai.setStudentrealname(((EditText)findViewById(R.id.studentrealname)).getText().toString());
				
				// Validation, saving and the server check all happen inside this call; no result
				// comes back here.
				validInputData(ai);
			}
		});
	}
	
	//发送验证码时要控制的状态
	private enum VerifyState{
		/**
		 * Each constant holds a code, a button label and whether the button is enabled; des is
		 * mutable, and WATING's des serves as the shared countdown value.
		 */
		DEFAULT(0,"获取验证码",true),
		GETTING(1, "正在获取...", false),
		WATING(2, "60", false),
		;
		
		private VerifyState(int code, String des, boolean enable){
			this.code = code;
			this.des = des;
			this.enable = enable;
		}
		
		private int code;
		private String des;
		private boolean enable;
		
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getDes() {
			return des;
		}
		public void setDes(String des) {
			this.des = des;
		}
		public boolean isEnable() {
			return enable;
		}
		public void setEnable(boolean enable) {
			this.enable = enable;
		}
	}
}
