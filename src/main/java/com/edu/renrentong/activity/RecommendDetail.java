/*
 * Shows a recommended message's content page in the web view and offers a popup menu to forward
 * it, copy its link, send it through the two sendUrl modes, or save it as a favorite. onCreate
 * reads the serialized message from the intent, puts its detail's content URL into url, and loads
 * that URL through showweb. It then wires the header's more button to the popup that initAction
 * builds. The menu handlers read mdetail, forward_msg and url, so they all depend on the intent
 * extras: without extras url stays empty and the favorite action reports failure.
 */
package com.edu.renrentong.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseWebActivity;
import com.edu.renrentong.api.weixin.VcomWeiXinApi;
import com.edu.renrentong.database.FavoritesDao;
import com.edu.renrentong.entity.BaseItem;
import com.edu.renrentong.entity.Favorites;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.PopupWindowUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.common.widget.webview.PBWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendDetail extends BaseWebActivity{
	private WebView webview;
	private Message.Detail mdetail;
	private FavoritesDao mFavDao;
	private ImageLoader imageLoader;
	private Message forward_msg;
	private List<BaseItem> tabs;
	private PopupWindowUtil<BaseItem> popupWindowUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (getIntent().getExtras() != null) {
			// The message must arrive as a Serializable under the key forward_msg; its detail
			// supplies both the page URL and the favorite data.
			forward_msg = (Message) getIntent().getExtras().getSerializable("forward_msg");
			mdetail = forward_msg.getDetail();
			url=mdetail.getContent_url();
			showweb();
		}
		Button button=(Button) findViewById(R.id.btn_right2);
		// Clearing the text leaves the ico_more background as the button's only visible content.
		button.setText("");
		button.setVisibility(View.VISIBLE);
		button.setBackgroundResource(R.drawable.ico_more);
		initAction(button);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		// This is the same view as button; the popup anchors to the header layout and lists the
		// tabs, so initAction must already have run.
		findViewById(R.id.btn_right2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowUtil.showActionWindow(findViewById(R.id.header_layout), getContext(), tabs);
			}
		});
		imageLoader = ImageLoader.getInstance();
		mFavDao = new FavoritesDao(this);
	}

	@Override
	protected int setViewLayout() {
		return R.layout.act_recomand_detail;
	}
	@Override
	protected PBWebView instanceWebView() {
		return (PBWebView) findViewById(R.id.webview_layout);
	}
	/**
	 * Builds five menu items whose ids 0 to 4 are the cases the click handler switches on; the btn
	 * parameter is not used.
	 */
	private void initAction(Button btn) {
		popupWindowUtil = new PopupWindowUtil<BaseItem>();
		tabs = new ArrayList<BaseItem>();
		tabs.add(new BaseItem(0, "转发", R.drawable.icon_pp_forward));
		tabs.add(new BaseItem(1, "复制链接", R.drawable.icon_pp_copy));
		tabs.add(new BaseItem(2, "分享到微信",R.drawable.icon_pp_wexin));
		tabs.add(new BaseItem(3, "分享到朋友圈", R.drawable.icon_pp_class));
		tabs.add(new BaseItem(4, "添加到收藏",R.drawable.icon_pp_favorite));
		popupWindowUtil.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path="";
				String title="";
				Message.Detail detail = mdetail;
				// Title and cached image path are gathered for every item. If there is no detail
				// or the image is not in the disk cache, the exception is caught and path stays an
				// empty string, so sharing still goes ahead.
				try {
					detail = mdetail;
					title=detail.getTitle();
					String image_url = detail.getImage_url();
					path = imageLoader.getDiskCache().get(image_url).getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Bundle bundle;
				// The cases mirror the ids given to the tabs above, so the clicked view's tag must
				// be an Integer.
				switch ((Integer) v.getTag()) {
				case 0:
					bundle = new Bundle();
					bundle.putSerializable("forward_msg", forward_msg);
					bundle.putInt("message_type", 9);
					openActivity(GroupTreeActivity.class, bundle);
					break;
				case 1:
					showToast("复制成功");
					ClipboardManager cmb = (ClipboardManager) getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the loaded page URL, which is empty if no extras arrived; the toast
					// is shown before the copy happens.
					cmb.setText(url);
					break;
				case 2:
					// Items 2 and 3 call the same sendUrl with the title, URL and cached thumbnail
					// path and differ only in the last flag: false here, true for item 3.
					VcomWeiXinApi.getInstance(RecommendDetail.this).sendUrl(title, url, path , false);
					break;
				case 3:
					VcomWeiXinApi.getInstance(RecommendDetail.this).sendUrl(title, url, path , true);
							break;
				case 4:
					addToFavorites(detail);
					break;
				}
				// The popup closes after any item, including a tag that matches no case.
				popupWindowUtil.dismiss();
			}
		});
	}
	private void showweb() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title)).setText("推荐内容");
		ImageButton buttonshoucang = (ImageButton) findViewById(R.id.image_btn_right);
		buttonshoucang.setVisibility(View.GONE);
    	buttonshoucang.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			
    			
    		}
    	});
		// webview keeps a reference to the base class's pbWebView, and the page is loaded once,
		// during onCreate.
		webview = pbWebView;
		webview.loadUrl(url);
	}
    /**
     * Initialised at construction, before onCreate, so it is empty rather than null when the
     * intent has no extras.
     */
    private String url="";
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// popupWindowUtil is created in onCreate whether or not extras exist, so this dismiss does
		// not depend on them.
		popupWindowUtil.dismiss();
	}
	/**
	 * Saves the detail once, using its Gson JSON as its identity: if identical JSON is already
	 * stored, only the already-saved toast appears and nothing is written.
	 */
	protected void addToFavorites(Message.Detail detail) {
		if (detail == null || forward_msg == null) {
    		showToast("收藏失败");
			return;
		}
		String json=GsonUtil.toJson(detail);
		if (mFavDao.isExist(json)) {
			showToast("已收藏");
		}
		else {
			Favorites data = new Favorites();
			// Any failure while filling or inserting is only logged, and in that case the success
			// toast never appears.
			try {
				data.setAppType(1);
				data.setTitle(detail.getTitle());
				if (detail.getImage_url() != null) {
					data.setIcon(new String(detail.getImage_url().getBytes("UTF-8")));
				}
				data.setData(json);
				// The whole message is stored as well, next to the detail JSON that the duplicate
				// check uses.
				data.message_json = GsonUtil.toJson(forward_msg);
				String formatString = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.CHINA);
				// createTime is the moment of saving in yyyy-MM-dd HH:mm:ss form, while
				// originalTime keeps the message's own created_at value.
				String createdAt = sdf.format(System.currentTimeMillis());
				data.setCreateTime(createdAt);
				data.setOriginalTime(forward_msg.getCreated_at());
				mFavDao.insertOrUpdate(data);
				showToast("收藏成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
