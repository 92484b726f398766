/*
 * setViewPager hooks a page listener, so each page change calls select, which records the current
 * page, shows or hides the button and asks for a new measure and draw. onMeasure and onDraw both
 * read the dot count from the pager's adapter each time. The count is 0 when there is no pager or
 * adapter, and then nothing is drawn.
 */
package com.garrenex.erobot.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Draws one dot per pager page and highlights the current one. The given button is shown on the
 * last page only.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private Button lastPageBtn;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, e.g. 8 px at density 2.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager, Button lastPageBtn) {
        this.viewPager = viewPager;
        this.lastPageBtn = lastPageBtn;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private void select(int position) {
        current = position;
        if (lastPageBtn != null) {
            // With no pages, getCount() - 1 is -1, which no position matches, so the button stays
            // hidden.
            lastPageBtn.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets 4 radii of width, so 3 dots of radius 8 need 96 px plus padding.
        int width = (int) (getCount() * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // Dots are 4 radii apart and centred in the view.
        float x = (getWidth() - (count - 1) * radius * 4) / 2;
        float y = getHeight() / 2f;
        // In a 96 px view, 3 dots of radius 8 start at (96 − 64) / 2 = 16 and sit at 16, 48 and
        // 80.
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * radius * 4, y, radius, paint);
        }
    }
}
