/*
 * Shows shop products as list rows and, when a row is tapped, fetches that product's group members
 * from the server and lists them in a bottom sheet. getView binds each GridItem to a row and
 * attaches the tap handler, which calls mobile_recharge2. The web callback stores the reply in
 * responseMobile and signals handler, which parses the XML into mGridDataMoreData and then calls
 * getGroupProduct to show the sheet. A name filter builds a subset from mGridData2 and swaps it
 * into mGridData, which is the list every count, item and row is read from.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.GridItem;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.RecyclerViewClickListener;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.myDbAdapter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DMListViewAdapter extends BaseAdapter implements Filterable {

    /**
     * List the adapter shows; getCount, getItem and getView all read it, and both setGridData and
     * the filter replace it.
     */
    private ArrayList<GridItem> mGridData;
    /**
     * Source list for filtering, set only in the constructor, so after setGridData the filter
     * still searches the list the adapter was created with.
     */
    private ArrayList<GridItem> mGridData2;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private int layoutResourceId;
    AlertDialog alertDialog;
    Activity activity;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    CustomAdapterGroupProductContainer adapter1;
    DMSubCatFragment dmSubCatFragment;
    RecyclerViewClickListener listener1;
    myDbAdapter helper;
    RecyclerView rv_more_data;
    /**
     * Products parsed from the latest group reply; the handler fills it before getGroupProduct
     * hands it to the bottom sheet adapter.
     */
    ArrayList<GridItem> mGridDataMoreData;
    /**
     * Carries the reply text from the web callback to handler, which parses it on receiving
     * message 0.
     */
    String responseMobile = "";


    public DMListViewAdapter(Context mContext, ArrayList<GridItem> mGridData, DMSubCatFragment fragment) {
        this.mGridData = mGridData;
        // Both fields point at the same list here, so the filter's full-list result equals the
        // initial display list.
        this.mGridData2 = mGridData;
        this.mContext = mContext;
        this.dmSubCatFragment = fragment;
         layoutInflater = LayoutInflater.from(mContext);
    }

    public void setGridData(ArrayList<GridItem> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    // rows are not recycled: a row sets tvMRPMax only when its product has one
    @Override
    public int getItemViewType(int position) {

        return IGNORE_ITEM_VIEW_TYPE;

    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mGridData.get(arg0);
    }



    /**
     * Returns the text of the first child of the first element named tag, or the empty string when
     * that element has no children; a tag absent from the element makes item(0) null and the call
     * throws, which callers catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        String strValue="";
        if(nodes.item(0)!=null ){
            strValue = nodes.item(0).getNodeValue();
        }
        return strValue;
    }

    static class ViewHolder {
        TextView name;
        ImageView Image;
        TextView tvQty;
        TextView tvproductdesc;
        TextView tvMRP;
        TextView tvMRPMax;
        TextView grid_item_off, grid_item_off_text;
        LinearLayout ll_group;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            final LayoutInflater inflater = layoutInflater;
            convertView = inflater.inflate(R.layout.layout_dm_product,null,false);
            viewHolder.ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvName1);
            viewHolder.tvQty = (TextView) convertView.findViewById(R.id.tvqty);
            viewHolder.tvproductdesc = (TextView) convertView.findViewById(R.id.tvproductdesc);
            viewHolder.tvMRP = (TextView) convertView.findViewById(R.id.tvMRP);
            viewHolder.tvMRPMax = (TextView) convertView.findViewById(R.id.tvMRPMax);
            viewHolder.Image = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.grid_item_off = (TextView) convertView.findViewById(R.id.grid_item_off);
            viewHolder.grid_item_off_text = (TextView) convertView.findViewById(R.id.grid_item_off_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Preferences and the shared progress instance are fetched on every bind, so the click
        // handler and mobile_recharge2 use whatever this last bind stored.
        SharedPrefs = mContext.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        final GridItem item = mGridData.get(position);
        // Html.fromHtml renders the bold tags, so the title shows in bold rather than with literal
        // markup.
        viewHolder.name.setText(Html.fromHtml("<b>"+item.getTitle()+"</b>"));
        // The grams value is kept in the item's username field, so a row reads e.g. "Qty: 500g
        // (pack)" from username "500g" and description "pack".
        viewHolder.tvQty.setText(Html.fromHtml( "Qty: " +item.getUsername()+ " (" +item.getDescription()+ ")"));
        viewHolder.tvproductdesc.setText(Html.fromHtml("" +item.getUsername()));
        viewHolder.tvMRP.setText(Html.fromHtml( "₹" + item.getNumber()));

        if (!item.getMRPMax().equalsIgnoreCase("")){
            viewHolder.tvMRPMax.setVisibility(View.VISIBLE);
            viewHolder.tvMRPMax.setPaintFlags( viewHolder.tvMRPMax.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvMRPMax.setText(Html.fromHtml( "₹" + item.getMRPMax()));
        }
        // The badge stays in the layout when hidden (INVISIBLE), so rows keep the same height
        // whether or not a discount exists.
        if (!item.getDiscount().equalsIgnoreCase(""))
            viewHolder.grid_item_off.setVisibility(View.VISIBLE);
        else
            viewHolder.grid_item_off.setVisibility(View.INVISIBLE);
        // Any discount type other than "Amount" (case ignored) is shown as a percentage: discount
        // 20 gives "₹ 20 off" for Amount, "20% off" otherwise.
        if (item.getDiscountType().equalsIgnoreCase("Amount"))
            viewHolder.grid_item_off.setText("₹ "+item.getDiscount()+" off");
        else
            viewHolder.grid_item_off.setText(item.getDiscount()+"% off");

        // NO_CACHE skips Picasso's memory cache for both lookup and storage, so each bind loads
        // the image again.
        Picasso.get()
                .load(item.getImage())
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(viewHolder.Image);
        // The row's group container opens the group products for this item; the handler captures
        // the item bound at this position.
        viewHolder.ll_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String URL = "";
                try {
                    // Credentials from preferences and the item's group number form the query; if
                    // encoding throws, URL stays empty and is still passed on.
                    URL =clsVariables.DomailUrl(mContext)+"shop/getsubproduct.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Id=" + item.getGroupNo();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mobile_recharge2(URL);
            }
        });

        return convertView;
    }

    /**
     * Runs the parse on the thread that owns this Handler, so the Toast and bottom sheet are built
     * there rather than on the web callback's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; both the success callback and the request-setup failure
            // send it.
            if (msg.what == 0) {

                customProgress.hideProgress();
                // A fresh list per reply, so products from an earlier group never mix into the new
                // sheet.
                mGridDataMoreData = new ArrayList<>();
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("Recharge");

                    // An empty reply list shows a toast and no sheet; a parse error is only
                    // printed, leaving the progress hidden and nothing shown.
                    if (nList.getLength() > 0) {
                        for (int temp = 0; temp < nList.getLength(); temp++) {
                            Node nNode = nList.item(temp);
                            // Skips non-element nodes; every element becomes one GridItem.
                            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                GridItem item = new GridItem();
                                Element eElement = (Element) nNode;

                                String vId = getValue("Id", eElement);
                                String vName = getValue("Name", eElement);
                                String vImage = getValue("Image", eElement);
                                String vMRP = getValue("MRP", eElement);
                                String vDiscountType = getValue("DiscountType", eElement);
                                String vDiscount = getValue("Discount", eElement);
                                String vMRPGrams = getValue("MRPGrams", eElement);
                                String vMaxMRP = getValue("MaxMrp", eElement);
                                String vDescription = getValue("Description", eElement);
                                String vGroupNo = "";

                                // GroupNo alone is optional: a missing tag leaves it empty, while
                                // any other missing tag aborts the whole parse via the outer
                                // catch.
                                try {
                                    vGroupNo = getValue("GroupNo", eElement);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                item.setTitle(vName);
                                item.setOpcode(vId);
                                item.setImage(vImage);
                                item.setNumber(vMRP);
                                // Fields follow the row layout's convention: MRP goes to number
                                // (price line) and MRPGrams to username (quantity line).
                                item.setUsername(vMRPGrams);
                                item.setStock("");
                                item.setDiscount(vDiscount);
                                item.setDiscountType(vDiscountType);
                                item.setMRPMax(vMaxMRP);
                                item.setDescription(vDescription);
                                item.setGroupNo(vGroupNo);

                                mGridDataMoreData.add(item);
                            }
                        }

                        getGroupProduct();
                    } else {
                        Toast.makeText(mContext, "No Product found", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }
    };

    /**
     * Opens a bottom sheet listing mGridDataMoreData in a single-column vertical grid; the handler
     * must fill that list first, and each call builds a new dialog and adapter. The sheet's root
     * is looked up through the fragment's activity, so the fragment must be attached, and the
     * cross button dismisses it.
     */
    public void getGroupProduct() {



        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(mContext).inflate(R.layout.group_product_layout, (ViewGroup) dmSubCatFragment.getActivity().findViewById(R.id.contact_details_parent_layout));
        TextView header = (TextView) bottomSheetView.findViewById(R.id.header);
        rv_more_data = (RecyclerView) bottomSheetView.findViewById(R.id.rv_more_data);
        bottomSheetView.findViewById(R.id.contact_bs_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });


        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false);
        rv_more_data.setLayoutManager(gridLayoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when its adapter's contents
        // change.
        rv_more_data.setHasFixedSize(true);

        adapter1 = new CustomAdapterGroupProductContainer(mContext, mGridDataMoreData, dmSubCatFragment);
        rv_more_data.setAdapter(adapter1);

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * Shows a non-cancellable progress dialog, then runs the request asynchronously; an error
     * callback hides the progress and toasts, while success stores the reply and signals handler.
     */
    private void mobile_recharge2(String URL) {

        try {

            customProgress.showProgress(mContext, mContext.getString(R.string.app_name), false);

            WebService web = new WebService(mContext, URL, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();

                }

                @Override
                public void onTaskDone(String responseStr) {
                    responseMobile =  responseStr;
                    handler.sendEmptyMessage(0);

                }
            });
            web.execute();

        } catch (Exception ex) {
            // If building or starting the request throws, message 0 is still sent so the handler
            // hides the progress dialog.
            handler.sendEmptyMessage(0);
        }


    }

    /**
     * Inflates my_dialog inside the activity's content view, shows val in an AlertDialog stored in
     * the field, and dismisses it when OK is pressed.
     */
    private void showCustomDialog(String val) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(val);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(dialogView);
        alertDialog = alertDialogBuilder.create();

        // Show the dialog
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
    }

    /**
     * Same dialog as showCustomDialog, but keeps the dialog in a local and hides rather than
     * dismisses it on OK.
     */
    private void showCustomDialog2(String val) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);

        tvDialogText.setText(val);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Show the dialog
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.hide();
            }
        });
    }

    /**
     * Created lazily by getFilter and reused for all later filter calls.
     */
    DMListViewAdapter.ValueFilter valueFilter;

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new DMListViewAdapter.ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Match is a case-insensitive substring test on the title: "ri" becomes "RI" and
            // matches "Basmati Rice" since "BASMATI RICE" contains it; a null or empty constraint
            // returns all of mGridData2.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<GridItem> filterList = new ArrayList<GridItem>();
                for (int i = 0; i < mGridData2.size(); i++) {
                    if ((mGridData2.get(i).getTitle().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        GridItem HistoryData = mGridData2.get(i);

                        filterList.add(HistoryData);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mGridData2.size();
                results.values = mGridData2;
            }
            return results;

        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list becomes the display list, so positions seen after this refer to
            // the subset, not the full data.
            mGridData = (ArrayList<GridItem>) results.values;
            notifyDataSetChanged();
        }


    }
}
