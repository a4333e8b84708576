/*
 * Supplies grid cells from two parallel arrays, with each position showing the label and the
 * drawable resource at the same index. Cells use gridview_layout2, and the image is made visible
 * on every bind. getCount uses only the label array, so the image array must be at least as long.
 * A convertView passed back by the grid is reused instead of inflating again.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomGridViewActivity2 extends BaseAdapter {

    private Context mContext;
    private final String[] gridViewString;
    private final int[] gridViewImageId;

    public CustomGridViewActivity2(Context context, String[] gridViewString, int[] gridViewImageId) {
        mContext = context;
        this.gridViewImageId = gridViewImageId;
        this.gridViewString = gridViewString;
    }

    @Override
    public int getCount() {
        return gridViewString.length;
    }

    /**
     * Returns null here and 0 from getItemId for every position, so callers must work from the
     * position alone.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridViewAndroid;

        if (convertView == null) {

            gridViewAndroid = new View(mContext);

            // get layout from gridview_layout2.xml
            gridViewAndroid = layoutInflater.inflate(R.layout.gridview_layout2, null);

        } else {
            gridViewAndroid = convertView;
        }

        // set value into textview
        TextView textView = (TextView) gridViewAndroid
                .findViewById(R.id.android_gridview_text);

        textView.setText(gridViewString[position]);

        // set image for this position
        ImageView imageView = (ImageView) gridViewAndroid
                .findViewById(R.id.android_gridview_image);

        // Forced visible on every bind, so the image shows whatever visibility the layout or a
        // recycled cell had.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(gridViewImageId[position]);

        return gridViewAndroid;
    }
}
