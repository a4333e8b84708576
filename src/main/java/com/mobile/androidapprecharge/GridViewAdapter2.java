/*
 * Turns each GridItem2 into one recharge-history row, reusing recycled rows through a ViewHolder
 * kept in the row tag. The operator logo is loaded by Picasso with a spinner placeholder and a
 * fallback image, the amounts get rupee labels, and the status is green for Success, red for
 * Failure and blue otherwise. setGridData swaps the list that getCount and getView read.
 * GridViewAdapterDownline builds on getView here and then adds its own user line to the returned
 * row.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Rows of the recharge history: one recharge or bill payment each. */
public class GridViewAdapter2 extends ArrayAdapter<GridItem2> {
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<GridItem2> mGridData = new ArrayList<GridItem2>();

	/**
	 * mContext must be an Activity, since getView casts it to obtain the inflater.
	 */
	public GridViewAdapter2(Context mContext, int layoutResourceId, ArrayList<GridItem2> mGridData) {
		super(mContext, layoutResourceId, mGridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.mGridData = mGridData;
	}

	@Override
	public int getCount() {
		// Uses this class's own list so the count matches whatever setGridData last set.
		return mGridData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// Only a fresh row is inflated and has its views looked up; a recycled row brings its
		// holder back through getTag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.imgLogo = (ImageView) row.findViewById(R.id.imgLogo);
			holder.tvService = (TextView) row.findViewById(R.id.tvService);
			holder.tvOperator = (TextView) row.findViewById(R.id.tvOperator);
			holder.tvNumber = (TextView) row.findViewById(R.id.tvNumber);
			holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
			holder.tvCommission = (TextView) row.findViewById(R.id.tvCommission);
			holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
			holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
			holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
			holder.tvTransactionId = (TextView) row.findViewById(R.id.tvTransactionId);
			holder.tvOperatorRef = (TextView) row.findViewById(R.id.tvOperatorRef);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final GridItem2 item = mGridData.get(position);
		// With a null or empty image URL, Picasso is not called and imgLogo is left as it is, so a
		// recycled row keeps the logo it last showed.
		if (item.getImage() != null && !item.getImage().isEmpty()) {
			// Picasso shows progress_animation while loading and nopreview if the load fails, and
			// it cancels any earlier request on this ImageView.
			Picasso.get().load(item.getImage()).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(holder.imgLogo);
		}
		holder.tvService.setText(item.getServicetype());
		holder.tvOperator.setText(item.getOpname());
		holder.tvNumber.setText(item.getNumber());
		// Amount and cost share one line, for example "Amount ₹ 199  Cost ₹ 195.5", using the
		// strings exactly as stored.
		holder.tvAmount.setText("Amount ₹ " + item.getAmount() + "  Cost ₹ " + item.getCost());
		holder.tvCommission.setText("Commission ₹ " + item.getCommamt());
		holder.tvBalance.setText("Balance ₹ " + item.getBalance());
		// The comparison is exact and case-sensitive; any other text, such as "Pending", gets the
		// blue colour, and a null status throws.
		if (item.getStatus().equals("Success")) {
			holder.tvStatus.setText(Html.fromHtml("<font color='#007239'>" + item.getStatus() + "</font>"));
		} else if (item.getStatus().equals("Failure")) {
			holder.tvStatus.setText(Html.fromHtml("<font color='#ff0000'>" + item.getStatus() + "</font>"));
		} else {
			holder.tvStatus.setText(Html.fromHtml("<font color='#0077CC'>" + item.getStatus() + "</font>"));
		}
		holder.tvDate.setText(item.getRechargedate());
		holder.tvTransactionId.setText("Txn Id " + item.getRechargeid());
		holder.tvOperatorRef.setText("Operator Ref " + item.getOperatorid());
		return row;
	}

	/**
	 * Swapping only this class's field is enough for getCount and getView, because both read it;
	 * notifyDataSetChanged makes the list redraw.
	 */
	public void setGridData(ArrayList<GridItem2> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	/**
	 * Holds the views found once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	static class ViewHolder {
		ImageView imgLogo;
		TextView tvService, tvOperator, tvNumber, tvAmount, tvCommission, tvBalance, tvStatus, tvDate, tvTransactionId, tvOperatorRef;
	}
}
