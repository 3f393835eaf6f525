/*
 * Inflates item_gif and fills one of its views from res.path: StringUtil.patternType gives the
 * path's type and UIHelper.isGif tests it. A GIF goes to the GifView; anything else goes to the
 * ImageView through ImageLoader with the source-image options. The loading spinner shows while
 * that image loads.
 */
package com.edu.renrentong.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.entity.VcomResourse;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.widget.GifView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows one resource, either as an animated GifView or as a static image through ImageLoader.
 * Only the constructor that takes res gives onCreateView something to show. The empty constructor
 * leaves res, imageLoader and options null, and the page stays empty.
 */
@SuppressLint({"ValidFragment", "InflateParams"})
public class GifFragment extends Fragment {
    private View inflate;
    private GifView gif_view;
    private ImageView pic_view;
    private VcomResourse res;
    private ImageLoader imageLoader;
    private DisplayImageOptions sourseImgOptions;

    public GifFragment() {

    }

    public GifFragment(VcomResourse res) {
        this.res = res;
        imageLoader = ImageLoader.getInstance();
        sourseImgOptions = ImgOptionBuilder.getSourseImgOptions();
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the container's layout parameters are not applied to the root view.
        inflate = inflater.inflate(R.layout.item_gif, null);
        if (res == null) {
            return inflate;
        }
        String type = StringUtil.patternType(res.path);
        if (UIHelper.isGif(type)) {
            gif_view = (GifView) inflate.findViewById(R.id.gif_view);
            gif_view.setVisibility(View.VISIBLE);
            // Attaches res to the GifView before its content is set from the path.
            gif_view.setTag(res);
            gif_view.setResource(res.path);
        } else {
            pic_view = (ImageView) inflate.findViewById(R.id.pic_view);
            pic_view.setVisibility(View.VISIBLE);
            // Held final so the listener can reach it; it shows on start and hides after either
            // failure or completion.
            final ProgressBar spinner = (ProgressBar) inflate.findViewById(R.id.loading);
            imageLoader.displayImage(res.path, pic_view, sourseImgOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
        }
        LogUtil.i("GifFragment 初始化");
        return inflate;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the superclass; a visibility change starts or stops no loading here.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
