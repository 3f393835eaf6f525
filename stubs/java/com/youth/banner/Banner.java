/*
 * Stand-in for the image banner library's Banner (com.youth.banner), which no registry serves.
 * Written for this app: a carousel. After start() it shows the images given with setImages, one at
 * a time, each put into its view by the given ImageLoader; a row of dots marks the image shown. It
 * moves on by itself every delay time while auto play is on and it is on screen, and a horizontal
 * swipe moves it by hand. A tap is reported to the OnBannerClickListener with the image's position
 * counted from 1.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

	private static final int DEFAULT_DELAY_TIME = 2000;

	private final FrameLayout pages;
	private final LinearLayout indicator;
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private final List<Object> images = new ArrayList<Object>();

	private ImageLoader imageLoader;
	private OnBannerClickListener bannerClickListener;
	private int bannerStyle = 1;
	private boolean autoPlay = true;
	private int delayTime = DEFAULT_DELAY_TIME;
	private int current;
	private boolean started;
	private boolean playing;

	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean swiping;

	private final Runnable autoPlayTask = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			showPage(current + 1);
			postDelayed(this, delayTime);
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pages = new FrameLayout(context);
		addView(pages, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(8);
		indicator.setPadding(pad, pad, pad, pad);
		addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** 0 shows the images without an indicator; any other style (the app uses 1) shows dots. */
	public void setBannerStyle(int bannerStyle) {
		this.bannerStyle = bannerStyle;
		updateIndicator();
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/** The images, as the ImageLoader takes them; shown from the next start(). */
	public void setImages(List<?> imageUrls) {
		images.clear();
		if (imageUrls != null) {
			images.addAll(imageUrls);
		}
	}

	public void isAutoPlay(boolean isAutoPlay) {
		autoPlay = isAutoPlay;
		if (started) {
			updatePlaying();
		}
	}

	/** The time each image stays, in milliseconds. */
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime > 0 ? delayTime : DEFAULT_DELAY_TIME;
	}

	/** Where the dots sit along the bottom edge: 5 left, 6 centre (as the app uses), 7 right. */
	public void setIndicatorGravity(int type) {
		int horizontal;
		if (type == 5) {
			horizontal = Gravity.LEFT;
		} else if (type == 7) {
			horizontal = Gravity.RIGHT;
		} else {
			horizontal = Gravity.CENTER_HORIZONTAL;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | horizontal;
		indicator.setLayoutParams(lp);
	}

	public void setOnBannerClickListener(OnBannerClickListener listener) {
		bannerClickListener = listener;
	}

	/** Builds one view per image, has the loader fill each, and shows the first. */
	public void start() {
		pages.removeAllViews();
		imageViews.clear();
		Context context = getContext();
		for (Object image : images) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pages.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageViews.add(view);
			if (imageLoader != null) {
				imageLoader.displayImage(context, image, view);
			}
		}
		started = true;
		current = 0;
		showPage(0);
		updatePlaying();
	}

	// ---- pages --------------------------------------------------------------------------

	private void showPage(int index) {
		int count = imageViews.size();
		if (count == 0) {
			updateIndicator();
			return;
		}
		index %= count;
		if (index < 0) {
			index += count;
		}
		current = index;
		for (int i = 0; i < count; i++) {
			imageViews.get(i).setVisibility(i == current ? View.VISIBLE : View.INVISIBLE);
		}
		updateIndicator();
	}

	private void updateIndicator() {
		int count = imageViews.size();
		if (bannerStyle == 0 || count < 2) {
			indicator.removeAllViews();
			indicator.setVisibility(View.GONE);
			return;
		}
		indicator.setVisibility(View.VISIBLE);
		if (indicator.getChildCount() != count) {
			indicator.removeAllViews();
			int size = dp(6);
			int gap = dp(3);
			for (int i = 0; i < count; i++) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.leftMargin = gap;
				lp.rightMargin = gap;
				indicator.addView(dot, lp);
			}
		}
		for (int i = 0; i < count; i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
			indicator.getChildAt(i).setBackground(circle);
		}
	}

	// ---- auto play ----------------------------------------------------------------------

	private void updatePlaying() {
		removeCallbacks(autoPlayTask);
		playing = started && autoPlay && imageViews.size() > 1 && isAttachedToWindow();
		if (playing) {
			postDelayed(autoPlayTask, delayTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updatePlaying();
	}

	@Override
	protected void onDetachedFromWindow() {
		playing = false;
		removeCallbacks(autoPlayTask);
		super.onDetachedFromWindow();
	}

	// ---- touch --------------------------------------------------------------------------

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return imageViews.size() > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (imageViews.isEmpty()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && Math.abs(ev.getX() - downX) > touchSlop
						&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				return true;
			case MotionEvent.ACTION_UP: {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (swiping) {
					if (Math.abs(dx) >= Math.max(touchSlop, getWidth() / 6f)) {
						showPage(dx < 0 ? current + 1 : current - 1);
						updatePlaying();
					}
				} else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
					performClick();
					if (bannerClickListener != null) {
						bannerClickListener.OnBannerClick(current + 1);
					}
				}
				swiping = false;
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				return true;
			default:
				return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
