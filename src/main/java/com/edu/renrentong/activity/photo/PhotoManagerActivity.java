/*
 * Shows an album's pictures grouped by upload time and, depending on the "manager" extra, either
 * lets the user mark pictures to move or delete, or returns the single tapped picture to the
 * caller. A worker thread fetches the album and hands it to the main-thread handler, which binds a
 * ListView whose rows each hold a grid of that time group's pictures. Selections live in two
 * index-aligned lists shared by both adapters and the bottom bar: idlist of picture addresses and
 * picId of picture ids as strings. Move and delete both go through dealdata, send a JSON request
 * on a worker thread, and report back through the handler by message code.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.AblumInfo;
import com.edu.renrentong.entity.AlbumInfo;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.FixedGridView;
import com.edu.renrentong.widget.page.FixedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理相册照片
 * 
 */
public class PhotoManagerActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_btn_left;
	private TextView title;
	private ListView lv_photo;
	private Context ctx;
	/**
	 * Album detail received from the server; set only by the handler and read by initAdapter for
	 * its timeList groups.
	 */
	private AblumInfo info;
	private MyPhotoAdapter adapter;
	private int ablumId;
	/**
	 * True when the caller asked for management mode; it decides whether a grid tap toggles a
	 * selection or returns the picture, and whether the select-all buttons and bottom bar appear.
	 */
	private boolean manager;
	/**
	 * Address of the album's current cover, read only in management mode; dealdata compares it
	 * with idlist to tell the server whether the cover is among the affected pictures.
	 */
	private String cover;
	//选中的照片集合
	private ArrayList<String> idlist = new ArrayList<String>();
	/**
	 * Ids of the selected pictures, kept index-aligned with idlist by handledata and handleurl;
	 * dealdata joins these into the request.
	 */
	private ArrayList<String> picId = new ArrayList<String>();
	private TextView tv_move;
	private TextView tv_del;
	private LinearLayout ll_handle;
	/**
	 * Runs on the main thread and dispatches by message code: 0 carries an AblumInfo from getdata,
	 * 1 the transfer reply and 3 the delete reply. For 1 and 3 the reply string "1" means success,
	 * which closes the progress dialog and finishes the activity; any other reply only dismisses
	 * the dialog and shows a failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// 获取的详细相册数据
				info = (AblumInfo) msg.obj;
				initAdapter();

			} else if (msg.what == 1) {
				//照片转移
				String mg = (String) msg.obj;
				if ("1".equals(mg)) {
					pd.dismiss();
					showToast("转移成功");
					finish();
				} else {
					pd.dismiss();
					showToast("转移失败");
				}
				
			} else if (msg.what == 3) {
				//删除照片
				String mg = (String) msg.obj;
				if ("1".equals(mg)) {
					pd.dismiss();
					showToast("删除成功");
					finish();
				} else {
					pd.dismiss();
					showToast("删除失败");
				}
			}else {
				pd.dismiss();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_manager);
		ctx = this;
		initView();
		initdata();
	}

	private void initView() {
		tv_btn_left = (TextView) findViewById(R.id.tv_btn_left);
		tv_btn_left.setText("返回");
		tv_btn_left.setOnClickListener(this);
		tv_btn_left.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("更换封面");
		//脚布局
		View footer = View.inflate(ctx, R.layout.item_footer, null);
		lv_photo = (ListView) findViewById(R.id.lv_photo);
		//添加脚布局到listview
		lv_photo.addFooterView(footer);
		
		tv_move = (TextView) findViewById(R.id.tv_move);
		tv_move.setOnClickListener(this);
		// 设置转移按钮不可用
		tv_move.setClickable(false);
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_del.setOnClickListener(this);
		// Delete starts unclickable too; judgesize switches both buttons on once idlist is
		// non-empty and back off when it empties.
		tv_del.setClickable(false);

		ll_handle = (LinearLayout) findViewById(R.id.ll_handle);

	}

	private void initdata() {
		// The extras are read without a null check, so the starting Intent must carry a bundle
		// with ablumId and manager.
		ablumId = getIntent().getExtras().getInt("ablumId");
		manager = getIntent().getExtras().getBoolean("manager");
		if (manager) {
			title.setText("管理照片");
			cover = getIntent().getExtras().getString("cover");
			// 设置转移和删除的可见性
			ll_handle.setVisibility(View.VISIBLE);
		} else {
			title.setText("更换封面");
			// 不管理相册的时候不显示该按钮
			ll_handle.setVisibility(View.GONE);
		}
		// 获取详细相册数据
		getdata(ablumId, 0);
	}

	/**
	    * 初始化内部照片列表适配器
	    */
	private void initAdapter() {
		// The adapter is built once from the first timeList; later detail messages only ask it to
		// redraw.
		if (adapter == null) {
			adapter = new MyPhotoAdapter(ctx, info.timeList);
			lv_photo.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_left:
			finish();
			break;
		case R.id.tv_move:
			// 转移照片
			Intent intent = new Intent(ctx, AblumListActivity.class);
			intent.putExtra("id", ablumId);
			// The chosen target album comes back in onActivityResult with result code 300.
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_del:
			// 删除照片
			showAlertDialog("提示", "是否要从相册中删除这些照片", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// For delete the dialog's button index fills the albumId argument, which
					// dealdata does not use when type is 1.
					dealdata(i, 1);
					
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dismissAlert();
					
				}
			}, null);

			break;
		default:
			break;
		}
	}

	/**
	 * Posts albumId, the comma-joined ids and the cover flag to the delete endpoint on a worker
	 * thread, then hands the reply to the handler as message 3, which dismisses the progress
	 * dialog shown here.
	 */
	private void deletepics(final String ids,final String iscover) {
		//先弹出删除中的对话框
		showPD("正在删除中…");
		new Thread() {
			public void run() {
				super.run();
				try {
					String url = ProcessUtil.getUser(ctx).getDomain().getBss_url() + "/rrtzone/interface/deletePicture.action";
					JSONObject obj = new JSONObject();
					obj.put("albumId", String.valueOf(ablumId));
					obj.put("pictureId", ids);
					obj.put("isCover", iscover);
					String param = obj.toString();
					String s = HttpUtils.deleAblum(ctx, url, param);
					Message mg = new Message();
					mg.what=3;
					mg.obj = s;
					handler.sendMessage(mg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 获取相册详细信息
	 * 
	 * @param ablumId
	 * @param num
	 */
	private void getdata(final int ablumId, final int num) {
		// Fetches one page of the album off the main thread; num is sent as pageIndex and is 0
		// when called from initdata. The parsed AblumInfo reaches the handler as message 0.
		new Thread() {
			public void run() {
				super.run();
				try {
					String url = ProcessUtil.getUser(ctx).getDomain().getBss_url() + "/rrtzone/interface/getAlbumPicture.action";
					JSONObject obj = new JSONObject();
					obj.put("albumId", String.valueOf(ablumId));
					obj.put("pageIndex", num);
					String param = obj.toString();
					AblumInfo ablumInfo = HttpUtils.getAblumDtail(ctx, url, param);
					Message mg = new Message();
					mg.what = 0;
					mg.obj = ablumInfo;
					handler.sendMessage(mg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 300 carries the chosen target album as an AlbumBean under "bean"; any other
		// result changes nothing.
		if (resultCode == 300) {
			AlbumInfo.AlbumBean bean = (AlbumInfo.AlbumBean) data.getExtras().get("bean");
			dealdata(bean.albumId, 0);
		}
	}

	// 对图片Id集合进行处理，然后转移或删除照片
	private void dealdata(int albumId, int type) {
		// Joins picId with commas and no trailing separator: ids 12, 15 and 20 give "12,15,20",
		// and an empty selection gives an empty string.
		String ids = "";
		// 处理id值
		for (int i = 0; i < picId.size(); i++) {
			String id;
			if (i == picId.size() - 1) {
				id = picId.get(i);
			} else {
				id = picId.get(i) + ",";
			}
			ids = ids + id;
		}
		String iscover;
		// The flag is "true" only when the cover's address is among the selected addresses,
		// telling the server whether the album's cover is part of the move or delete.
		if (idlist.contains(cover)) {
			iscover = "true";
		} else {
			iscover = "false";
		}
		// Type 0 transfers to albumId; any other type deletes and leaves albumId unused.
		if (type == 0) {
			transferpics(String.valueOf(albumId), ids, iscover);
		}else {
			deletepics(ids, iscover);
		}

	}

	/**
	 * Sends the old and new album ids, picture ids and cover flag to the transfer endpoint with an
	 * empty description, and reports the reply as message 1. A JSONException only skips the
	 * remaining fields; the request is still sent with whatever the object already holds.
	 */
	private void transferpics(final String newid,final String picid,final String iscover) {
		//先弹出转移中的对话框
		showPD("转移中…");
		new Thread() {
			@Override
			public void run() {
				super.run();
				JSONObject obj = new JSONObject();
				try {
					obj.put("oldAlbumId", String.valueOf(ablumId));
					obj.put("newAlbumId", newid);
					obj.put("pictureId", picid);
					obj.put("isCover", iscover);
					// 照片描述
					obj.put("pictureDescription", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = ProcessUtil.getUser(ctx).getDomain().getBss_url() + "/rrtzone/interface/pictureTransfer.action";
				String param = obj.toString();
				String uploadPic = HttpUtils.deleAblum(ctx, url, param);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = uploadPic;
				handler.sendMessage(msg);
			}
		}.start();

	}

	// 选中的集合为0的时候让底部按钮不可用，否则可用
	public void judgesize() {
		if (idlist.size() == 0) {
			ll_handle.setBackgroundResource(R.color.handle_def);
			tv_del.setClickable(false);
			tv_move.setClickable(false);
		} else {
			ll_handle.setBackgroundResource(R.color.handle_chose);
			tv_del.setClickable(true);
			tv_move.setClickable(true);
		}
	}

	/**
	 * Counts how many pictures of one time group have their id in picId: a group of 4 with 3
	 * selected returns 3, a result equal to the group's size means the whole group is selected,
	 * and 0 means none.
	 */
	private int judgeall(ArrayList<AblumInfo.TimeListBean.PictureListBean> lists) {
		int num = 0;
		for (int i = 0; i < lists.size(); i++) {
			String url = String.valueOf(lists.get(i).pictureId);
			if (picId.contains(url)) {
				num++;
			}
		}
		return num;

	}

	// 用来处理选中的图片url集合
	public void handledata(String data, String pictureId) {

		// Toggles one picture: it is removed from both lists only when both already hold it,
		// otherwise appended to both.
		if (idlist.contains(data) && picId.contains(pictureId)) {
			idlist.remove(data);
			picId.remove(pictureId);
		} else {
			idlist.add(data);
			picId.add(pictureId);
		}

	}

	/**
	 * Type 0 adds every picture of the group that neither list holds; any other type removes every
	 * picture that both lists hold. The bottom bar is then refreshed through judgesize.
	 */
	public void handleurl(int type, ArrayList<AblumInfo.TimeListBean.PictureListBean> list) {
		for (int i = 0; i < list.size(); i++) {
			String url = list.get(i).pictureAddress;
			String id = String.valueOf(list.get(i).pictureId);
			if (type == 0) {
				if (!idlist.contains(url) && !picId.contains(id)) {
					idlist.add(url);
					picId.add(id);
				}
			} else {
				if (idlist.contains(url) && picId.contains(id)) {
					idlist.remove(url);
					picId.remove(id);
				}
			}
		}
		judgesize();

	}

	/**
	 * 内部照片适配器
	 */
	private class PhotoDtailAdapter extends BaseAdapter {

		/**
		 * When true every cell's selection mark is shown regardless of idlist; set from the row's
		 * select-all button.
		 */
		private boolean show;
		private Context ctx;
		private ArrayList<AblumInfo.TimeListBean.PictureListBean> list;

		public PhotoDtailAdapter(Context ctx, ArrayList<AblumInfo.TimeListBean.PictureListBean> list) {
			this.ctx = ctx;
			this.list = list;
		}

		public void setshow(boolean show) {
			this.show = show;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = View.inflate(ctx, R.layout.item_pic_show, null);
			}

			FixedImageView iv = (FixedImageView) view.findViewById(R.id.iv_show);
			ImageView ivselect = (ImageView) view.findViewById(R.id.iv_select);
			String url = list.get(i).pictureAddress;
			if (show || idlist.contains(url)) {
				ivselect.setVisibility(View.VISIBLE);
			} else {
				ivselect.setVisibility(View.GONE);
			}
			// An image that fails to load shows the moren placeholder instead.
			Glide.with(ctx).load(url).error(R.drawable.moren).into(iv);
			return view;
		}
	}

	/**
	 * ListView的适配器
	 * 
	 */
	private class MyPhotoAdapter extends BaseAdapter {

		private Context ctx;

		private ArrayList<AblumInfo.TimeListBean> list;

		public MyPhotoAdapter(Context mctx, ArrayList<AblumInfo.TimeListBean> pictureList) {
			ctx = mctx;
			list = pictureList;
		}

		public void changestate(boolean show) {
			this.show = show;
		}

		/**
		 * Last select-all state written by the row's grid and button listeners; it is passed to
		 * the row's grid adapter when the select-all button is tapped.
		 */
		private boolean show;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = View.inflate(ctx, R.layout.item_ablum_dtail, null);
			}

			FixedGridView fgv = (FixedGridView) view.findViewById(R.id.fgv_photo);
			final ImageView ivsure = (ImageView) view.findViewById(R.id.iv_sure);
			final ArrayList<AblumInfo.TimeListBean.PictureListBean> lists = list.get(i).pictureList;
			// A fresh grid adapter is made on every bind, so each cell's mark depends only on
			// idlist and that adapter's show flag.
			final PhotoDtailAdapter adapter = new PhotoDtailAdapter(ctx, lists);
			fgv.setAdapter(adapter);
			fgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					String url = lists.get(i).pictureAddress;
					String pictureId = String.valueOf(lists.get(i).pictureId);
					if (manager) {
						// 切换该照片的选中标记
						ImageView ivselect = (ImageView) view.findViewById(R.id.iv_select);
						// The mark is flipped on the tapped cell directly so it updates without
						// redrawing the grid; handledata then records the same toggle in both
						// lists.
						if (ivselect.getVisibility() == View.VISIBLE) {
							ivselect.setVisibility(View.GONE);
						} else {
							ivselect.setVisibility(View.VISIBLE);
						}
						handledata(url, pictureId);
						judgesize();
						// After the toggle, a fully selected group switches its select-all icon to
						// an2 and an empty one to an1; a partly selected group keeps its current
						// icon.
						int num = judgeall(lists);
						if (num == lists.size()) {
							Glide.with(ctx).load(R.drawable.an2).into(ivsure);
							show = true;
						} else if (num == 0) {
							Glide.with(ctx).load(R.drawable.an1).into(ivsure);
							show = false;
						}
					} else {
						// 不管理照片的话,直接将选中的图片url返回
						Intent intent = new Intent();
						intent.putExtra("src", url);
						intent.putExtra("picId", pictureId);
						// Result code 100 returns the tapped picture's address as "src" and its id
						// as "picId".
						setResult(100, intent);
						finish();
					}

				}
			});
			TextView tvtime = (TextView) view.findViewById(R.id.tv_time);
			if (manager) {
				ivsure.setVisibility(View.VISIBLE);
				// The icon shows all-selected only for a non-empty group whose every id is in
				// picId, so an empty group never appears selected.
				if (!lists.isEmpty() && judgeall(lists) == lists.size()) {
					Glide.with(ctx).load(R.drawable.an2).into(ivsure);
				} else {
					Glide.with(ctx).load(R.drawable.an1).into(ivsure);
				}
				ivsure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Selects the whole group unless it is already fully selected, in which
						// case it clears it: a group of 5 with 2 selected becomes 5 of 5, and one
						// with 5 of 5 becomes none.
						show = judgeall(lists) != lists.size();
						if (show) {
							Glide.with(ctx).load(R.drawable.an2).into(ivsure);
							handleurl(0, lists);
						} else {
							Glide.with(ctx).load(R.drawable.an1).into(ivsure);
							handleurl(1, lists);

						}
						adapter.setshow(show);
						adapter.notifyDataSetChanged();

					}
				});
			} else {
				ivsure.setVisibility(View.GONE);
			}
			String time = list.get(i).uploadTime;
			String curtime = DateUtil.getCurrentDate();
			// Any interval up to 1, including a negative one, is labelled yesterday unless it is
			// exactly 0.
			long days = DateUtil.getIntervalDays(time, curtime);
			// 0：今天，1：昨天，其他日期：time
			if (days == 0) {
				tvtime.setText("今天");
			} else if (days <= 1) {
				tvtime.setText("昨天");
			} else {
				tvtime.setText(time);
			}
			return view;
		}
	}
}
