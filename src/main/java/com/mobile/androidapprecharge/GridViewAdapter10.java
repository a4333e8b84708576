/*
 * Turns each GridItem10 in the list into one row of the layout given at construction, and reuses
 * recycled rows through a ViewHolder kept in the row's tag so each view is found only once.
 * getCount and getView both read mGridData, which setGridData swaps for a new list before asking
 * the list to redraw. The status text is colour-coded: green for Success, red for Failure and blue
 * for anything else.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the DMR history: one money transfer each. */
public class GridViewAdapter10 extends ArrayAdapter<GridItem10> {
	private Context mContext;
	private int layoutResourceId;
	/**
	 * The empty list set here is replaced by the constructor, so it only matters until the
	 * constructor body runs.
	 */
	private ArrayList<GridItem10> mGridData = new ArrayList<GridItem10>();

	/**
	 * mContext must be an Activity, because getView casts it to get a LayoutInflater; another
	 * Context type throws ClassCastException on the first new row.
	 */
	public GridViewAdapter10(Context mContext, int layoutResourceId, ArrayList<GridItem10> mGridData) {
		super(mContext, layoutResourceId, mGridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.mGridData = mGridData;
	}

	@Override
	public int getCount() {
		// Counts this class's own list rather than the superclass copy, so after setGridData the
		// row count follows the new list.
		return mGridData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A null convertView means no recycled row is available: inflate it and look up its views
		// once, then store them in the tag for later reuse.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			// attachToRoot is false because the list view adds the returned row to itself.
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvAccountName = (TextView) row.findViewById(R.id.tvAccountName);
			holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
			holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
			holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
			holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
			holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
			holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
			holder.tvTransactionId = (TextView) row.findViewById(R.id.tvTransactionId);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final GridItem10 item = mGridData.get(position);
		holder.tvAccountName.setText(item.getAccountname());
		holder.tvAccountNo.setText(item.getAccountno() + "  " + item.getTranstype());
		holder.tvBank.setText(item.getBank() + "  " + item.getIFSC());
		holder.tvAmount.setText("Amount ₹ " + item.getAmount() + "  Total ₹ " + item.getTotalamt() + "  Commission ₹ " + item.getCommamt());
		holder.tvBalance.setText("Balance ₹ " + item.getBalance());
		// The match is exact and case-sensitive, so "success" or "Success " falls through to the
		// blue branch; a null status throws here.
		if (item.getStatus().equals("Success")) {
			holder.tvStatus.setText(Html.fromHtml("<font color='#007239'>" + item.getStatus() + "</font>"));
		} else if (item.getStatus().equals("Failure")) {
			holder.tvStatus.setText(Html.fromHtml("<font color='#ff0000'>" + item.getStatus() + "</font>"));
		} else {
			holder.tvStatus.setText(Html.fromHtml("<font color='#0077CC'>" + item.getStatus() + "</font>"));
		}
		holder.tvDate.setText(item.getRechargedate());
		holder.tvTransactionId.setText("Txn Id " + item.getRechargeid() + "  Ref " + item.getOperatorid());
		return row;
	}

	/**
	 * Replaces the list used by getCount and getView and triggers a redraw; the list passed to the
	 * superclass constructor is not changed.
	 */
	public void setGridData(ArrayList<GridItem10> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvAccountName;
		TextView tvAccountNo;
		TextView tvBank;
		TextView tvAmount;
		TextView tvBalance;
		TextView tvStatus;
		TextView tvDate;
		TextView tvTransactionId;
	}
}
