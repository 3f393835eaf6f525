/*
 * About screen that shows the installed version name and links to a local HTML feature page, a
 * version-details screen and a navigation screen. At start it asks the server for the latest
 * version. The reply is cached in curVersionInfo and, when its version_id is above the installed
 * version code, the new-version marker is shown. The details button opens at once from that cache.
 * If the reply has not arrived yet, the button fetches it again behind a progress dialog and then
 * opens the screen.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.version.VersionApi;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.entity.UxinVersion;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.UpdateUtil;

/**
 * 关于页面：版本信息、功能介绍及新版本说明
 */
public class AboutActivity extends BaseActivity {

	private TextView banbentv;
	// 新版本提示
	private TextView newversionTip;
	// 新版本信息
	private UxinVersion curVersionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		init();
	}

	private void init() {
		// region 手机界面初始化
		super.showBackWithTitle(getResources().getString(
				R.string.settings_hint));
		((TextView) findViewById(R.id.title)).setText(R.string.about_uxin);
		banbentv = (TextView) findViewById(R.id.banbentv);
		// The same version name fills both banbentv and tv_version_name.
		String pV = UpdateUtil.getVersionName(getContext());
		banbentv.setText(pV);
		((TextView) findViewById(R.id.tv_version_name)).setText(pV);

		findViewById(R.id.gongnengjianshao_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpVersionIntro();
					}
				});

		// region 新功能更新
		findViewById(R.id.xinbangengxin_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						jumpVersionＮews();

					}

				});
		// endregion

		final User user = ProcessUtil.getUser(getContext());

		findViewById(R.id.navigate_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle pBundle = new Bundle();
						// With no saved user the bundle carries only isSetting, with no "type".
						if (user != null) {
							pBundle.putString(
									"type", user
											.getType());
						}
						pBundle.putBoolean("isSetting", true);
						openActivity(NavigateActivity.class, pBundle);
					}

				});
		newversionTip = (TextView) findViewById(R.id.newversion);
		// Runs at start, so curVersionInfo is usually filled before the details button is pressed.
		getNewVersionNo();
		// endregion
	}

	/**
	 * 版本更新(新功能)
	 */
	protected void jumpVersionＮews() {
		// Without a cached reply, a fresh request is made and the screen opens only from its
		// response.
		if (curVersionInfo == null) {
			showPD(R.string.waiting);
			Response.Listener<UxinVersion> versionListener = new Response.Listener<UxinVersion>() {

				@Override
				public void onResponse(UxinVersion response) {
					dismissPD();
					// Also caches the reply, so the next press skips the request.
					curVersionInfo = response;
					Bundle pBundle = new Bundle();
					pBundle.putSerializable("uxinVersion", curVersionInfo);
					openActivity(VersionUpdateDetailActivity.class, pBundle);
				}
			};
			VersionApi.getNewVersion(getContext(), versionListener,
					getDefaultErrorListener());
		} else {
			Bundle pBundle = new Bundle();
			pBundle.putSerializable("uxinVersion", curVersionInfo);
			openActivity(VersionUpdateDetailActivity.class, pBundle);
		}
	}

	/**
	 * 功能介绍
	 */
	protected void jumpVersionIntro() {
		Intent intent = new Intent(AboutActivity.this,
				CommonWebActivity.class);
		intent.putExtra("title", "功能介绍");
		intent.putExtra("url",
				"file:///android_asset/web/about.html");
		startActivity(intent);
	}

	/**
	 * 获取最新版本号并显示新版本提示
	 */
	private void getNewVersionNo() {
		Response.Listener<UxinVersion> versionListener = new Response.Listener<UxinVersion>() {

			@Override
			public void onResponse(UxinVersion response) {
				// Cached even when it is not newer, so the details screen can still open from it.
				curVersionInfo = response;
				int curVersionCode = UpdateUtil
						.getCurSetupVersionId(getContext());
				// For example, a server version_id of 12 against an installed code of 11 shows the
				// marker, while 11 against 11 hides it.
				if (response.getVersion_id() > curVersionCode) {
					newversionTip.setVisibility(View.VISIBLE);
				} else {
					newversionTip.setVisibility(View.GONE);
				}
			}
		};
		VersionApi.getNewVersion(getContext(), versionListener,
				getDefaultErrorListener());

	}
}
