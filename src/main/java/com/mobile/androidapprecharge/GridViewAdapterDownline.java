/*
 * Reuses the recharge-history row from GridViewAdapter2 and adds a visible "User …" line from each
 * item's user field. It keeps its own reference to the list, because the parent's is private, and
 * setGridData updates both so the position lookup in getView matches what the parent bound.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the downline transactions: the recharge history row, with the downline user who made it. */
public class GridViewAdapterDownline extends GridViewAdapter2 {
	/**
	 * Shadows the parent's private list; the two must point to the same list, or the user line
	 * will come from a different item than the rest of the row.
	 */
	private ArrayList<GridItem2> mGridData;

	public GridViewAdapterDownline(Context mContext, int layoutResourceId, ArrayList<GridItem2> mGridData) {
		super(mContext, layoutResourceId, mGridData);
		this.mGridData = mGridData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The row layout must contain tvUser, or tvUser is null and setText throws.
		TextView tvUser = (TextView) row.findViewById(R.id.tvUser);
		tvUser.setText("User " + mGridData.get(position).getUser());
		// The view is made visible on every bind, so this row layout can keep tvUser hidden by
		// default for adapters that do not show it.
		tvUser.setVisibility(View.VISIBLE);
		return row;
	}

	@Override
	public void setGridData(ArrayList<GridItem2> mGridData) {
		// Set before super.setGridData, whose notifyDataSetChanged triggers the redraw that reads
		// this field.
		this.mGridData = mGridData;
		super.setGridData(mGridData);
	}
}
