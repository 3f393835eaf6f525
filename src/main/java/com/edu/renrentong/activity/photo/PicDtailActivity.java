/*
 * Pages through the pictures of one album and lets the user share, save, edit or delete the
 * current one. The picture list comes from the intent and is held by reference in MyPagerAdapter,
 * which inflates one view per picture up front. The field num tracks the page on screen, and each
 * action works on that page. PicMorePopupWindow calls dealPic with an action code. Downloads and
 * the delete request run on worker threads and answer through the handler, where msg.what carries
 * the code (1 QQ share, 2 WeChat share, 3 save, 5 delete). A removal must update list and the
 * adapter's views together so their indices stay aligned.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.AblumInfo;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.LazyViewPager;
import com.edu.renrentong.wxapi.WXManager;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class PicDtailActivity extends BaseActivity implements View.OnClickListener {
	private LazyViewPager mLvpPhoto;
	private ImageView mBtBack;
	private ImageView mIvMore;
	/**
	 * Index of the page on screen. It is set from the intent, the pager listener and the removal
	 * paths, and read by dealPic and onActivityResult.
	 */
	private int num;
	private TextView mTvNum;
	private MyPagerAdapter adapter;
	private Context ctx;
	private ArrayList<AblumInfo.TimeListBean.PictureListBean> list;
	/**
	 * True when no "other" extra was passed; when false the popup hides its ll_change group.
	 */
	private boolean isself;
	private String other;
	private Tencent mTencent;
	private WXManager wxManager;
	private int ablumId;
	private String cover;
	private PicMorePopupWindow ppw;
	private boolean ischange;
	/**
	 * Runs on the main thread. For codes 1 to 3 a null file means the download or the write
	 * failed, and the action is dropped without a message.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what!=5){
				File file=(File) msg.obj;
				if(file==null){
					return;
				}
				if(msg.what==1){
					shareToQQ(file.getAbsolutePath());
				}
				if(msg.what==2){
					Bitmap bitmap=BitmapFactory.decodeFile(file.getAbsolutePath());
					shareTowx(bitmap);
				}
				if(msg.what==3){
					PictureUtil.galleryAddPic(ctx, file.getAbsolutePath());
					showToast("图片保存成功");
				}
			}
			// Code 5 is the delete reply: "1" means success and arg1 holds the deleted pictureId.
			// The index is found from that id, not taken from whatever page is current when the
			// reply arrives.
			if(msg.what==5){
				String mg=(String) msg.obj;
				if ("1".equals(mg)) {
					for(int i=0;i<list.size();i++){
						if(list.get(i).pictureId==msg.arg1){
							num=i;
						}
					}
					list.remove(num);
					// Emptying the album closes the viewer with result 200 for the caller.
					if(list.size()==0){
						setResult(200, new Intent());
						finish();
					}else{
						adapter.delview(num);
						initAdapter();
						// Removing the first page rebuilds the adapter so the pager starts again
						// at page 0; otherwise it steps back one page. Example: with 3 pictures,
						// deleting index 0 leaves 2 and shows 1/2, while deleting index 2 moves to
						// page 1 and shows 2/2.
						if(num==0){
							adapter=null;
							initAdapter();
							mTvNum.setText("1/" + list.size());
						}else{
							mLvpPhoto.setCurrentItem(num-1);
							// The pager may already stand on that page, so num and the counter are
							// set here rather than left to onPageSelected.
							num = mLvpPhoto.getCurrentItem();
							mTvNum.setText(num + 1 + "/" + list.size());
						}
						showToast("删除成功");
					}
				}else{
					showToast("删除失败");
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pic_dtail);
		ctx = this;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		initView();
		initData();
		initListener();
		// initData must run first, because the adapter and the counter read list and num.
		initAdapter();
		mLvpPhoto.setCurrentItem(num);
		mTvNum.setText(num + 1 + "/" + list.size());
	}

	private void initView() {
		mBtBack = (ImageView) findViewById(R.id.bt_back);
		mTvNum = (TextView) findViewById(R.id.tv_num);
		mIvMore = (ImageView) findViewById(R.id.iv_more);
		mLvpPhoto = (LazyViewPager) findViewById(R.id.lvp_photo);
		mBtBack.setOnClickListener(this);
		mIvMore.setOnClickListener(this);
	}


	private void initData() {
		num = getIntent().getIntExtra("num", 0);
		other=getIntent().getStringExtra("other");
		ablumId=getIntent().getIntExtra("ablumId", 0);
		cover=getIntent().getStringExtra("cover");
		if (TextUtils.isEmpty(other)) {
			isself = true;
		}else{
			isself = false;
		}
		// Every later step reads this list, including the counter and the adapter.
		list = getIntent().getParcelableArrayListExtra("piclist");
	}

	private void initListener() {
		mLvpPhoto.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				num = position;
				mTvNum.setText(position + 1 + "/" + list.size());
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new MyPagerAdapter(ctx, list);
			mLvpPhoto.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.iv_more:
			showpop(isself);
			break;
		default:
			break;
		}
	}

	// 底部弹窗
	private void showpop(boolean isself) {
		ppw = new PicMorePopupWindow(this,isself);
		ppw.showAtLocation(mIvMore,Gravity.BOTTOM, 0, 0);
	}

	public void dealPic(int dealnum) {
		// The bean is fixed when the menu item is tapped, so a later page change does not change
		// which picture the action uses.
		final AblumInfo.TimeListBean.PictureListBean bean=list.get(num);
		if(dealnum==1){
			savePic(bean.pictureAddress,1);
		}
		if(dealnum==2){
			savePic(bean.pictureAddress,2);
		}
		if(dealnum==3){
			savePic(bean.pictureAddress,3);
		}
		//编辑照片
		if(dealnum==4){
			Intent intent=new Intent(ctx,UpLoadPhotoActivity.class);
			intent.putExtra("edit", true);
			intent.putExtra("ablumId", ablumId);
			intent.putExtra("picid", bean.pictureId);
			// The cover flag is sent as the string "true" or "false", found by comparing the
			// picture's address with the album's cover address.
			if(bean.pictureAddress.equals(cover)){
				intent.putExtra("iscover", String.valueOf(true));
			}else{
				intent.putExtra("iscover", String.valueOf(false));
			}
			// Request code 0; onActivityResult reacts only to result codes 666 and 888.
			startActivityForResult(intent, 0);
		}
		//删除
		if(dealnum==5){
			showAlertDialog("提示", "是否要删除本张照片", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deletepic(bean.pictureId,bean.pictureAddress);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissAlert();
				}
			}, null);
		}
	}

	private void deletepic(final int pictureId,final String pictureAddress) {
		new Thread(){
			public void run() {
				super.run();
				String url=ProcessUtil.getUser(ctx).getDomain().getBss_url()+"/rrtzone/interface/deletePicture.action";
				JSONObject obj=new JSONObject();
				try {
					obj.put("albumId", String.valueOf(ablumId));
					obj.put("pictureId", String.valueOf(pictureId));
					// Same cover rule as the edit intent: the picture counts as the cover when its
					// address equals cover.
					if(pictureAddress.equals(cover)){
						obj.put("isCover", "true");
					}else{
						obj.put("isCover", "false");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String params=obj.toString();
				String ablum=HttpUtils.deleAblum(ctx, url, params);
				Message msg=new Message();
				msg.what=5;
				msg.obj=ablum;
				msg.arg1=pictureId;
				handler.sendMessage(msg);
			};
		}.start();
	}


	/**
	 * Here num is the action code 1 to 3 and hides the page field; it becomes msg.what so the
	 * handler knows whether to share or save.
	 */
	private void savePic(final String pictureAddress,final int num) {
		new Thread(){
			public void run() {
				super.run();
				Bitmap bitmap=getHttpBitmap(pictureAddress);
				File file=savePicture(bitmap);
				Message msg=new Message();
				msg.obj=file;
				msg.what=num;
				handler.sendMessage(msg);
			};
		}.start();
	}



	private void shareTowx(final Bitmap bitmap) {
		wxManager = new WXManager(this);
		wxManager.shareTowx(bitmap);
	}

	private void shareToQQ(final String path) {
		Bundle params = new Bundle(); // 分享时的内容
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);// 本地路径
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		mTencent.shareToQQ(this, params, new IUiListener() {
			public void onComplete(Object o) {
				showToast("分享QQ成功");
			}
			public void onError(UiError uiError) {
				showToast("分享QQ失败");
			}
			public void onCancel() {
				showToast("取消分享");
			}
		});// QQ分享
	}

	/**
	 * Returns null when the URL is malformed or reading fails.
	 */
	public Bitmap getHttpBitmap(String path) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(path);
			InputStream is = url.openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	/**
	 * Writes the bitmap as a JPEG at quality 100, named after the current time in milliseconds. A
	 * null bitmap makes compress throw, which is caught here, so a failed download comes back as a
	 * null file.
	 */
	public File savePicture(Bitmap bitmap) {
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = FileUtil.createFile("/rrtong/images/origina/", fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}
		return file;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 666 removes the current picture the same way a successful delete does. 888 carries a new
		// description, which is written into the current page's view without rebuilding the
		// adapter.
		if(resultCode==666){
			list.remove(num);
			if(list.size()==0){
				setResult(200, new Intent());
				finish();
			}else{
				adapter.delview(num);
				initAdapter();
				if(num==0){
					adapter=null;
					initAdapter();
					mTvNum.setText("1/" + list.size());
				}else{
					mLvpPhoto.setCurrentItem(num-1);
				}
			}
		}
		if(resultCode==888){
			String desc=data.getStringExtra("desc");
			adapter.setdata(num,desc);
		}
	}


	/**
	 * Keeps one prebuilt view per picture in views, in the same order as pager, which is the
	 * activity's own list. instantiateItem hands out these views and destroyItem only detaches
	 * them, so they are reused rather than inflated again.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> views = new ArrayList<View>();
		private ArrayList<AblumInfo.TimeListBean.PictureListBean> pager;
		private Context ctx;

		public MyPagerAdapter(Context ctx,ArrayList<AblumInfo.TimeListBean.PictureListBean> view) {
			this.ctx=ctx;
			this.pager = view;
			creatview();
		}

		@Override
		public int getCount() {
			return pager.size();
		}

		private void creatview(){
			for(int i=0;i<pager.size();i++){
				View view=View.inflate(ctx, R.layout.item_pic_dtail, null);
				PhotoView pv=(PhotoView) view.findViewById(R.id.pv_pic);
				TextView tv=(TextView) view.findViewById(R.id.tv_desc);
				AblumInfo.TimeListBean.PictureListBean bean=pager.get(i);
				Glide.with(ctx).load(bean.pictureAddress).error(R.drawable.moren).into(pv);
				tv.setText(bean.pictureDescription);
				views.add(view);
			}
		}

		public void delview(int num){
			views.remove(num);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		/**
		 * POSITION_NONE makes each notifyDataSetChanged drop and re-add every page, so views
		 * shifted by delview show up at their new positions.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=views.get(position);
			container.addView(view);
			return view;
		}

		/**
		 * Changes only the text on screen; the bean's description in pager keeps its old value.
		 */
		public void setdata(int num,String desc){
			TextView tv=(TextView) views.get(num).findViewById(R.id.tv_desc);
			tv.setText(desc);
		}
	}

}
