/*
 * Keeps a message screen's attachList across activity re-creation. onSaveInstanceState writes a
 * non-empty list into the Bundle as JSON under RESTORE_ATTACH. onCreate, after the superclass
 * runs, passes the saved Bundle to checkAttach, which parses it back with Gson and replaces the
 * list.
 */
package com.edu.renrentong.activity.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.util.BeanUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承自BaseActivity并增加了对附件长期保存的实
 * 
 */
public class BaseMsgActivity extends BaseActivity {

	private static final String RESTORE_ATTACH = "restore_attach";
	protected List<AttachDescription> attachList = new ArrayList<AttachDescription>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkAttach(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("onSaveInstanceState");
		// An empty list writes no entry, so on restore the key is absent and checkAttach keeps the
		// new empty list.
		if (BeanUtils.noEmptyList(attachList)) {
			outState.putString(RESTORE_ATTACH, GsonUtil.toJson(attachList));
		}
	}

	private void checkAttach(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String restoreAttachStr = savedInstanceState.getString(RESTORE_ATTACH);
			if (!TextUtils.isEmpty(restoreAttachStr)) {
				LogUtil.d("发现有未保存的附件：" + restoreAttachStr);
				try {
					// The TypeToken carries the generic List<AttachDescription> type, so Gson
					// builds AttachDescription elements. Parse exceptions are caught and leave the
					// fresh empty list in place.
					TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {
					};
					Gson gson = new Gson();
					attachList = gson.fromJson(restoreAttachStr, typeToken.getType());
				} catch (Exception e) {
				}
			}
		}
	}
}
