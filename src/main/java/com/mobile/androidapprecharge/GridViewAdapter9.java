/*
 * Fills one transaction-history row per record with the account holder, account, type, bank, IFSC,
 * date, transaction id, amount and balance, and colours the status by its value. Rows are recycled
 * through a ViewHolder stored in the view's tag, and setGridData swaps the list that getCount,
 * getItem and getView read.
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

public class GridViewAdapter9 extends ArrayAdapter<GridItem9> {
	Activity activity;
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<GridItem9> mGridData = new ArrayList<GridItem9>();

	public GridViewAdapter9(Context mContext, int layoutResourceId,
			ArrayList<GridItem9> mGridData,Activity activity) {
		super(mContext, layoutResourceId, mGridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.activity=activity;
		this.mGridData = mGridData;
	}

	/**
	 * A row is inflated and its subviews looked up only when no recycled view is passed in;
	 * otherwise the holder comes from the tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvAccountName = (TextView) row
					.findViewById(R.id.tvAccountName);
			holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
			holder.tvTtype = (TextView) row.findViewById(R.id.tvTtype);
			holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
			holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
			holder.tvDate = (TextView) row
					.findViewById(R.id.tvDate);
			holder.tvStatus = (TextView) row
					.findViewById(R.id.tvStatus);
			holder.tvTransactionId = (TextView) row.findViewById(R.id.tvTransactionId);
			holder.tvAmount=(TextView)row.findViewById(R.id.tvAmount);
			holder.tvBalance=(TextView)row.findViewById(R.id.tvBalance);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final GridItem9 item = mGridData.get(position);
		holder.tvAccountName.setText(item.getName());
		holder.tvBank.setText(Html.fromHtml(item.getBank()));
		holder.tvIFSC.setText(Html.fromHtml(item.getIfsc()));
		holder.tvTtype.setText(Html.fromHtml(item.getTtype()));
		holder.tvAccountNo.setText(Html.fromHtml(item.getAccount()));
		// Exact, case-sensitive matches pick the colour: "Success" is green (#007239), "Failure"
		// is red (#ff0000), and any other status, such as an empty string, is blue (#0077CC).
		if (item.getStatus().equals("Success")) {
			holder.tvStatus.setText(Html.fromHtml("<font color='#007239'>"
					+ item.getStatus() + "</font>"));
		} else if (item.getStatus().equals("Failure")) {
			holder.tvStatus.setText(Html.fromHtml("<font color='#ff0000'>"
					+ item.getStatus() + "</font>"));
		} else {
			holder.tvStatus.setText(Html.fromHtml("<font color='#0077CC'>"
					+ item.getStatus() + "</font>"));
		}
		holder.tvDate.setText(Html.fromHtml(item.getDate()));
		holder.tvTransactionId.setText(Html.fromHtml(item.getTransId()));
		// Joining the Spanned returned by fromHtml to a String keeps only its plain text, so an
		// amount of "100" shows as "Amount 100" with no markup styling.
		holder.tvAmount.setText("Amount "+Html.fromHtml(item.getAmount()));
		holder.tvBalance.setText("Balance "+Html.fromHtml(item.getBalance()));

		return row;
	}


	@Override
	public int getCount() {
		return mGridData.size();
	}

	@Override
	public GridItem9 getItem(int position) {
		return mGridData.get(position);
	}

	/**
	 * Replaces the backing list, then notifyDataSetChanged makes the view redraw its rows from it.
	 */
	public void setGridData(ArrayList<GridItem9> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}


	/**
	 * Caches the ten TextViews of a row so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tvAccountName;
		TextView tvAccountNo;
		TextView tvTtype;
		TextView tvBank;
		TextView tvIFSC;
		TextView tvDate;
		TextView tvStatus;
		TextView tvTransactionId;
		TextView tvAmount;
		TextView tvBalance;
	}

}
