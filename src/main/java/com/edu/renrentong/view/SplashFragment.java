/*
 * Shows one page of a three-page welcome sequence, chosen by the page index that newInstance puts
 * into the arguments bundle and onCreateView reads back. Pages 0 and 1 show only an image; page 2
 * also shows an enter button. Pressing it clears the first-use preference flag for the user's role
 * (teacher or parent), then calls showNext. showNext decides where to go and always finishes the
 * host activity. The act field set in onAttach is the context that every later step uses.
 */
package com.edu.renrentong.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.SignInActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 闪屏动画Fragment
 */
@SuppressLint("ValidFragment")
public class SplashFragment extends Fragment {

	private ImageView iv_splach;// 闪屏图片	
	private static ImageLoader imageLoader;
	private static DisplayImageOptions splashImgOptions;
	private Activity act;
	private int pos;
	private boolean isSetting;
	private String userType;
	private boolean isTeaher;	
	
    public SplashFragment() {  
    }  
  
    /**
     * Fills the arguments bundle that onCreateView reads, and sets the two static image fields
     * that all instances share.
     */
    public static SplashFragment newInstance(int pos, boolean isSetting ,String type) {  
        SplashFragment splashFragment = new SplashFragment();  
        Bundle bundle = new Bundle();  
        bundle.putInt("pos", pos);  
        bundle.putBoolean("isSetting", isSetting);
        bundle.putString("userType", type);
        splashFragment.setArguments(bundle);  
        imageLoader = ImageLoader.getInstance();
        splashImgOptions = ImgOptionBuilder.getSplashImgOptions();
        return splashFragment;  
    }  
  
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act =  activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		View view = inflater.inflate(R.layout.fra_splash, null);	
		iv_splach = (ImageView)view.findViewById(R.id.iv_splach);
		Button btn_enter = (Button)view.findViewById(R.id.btn_enter_now);					
		// getArguments is non-null only when the fragment was built through newInstance; with the
		// bare constructor alone, the reads below would throw.
		Bundle args = getArguments();
		pos = args.getInt("pos");
		isSetting = args.getBoolean("isSetting");
		userType = args.getString("userType");
        // The role is worked out once here, so the click handler reuses the stored flag.
        isTeaher = isTeacher();		
        // pos 0 or 1 hides the button, and pos 2 shows it. Any other value sets no image and
        // leaves the button at its layout default.
        switch (pos) {
		case 0:
			iv_splach.setBackgroundResource(R.drawable.splash_1);	
			btn_enter.setVisibility(View.GONE);			
			break;
		case 1:
			iv_splach.setBackgroundResource(R.drawable.splash_2);	
			btn_enter.setVisibility(View.GONE);
			break;	
		case 2:
			iv_splach.setBackgroundResource(R.drawable.splash_3);
			btn_enter.setVisibility(View.VISIBLE);
		}			
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The teacher check comes first. A userType that matches neither role writes no
				// flag but still moves on.
				if (isTeaher) { // 教师用户
					PreferencesUtils.putBoolean(act, "is_frist_teacher_use", false); 
				} else if (isParent()) { // 家长用户					
					PreferencesUtils.putBoolean(act, "is_frist_parent_use", false); 
				}
				showNext();						
			}
		});		
		LogUtil.i("SplashFragment 初始化");
		return view;
	}
	
	private boolean isTeacher() {
		Init init = Init.getInstance();
		// Calling equals on the role constant makes a null userType give false instead of
		// throwing.
		if (init.getRoleTeacher().equals(userType)) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isParent() {
		Init init = Init.getInstance();
		if (init.getRoleParent().equals(userType)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (iv_splach != null) {
			// Clearing the background drops the view's reference to the splash drawable when the
			// fragment is destroyed.
			iv_splach.setBackgroundResource(0);
		}
	}

	/**
	 * 下一步（跳转）
	 */
	private void showNext() {
		// When opened from settings, nothing new is started and finishing simply returns to the
		// screen below. Otherwise a stored user leads to MainActivity, and no user leads to
		// SignInActivity.
		if (!isSetting) {
			User curUser = ProcessUtil.getUser(act);
			if (curUser != null) {
				act.startActivity(new Intent(act, MainActivity.class));			
			} else {
				act.startActivity(new Intent(act, SignInActivity.class));			
			}
		}
		act.finish();
	}	
	
}
