package com.valrivel.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类: holds the item list; subclasses only bind a row in {@link #bindView}.
 * <p>
 * Views inside a row can be made clickable with {@link #setOnInViewClickListener} and
 * {@link #setOnInViewLongClickListener}: after each bind, the view with that id in the row reports
 * the row view, the clicked view, the position and the item of that row.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected LayoutInflater mInflater;

    protected List<T> mDatas;

    /**
     * The same list as mDatas, under the name some subclasses read.
     */
    protected List<T> list;

    private final SparseArray<OnInternalClickListener> mInViewClickListeners = new SparseArray<OnInternalClickListener>();

    private final SparseArray<OnInternalLongClickListener> mInViewLongClickListeners = new SparseArray<OnInternalLongClickListener>();

    public BaseListAdapter(Context context, List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas != null ? datas : new ArrayList<T>();
        list = mDatas;
    }

    /**
     * 绑定一行数据
     *
     * @param convertView the recycled row, null when a new one must be made
     * @return the row view
     */
    protected abstract View bindView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bindView(position, convertView, parent);
        if (view != null) {
            bindInViewListeners(view, position);
        }
        return view;
    }

    private void bindInViewListeners(final View convertView, final int position) {
        final Object item = position < mDatas.size() ? mDatas.get(position) : null;
        for (int i = 0; i < mInViewClickListeners.size(); i++) {
            View child = convertView.findViewById(mInViewClickListeners.keyAt(i));
            if (child == null) {
                continue;
            }
            final OnInternalClickListener listener = mInViewClickListeners.valueAt(i);
            if (listener == null) {
                child.setOnClickListener(null);
                continue;
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnInternalClick(convertView, v, position, item);
                }
            });
        }
        for (int i = 0; i < mInViewLongClickListeners.size(); i++) {
            View child = convertView.findViewById(mInViewLongClickListeners.keyAt(i));
            if (child == null) {
                continue;
            }
            final OnInternalLongClickListener listener = mInViewLongClickListeners.valueAt(i);
            if (listener == null) {
                child.setOnLongClickListener(null);
                continue;
            }
            child.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onInternalLongClick(convertView, v, position, item);
                    return true;
                }
            });
        }
    }

    /**
     * 设置行内控件的点击监听
     *
     * @param viewId id of the view inside the row
     */
    public void setOnInViewClickListener(int viewId, OnInternalClickListener listener) {
        if (listener == null) {
            if (mInViewClickListeners.indexOfKey(viewId) >= 0) {
                mInViewClickListeners.put(viewId, null);
                notifyDataSetChanged();
            }
        } else {
            mInViewClickListeners.put(viewId, listener);
        }
    }

    /**
     * 设置行内控件的长按监听
     *
     * @param viewId id of the view inside the row
     */
    public void setOnInViewLongClickListener(int viewId, OnInternalLongClickListener listener) {
        if (listener == null) {
            if (mInViewLongClickListeners.indexOfKey(viewId) >= 0) {
                mInViewLongClickListeners.put(viewId, null);
                notifyDataSetChanged();
            }
        } else {
            mInViewLongClickListeners.put(viewId, listener);
        }
    }

    /**
     * 替换数据列表并刷新
     */
    public void setList(List<T> list) {
        mDatas = list != null ? list : new ArrayList<T>();
        this.list = mDatas;
        notifyDataSetChanged();
    }

    public void add(T object) {
        mDatas.add(object);
        notifyDataSetChanged();
    }

    /**
     * 移除该位置的数据并刷新列表
     */
    public void remove(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            mDatas.addAll(collection);
        }
        notifyDataSetChanged();
    }

    /**
     * 行内控件点击
     */
    public interface OnInternalClickListener {
        void OnInternalClick(View convertView, View clickView, Integer position, Object item);
    }

    /**
     * 行内控件长按
     */
    public interface OnInternalLongClickListener {
        void onInternalLongClick(View convertView, View clickView, Integer position, Object item);
    }
}
