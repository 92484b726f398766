/*
 * Extends HorizontalScrollView only to forward each scroll change, with new and old positions, to
 * the single listener set through setScrollChanged. Setting a new listener replaces the old one,
 * and with none set, scrolls report nothing.
 */
package com.garrenex.erobot.ui.more.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the month chart. It reports every scroll to its ScrollChanged listener.
 */
public class MonthScrollView extends HorizontalScrollView {

	public interface ScrollChanged {
		void ScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollChanged scrollChanged;

	public MonthScrollView(Context context) {
		super(context);
	}

	public MonthScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonthScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollChanged(ScrollChanged scrollChanged) {
		this.scrollChanged = scrollChanged;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first, so the view's own handling is done before the listener hears
		// of it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChanged != null) {
			scrollChanged.ScrollChanged(l, t, oldl, oldt);
		}
	}
}
