/*
 * Binds cart lines from a list of GridItem5 into recycled rows; each row's plus button sends
 * addcheckout.aspx through WebService with the stored credentials and that product id. The
 * listener parses the XML reply on the main thread: a Success status leaves refreshing to the
 * DMCheckout it was given, and anything else shows the server's message.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.androidapprecharge.GridItem5;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** The cart lines of DMCheckout: product, price x quantity, amount; "+" adds one more of the product. */
public class CheckoutAdapter extends ArrayAdapter<GridItem5> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem5> mGridData;
    private DMCheckout checkout;
    private String username, password;

    public CheckoutAdapter(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData, DMCheckout checkout, String username, String password) {
        super(mContext, layoutResourceId, mGridData);
        this.mContext = mContext;
        this.layoutResourceId = layoutResourceId;
        this.mGridData = mGridData;
        this.checkout = checkout;
        this.username = username;
        this.password = password;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one; only inflating a new row needs mContext
        // to be an Activity.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        final GridItem5 item = mGridData.get(position);
        ((TextView) row.findViewById(R.id.tvName)).setText(item.getName());
        ((TextView) row.findViewById(R.id.tvGrams)).setText(item.getMRPGrams());
        ((TextView) row.findViewById(R.id.tvPrice)).setText("\u20B9 " + item.getUsername() + " x " + item.getBalance());
        ((TextView) row.findViewById(R.id.tvAmount)).setText("\u20B9 " + item.getDmr());
        Picasso.get().load(item.getImage()).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview)
                .into((ImageView) row.findViewById(R.id.imgProduct));
        // The listener is set again on every bind, so a recycled row adds the product it now
        // shows, not the one it showed before.
        row.findViewById(R.id.bttnPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOne(item.getId());
            }
        });
        return row;
    }

    private void addOne(String productId) {
        String url = clsVariables.DomailUrl(mContext) + "shop/addcheckout.aspx?UserName=" + username + "&Password=" + password + "&Id=" + productId;
        new WebService(mContext, url, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String response) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                    // Only the first data element is read. If it or a looked-up tag is missing,
                    // the lookup throws and the catch below only prints, so the user sees nothing.
                    Element e = (Element) doc.getElementsByTagName("data").item(0);
                    // status is compared case-insensitively. On a match, the adapter changes
                    // nothing itself; it calls DMCheckout's getsearch and then updatetotal.
                    if (getValue("status", e).equalsIgnoreCase("Success")) {
                        checkout.getsearch();
                        checkout.updatetotal();
                    } else {
                        Toast.makeText(mContext, getValue("message", e), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // Reached when WebService returned null: no connection, a timeout or an error
                // reply.
                Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    private static String getValue(String tag, Element element) {
        // Returns the text of the first tag element inside element, or "" when it has no child; a
        // missing tag makes item(0) null and throws.
        Node node = element.getElementsByTagName(tag).item(0).getFirstChild();
        return node != null ? node.getNodeValue() : "";
    }
}
