/*
 * Binds cached-file rows and keeps a running count of the files flagged for deletion. Each
 * checkbox click compares the new check state with the item's delete flag. Only a real change
 * updates the flag and delCount. The click then totals the flagged sizes over the whole list and
 * reports the total to the listener. Tapping the info area passes the file's path to the listener.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.listener.AdapterCacheMananerListener;
import com.edu.renrentong.entity.FileItem;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 缓存文件列表：每行显示文件名、大小和类型，勾选框标记要删除的文件。
 * 勾选变化时记下选中个数，并把选中文件的总大小报给 listener.updateSize；点文件信息打开文件（listener.open）。
 */
public class FileItemAdapter extends BaseListAdapter<FileItem> {

	private AdapterCacheMananerListener listener;

	/** 选中（待删除）的文件个数 */
	private int delCount = 0;

	public FileItemAdapter(Context context, List<FileItem> list, AdapterCacheMananerListener listener) {
		super(context, list);
		this.listener = listener;
	}

	public int getDelCount() {
		return delCount;
	}

	/**
	 * The count is never recomputed from the items' flags, so a caller that changes flags outside
	 * the checkbox must set a matching value here.
	 */
	public void setDelCount(int delCount) {
		this.delCount = delCount;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cache_file, parent, false);
		}
		final FileItem item = getItem(position);
		((TextView) ViewHolder.get(convertView, R.id.tv_file_name)).setText(item.getTitle());
		((TextView) ViewHolder.get(convertView, R.id.tv_file_size)).setText(FileUtil.formatFileSize(item.getSize()));
		((TextView) ViewHolder.get(convertView, R.id.tv_file_type)).setText(item.getType());

		final CheckBox checkBox = ViewHolder.get(convertView, R.id.cb_file_select);
		// Rows are recycled, so every bind resets the checkbox from the item and attaches a new
		// listener that captures this row's item.
		checkBox.setChecked(item.getDeleteFlag());
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = checkBox.isChecked();
				// Only a change from the stored flag moves delCount, which guards against double
				// counting. For example, checking two items gives 2, and unchecking one of them
				// gives 1.
				if (checked != item.getDeleteFlag()) {
					item.setDeleteFlag(checked);
					delCount += checked ? 1 : -1;
				}
				if (listener != null) {
					listener.updateSize(getSelectedSize());
				}
			}
		});
		ViewHolder.get(convertView, R.id.layout_file_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.open(item.getPath());
				}
			}
		});
		return convertView;
	}

	/** 选中文件的总字节数 */
	private long getSelectedSize() {
		long size = 0;
		for (FileItem fileItem : mDatas) {
			if (fileItem.getDeleteFlag()) {
				size += fileItem.getSize();
			}
		}
		return size;
	}
}
