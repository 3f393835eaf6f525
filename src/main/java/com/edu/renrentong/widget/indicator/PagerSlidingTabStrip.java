/*
 * A horizontal tab strip bound to a ViewPager. setViewPager registers pageListener and rebuilds
 * one TextView per page inside a horizontal LinearLayout. The listener stores the page position
 * and scroll fraction, scrolls the strip, recolours the selected title and invalidates. onDraw
 * then slides the indicator between the two adjacent tabs. onMeasure decides on each pass whether
 * tabs share the width equally or keep their natural widths and scroll.
 */
package com.edu.renrentong.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可横向滚动的页签条：每页一个标题（取自适配器的 getPageTitle），当前页标题高亮，
 * 下方的指示线随翻页滑动；点按标题切换到该页。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_TEXT = Color.parseColor("#666666");
	private static final int COLOR_SELECTED = Color.parseColor("#3399FF");
	private static final int COLOR_UNDERLINE = Color.parseColor("#DDDDDD");

	/**
	 * The scroll view's single child, holding one tab per page in page order.
	 */
	private final LinearLayout tabsContainer;
	private final Paint rectPaint = new Paint();
	private final int indicatorHeight;
	private final int underlineHeight;
	private final int tabPadding;
	private final int minTabWidth;

	private ViewPager pager;
	private int tabCount;
	/**
	 * The page the pager is scrolling from; used for the indicator and for scrolling.
	 */
	private int currentPosition;
	/**
	 * The fraction, from 0 to 1, of the way towards the next page.
	 */
	private float currentPositionOffset;
	/**
	 * The last selected page; only this one decides the title colours.
	 */
	private int selectedPosition;
	/**
	 * The last scroll target, kept so an unchanged target does not call scrollTo again.
	 */
	private int lastScrollX;

	/**
	 * Keeps the strip in step with the pager: scrolling updates position and offset for the
	 * indicator, selection recolours titles, and going idle snaps the current tab to the centre.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				View tab = tabsContainer.getChildAt(position);
				// The scroll offset is the fraction times the current tab's width, so the strip
				// moves smoothly between tabs.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		// Half a dp, but never thinner than 1 px.
		underlineHeight = Math.max(1, dp(1) / 2);
		tabPadding = dp(16);
		minTabWidth = dp(72);
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 绑定 ViewPager（须已设好适配器），按其页数生成页签
	 */
	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Removing the listener from a previously bound pager stops it from also driving this
		// strip.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * 按适配器重新生成页签
	 */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		// Position and selection start from the pager's current page with no offset, so the
		// indicator starts under the right tab.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0;
		updateTabStyles();
		// Posted because tab positions and widths are only known after the next layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setMinWidth(minTabWidth);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// 页签少时平分宽度，多时按文字宽度排列并可滚动
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		// Tabs are inserted at their page index, so child i always belongs to page i.
		tabsContainer.addView(tab, position, lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先按文字宽度量，总宽度不足一屏时再平分
		int count = tabsContainer.getChildCount();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int total = 0;
		for (int i = 0; i < count; i++) {
			View tab = tabsContainer.getChildAt(i);
			// Each tab is measured unconstrained to get its natural width, including padding and
			// minimum width.
			tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			total += tab.getMeasuredWidth();
		}
		// Example: three 100 px tabs in a 360 px strip fill it at 120 px each by weight; five such
		// tabs keep 100 px each and scroll.
		boolean fill = total <= width;
		for (int i = 0; i < count; i++) {
			View tab = tabsContainer.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
			lp.width = fill ? 0 : LayoutParams.WRAP_CONTENT;
			lp.weight = fill ? 1.0f : 0f;
		}
		// The layout params are changed before the parent measures, so the LinearLayout uses them
		// in this same pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selectedPosition ? COLOR_SELECTED : COLOR_TEXT);
		}
	}

	private void scrollToChild(int position, int offset) {
		// Ignored before tabs exist, or when position is outside the built tabs.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		View child = tabsContainer.getChildAt(position);
		// 当前页签尽量居中
		int newScrollX = child.getLeft() + offset - (getWidth() - child.getWidth()) / 2;
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		final int height = getHeight();
		rectPaint.setColor(COLOR_UNDERLINE);
		// A thin underline spans the full tab container, with the indicator drawn over it.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// While scrolling, both indicator edges are interpolated towards the next tab. For
		// example, offset 0.25 from a tab at 0–100 to one at 100–250 gives 25 to 137.5.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(COLOR_SELECTED);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}
}
