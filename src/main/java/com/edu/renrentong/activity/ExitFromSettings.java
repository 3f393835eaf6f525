/*
 * Lets the user pick a new picture from the camera or the gallery, crop it and hand the cropped
 * file back to the calling screen. exitbutton1 and exitbutton0 first ask for the camera or photo
 * permissions through RxPermissions, then start the capture or pick activity. Every result comes
 * back through onActivityResult: codes 1 (camera) and 2 (gallery) start the system crop activity,
 * and its results arrive as codes 3 and 4. The fields tmpFile, sourceUri and targetUri carry the
 * files across these separate activity round trips. A touch that no view consumes closes the
 * screen.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.util.DensityUtil;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.FileUtil;
import com.valrivel.common.permission.RxPermissions;
import com.edu.renrentong.util.LogUtil;

import java.io.File;

import rx.functions.Action1;

public class ExitFromSettings extends BaseActivity {
	
    /**
     * Read as a boolean extra. When it is true, crop becomes -1, which means the crop activity
     * gets no fixed output size.
     */
    public static final String EXTRA_CROP_SIZE = "extra_crop_size";

    private File tmpFile;
    private Uri sourceUri;// 剪切原文件Uri
    private Uri targetUri;// 剪切后生成的文件Uri
    /**
     * -1 means free cropping; any other value is the side length in pixels, passed as both outputX
     * and outputY.
     */
    private int crop;// 是否剪裁及剪裁大小

    /**
     * Measured in dp, and converted to pixels by DensityUtil.dip2px in onCreate.
     */
    private static final float CROP_SIZE = 50;
    private LinearLayout layout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog_from_settings);

        Bundle bundle = getIntent().getExtras();
        // With no extras, or no crop extra, the crop box uses the default size of CROP_SIZE dp.
        if (bundle != null && bundle.containsKey(EXTRA_CROP_SIZE)) {
            if (bundle.getBoolean(EXTRA_CROP_SIZE))
                // 不裁剪
                crop = -1;
        } else {
            // 设置默认的方框大小
            crop = DensityUtil.dip2px(this, CROP_SIZE);
        }
        layout = (LinearLayout)findViewById(R.id.exit_layout2);
        // The click listener makes the layout clickable, so touches inside it are consumed here
        // and only touches outside reach onTouchEvent.
        layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ExitFromSettings.this.getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Any touch that reaches the activity closes it. Returning true marks the event as
	    // handled.
	    finish();
	    return true;
	}
	/**
	 * 开始图片处理流程
	 */
	private void processPhotos() {
		// The callback gets a single granted flag. Only true opens the picker; false shows the
		// refusal toast.
		RxPermissions.getInstance(getContext())
				.request(PERMISSIONS.PHOTOS)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (granted) {
							LogUtil.d("所有权限允许");
							openPhotos();
						} else {
							LogUtil.e("部分权限拒绝");
							showToast(R.string.permission_store_refuse_for_set_header);
						}
					}
				});
	}

	private void openPhotos() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 sends the picked image to the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}
	private void processCamera() {
		RxPermissions.getInstance(getContext())
				.request(PERMISSIONS.CAMERA)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (granted) {
							LogUtil.d("所有权限允许");
							openCamera();
						} else {
							LogUtil.e("部分权限拒绝");
							showToast(R.string.permission_camara_refuse_for_set_header);
						}
					}
				});
	}

	private void openCamera() {
		// 激活相机
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 创建临时文件
		tmpFile = FileUtil.createFile("/rrtong/images/origina/", System.currentTimeMillis() + ".jpg");

		// Kept in a field because the camera result is not read from its Intent; case 1 crops from
		// this Uri.
		sourceUri = Uri.fromFile(tmpFile);
		// 指定存储路径，这样就可以保存原图了
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				sourceUri);
		// Request code 1 routes the capture result to the camera branch.
		startActivityForResult(intent, 1);
	}
    /**
     * Takes a View so it can serve as a layout click handler. It starts the camera flow;
     * exitbutton0 starts the gallery flow.
     */
    public void exitbutton1(View v)
    {
    	processCamera();
    }
    public void exitbutton0(View v)
    {
    	processPhotos();
    }
    
    /**
     * 启动裁剪
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
    	case 1:  //拍照获取到
            if(resultCode == RESULT_OK){
            	// A non-empty tmpFile shows the camera wrote the photo. tmpFile is then replaced
            	// by a new file for the crop output, while sourceUri still points at the photo.
            	if(tmpFile != null && tmpFile.length() > 0){
    				// 创建临时文件
    				tmpFile = FileUtil.createFile("/rrtong/images/origina/", System.currentTimeMillis() + ".jpg");
    				targetUri = Uri.fromFile(tmpFile);
    				cropImageUri(sourceUri, targetUri, crop, crop, 3);
    			}
            }
            break;
        case 2:  //相册获取到
            if(resultCode == RESULT_OK){
            	if(null != data) {
    				// The gallery returns the chosen image's content Uri in the result data.
    				sourceUri = data.getData();
    				// 图片不为空
    				if(sourceUri != null){
    					// 创建临时文件
    					tmpFile = FileUtil.createFile("/rrtong/images/origina/", System.currentTimeMillis() + ".jpg");
    					targetUri = Uri.fromFile(tmpFile);
    					// 从相册选择图片后，进行剪切操作
    					cropImageUri(sourceUri, targetUri, crop, crop, 4);
    				}else{
    					showToast("照片保存失败");
    				}
    			}               
            }
            break;
        case 3:  //从拍照中返回的图像
            if (resultCode == RESULT_OK) {
                if(tmpFile != null && tmpFile.length() > 0){
        			// In cases 3 and 4, tmpFile is the crop output, and a non-zero length shows
        			// the crop wrote it. Its absolute path goes back to the caller under the
        			// "filename" extra.
        			setResult(RESULT_OK, new Intent(ExitFromSettings.this, ChatDetailActivity.class)
                    .putExtra("filename", tmpFile.getAbsolutePath()));
        			finish();
        		}
            }
            break;
        case 4:
            if (resultCode == RESULT_OK) {
                if(tmpFile != null && tmpFile.length() > 0){
        			setResult(RESULT_OK, new Intent(ExitFromSettings.this, ChatDetailActivity.class)
                    .putExtra("filename", tmpFile.getAbsolutePath()));
        			finish();
        		}else{
        			showToast("照片保存失败");
        		}
            }
            break;
        }
        
    }

	private String queryPath(Uri selectedImage, Intent data) {
		String picturePath = null;
		// 表示希望查询的列。为null时，查询所有列
		String[] proj = { MediaStore.Images.Media.DATA };
		// 去查询数据库，将符合过滤条件的所有记录返回
		// 最后一个参数代表排序字段
		Cursor c = getContentResolver().query(selectedImage, proj, null, null, null);

		if (!c.moveToNext()) {
			DialogUtil.showDialog(this.getContext(), "暂不支持!");
		}else {
			c.moveToFirst();
			// 此时，选中的条目已经移动到Cursor的第一条数据
			int columnIndex = c.getColumnIndex(proj[0]);
			picturePath = c.getString(columnIndex);
			c.close();

			com.edu.renrentong.util.LogUtil.i("picturePath:" + picturePath);
		}
		return picturePath;
	}

    private void cropImageUri(Uri sourceUri, Uri tagrgetUri, int outputX,
            int outputY, int requestCode) {
        // Asks the crop activity to write into tagrgetUri instead of returning bitmap data. A
        // fixed output size and a 100:100 (square) aspect are added only when crop is not -1.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");

        if (crop != -1) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("aspectX", 100);
            intent.putExtra("aspectY", 100);
        }

        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tagrgetUri);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }
}
