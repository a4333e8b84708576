/*
 * Binds a list of GridItem4 offers into row_layout2 rows, showing each offer text in green and
 * each amount in blue through HTML font tags. Row taps are passed with the adapter position to the
 * RecyclerViewClickListener given to the constructor.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DataAdapter2 extends RecyclerView.Adapter<DataAdapter2.ViewHolder> {


    /**
     * The caller's list is kept by reference, so getItemCount and binding always read its current
     * contents.
     */
    private ArrayList<GridItem4> items;

    private Context context;
    private RecyclerViewClickListener mListener;




    public DataAdapter2(Context context,ArrayList<GridItem4> items,RecyclerViewClickListener listener) {
        this.items = items;
        this.context = context;
        mListener=listener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView tvAmount,tvOffer;

        private RecyclerViewClickListener mListener;

        public ViewHolder(View v,RecyclerViewClickListener listener)
        {
            super(v);
            mListener = listener;
            v.setOnClickListener(this);

            tvAmount = v.findViewById(R.id.tvAmount);
            tvOffer=v.findViewById(R.id.tvOffer);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) if the row was removed before the
            // tap, and the listener receives that value unchanged.
            mListener.onClick(view, getAdapterPosition());
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // Offer and amount are placed into the HTML unescaped, so any markup they contain is
        // rendered.
        viewHolder.tvOffer.setText(Html.fromHtml("<font color='#72A333'>" +items.get(i).getOffer()+"</font>"));
        viewHolder.tvAmount.setText(Html.fromHtml("<font color='#00abea'>" +items.get(i).getAmount()+"</font>"));

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup,int j) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout2, viewGroup, false);

        return new ViewHolder(view,mListener);
    }



}
