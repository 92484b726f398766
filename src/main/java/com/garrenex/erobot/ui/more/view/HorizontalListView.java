/*
 * Builds every adapter item as a child at once, with no recycling. The data set observer removes
 * all children and requests a layout, and the next measure or layout pass calls addChildren to
 * recreate them. onMeasure sizes the view to the tallest child; onLayout remeasures the children
 * at the full height, clamps offset and places them side by side, shifted left by offset. The
 * gesture detector turns drags into offset changes and taps into item clicks.
 */
package com.garrenex.erobot.ui.more.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list: one child per adapter item, laid out left to right and scrolled by dragging.
 * A tap reports an item click, and every data change rebuilds the children.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Scroll position in pixels, clamped to the content width on each layout.
	 */
	private int offset;
	private final GestureDetector gestureDetector;

	/**
	 * Both callbacks only empty the view; the children come back in the next pass, each built by a
	 * fresh getView call.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Stops a scrolling parent from taking over the touch stream once a drag starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, which raises offset and moves
				// the content left; onLayout clamps the result.
				offset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				// Hit rects are in this view's coordinates, as the event is. The child index
				// equals the adapter position, because children are added one per item, in order.
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(getChildAt(i), i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// offset resets so a new adapter opens at the left edge.
		offset = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Adds one child per item unless they are already there.
	 */
	private void addChildren() {
		if (adapter == null || getChildCount() > 0) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	private void measureItem(View child, int heightMeasureSpec) {
		LayoutParams params = child.getLayoutParams();
		// Width is left unspecified so each child takes its own width; height follows the parent
		// spec less vertical padding.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
				getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		addChildren();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			measureItem(getChildAt(i), heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		addChildren();
		// Remeasuring at the exact height lets MATCH_PARENT children fill the laid-out height.
		int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
		int total = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			measureItem(getChildAt(i), heightSpec);
			total += getChildAt(i).getMeasuredWidth();
		}
		// Keeps offset between 0 and the overflow. Content 900 px wide in a 400 px view allows 0
		// to 500, and content narrower than the view pins it at 0.
		offset = Math.max(0, Math.min(total - (right - left), offset));
		int x = getPaddingLeft() - offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/**
	 * The gesture detector sees every touch, even when a child handles it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
