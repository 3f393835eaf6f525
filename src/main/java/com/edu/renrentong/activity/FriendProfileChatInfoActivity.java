/*
 * Shows chat settings for one person. The name arrives in the intent and appears at once. A
 * background task then looks the person up in the local friend database and, if found, replaces
 * the name with the register name and loads the header image. Tapping the header area opens
 * FriendProfileActivity with the same person_id.
 */
package com.edu.renrentong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.async.FixedAsyncTask;

public class FriendProfileChatInfoActivity extends BaseActivity {

    private String personId;
    private String personName;

    private FriendDao friendDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_profile_chatinfo);
        if (getIntent().getExtras() != null) {
            personId = getIntent().getExtras().getString("person_id");
            personName = getIntent().getExtras().getString("person_name");
            LogUtil.i("person_id=" + personId + "; person_name=" + personName);
            friendDao = new FriendDao();
            // Only runs when extras exist, so friendDao and the task are never used without a
            // person id.
            init();
        }

    }

    private void init() {
        ((TextView) findViewById(R.id.title)).setText("聊天信息");
        ((TextView) findViewById(R.id.person_name)).setText(personName);

        findViewById(R.id.header_lay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendProfileChatInfoActivity.this, FriendProfileActivity.class);
                intent.putExtra("person_id", personId);
                startActivity(intent);

            }
        });
        // The add row is clickable but its handler is empty.
        findViewById(R.id.add_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Runs before showFanhui, and the task's onPreExecute shows the progress dialog right
        // away.
        new LoadGroupProfileTask().execute();
        super.showFanhui();
    }

    private ProgressDialog mProgressDialog;

    protected ProgressDialog showProgressDialog() {
        // Created once and reused on later calls; it is cancelable, so the user can dismiss it
        // with Back.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(this.getString(R.string.waiting));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
        }

        mProgressDialog.show();

        return mProgressDialog;
    }

    protected void dismissProgressDialog() {
        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    private class LoadGroupProfileTask extends FixedAsyncTask<Void, Void, Friend> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Friend doInBackground(Void... params) {
            Friend fg = null;
            try {
                fg = friendDao.findFriendById(FriendProfileChatInfoActivity.this, personId);
            } catch (Exception e) {
                // The exception is kept rather than thrown so onPostExecute can report it on the
                // UI thread.
                mException = e;
            }
            return fg;
        }

        protected void onPostExecute(Friend fg) {
            dismissProgressDialog();
            // A null result without an exception changes nothing, leaving the name taken from the
            // intent.
            if (fg != null) {
                ((TextView) findViewById(R.id.person_name)).setText(fg.getRegisterName());
                // This header URL is built from the JIEKOU base URL plus the friend's relative
                // image path.
                String gheaderUrl = Init.getInstance().getJIEKOU_BASE_URL() + fg.getHeader_image_url();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(gheaderUrl, (ImageView) findViewById(R.id.header), ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));
            } else if (mException != null) {
                Toast.makeText(FriendProfileChatInfoActivity.this, mException.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
