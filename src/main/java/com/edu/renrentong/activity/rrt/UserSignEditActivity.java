/*
 * Edits a personal signature of at most INPUT_NUM characters and saves it in two server calls. The
 * starting text comes from the "sign" extra, and a TextWatcher trims long input and keeps a
 * remaining-count label current. submit sends the trimmed text through UserProApi.changeSign. Only
 * on success does modifyProfile send it through UserApi, store the returned User, and finish.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.rrt.UserProApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;

public class UserSignEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditText;
    private TextView totalTv;
    private String userSign = "";
    /**
     * The counter shows this minus the current length; for example, 12 typed characters leave 18.
     */
    public static final int INPUT_NUM = 30;
   

    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_usersign_edit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if(getIntent().getExtras()!=null){
        	userSign = getIntent().getExtras().getString("sign", "");
        }
        init();
    }
    
    @Override
    protected void onPause() {
    	// Hides the keyboard that onCreate forced visible, using the focused view's window token.
    	super.onPause();
    	 ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    
    private void init(){
    	((TextView) findViewById(R.id.title)).setText(R.string.hint_person_sign);
        super.showBackWithTitle(getResources().getString(R.string.hint_user_profile));
        totalTv = (TextView) findViewById(R.id.tv_edit_sum);
        totalTv.setText(""  + (INPUT_NUM - userSign.length()));
        mEditText = (EditText) findViewById(R.id.et_edit_message);
        // The watcher is attached before setText, so the starting text is checked too. A
        // 35-character extra first sets the counter to -5. The watcher then trims the text to 30,
        // and that delete re-enters afterTextChanged, which sets the counter to 0.
        mEditText.addTextChangedListener(intpuTextWatcher);
        mEditText.setText(userSign);
        TextView saveTv = (TextView)  findViewById(R.id.tv_right_action);
        saveTv.setVisibility(View.VISIBLE);
        saveTv.setOnClickListener(this);
    }
   
   
    
    private TextWatcher intpuTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > INPUT_NUM) {
                showToast("最多输入"+ INPUT_NUM+"个字");
                // Deleting inside afterTextChanged triggers this callback again with the shortened
                // text, and that call takes the else branch.
                s.delete(INPUT_NUM, s.length());
            } else {
                totalTv.setText("" +  (INPUT_NUM- s.length()));
            }
        }
    };


	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_right_action:
			// This check sees untrimmed text, so whitespace-only input gets past here and is
			// rejected by the trimmed check in submit.
			if(TextUtils.isEmpty(mEditText.getText())){
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
			}else{
				submit();
			}
		}
	}
	
	private void submit(){
		final String content = mEditText.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			showToast(R.string.errorinfo_no_feedback);
		}else{
			showPD(R.string.waiting);
			UserProApi.changeSign(getContext(), content, new Response.Listener<BaseBean>() {
				@Override
				public void onResponse(BaseBean response) {
					dismissPD();
					// A null response, a failure flag or a network error shows the submit-fail
					// toast and keeps the screen open for a retry.
					if(response!=null&&response.isSuccess()){
						modifyProfile(content);
					}else{
						showToast(R.string.errorinfo_submit_fail);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissPD();
					showToast(R.string.errorinfo_submit_fail);
				}
			});
		}
	}
	
	

	protected void modifyProfile(final String sign){
		showPD(R.string.waiting);
		Response.Listener<User> signListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				dismissPD();
				showToast(R.string.submit_ok);
				// The sign is set on the returned User before it is stored, so the locally saved
				// user carries the new text.
				response.setSign(sign);
				ProcessUtil.updateUser(getContext(), response);
				finish();
			}
		};
		UserApi.modifyProfile(getContext(), 0, sign, signListener, getDefaultErrorListener(), null);
	}
}
