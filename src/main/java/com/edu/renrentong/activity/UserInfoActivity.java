/*
 * Shows the stored user's profile (mobile, real name, role, email, sign, gender, header image) and
 * opens an edit screen for each field. onCreate sets the layout, takes the ImageLoader and wires
 * the row clicks. onResume reloads the user from ProcessUtil every time, so values saved by the
 * edit screens appear on return. A header change takes two steps. First, a picked file from
 * ExitFromSettings is uploaded through UserProApi.setHeader. Then modifyProfile records the
 * returned photo path, updates the stored user and redraws the image.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.rrt.EmailEditActivity;
import com.edu.renrentong.activity.rrt.GenderEditActivity;
import com.edu.renrentong.activity.rrt.UserSignEditActivity;
import com.edu.renrentong.api.rrt.UserProApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.rrt.parser.BaseBeanParser;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * @category 用户信息编辑
 *
 */
public class UserInfoActivity extends BaseActivity {
	/**
	 * Profile snapshot reloaded in every onResume; the row click listeners read it to fill each
	 * edit screen's extra.
	 */
	private User user;
	private ImageLoader imageLoader;
	/**
	 * Stays true until a gender reply arrives. Once it is false, onResume stops writing the stored
	 * gender name, so the value returned by the gender screen stays on screen.
	 */
	private boolean isback=true;

	@Override
	protected void onResume() {
		super.onResume();
		user = ProcessUtil.getUser(UserInfoActivity.this);
		if (user != null) {
			((TextView) findViewById(R.id.mobile)).setText(user.getMobile());
			((TextView) findViewById(R.id.real_name)).setText(user
					.getRealName()!=null?user.getRealName():"");
			((TextView) findViewById(R.id.role_name)).setText(user
					.getUserTypeName());
			((TextView) findViewById(R.id.email_name)).setText(user.getEmail());
			((TextView) findViewById(R.id.mobile)).setText(user.getMobile());
			((TextView) findViewById(R.id.sign)).setText(user.getSign());
			if(isback){
				((TextView) findViewById(R.id.gender_name)).setText(user
						.getGenderName());
			}
			// The header URL is the domain's CMS base URL and the user's header path joined with
			// no separator added, so one of them must supply the slash.
			String uri = user.getDomain().getCms_url()
					+ user.getHeader_image_url();
			imageLoader.displayImage(uri, (ImageView) findViewById(R.id.header),
					ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info);
		// Taken here because onResume, which runs after onCreate, uses it to draw the header.
		imageLoader = ImageLoader.getInstance();
		init();

	}

	private void init() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		if (returnButton != null) {
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		((TextView) findViewById(R.id.title)).setText(getResources().getString(
				R.string.my_info));

		// Opens ExitFromSettings with request code 0. A RESULT_OK reply carrying a filename extra
		// starts the upload in onActivityResult.
		findViewById(R.id.layout_header).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								ExitFromSettings.class);
						startActivityForResult(intent, 0);
					}
				});

		findViewById(R.id.layout_real_name).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the realname extra is sent, so UserProEditActivity titles itself
						// for the real name and submits type 4.
						startActivity(new Intent(UserInfoActivity.this, UserProEditActivity.class)
								.putExtra("realname", user.getRealName() != null ? user.getRealName() : ""));
					}
				});

		findViewById(R.id.layout_email).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								EmailEditActivity.class);
						if ((user.getEmail() != null)) {

							intent.putExtra("email", user.getEmail());
						} else {
							intent.putExtra("email", "");
						}
						startActivity(intent);
					}
				});

		findViewById(R.id.layout_gender).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								GenderEditActivity.class);

						// A missing gender is sent as "1". The request code is 0, the same as the
						// header row, so onActivityResult tells the two replies apart by result
						// code only.
						if ((user.getGender() != null)) {

							intent.putExtra("gender", user.getGender());
						} else {
							intent.putExtra("gender", "1");
						}
						startActivityForResult(intent, 0);
					}
				});
		
		findViewById(R.id.layout_sign).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								UserSignEditActivity.class);
						//签名过程
						if ((user.getSign()!= null)) {

							intent.putExtra("sign", user.getSign());
						} else {
							intent.putExtra("sign", "");
						}
						startActivity(intent);
					}
				});


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Header reply: the filename extra is a local file path that is uploaded.
		if (resultCode == RESULT_OK && data != null) {
			String filename = (String) data.getExtras().get("filename");
			LogUtil.i(filename);
			File file = new File(filename);

			setHeaderForRRT(file);
		}
		// Result code 0, the value of RESULT_CANCELED, with data is treated as a gender reply. The
		// gender extra is shown directly, and isback=false keeps onResume from replacing it.
		if(resultCode ==0 && data != null)
		{
			isback = false;
				String gender = (String) data.getExtras().get("gender");
				((TextView) findViewById(R.id.gender_name)).setText(gender);
			
		}
	}

	/**
	 * Uploads the file first, and only a parsed success bean goes on to modifyProfile with the
	 * server's photo path. An empty body, a parse exception and a non-success bean all end in the
	 * same submit-fail toast. The progress dialog is dismissed on both the response path and the
	 * network error path.
	 */
	private void setHeaderForRRT(File file) {
		showPD(R.string.waiting);
		UserProApi.setHeader(this, file, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissPD();
				BaseBean bean;
				try {
					if (!TextUtils.isEmpty(response)) {
						bean = new BaseBeanParser().parse(response);
						if (bean != null && bean.isSuccess()) {

							modifyProfile(bean.getUserPhoto());
						} else {
							UserInfoActivity.this
									.showToast(R.string.errorinfo_submit_fail);
						}

					} else {
						UserInfoActivity.this
								.showToast(R.string.errorinfo_submit_fail);
					}
				} catch (Exception e) {
					LogUtil.e("parase header string error!");
					UserInfoActivity.this
							.showToast(R.string.errorinfo_submit_fail);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				UserInfoActivity.this.showToast(R.string.errorinfo_submit_fail);
			}
		});

	}

	/**
	 * Second step after the upload: sends the photo path as profile field type 3. On success the
	 * returned user gets this path as its header URL and is saved through ProcessUtil. The image
	 * is then reloaded from the stored domain URL plus the path, and a failure while building that
	 * URL is only logged.
	 */
	protected void modifyProfile(final String file) {
		showPD(R.string.waiting);
		Response.Listener<User> signListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				dismissPD();

				showToast(R.string.submit_ok);

				response.setHeader_image_url(file);
				ProcessUtil.updateUser(getContext(), response);
				try {
					String uri = ProcessUtil.getUser(UserInfoActivity.this).getDomain().getCms_url()
							+ file;
					imageLoader.displayImage(uri,
							(ImageView) findViewById(R.id.header),
							ImgOptionBuilder
									.getHeaderOptions(R.drawable.f_default_header));
				} catch (Exception e) {
					LogUtil.e("load header img error!");
				}

			}
		};

		UserApi.modifyProfile(getContext(), 3, file,
				signListener, getDefaultErrorListener(), null);

	}

}
