/*
 * Binds a caller-owned list of GridItemUpi entries to RecyclerView rows built from grid_item_upi,
 * showing only each entry's name. The adapter keeps a reference to that list rather than a copy,
 * so edits to it appear only after the caller notifies the adapter. Each holder wires its click
 * handler once when it is created, and the handler passes on the holder's current position rather
 * than the position it was bound at.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of Addmoney's UPI chooser: one UPI app or VPA each; a tap hands the row and its position to the listener. */
public class DataAdapterUpi extends RecyclerView.Adapter<DataAdapterUpi.ViewHolder> {
    private Context context;
    private ArrayList<GridItemUpi> mGridData;
    private RecyclerViewClickListener listener;

    public DataAdapterUpi(Context context, ArrayList<GridItemUpi> mGridData, RecyclerViewClickListener listener) {
        this.context = context;
        this.mGridData = mGridData;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_upi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound; other GridItemUpi fields never reach the row.
        holder.tvName.setText(mGridData.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mGridData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before layout, and that value is passed to the listener unchanged.
            view.setOnClickListener(v -> listener.onClick(v, getAdapterPosition()));
        }
    }
}
