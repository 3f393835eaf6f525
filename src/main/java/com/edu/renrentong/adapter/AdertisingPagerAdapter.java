/*
 * Pages a list of ad items through a ViewPager, one full-width ImageView per item. Each view loads
 * its image asynchronously through the shared ImageLoader and passes clicks to the listener given
 * at construction. Built views are cached by position in a list that setData empties. Because
 * getItemPosition reports POSITION_NONE, the pager drops its pages after setData and asks for them
 * again through instantiateItem.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.listener.AdertisAdapterListener;
import com.edu.renrentong.entity.AdertisingItem;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdertisingPagerAdapter extends PagerAdapter {
    private List<AdertisingItem> mData;
    private AdertisAdapterListener mListener;
    /**
     * Page views indexed by position. The list is created on the first instantiateItem call and
     * can hold null slots for pages not yet built.
     */
    private List<ImageView> mImageViewList;
    private Context mCtx;
    private ImageLoader imageLoader;
    private DisplayImageOptions headerOptions;

    public AdertisingPagerAdapter(Context pCtx,
                                  AdertisAdapterListener pListener) {
        this.mCtx = pCtx;
        mListener = pListener;
        LayoutInflater.from(mCtx);
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder
                .getHeaderOptions(R.drawable.test_jiaoxuegg);
    }

    public void setData(List<AdertisingItem> data) {
        mData = data;
        // Emptying the cache makes instantiateItem build each page from the new list instead of
        // reusing a view tagged with an item from the old list.
        if (mImageViewList != null && mImageViewList.size() != 0) {
            mImageViewList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(View container, int pos, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return (mData != null ? mData.size() : 0);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone on notifyDataSetChanged, so the pager rebuilds all pages
        // instead of keeping views from the previous data.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the page object, so identity comparison
        // is enough.
        return (arg0 == arg1);
    }

    @Override
    public Object instantiateItem(View container, final int pos) {
        if (mImageViewList == null) {
            mImageViewList = new ArrayList<ImageView>();
        }
        ImageView view = null;
        try {
            // A view is built only when the cache holds no view at index pos. The cache is padded
            // with nulls so that index pos always holds page pos.
            while (mImageViewList.size() < pos + 1) {
                mImageViewList.add(null);
            }
            if (mImageViewList.get(pos) == null) {
                view = new ImageView(this.mCtx);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1,
                        -2);
                view.setLayoutParams(params);
                // The item is stored as the tag, so the listener can read it from the view that
                // onItemClick receives.
                view.setTag(mData.get(pos));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageViewList.set(pos, view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(v);
                    }
                });
                // 异步加载对应图片
                imageLoader.displayImage(mData.get(pos).getImageUrl(), view,
                        headerOptions);

            } else {
                view = mImageViewList.get(pos);
            }
            ((ViewPager) container).addView(view);
        } catch (Exception e) {
            // Any exception is printed and the method returns whatever view it had reached, which
            // is null if it failed before a view was assigned.
            e.printStackTrace();
        }
        return view;
    }

}
