/*
 * Shows a pager of `PAGE_COUNT` splash pages; each is a `SplashFragment` given its position, the
 * "isSetting" flag and the "type" extra. Missing extras give a null type and `isSetting` false.
 */
package com.edu.renrentong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.edu.renrentong.R;
import com.edu.renrentong.view.SplashFragment;

/**
 * 首次使用的引导页：三张闪屏图片（SplashFragment），最后一页的按钮进入下一界面。
 * extras: "type" 用户类型，"isSetting" 从设置中打开时只关闭本页。
 */
public class NavigateActivity extends FragmentActivity {

	private static final int PAGE_COUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_navigate);
		Bundle extras = getIntent().getExtras();
		final String type = extras != null ? extras.getString("type") : null;
		final boolean isSetting = extras != null && extras.getBoolean("isSetting", false);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_navigate);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets the same flag and type; only the position differs.
				return SplashFragment.newInstance(position, isSetting, type);
			}

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}
		});
	}
}
