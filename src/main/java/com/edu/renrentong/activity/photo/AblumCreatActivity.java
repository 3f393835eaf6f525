/*
 * Lets the user create a photo album from a title and a description. submit checks both fields,
 * disables the create button and hands the text to creatAblum. creatAblum posts a JSON body to the
 * album service on a worker thread, and the reply string comes back through handler on the main
 * thread. A non-empty reply sets result 200 and closes the screen; an empty one re-enables the
 * button so the user can try again.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建相册
 *
 */
public class AblumCreatActivity extends BaseActivity implements View.OnClickListener {

    private Context ctx;

    private TextView mTvBtnLeft;

    private TextView mTitle;

    private Button mTvRightAction;

    private EditText mEtTitle, mEtDesc;

    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ablum_creat);
        ctx = this;
        // The current user supplies the userId sent in the request and the domain whose bss_url is
        // the prefix of the endpoint, so it must be available before the first submit.
        user = ProcessUtil.getUser(ctx);

        initView();
    }

    private void initView()
    {
        mTvBtnLeft = (TextView) findViewById(R.id.tv_btn_left);
        mTvBtnLeft.setText("取消");
        mTvBtnLeft.setVisibility(View.VISIBLE);
        mTvBtnLeft.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("新建相册");

        mTvRightAction = (Button) findViewById(R.id.tv_right_action);
        mTvRightAction.setText("新建");
        mTvRightAction.setVisibility(View.VISIBLE);
        mTvRightAction.setOnClickListener(this);

        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtDesc = (EditText) findViewById(R.id.et_desc);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_btn_left:
                finish();
                break;

            case R.id.tv_right_action:
                submit();
                break;
        }
    }

    private void submit()
    {
        // Both limits are checked on the trimmed text, so whitespace-only input counts as empty,
        // and a title of 31 characters after trimming is rejected while 30 passes.
        String title = mEtTitle.getText().toString().trim();
        if(TextUtils.isEmpty(title))
        {
            Toast.makeText(this,"标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else if(title.length() > 30){
            Toast.makeText(this,"标题不能超过30字", Toast.LENGTH_SHORT).show();
            return;
        }

        String desc = mEtDesc.getText().toString().trim();
        if(TextUtils.isEmpty(desc))
        {
            Toast.makeText(this,"内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else if(desc.length() > 5000){
            Toast.makeText(this,"内容不能超过5000字", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button before the request starts keeps a second tap from sending a
        // duplicate album; only the failure branch in handler turns it back on.
        mTvRightAction.setEnabled(false);
        creatAblum(title,desc);
    }

    private void creatAblum(final String name, final String desc)
    {
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                String url = user.getDomain().getBss_url() + "/rrtzone/interface/addAlbum.action";
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userId",user.getUserId());
                    obj.put("albumName",name);
                    obj.put("albumDescript",desc);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String param = obj.toString();
                // This is a blocking network call, which is why the whole request runs off the
                // main thread.
                String ablum = HttpUtils.changeAblum(ctx,url,param);
                Message mg = new Message();
                mg.what = 0;
                mg.obj = ablum;
                handler.sendMessage(mg);
            }
        }.start();
    }

    /**
     * The handler is created as a field while the activity is constructed, so it binds to that
     * thread's looper and its toasts, setResult and finish run there rather than on the worker
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 0)
            {
                String mg = (String) msg.obj;
                // Any non-empty reply counts as success; its content is not inspected.
                if(!TextUtils.isEmpty(mg))
                {
                    showToast("创建成功");
                    // Result code 200 tells the calling screen that an album was added.
                    setResult(200,new Intent());
                    finish();
                }else{
                    showToast("创建失败");
                    mTvRightAction.setEnabled(true);
                }
            }
        }
    };
}
