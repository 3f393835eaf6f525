/*
 * Root screen of the settings tab. It shows the current user's avatar, real name and user type,
 * and wires each row to another screen. init runs once from onCreate to attach listeners and get
 * the image loader. onResume reloads the user from ProcessUtil and refreshes the profile views, so
 * changes made elsewhere show when the screen returns. Pressing back twice within two seconds
 * finishes the activity and ends the process.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.rrt.FeedbackEditActivity;
import com.edu.renrentong.activity.rrt.LearningFeedbackActivity;
import com.edu.renrentong.activity.rrt.PasswordModifyActivity;
import com.edu.renrentong.activity.rrt.StudentFileActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends BaseActivity {
	/**
	 * Time of the last back press. It starts at 0, so the first press always shows the toast.
	 */
	private long exitTime;
	private User user;
	
	private ImageView header;
	private ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A gap over 2000 ms restarts the two-press window. For example, a second press 1500
			// ms after the first exits, while one at 2500 ms only shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.show(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				// Ends the whole process after finishing this activity.
				System.exit(0);
			}
			// Consumes the back key, so the default behaviour of finishing the activity never runs
			// for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void init() {
		((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.bottom_tab_4));
		
		//个人信息跳转
		findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, UserInfoActivity.class);
				intent.putExtra("preview", getString(R.string.bottom_tab_4));
				startActivity(intent);
			}
		});
		
		user = ProcessUtil.getUser(SettingActivity.this);
		//家长和老师 才可以查看学生档案和学习反馈
		if (user.isTeacherParent()) {
			findViewById(R.id.parent_learning_feedback_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.student_file_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.student_file_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SettingActivity.this, StudentFileActivity.class));
				}
			});
		}
		
		//家长跳转
		findViewById(R.id.parent_learning_feedback_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Parent and teacher entries open the same LearningFeedbackActivity and differ
				// only in the identity string they pass.
				Intent intent = new Intent(SettingActivity.this, LearningFeedbackActivity.class);
				intent.putExtra("identity", getString(R.string.hint_learning_feedback));
				startActivity(intent);
			}
		});
		
		//老师跳转
		findViewById(R.id.teacher_learning_feedback_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, LearningFeedbackActivity.class);
				intent.putExtra("identity", getString(R.string.hint_teacher_learning_feedback));
				startActivity(intent);
			}
		});
		
		//修改密码
		findViewById(R.id.change_password_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the user field at click time. onResume reassigns that field, so the
				// password passed is from the most recent reload.
				startActivity(new Intent(SettingActivity.this, PasswordModifyActivity.class).putExtra("pwd", user.getPassword()));
			}
		});
		//反馈
		findViewById(R.id.feedback_layout).setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
             startActivity(new Intent(SettingActivity.this, FeedbackEditActivity.class));
            }
        });
		
		//我的收藏
		findViewById(R.id.favorites_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, FavoritesActivity.class));
			}
		});
		
		header = (ImageView) findViewById(R.id.header);
		// Stored in a field because onResume, which always runs after onCreate, uses it to load
		// the avatar.
		imageLoader=ImageLoader.getInstance();
		
		findViewById(R.id.settings_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, SettingMoreActivity.class));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//登录后，实时获取个人信息
		user = ProcessUtil.getUser(SettingActivity.this);
		// A null user skips the refresh and leaves the previous views unchanged.
		if (user!=null) {
			LogUtil.i("header url:"+user.getHeader_image_url());
			// The full avatar URL is the domain's CMS base joined directly to the user's header
			// image path, with no separator added.
			String url = user.getDomain().getCms_url()+user.getHeader_image_url();
			// The default header drawable is supplied through ImgOptionBuilder as the placeholder
			// image.
			imageLoader.displayImage(url, header,ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));
			((TextView)findViewById(R.id.name)).setText(user.getRealName());
			((TextView)findViewById(R.id.tel)).setText(user.getUserTypeName());
		}
	}
}
