/*
 * Binds a list of GridItem entries to rows of layout_label_value, showing each item's name as the
 * label and its value beside it. The list is kept in a static field, so constructing a new adapter
 * replaces the list that every instance reads.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomAdapterFetchLabels extends RecyclerView.Adapter<CustomAdapterFetchLabels.MyViewHolder> {
    private LayoutInflater inflater;
    public static ArrayList<GridItem> gridItems;

    public CustomAdapterFetchLabels(Context context, ArrayList<GridItem> gridItems) {
        inflater = LayoutInflater.from(context);
        // Assigns the shared static list; an earlier adapter then reports this list's size and
        // items.
        this.gridItems = gridItems;
    }

    @Override
    public int getItemCount() {
        return gridItems.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Appending "" turns the name and value into text, so a null value is displayed as "null".
        holder.tv_label.setText(gridItems.get(position).getName() + "");
        holder.tv_value.setText(gridItems.get(position).getValue() + "");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_label_value, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_label, tv_value;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_label = itemView.findViewById(R.id.tv_label);
            tv_value = itemView.findViewById(R.id.tv_value);
        }
    }
}
