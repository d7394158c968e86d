package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the SlidingMenu library, which no registry serves. Built from XML: its first child
 * is the menu, kept hidden behind the content, its second child the content. While the menu is
 * open the content moves right, leaving behindOffset pixels of it showing.
 */
public class SlidingMenu extends ViewGroup {

	private int behindOffset;
	private boolean menuShowing;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void toggle() {
		setMenuShowing(!menuShowing);
	}

	public void showContent(boolean animate) {
		setMenuShowing(false);
	}

	private void setMenuShowing(boolean showing) {
		menuShowing = showing;
		getChildAt(0).setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width - behindOffset, MeasureSpec.EXACTLY), heightSpec);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		getChildAt(0).layout(0, 0, width - behindOffset, height);
		int left = menuShowing ? width - behindOffset : 0;
		getChildAt(1).layout(left, 0, left + width, height);
	}
}
