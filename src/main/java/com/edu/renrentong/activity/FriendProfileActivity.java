/*
 * Shows a contact's profile and offers dial, chat and class-circle actions. The contact comes
 * either as a serialized "friend" extra or as a "person_id". For a person_id, loadFriend builds it
 * from the logged-in user when the id matches, else reads the local friend database, else fetches
 * it from the server. Every path ends in init, which fills the views and binds the buttons to the
 * contact it is given. Dialing goes through a runtime permission request before the system dialer
 * is opened.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.messages.BJQActivity;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.permission.RxPermissions;
import com.edu.renrentong.util.LogUtil;

import rx.functions.Action1;

public class FriendProfileActivity extends BaseActivity {
    private Friend friend;
    private String personId;

    private FriendDao friendDao;
    private String verifyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_profile);
        if (getIntent().getExtras() != null) {
            friend = (Friend) getIntent().getSerializableExtra("friend");
            if (friend != null) {
                // A passed-in Friend skips every lookup; with no extras at all nothing is shown.
                init(friend);
            } else {
                personId = getIntent().getExtras().getString("person_id");
                friendDao = new FriendDao();
                loadFriend();
            }
        }

    }

    private void loadFriend() {
        try {
            Friend f = null;
            User curUser = ProcessUtil.getUser(this);
            // Viewing one's own profile needs no lookup: the Friend is copied field by field from
            // the logged-in user.
            if (curUser != null && personId.equals(curUser.getUserId())) {
                f = new Friend();
                f.setRegisterName(curUser.getRegisterName());
                f.setRealName(curUser.getRealName());
                f.setGender(curUser.getGender());
                f.setHeader_image_url(curUser.getHeader_image_url());
                f.setMobile(curUser.getMobile());
                f.setUserId(curUser.getUserId());
                f.setType(curUser.getType());
                f.setSign(curUser.getSign());
                init(f);
            } else {
                f = friendDao.findFriendById(this, personId);
                if (f == null) {
                    // Not found locally, so a progress dialog stays up until the server answers;
                    // errors go to the default error listener.
                    this.showPD(R.string.waiting);
                    Response.Listener<Friend> friendListener = new Response.Listener<Friend>() {
                        @Override
                        public void onResponse(Friend response) {
                            dismissPD();
                            init(response);
                        }
                    };
                    UserApi.getOtherProfie(getContext(), personId, friendListener, this.getDefaultErrorListener(), null);
                } else {
                    init(f);
                }
            }
            // In the server case f is still null here; the fetched Friend goes straight to init
            // and is not kept in this field.
            friend = f;
        } catch (Exception e) {
            // Any failure during lookup is only logged, leaving the screen unfilled.
            e.printStackTrace();
        }
    }

    private void init(final Friend friend) {
        // The title TextView set just below overwrites whatever title text this call put there.
        super.showBackWithTitle(getResources().getString(R.string.lianxirentip));
        TextView title = ((TextView) findViewById(R.id.title));
        title.setText(this.getResources().getString(R.string.detail_info));
        // The header path is relative and is prefixed with the CMS URL of the logged-in user's
        // domain.
        String headerUrl = ProcessUtil.getUser(FriendProfileActivity.this).getDomain().getCms_url() + friend.getHeader_image_url();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(headerUrl, (ImageView) findViewById(R.id.header), ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));
        // Both branches show the real name; only the label under it differs between teacher and
        // other roles.
        if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {//教师
            ((TextView) findViewById(R.id.name)).setText(friend.getRealName());
            ((TextView) findViewById(R.id.register_name)).setText(R.string.hint_teacher_name);
        } else {//家长
            ((TextView) findViewById(R.id.name)).setText(friend.getRealName());
            ((TextView) findViewById(R.id.register_name)).setText(R.string.hint_parent_name);
        }
        String phone = friend.getMobile();
        ((TextView) findViewById(R.id.phone)).setText(phone);
        ((TextView) findViewById(R.id.sign)).setText(friend.getSign());

        // The right-hand header button is hidden on this screen.
        findViewById(R.id.image_btn_right).setVisibility(View.GONE);

        // 拨打电话
        findViewById(R.id.btn_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processDial(friend);
            }
        });
        findViewById(R.id.operate_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String receiverId = friend.getUserId();
                // Without a user id there is nobody to chat with, so only a toast is shown.
                if (TextUtils.isEmpty(receiverId)) {
                    showToast("接受者信息不存在");
                } else {

                    Intent intent = new Intent(FriendProfileActivity.this, ChatDetailActivity.class);
                    intent.putExtra("receiver_id", receiverId);
                    startActivity(intent);
                    // Finishing means Back from the chat skips this profile.
                    FriendProfileActivity.this.finish();

                }
            }
        });
        //点击班圈
        findViewById(R.id.btn_cycle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend != null) {
                    Intent intent = new Intent(FriendProfileActivity.this, BJQActivity.class);
                    // isSelf, userId and userName tell BJQActivity whose class circle to show.
                    intent.putExtra("isSelf", true);
                    intent.putExtra("userId", friend.getUserId());
                    intent.putExtra("userName", friend.getRealName());
                    startActivity(intent);
                }
            }
        });
    }

    private void processDial(final Friend friend) {
        RxPermissions.getInstance(getContext())
                .request(PERMISSIONS.DIAL)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // Only a granted permission leads to dialing; a refusal shows a toast and
                        // nothing else.
                        if (granted) {
                            LogUtil.d("所有权限允许");
                            dail(friend);
                        } else {
                            LogUtil.e("部分权限拒绝");
                            Toast.makeText(getContext(), R.string.permission_dail_refuse, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void dail(Friend friend) {
        try {
            Intent intent = new Intent();
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            intent.setAction("android.intent.action.DIAL");
            // Both role branches build the same "tel:" URI from the mobile number.
            if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                intent.setData(Uri.parse("tel:" + friend.getMobile()));
            } else {
                intent.setData(Uri.parse("tel:" + friend.getMobile()));
            }
            startActivity(intent);
        } catch (Exception e) {
            // Reached, for example, when no app can handle the dial intent.
            Toast.makeText(this, "此机器不支持电话", Toast.LENGTH_SHORT).show();
        }

    }
}
