/*
 * Shows each GridItem5 as a downline user row with name and id, username, number, and main and DMR
 * balances. A tap on a row opens CreditBalance for that user's creditid with a slide animation.
 * Rows are recycled through a ViewHolder, and setGridData swaps the list that getCount and getView
 * read.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the downline lists (MDList, DistributorList, RetailerList); a row opens CreditBalance for that user. */
public class GridViewAdapter5 extends ArrayAdapter<GridItem5> {
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();
	/**
	 * Used to start CreditBalance and run the transition, apart from mContext, which getView still
	 * casts to Activity to inflate rows.
	 */
	private Activity activity;

	public GridViewAdapter5(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData, Activity activity) {
		super(mContext, layoutResourceId, mGridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.mGridData = mGridData;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mGridData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) row.findViewById(R.id.tvName);
			holder.tvUsername = (TextView) row.findViewById(R.id.tvUsername);
			holder.tvNumber = (TextView) row.findViewById(R.id.tvNumber);
			holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final GridItem5 item = mGridData.get(position);
		// The id is added after the name, for example "Ravi (Id 42)".
		holder.tvName.setText(item.getName() + " (Id " + item.getId() + ")");
		holder.tvUsername.setText(item.getUsername());
		holder.tvNumber.setText(item.getNumber());
		// Both balances share one line, for example "Main ₹ 500  DMR ₹ 20".
		holder.tvBalance.setText("Main ₹ " + item.getBalance() + "  DMR ₹ " + item.getDmr());
		// The listener is set again on every bind and captures this position's item, so a recycled
		// row opens the user it now shows rather than the one it showed before.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CreditBalance.class);
				// CreditBalance receives only creditid; that is the key the next screen works
				// from.
				intent.putExtra("creditid", item.getCreditid());
				activity.startActivity(intent);
				maes.tech.intentanim.CustomIntent.customType(activity, "left-to-right");
			}
		});
		return row;
	}

	/**
	 * Replaces the list that the count, the rows and the click targets come from, then asks the
	 * list to redraw.
	 */
	public void setGridData(ArrayList<GridItem5> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvName, tvUsername, tvNumber, tvBalance;
	}
}
