/*
 * Shows each GridItem3 as a row of bank account fields, each with a label such as "A/c No " or
 * "IFSC ". Rows are recycled through a ViewHolder in the row tag, and setGridData swaps the list
 * that getCount and getView read, then triggers a redraw.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the company bank accounts (EditBankPrime). */
public class GridViewAdapter3 extends ArrayAdapter<GridItem3> {
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<GridItem3> mGridData = new ArrayList<GridItem3>();

	/**
	 * The context is cast to Activity in getView, so it must be one.
	 */
	public GridViewAdapter3(Context mContext, int layoutResourceId, ArrayList<GridItem3> mGridData) {
		super(mContext, layoutResourceId, mGridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.mGridData = mGridData;
	}

	@Override
	public int getCount() {
		return mGridData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// New rows are inflated and their five text views are looked up once; recycled rows reuse
		// the holder kept in their tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
			holder.tvAccountName = (TextView) row.findViewById(R.id.tvAccountName);
			holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
			holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
			holder.tvBranch = (TextView) row.findViewById(R.id.tvBranch);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		GridItem3 item = mGridData.get(position);
		holder.tvBank.setText(item.getBank());
		// Labels are added to the stored values as they are, so a null field shows as text such as
		// "A/c Name null".
		holder.tvAccountName.setText("A/c Name " + item.getAccountName());
		holder.tvAccountNo.setText("A/c No " + item.getAccountNo());
		holder.tvIFSC.setText("IFSC " + item.getIFSCode());
		holder.tvBranch.setText("Branch " + item.getBranch());
		return row;
	}

	/**
	 * getCount and getView follow the list set here; the list held by the superclass stays the one
	 * given to the constructor.
	 */
	public void setGridData(ArrayList<GridItem3> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvBank, tvAccountName, tvAccountNo, tvIFSC, tvBranch;
	}
}
