/*
 * Backs a ViewPager with one ImageView per drawable id in the given array. Each page is created
 * when the pager asks for it and removed when the pager discards it. The page view itself serves
 * as the page's key object.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of sample tax documents, one image each.
 */
public class VerifyTaxAdapter extends PagerAdapter {

    private final Context mContext;
    private final int[] mImages;

    public VerifyTaxAdapter(Context context, int[] images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setImageResource(mImages[position]);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes instantiateItem's addView so the container doesn't keep pages the pager has
        // discarded.
        container.removeView((View) object);
    }
}
