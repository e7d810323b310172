/*
 * Adapts a fixed array of prebuilt views to a ViewPager. Each page's view serves as its own key
 * object, which is why isViewFromObject compares by identity.
 */
package com.garreno.jonubiha;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class Slider extends PagerAdapter {
    View[] slides;

    public Slider(View[] slides) {
        this.slides = slides;
    }


    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {

        // A view can have only one parent, so each slide must be removed in destroyItem before it
        // is attached again.
        container.addView(slides[position]);
        return slides[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(slides[position]);
    }

    @Override
    public int getCount() {
        return slides.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
