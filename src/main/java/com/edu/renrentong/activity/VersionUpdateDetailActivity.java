/*
 * Shows release notes for a newer app version passed in the uxinVersion extra, then downloads and
 * opens its APK. checkUpdate compares that version's id with the installed one, and only a newer
 * id lets showweb load the notes and wire the update button. downloadFile streams the file on a
 * background thread into the directory from FileUtil.setMkdir. It posts copies of a DownloadEntity
 * through sendMessage to the main-thread handler, which updates the button text and, when the
 * download finishes, sends the APK to a viewer intent. fileSize is shared: the worker writes it
 * and the handler divides by it.
 */
package com.edu.renrentong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.UxinVersion;
import com.edu.renrentong.util.DownloadEntity;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.UpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VersionUpdateDetailActivity extends BaseActivity {

	/**
	 * Stage codes set through setCaozuo and switched on by the handler.
	 */
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;

	private UxinVersion uxinVersion;
	private Context context;
	private Button button_lijigengxin;
	private String version_no;
	private WebView webview;
	/**
	 * Content length reported by the server, used by the handler as the percentage divisor and
	 * reset to 0 after completion.
	 */
	int fileSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.setContentView(R.layout.version_update_detail);

		ImageButton returnButton = (ImageButton) this.findViewById(R.id.image_btn_left);
		if (returnButton != null) {
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the from extra equals "launcher", going back starts LauncherActivity
					// before finishing.
					Bundle mbundle = getIntent().getExtras();
					if (mbundle != null && StringUtil.getNotNullStr(mbundle.getString("from")).equals("launcher")) {
						startActivity(new Intent(VersionUpdateDetailActivity.this, LauncherActivity.class));
					}

					finish();
				}
			});
		}

		VersionUpdateDetailActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		button_lijigengxin = (Button) this.findViewById(R.id.button_lijigengxin);
		this.checkUpdate();
	}

	private void checkUpdate() {// 检测版本
		Bundle mbundle = getIntent().getExtras();
		String curVersionName = UpdateUtil.getVersionName(this);
		int curSetupVersionId = UpdateUtil.getCurSetupVersionId(this);
		if (mbundle != null) {
			uxinVersion = (UxinVersion) mbundle.get("uxinVersion");
			// A version is offered only when its id is strictly greater than the installed setup
			// id. An equal or lower id, or a null version, shows the current version name and
			// hides the button. With no extras at all, nothing is set.
			if (uxinVersion != null && uxinVersion.getVersion_id() > curSetupVersionId) {
				((TextView) this.findViewById(R.id.version_tip)).setText("已有新版本：" + uxinVersion.getVersion_no());
				button_lijigengxin.setEnabled(true);
				this.showweb();
			} else {
				((TextView) this.findViewById(R.id.version_tip)).setText("暂无新版本，当前版本:" + curVersionName);
				button_lijigengxin.setVisibility(View.GONE);
			}
		}
	}

	// 显示网页
	private void showweb() {
		((TextView) findViewById(R.id.title)).setText("新版更新");
		button_lijigengxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (uxinVersion == null) {
					Toast.makeText(VersionUpdateDetailActivity.this, "检查失败，请稍候重试...", Toast.LENGTH_SHORT).show();
				} else {
					// The relative download path is joined to the API base URL, and the regex
					// replaces every backslash with a forward slash, so getPath can cut the file
					// name after the last slash.
					String downloadurl = Init.getInstance().getJIEKOU_BASE_URL() + uxinVersion.getDownload_url();
					downloadurl = downloadurl.replaceAll("\\\\", "/");
					VersionUpdateDetailActivity.this.downloadFile(downloadurl);
				}

			}
		});
		webview = (WebView) this.findViewById(R.id.webview);
		if (uxinVersion != null) {
			webview.loadUrl(Init.getInstance().getJIEKOU_BASE_URL() + uxinVersion.getRelease_url());
		}

	}

	private void downloadFile(final String downloadurl) {
		button_lijigengxin.setText("正在下载");
		button_lijigengxin.setEnabled(false);
		// Network and file I/O run off the main thread. The button is disabled first, so another
		// download cannot start until the handler re-enables it on error or on completion.
		new Thread() {
			@Override
			public void run() {

				DownloadEntity xttj = new DownloadEntity();
				xttj.setDownloadurl(downloadurl);
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					URL u = new URL(xttj.getDownloadurl());
					URLConnection conn = u.openConnection();
					// 自己设定为 “identity”
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					is = conn.getInputStream();
					// 取得文件大小
					fileSize = conn.getContentLength();
					// A length below 1, such as -1 for unknown, counts as an error, because the
					// handler divides by fileSize.
					if ((fileSize < 1) || (is == null)) {
						xttj.setCaozuo(DOWNLOAD_ERROR);
						sendMessage(xttj);
					} else {
						byte[] bytes = new byte[1024];
						int len = 0;
						xttj.setCaozuo(DOWNLOAD_PREPARE);
						xttj.setXiazaichangdu(0);
						sendMessage(xttj);
						// Saves the file under the URL's last path segment, e.g. .../files/app.apk
						// becomes app.apk in that directory. An existing file with that name is
						// overwritten.
						fos = new FileOutputStream(getPath(xttj.getDownloadurl()));
						while ((len = is.read(bytes)) != -1) {
							fos.write(bytes, 0, len);
							// Running total of bytes written: reads of 1024 and then 500 give
							// 1524. A progress message is posted after every read.
							int ccc = StringUtil.parseInt(xttj.getXiazaichangdu());
							ccc += len;
							xttj.setXiazaichangdu(ccc);
							xttj.setCaozuo(DOWNLOAD_WORK);
							sendMessage(xttj);
						}
						is.close();
						is = null;
						fos.close();
						fos = null;
						// For the OK message the URL is replaced by the local path. The handler
						// applies getPath again, which yields the same path because the file name
						// is its last segment.
						xttj.setDownloadurl(getPath(xttj.getDownloadurl()));
						xttj.setCaozuo(DOWNLOAD_OK);
						sendMessage(xttj);
					}
				} catch (Exception e) {
					xttj.setCaozuo(DOWNLOAD_ERROR);
					sendMessage(xttj);
					e.printStackTrace();
				} finally {
					// Closes streams that were left open when an exception skipped the normal
					// closes. Nulling them after a normal close prevents a second close here.
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	/**
	 * Each message carries its own copy because the worker keeps changing the same entity. Without
	 * the copy, the handler could read a later count or stage than the one that was posted.
	 */
	private void sendMessage(DownloadEntity xttj) {
		try {
			DownloadEntity copy = new DownloadEntity();
			copy.setDownloadurl(xttj.getDownloadurl());
			copy.setCaozuo(xttj.getCaozuo());
			copy.setXiazaichangdu(xttj.getXiazaichangdu());
			Message message = Message.obtain();
			message.obj = copy;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getPath(String url) throws IOException {
		String path = FileUtil.setMkdir(this) + File.separator + url.substring(url.lastIndexOf("/") + 1);
		return path;
	}

	/**
	 * Built while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may change views.
	 */
	private Handler handler = new Handler() {// 处理下载进度
		public void handleMessage(Message msg) {
			DownloadEntity xttj = null;
			try {
				xttj = (DownloadEntity) msg.obj;
			} catch (Exception e) {
			}
			if (xttj != null) {
				switch (xttj.getCaozuo()) {
				case DOWNLOAD_ERROR:
					button_lijigengxin.setText("下载失败，请重试");
					button_lijigengxin.setEnabled(true);
					break;
				case DOWNLOAD_PREPARE:
					button_lijigengxin.setText("正在下载");
					break;
				case DOWNLOAD_WORK:
					// 计算下载百分比
					long ccc = xttj.getXiazaichangdu() * 100L;
					int progress = (int) (ccc / fileSize);
					if (progress > 100) {
						progress = 100;
					}
					button_lijigengxin.setText("已下载：" + progress + "%");
					break;
				case DOWNLOAD_OK:
					// Clears the counters and re-enables the button so a new download can be
					// started.
					xttj.setXiazaichangdu(0);
					fileSize = 0;
					button_lijigengxin.setText("下载完成");
					button_lijigengxin.setEnabled(true);
					try {
						openwenjian(getPath(xttj.getDownloadurl()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * A null or empty path shows a prompt instead of launching anything. A failure to start the
	 * viewer is only printed.
	 */
	private void openwenjian(String downloadurl) {
		try {
			if (downloadurl == null || downloadurl.equals("")) { // 空字符串
				Toast.makeText(this, "请下载", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = getOpenWenJianIntent(downloadurl, "application/vnd.android.package-archive");
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an ACTION_VIEW intent for a file URI of the saved file, typed with the given MIME
	 * type, here the Android package type, and flagged NEW_TASK.
	 */
	private Intent getOpenWenJianIntent(String filepath, String filetype) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(filepath));
		intent.setDataAndType(uri, filetype);
		return intent;
	}

}
