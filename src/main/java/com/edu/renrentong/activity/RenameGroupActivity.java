/*
 * Edits a group's name. The current name from the intent is shown fully selected in a field
 * limited to 20 characters, and saving a non-blank trimmed value sends it through
 * GroupApi.renameGroup. On a successful response the local GroupDao row is updated and the
 * activity finishes with an intent carrying groupId and new_name. Without intent extras init never
 * runs and the screen's buttons are not wired.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.group.GroupApi;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.entity.CodeMessage;

public class RenameGroupActivity extends BaseActivity {
	
	private String groupId, groupName;
	
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rename_group);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		if (getIntent().getExtras() != null) {
			groupId = getIntent().getExtras().getString("group_id");
			groupName = getIntent().getExtras().getString("group_name");
			init();
		}
	}

	private void init(){
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		((TextView)findViewById(R.id.title)).setText("修改组名称");
		editText = (EditText) findViewById(R.id.name_edit_text);
		//限制长度
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		//显示组名称
		editText.setText(groupName);
		//设置光标并全选
		try {
			// A null name throws here. A name longer than 20 characters is cut by the filter,
			// which puts the full-length selection out of range. In both cases the exception is
			// caught and no selection is made.
			if (groupName.length() > 0) {
				editText.setSelection(0, groupName.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//保存
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This check runs on the trimmed text, so a name of only spaces is rejected.
				if (TextUtils.isEmpty(editText.getText().toString().trim())) {
					editText.setError("名字不能为空");
				}
				else {
					String group_name = editText.getText().toString().trim();
					renameGroup(group_name);//修改组名称
				}
			}
		});
	
	}
	
	
	private void renameGroup(final String group_name){
		showPD(R.string.waiting);
		// Failures go to the base class's default error listener; in this method only the success
		// path below dismisses the dialog.
		Response.ErrorListener eListener = getDefaultErrorListener();
		Response.Listener<CodeMessage> listener = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage response) {
				try {
					//修改状态提示
					dismissPD();
					showToast(response.getMessage());
					Intent intent = new Intent(RenameGroupActivity.this,GroupProfileChatInfoActivity.class);
					intent.putExtra("groupId", groupId);
					intent.putExtra("new_name", group_name);
					//数据库更新
					GroupDao dao = new GroupDao();
					// The local database changes only after the server responds, and it gets the
					// same trimmed name that was sent.
					dao.update(getContext(), groupId, group_name);
					// The result code is RESULT_CANCELED, so the caller receives new_name under
					// that code.
					setResult(RESULT_CANCELED, intent);
					finish();
				} catch (Exception e) {
					// If anything in the success path throws, the dialog closes but the activity
					// stays open.
					dismissPD();
				}
				
			}
		};
		GroupApi.renameGroup(getContext(), groupId, group_name,listener,eListener);
	}
}
