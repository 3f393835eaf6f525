/*
 * Builds a profile header view from the bjq_header layout and lets the host fill it in and react
 * to taps. The constructor inflates the layout and looks up its child views once. getView hands
 * the root to the caller to place on screen, and the setters then write avatar, name, signature,
 * phone and counts into those cached views. The class text view is shared by setClass and
 * setHeaderPhone, so whichever runs last decides what it shows.
 */
package com.edu.renrentong.widget.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.util.GlideCircleTransform;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LoadingHeader {

    private Context ctx;
    protected View mmLoadingHeader;
    private TextView tv_user_name;
    private TextView tv_class;
    private ImageView iv_my_header;
    private View.OnClickListener userClickListener;
    private View.OnClickListener itemClickListener;

    private ImageView llsay;
    private ImageView llphoto;
    private ImageView llblog;
    private TextView tvsay;
    private TextView tvphoto;
    private TextView tvblog;
    private TextView tvphone;

    private ImageLoader instance;
    private DisplayImageOptions headerOptions;

    public LoadingHeader(Context context) {
        ctx = context;
        // Inflated with no parent, so the root gets no layout params here; the caller attaches it
        // through getView.
        mmLoadingHeader = LayoutInflater.from(context).inflate(R.layout.bjq_header, null);
        tv_user_name = (TextView) mmLoadingHeader.findViewById(R.id.tv_user_name);
        tv_class = (TextView) mmLoadingHeader.findViewById(R.id.tv_class);
        iv_my_header = (ImageView) mmLoadingHeader.findViewById(R.id.iv_my_header);
        instance = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.bjq_default_header);
        tvsay = (TextView) mmLoadingHeader.findViewById(R.id.tv_say_count);
        tvphoto = (TextView) mmLoadingHeader.findViewById(R.id.tv_photo_count);
        tvblog = (TextView) mmLoadingHeader.findViewById(R.id.tv_blog_count);
        tvphone = (TextView) mmLoadingHeader.findViewById(R.id.tv_phone);
    }

    public View getView() {
        return mmLoadingHeader;
    }

    public void setOnHeaderClickListener(View.OnClickListener headerClickListener) {
        userClickListener = headerClickListener;
        iv_my_header.setOnClickListener(userClickListener);
    }

    /**
     * One listener serves all three count views; it can tell them apart by the View passed to
     * onClick.
     */
    public void setOnItemClickListener(View.OnClickListener mClickListener){
        itemClickListener = mClickListener;
        tvsay.setOnClickListener(itemClickListener);
        tvphoto.setOnClickListener(itemClickListener);
        tvblog.setOnClickListener(itemClickListener);
    }

    public void setHeader(String header_url) {
        // Glide loads the URL asynchronously, crops it to a circle, and shows the bjq_header
        // drawable if loading fails.
        Glide.with(ctx).load(header_url)
                .transform(new GlideCircleTransform(ctx))
                .error(R.drawable.bjq_header)
                .into(iv_my_header);
    }

    public void setUser(String uid, String uname) {
        tv_user_name.setText(uname);
    }

    public void setClass(String cid, String cname) {
        tv_class.setText(cname);
    }

    public void setHeaderCount(){
    }
    public void setHeaderPhone(String phone, String sign){
        // An empty or null phone keeps whatever text the view already has.
        if (!TextUtils.isEmpty(phone)){
            tvphone.setText(phone);
        }
        // Unlike the phone, an empty signature is replaced by a fixed placeholder text, and either
        // way this overwrites what setClass wrote.
        if (!TextUtils.isEmpty(sign)){
            tv_class.setText(sign);
        }else {
            tv_class.setText("这个人很懒，还没有编辑个性签名");
        }
    }
    /**
     * Each count is only written when non-empty, so passing null for one leaves its previous value
     * in place.
     */
    public void setnum(String doingnum, String ablumnum, String blognum){
        if (!TextUtils.isEmpty(doingnum)){
            tvsay.setText(doingnum);
        }
        if (!TextUtils.isEmpty(ablumnum)){
            tvphoto.setText(ablumnum);
        }
        if (!TextUtils.isEmpty(blognum)){
            tvblog.setText(blognum);
        }
    }
}
