/*
 * Draws each GridItem as a titled row whose llTiles strip holds one tile per GridItemInner,
 * showing the tile's title and image. A tapped tile is passed to ActivityDigitalMall.subcatClick
 * with the tile's index and the row's id, name and the tile image. setGridData can swap the row
 * list, and getCount reads the swapped list.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.androidapprecharge.GridItem;
import com.mobile.androidapprecharge.GridItemInner;
import com.mobile.androidapprecharge.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** The Digital Mall's category rows, each a strip of its sub-categories; a sub-category opens its tab of the category. */
public class ListViewSubCat2Adapter extends ArrayAdapter<GridItem> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem> mGridData;
    private ActivityDigitalMall activity;

    public ListViewSubCat2Adapter(Context mContext, int layoutResourceId, ArrayList<GridItem> mGridData, ActivityDigitalMall activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    /**
     * The base ArrayAdapter keeps the list given to its constructor, so getCount is overridden to
     * read this field; without that, the row count would not follow a swapped list.
     */
    public void setGridData(ArrayList<GridItem> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mContext must be an Activity for this cast.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View row = convertView != null ? convertView : inflater.inflate(layoutResourceId, parent, false);
        final GridItem item = mGridData.get(position);
        ((TextView) row.findViewById(R.id.tvRowTitle)).setText(item.getName());
        LinearLayout llTiles = row.findViewById(R.id.llTiles);
        // A recycled row still holds the previous row's tiles, so they are cleared before the new
        // ones are added, or tiles would pile up and mix rows. Tiles are inflated anew on every
        // bind and never recycled.
        llTiles.removeAllViews();
        for (final GridItemInner inner : item.getGridItemInners()) {
            View tile = inflater.inflate(R.layout.custom_layout_dm_category, llTiles, false);
            ((TextView) tile.findViewById(R.id.tvTileName)).setText(inner.getTitle());
            Picasso.get().load(inner.getImage()).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview)
                    .into((ImageView) tile.findViewById(R.id.imgTile));
            // inner is a fresh final variable on each pass and item is final, so each listener
            // keeps its own tile's and row's values.
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.subcatClick(inner.getIndex(), item.getId(), item.getName(), inner.getImage());
                }
            });
            llTiles.addView(tile);
        }
        return row;
    }
}
