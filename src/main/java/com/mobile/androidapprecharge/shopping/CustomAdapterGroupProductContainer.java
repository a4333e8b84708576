/*
 * Lists GridItem variants in a RecyclerView: each bind fills the cached views of a
 * row_group_product row with title, quantity, price and image, and a tap hands that variant to the
 * DMSubCatFragment given at construction through productClick.
 */
package com.mobile.androidapprecharge.shopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.GridItem;
import com.mobile.androidapprecharge.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** The variants of a product group in the category page's bottom sheet; a variant opens its product page. */
public class CustomAdapterGroupProductContainer extends RecyclerView.Adapter<CustomAdapterGroupProductContainer.ViewHolder> {
    private Context mContext;
    private ArrayList<GridItem> mGridData;
    private DMSubCatFragment fragment;

    public CustomAdapterGroupProductContainer(Context mContext, ArrayList<GridItem> mGridData, DMSubCatFragment fragment) {
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.fragment = fragment;
    }

    /**
     * Looks up the four views once per row, so binds only set their content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgVariant;
        TextView tvVariantName, tvVariantQty, tvVariantPrice;

        ViewHolder(View v) {
            super(v);
            imgVariant = v.findViewById(R.id.imgVariant);
            tvVariantName = v.findViewById(R.id.tvVariantName);
            tvVariantQty = v.findViewById(R.id.tvVariantQty);
            tvVariantPrice = v.findViewById(R.id.tvVariantPrice);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_group_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GridItem item = mGridData.get(position);
        holder.tvVariantName.setText(item.getTitle());
        // getUsername is shown as the quantity and getNumber as the price, with no space after the
        // sign: number "120" shows "₹120".
        holder.tvVariantQty.setText(item.getUsername());
        holder.tvVariantPrice.setText("\u20B9" + item.getNumber());
        // The progress animation shows while loading, and nopreview shows if the load fails.
        Picasso.get().load(item.getImage()).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(holder.imgVariant);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is the variant bound last, since the listener is replaced on each bind of a
                // recycled row.
                fragment.productClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGridData.size();
    }
}
