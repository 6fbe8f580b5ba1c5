/*
 * Feeds a ViewPager one stretched ImageView a page, built on demand from the drawable id at that
 * position and removed from the container when the pager drops the page.
 */
package com.obtavex.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter of the guide: one full-screen image a page, from the given drawable ids.
 */
public class GuideAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArrayList<Integer> mImages;

    public GuideAdapter(Context context, ArrayList<Integer> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    /**
     * instantiateItem returns the ImageView itself as the page key, so identity is enough to match
     * a view to its page.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        // FIT_XY stretches each image over the whole page, ignoring its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(mImages.get(position));
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
