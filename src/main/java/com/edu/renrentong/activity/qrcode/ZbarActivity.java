package com.edu.renrentong.activity.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;

/**
 * 扫一扫：取得二维码 / 条码的内容。
 * <p>
 * 打开时交给手机上的扫码程序（标准扫码 Intent，结果在 SCAN_RESULT 中）；没有扫码程序或扫码取消时，
 * 可在输入框中手动输入内容后点“确定”。
 * <p>
 * 以 startActivityForResult 打开时（HomePageActivity.openZxing），结果以 RESULT_OK 和 Intent 的
 * String "data" 交回；返回键取消，不带 Intent。不是为结果打开时，结果在 QrFinderResultActivity
 * （"result"）中显示。
 */
public class ZbarActivity extends BaseActivity {

	/** 扫码程序的标准 Intent 及其结果字段 */
	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
	/** 交回调用者的结果字段 */
	public static final String EXTRA_DATA = "data";

	private static final int REQ_SCANNER = 1;

	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zbar);
		findViewById(R.id.image_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		mInput = (EditText) findViewById(R.id.zbar_input);
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					confirmInput();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmInput();
			}
		});
		if (savedInstanceState == null && !startScanner()) {
			((TextView) findViewById(R.id.tip)).setText(R.string.zbar_camera_unavailable);
		}
	}

	/**
	 * 打开手机上的扫码程序；没有时返回 false
	 */
	private boolean startScanner() {
		try {
			startActivityForResult(new Intent(ACTION_SCAN), REQ_SCANNER);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	private void confirmInput() {
		String text = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			showToast(R.string.zbar_input_empty);
			return;
		}
		deliver(text);
	}

	/**
	 * 交出扫描结果并关闭
	 */
	private void deliver(String text) {
		if (getCallingActivity() != null) {
			setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DATA, text));
		} else {
			startActivity(new Intent(this, QrFinderResultActivity.class).putExtra("result", text));
		}
		finish();
	}

	private void cancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQ_SCANNER) {
			return;
		}
		String text = data == null ? null : data.getStringExtra(EXTRA_SCAN_RESULT);
		if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(text)) {
			deliver(text);
		} else {
			// 扫码取消或无结果：留在本页手动输入
			((TextView) findViewById(R.id.tip)).setText(R.string.zbar_tip);
		}
	}
}
