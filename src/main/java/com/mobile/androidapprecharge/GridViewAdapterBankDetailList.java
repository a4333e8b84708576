/*
 * Shows GridItem5 entries as bank account rows, reading each field according to the mapping in the
 * class comment and adding labels such as "IFSC " and "Branch ". Rows are recycled through a
 * ViewHolder kept in the row tag, and setGridData swaps the list that getCount and getView read.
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

/**
 * Rows of the bank account details (BankDetalisList). BankDetalisList maps them onto GridItem5: name = bank,
 * username = account name, number = account no, creditid = IFSC, dmr = account type, balance = branch.
 */
public class GridViewAdapterBankDetailList extends ArrayAdapter<GridItem5> {
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();
	/**
	 * Supplies the LayoutInflater, so unlike the other adapters here, mContext is not cast and
	 * need not be an Activity.
	 */
	Activity activity;

	/**
	 * activity must not be null: the first row inflation calls getLayoutInflater on it.
	 */
	public GridViewAdapterBankDetailList(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData, Activity activity) {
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
		// A fresh row has its six text views looked up once; a recycled row gets them back from
		// its tag.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
			holder.tvAccountName = (TextView) row.findViewById(R.id.tvAccountName);
			holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
			holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
			holder.tvAccountType = (TextView) row.findViewById(R.id.tvAccountType);
			holder.tvBranch = (TextView) row.findViewById(R.id.tvBranch);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		GridItem5 item = mGridData.get(position);
		// The bank name is read from the name field, following the mapping in the class comment.
		holder.tvBank.setText(item.getName());
		holder.tvAccountName.setText("A/c Name " + item.getUsername());
		holder.tvAccountNo.setText("A/c No " + item.getNumber());
		holder.tvIFSC.setText("IFSC " + item.getCreditid());
		// The account type is shown bare, without a label, unlike the other fields in the row.
		holder.tvAccountType.setText(item.getDmr());
		holder.tvBranch.setText("Branch " + item.getBalance());
		return row;
	}

	/**
	 * getCount and getView read this field, so the new list takes effect at the redraw requested
	 * here.
	 */
	public void setGridData(ArrayList<GridItem5> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvBank, tvAccountName, tvAccountNo, tvIFSC, tvAccountType, tvBranch;
	}
}
