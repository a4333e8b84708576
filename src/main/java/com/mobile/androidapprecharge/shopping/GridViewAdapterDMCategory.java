/*
 * Binds GridItem2 tiles to a grid, each cell showing the item's name and an image Picasso loads
 * from the item's URL, with a progress drawable while loading and a no-preview drawable on
 * failure.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.androidapprecharge.GridItem2;
import com.mobile.androidapprecharge.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** The Digital Mall's category tiles: picture and name. */
public class GridViewAdapterDMCategory extends ArrayAdapter<GridItem2> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem2> mGridData;

    /**
     * mContext must be an Activity, because getView casts it to get a layout inflater.
     */
    public GridViewAdapterDMCategory(Context mContext, int layoutResourceId, ArrayList<GridItem2> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one. Both the name and the image are set
        // again on every call, and Picasso drops an earlier load into the same ImageView. A
        // recycled cell therefore never shows its previous item.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        GridItem2 item = mGridData.get(position);
        ((TextView) row.findViewById(R.id.tvTileName)).setText(item.getName());
        Picasso.get().load(item.getImage()).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview)
                .into((ImageView) row.findViewById(R.id.imgTile));
        return row;
    }
}
