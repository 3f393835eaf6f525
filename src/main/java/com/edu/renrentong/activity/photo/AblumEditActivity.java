/*
 * Lets the user edit an album's title, description and cover, or delete the album, and reports the
 * outcome to the screen that opened it. initdata fills the fields from the intent extras. The
 * change-cover link opens PhotoManagerActivity, and a result code of 100 from it replaces src and
 * picId. Save checks the input in submit and then sends updateAlbum on a worker thread. Delete
 * asks for confirmation and then sends deleteAlbum. Both threads pass the response string to
 * handler with what 0 or 3, and handler shows a toast and finishes with result code 100 or 333.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑相册
 */
public class AblumEditActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvBtnLeft;
    private Context ctx;
    private TextView mTitle;
    private Button mTvRightAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ablum_creat);
        ctx = this;

        // initView must run before initdata, because initdata writes into the views that initView
        // looks up.
        initView();
        initdata();

    }

    private EditText mEtTitle;
    private EditText mEtDesc;
    private RelativeLayout mRlChange;
    private TextView mTvLoad;
    private ImageView mIvUpload;
    private Button mBtDel;

    private void initView() {
        mTvBtnLeft = (TextView) findViewById(R.id.tv_btn_left);
        mTvBtnLeft.setText("取消");
        mTvBtnLeft.setVisibility(View.VISIBLE);
        mTvBtnLeft.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("编辑相册");

        mTvRightAction = (Button) findViewById(R.id.tv_right_action);
        mTvRightAction.setText("保存");
        mTvRightAction.setVisibility(View.VISIBLE);
        mTvRightAction.setOnClickListener(this);


        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtDesc = (EditText) findViewById(R.id.et_desc);

        mRlChange = (RelativeLayout) findViewById(R.id.rl_change);
        mRlChange.setVisibility(View.VISIBLE);
        mTvLoad = (TextView) findViewById(R.id.tv_load);
        mTvLoad.setOnClickListener(this);


        mIvUpload = (ImageView) findViewById(R.id.iv_upload);
        mBtDel = (Button) findViewById(R.id.bt_del);
        mBtDel.setOnClickListener(this);
        mBtDel.setVisibility(View.VISIBLE);
    }

    /**
     * Album id from the "id" extra, sent as a string albumId in both the update and the delete
     * request.
     */
    private int ablumid;
    /**
     * Cover URL: starts as the "src" extra, is replaced by the picker result, and is returned to
     * the caller after a successful edit.
     */
    private String src;

    private void initdata() {
        Bundle bundle = getIntent().getExtras();
        // Assumes the starting intent has extras; getExtras returns null when there are none.
        ablumid = bundle.getInt("id");
        int name = bundle.getInt("num");
        src = bundle.getString("src");
        String desc = bundle.getString("desc");
        String title = bundle.getString("title");
        mEtTitle.setText(title);
        mEtDesc.setText(desc);
        // This runs after initView set the click listener, and setOnClickListener makes a view
        // clickable again, so this order is what keeps the link disabled when the "num" extra is
        // 0.
        if (name == 0) {
            mTvLoad.setClickable(false);
        }
        Glide.with(ctx).load(src).error(R.drawable.moren).into(mIvUpload);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_left:
                finish();
                break;
            case R.id.tv_load:
                // The photo manager is opened in non-manager mode for this album. onActivityResult
                // reads only the result code, not request code 0.
                Intent intent = new Intent(ctx, PhotoManagerActivity.class);
                intent.putExtra("ablumId", ablumid);
                intent.putExtra("manager", false);
                startActivityForResult(intent, 0);
                break;
            case R.id.bt_del:
                // The positive button runs deleteAblum and the negative one only closes the
                // dialog; the third listener is null.
                showAlertDialog("提示", "是否要删除本相册下所有照片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteAblum();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismissAlert();
                    }
                }, null);

                break;
            case R.id.tv_right_action:
                // 进行提交   
                submit();
                break;

            default:
                break;
        }
    }

    /**
     * Kept as fields by submit so handler can return the saved title and description after the
     * worker thread finishes.
     */
    private String title;
    private String desc;

    /**
     * Trimmed title must be 1–30 characters and trimmed description 1–140. For example, a
     * 31-character title shows a toast and nothing is sent.
     */
    private void submit() {
        // 验证标题和描述  
        title = mEtTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (title.length() > 30) {
            Toast.makeText(this, "标题不能超过30字", Toast.LENGTH_SHORT).show();
            return;
        }
        desc = mEtDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (desc.length() > 140) {
            Toast.makeText(this, "内容不能超过140字", Toast.LENGTH_SHORT).show();
            return;
        }

        senddata(title, desc);
    }

    private void deleteAblum() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The URL is built from the current user's domain on each call, and the request
                // runs off the main thread.
                String url = ProcessUtil.getUser(ctx).getDomain().getBss_url() + "/rrtzone/interface/deleteAlbum.action";
                JSONObject obj = new JSONObject();

                try {
                    obj.put("albumId", String.valueOf(ablumid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String param = obj.toString();
                String ablum = HttpUtils.deleAblum(ctx, url, param);
                Message mg = new Message();
                // what 3 tells handler this is the delete response.
                mg.what = 3;
                mg.obj = ablum;
                handler.sendMessage(mg);

            }
        }.start();
    }

    private void senddata(final String name, final String desc) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = ProcessUtil.getUser(ctx).getDomain().getBss_url() + "/rrtzone/interface/updateAlbum.action";
                JSONObject obj = new JSONObject();
                try {
                    obj.put("albumId", String.valueOf(ablumid));
                    // picId stays null until the picker returns code 100, so in that case an empty
                    // string is sent.
                    if (TextUtils.isEmpty(picId)) {
                        obj.put("pictureId", "");
                    } else {
                        obj.put("pictureId", picId);
                    }
                    obj.put("albumName", name);
                    obj.put("albumDescript", desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String param = obj.toString();
                String ablum = HttpUtils.changeAblum(ctx, url, param);
                Message mg = new Message();
                // what 0 tells handler this is the edit response.
                mg.what = 0;
                mg.obj = ablum;
                handler.sendMessage(mg);

            }
        }.start();
    }

    private String picId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 carries src and picId; any other result leaves the current cover
        // and picId unchanged.
        if (resultCode == 100) {
            src = data.getStringExtra("src");
            picId = data.getStringExtra("picId");
            Glide.with(ctx).load(src).error(R.drawable.moren).into(mIvUpload);
        }
    }

    /**
     * Created with no looper argument while the activity is being constructed, so it runs on the
     * main thread and can show toasts and finish the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String data = (String) msg.obj;
                // Any non-empty response counts as success, which returns src, name and desc with
                // code 100. An empty or null response counts as failure and keeps the screen open.
                if (TextUtils.isEmpty(data)) {
                    showToast("编辑失败");
                } else {
                    showToast("编辑成功");
                    Intent intent = new Intent();
                    intent.putExtra("src", src);
                    intent.putExtra("name", title);
                    intent.putExtra("desc", desc);
                    setResult(100, intent);
                    finish();
                }
            } else if (msg.what == 3) {
                String data = (String) msg.obj;
                // Only the exact string "0" counts as failure. Any other value, null included,
                // counts as success and finishes with code 333.
                if ("0".equals(data)) {
                    showToast("删除失败");
                } else {
                    showToast("删除成功");
                    setResult(333, new Intent());
                    finish();
                }
            }
        }
    };

}
