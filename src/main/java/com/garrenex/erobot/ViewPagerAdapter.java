/*
 * Supplies a ViewPager with one page per entry of images, each a new ImageView stretched to fill
 * the page without keeping its proportions. A page is built when the pager asks for its position
 * and removed from the container when the pager drops it.
 */
package com.garrenex.erobot;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Guide pager: one full-screen image page per drawable id.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final int[] images;

    public ViewPagerAdapter(int[] images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches its key
        // only by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(images[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
