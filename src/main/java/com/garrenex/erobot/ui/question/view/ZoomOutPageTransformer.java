/*
 * ViewPager calls transformPage for each page as it scrolls, with position 0 for the centred page
 * and ±1 for a page one step away.
 */
package com.garrenex.erobot.ui.question.view;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades pages as they move away from the centre, and sinks them below it, so the
 * centre page is drawn over its overlapping neighbours whatever the drawing order.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        ViewCompat.setTranslationZ(page, -Math.abs(position));
        if (position < -1 || position > 1) {
            // Far off screen.
            page.setAlpha(0);
            return;
        }
        // From position 0.15 outward, the scale stays at its 0.85 floor.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 1 to alpha 1 and scale 0.85 to alpha 0.5. At position 0.1, scale 0.9 gives
        // alpha 0.5 + 0.05 / 0.15 × 0.5 ≈ 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
