/*
 * Extends HorizontalScrollView only to pass each scroll change, with new and old positions, to the
 * view's context. The instanceof check is made on every call, so a context that doesn't implement
 * ScrollWeekChanged gets nothing.
 */
package com.garrenex.erobot.ui.more.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the week chart. No screen registers a listener, so it reports every
 * scroll to its context when that (the hosting activity) implements ScrollWeekChanged.
 */
public class WeekScrollView extends HorizontalScrollView {

	public interface ScrollWeekChanged {
		void ScrollWeekChanged(int l, int t, int oldl, int oldt);
	}

	public WeekScrollView(Context context) {
		super(context);
	}

	public WeekScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeekScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Runs first, so the scroller's own handling comes before the callback.
		super.onScrollChanged(l, t, oldl, oldt);
		if (getContext() instanceof ScrollWeekChanged) {
			((ScrollWeekChanged) getContext()).ScrollWeekChanged(l, t, oldl, oldt);
		}
	}
}
