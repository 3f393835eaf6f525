/*
 * Lets the user pick one of three upload qualities (normal, high definition, original) and returns
 * the choice to the caller. The caller passes the current quality label in the "data" extra and a
 * total-size text in "size". onCreate builds the views and then initData shows the size and
 * highlights the matching option. Each tap on an option updates type and moves the highlight.
 * Tapping the back button turns type back into a label and finishes with result code 100.
 */
package com.edu.renrentong.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;

public class PicQualityActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton image_btn_left;
	private TextView title;
	private ImageView iv_nom;
	private ImageView iv_high;
	private ImageView iv_yuan;
	private TextView tvsize;
	private int type;//0.正常，1.高清，2.原图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_quality);
		initView();
		initData();
	}
	private void initView() {
		image_btn_left = (ImageButton) findViewById(R.id.image_btn_left);
		image_btn_left.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("图片质量");
		tvsize = (TextView) findViewById(R.id.tv_size);
		iv_nom = (ImageView) findViewById(R.id.iv_nom);
		iv_nom.setBackgroundResource(R.drawable.an2);
		iv_high = (ImageView) findViewById(R.id.iv_high);
		iv_yuan = (ImageView) findViewById(R.id.iv_yuan);

		image_btn_left.setOnClickListener(this);
		iv_nom.setOnClickListener(this);
		iv_high.setOnClickListener(this);
		iv_yuan.setOnClickListener(this);
	}
	/**
	 * Any label other than the high-definition or original text leaves type at its default 0, so
	 * the normal option highlighted in initView stays selected.
	 */
	private void initData() {
		String data = getIntent().getStringExtra("data");
		String size = getIntent().getStringExtra("size");
		tvsize.setText(size);
		selectdata(data);
	}
	private void selectdata(String data) {
		if(data.equals("高清")){
			type = 1;
			switchView(iv_high);
		}else if(data.equals("原图")){
			type = 2;
			switchView(iv_yuan);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_btn_left:
			senddata();
			break;
		case R.id.iv_nom:
			type = 0;
			switchView(iv_nom);
			break;
		case R.id.iv_high:
			type = 1;
			switchView(iv_high);
			break;
		case R.id.iv_yuan:
			type = 2;
			switchView(iv_yuan);
			break;
		}
	}
	/**
	 * Resets all three backgrounds before highlighting v, so exactly one option appears selected.
	 */
	private void switchView(ImageView v){
		iv_nom.setBackgroundResource(R.drawable.an1);
		iv_high.setBackgroundResource(R.drawable.an1);
		iv_yuan.setBackgroundResource(R.drawable.an1);
		v.setBackgroundResource(R.drawable.an2);
	}
	/**
	 * The labels must match the ones selectdata and the caller compare against; type 0 or any
	 * other value maps to the normal label.
	 */
	private void senddata() {
		String data;
		if (type == 1) {
			data = "高清";
		}else if(type == 2){
			data = "原图";
		}else {
			data = "正常";
		}
		setResult(100, new Intent().putExtra("data", data));
		finish();
	}
}
