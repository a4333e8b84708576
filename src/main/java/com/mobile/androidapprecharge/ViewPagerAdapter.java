/*
 * Supplies ViewPager pages, one per image URL. Each page is a freshly inflated custom_layout whose
 * ImageView Picasso fills from that URL. The page view itself is returned as the page key, so
 * isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

public class ViewPagerAdapter extends PagerAdapter {
    private String[] urls;
    private LayoutInflater layoutInflater;
    private Context context;

    public ViewPagerAdapter(Context context, String urls[]) {
        this.context = context;
        this.urls = urls;
    }
    @Override
    public int getCount() {
        // One page per URL: an array of three gives positions 0 to 2.
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        //Inflate the layout of viewpager
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout's root layout params are dropped; the view is
        // attached to the container by addView below.
        View view = layoutInflater.inflate(R.layout.custom_layout, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        //Getting the image url
        String imageUrl = urls[position];

        //Now using picasso to load the image
        Picasso.get()
                .load(imageUrl)
                .into(imageView);

        //Adding  the view to viewpager
        ((ViewPager) container).addView(view, 0);

        // The view is returned as the key object that isViewFromObject and destroyItem later
        // receive.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
