/*
 * Shows up to nine attachment thumbnails in square cells. setImagesData matches the child
 * ImageViews to the list, binds each one's image and click callback, and requests layout.
 * onMeasure and onLayout both use columns() and cellSize(), so the measured height matches where
 * the children are placed. Cells are separated by gap pixels in both directions.
 */
package com.edu.renrentong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：一张图时显示为宽度 2/3 的方图，四张时排成 2×2，其余按每行三张排列（最多九张）。
 * 每张图的 id 为 R.id.iv_send_notice_img，点按时回调
 * OnInternalClick(本控件, 图片控件, 序号, 对应的附件)。
 */
public class NineGridlayout extends ViewGroup {

	private static final int MAX_COUNT = 9;

	private final List<AttachDescription> images = new ArrayList<AttachDescription>();
	private BaseListAdapter.OnInternalClickListener internalClickListener;
	/**
	 * The space between cells: 4 dp converted to pixels.
	 */
	private final int gap;
	private final DisplayImageOptions options;

	public NineGridlayout(Context context) {
		this(context, null);
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (4 * getResources().getDisplayMetrics().density);
		options = ImgOptionBuilder.getThumbImgOptions();
	}

	public void setInternalClickLisener(BaseListAdapter.OnInternalClickListener listener) {
		this.internalClickListener = listener;
	}

	/**
	 * 显示这些图片附件（多于九张时只显示前九张）
	 */
	public void setImagesData(List<AttachDescription> list) {
		images.clear();
		if (list != null) {
			// A null list empties the grid; items after the ninth are ignored.
			for (int i = 0; i < list.size() && i < MAX_COUNT; i++) {
				images.add(list.get(i));
			}
		}
		// 复用已有的图片控件
		while (getChildCount() > images.size()) {
			removeViewAt(getChildCount() - 1);
		}
		while (getChildCount() < images.size()) {
			ImageView iv = new ImageView(getContext());
			iv.setId(R.id.iv_send_notice_img);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setBackgroundColor(0xFFEEEEEE);
			addView(iv);
		}
		for (int i = 0; i < images.size(); i++) {
			// The click listener is replaced on every call, so a reused ImageView reports its
			// current position and attachment rather than the previous ones.
			final int position = i;
			final AttachDescription item = images.get(i);
			ImageView iv = (ImageView) getChildAt(i);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (internalClickListener != null) {
						internalClickListener.OnInternalClick(NineGridlayout.this, v, position, item);
					}
				}
			});
			String url = getImageUrl(item);
			// When there is no usable address or the loader is not initialised, the image is
			// cleared so a reused cell does not show an old thumbnail.
			if (url != null && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(url, iv, options);
			} else {
				iv.setImageDrawable(null);
			}
		}
		requestLayout();
	}

	/** 缩略图地址：服务器上的 /cache 路径接在接口地址后，网址原样，其他按本地文件 */
	private static String getImageUrl(AttachDescription item) {
		// An empty thumbnail address falls back to source_url. If both are empty, there is no URL
		// and the cell stays blank.
		String path = item.getThumbImgUrl();
		if (path == null || path.length() == 0) {
			path = item.source_url;
		}
		if (path == null || path.length() == 0) {
			return null;
		}
		if (path.startsWith("/cache")) {
			return Init.getInstance().getJIEKOU_BASE_URL() + path;
		}
		if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
			return path;
		}
		return "file://" + path;
	}

	private int columns() {
		int n = images.size();
		if (n == 1) {
			return 1;
		}
		// Two or four images use two columns; three, five to nine use three. For example, five
		// images form a 3-then-2 layout.
		return n == 2 || n == 4 ? 2 : 3;
	}

	private int cellSize(int width) {
		int n = images.size();
		if (n == 1) {
			return width * 2 / 3;
		}
		// 两列时格子大小与三列相同，只是少一列
		return (width - gap * 2) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int n = images.size();
		if (n == 0 || width <= 0) {
			// With no images or no usable width, the height is only the vertical padding.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom());
			return;
		}
		int cols = columns();
		// Rounds up: 5 images in 3 columns gives (5 + 2) / 3 = 2 rows.
		int rows = (n + cols - 1) / cols;
		int cell = cellSize(width);
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// Example: 2 rows of 94 px with an 8 px gap give 196 px plus padding.
		int height = rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		if (n == 0) {
			return;
		}
		// Cell size is recomputed from the final bounds; it matches measurement when the laid-out
		// width equals the measured width.
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int cols = columns();
		int cell = cellSize(width);
		for (int i = 0; i < n; i++) {
			int row = i / cols;
			int col = i % cols;
			int left = getPaddingLeft() + col * (cell + gap);
			int top = getPaddingTop() + row * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
