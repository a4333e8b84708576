/*
 * Shows the products of one sub-category in a list. The sub-category id travels in the fragment's
 * arguments from newInstance, and onCreateView asks the server for that sub-category's products
 * straight away. The XML reply is turned into GridItem rows and handed to a DMListViewAdapter. The
 * adapter also gets the fragment itself, so a tapped row comes back through productClick, which
 * opens the product page. The reply arrives later through a callback, so both callbacks act only
 * while the fragment is still attached.
 */
package com.mobile.androidapprecharge.shopping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mobile.androidapprecharge.GridItem;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** A tab of ActivityDmCategory: the products of one sub-category, one card a product group. */
public class DMSubCatFragment extends Fragment {

    /**
     * Set in onCreateView before loadProducts runs, because loadProducts reads the session's user
     * name and password from it at once.
     */
    SharedPreferences SharedPrefs;
    ListView lvProduct;
    /**
     * Rebuilt from scratch on each parseResult; it stays null until the first reply is parsed.
     */
    private ArrayList<GridItem> mGridData;
    DMListViewAdapter mAdapter;
    /**
     * Request code for the product page. productClick starts that page through the host activity,
     * so the result reaches the activity's onActivityResult, not this fragment's.
     */
    private int REQUEST_FORM_DONE = 200;

    /**
     * Stores the id under "Id" in the arguments Bundle, which the framework keeps across
     * recreation and loadProducts reads back. A fragment built without this has null arguments:
     * loadProducts then throws inside its try, prints the error and sends no request.
     */
    public static DMSubCatFragment newInstance(String subcategoryId) {
        DMSubCatFragment fragment = new DMSubCatFragment();
        Bundle args = new Bundle();
        args.putString("Id", subcategoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Answers the text of the first child of the first <tag> element under element: <MRP>450</MRP>
     * gives "450", and an empty <Discount/> has no child and gives "". If element holds no <tag>
     * at all, item(0) is null and the call throws, which ends the whole parse in parseResult.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dm_subcat, container, false);
        lvProduct = view.findViewById(R.id.lvProduct);
        // Must be set before loadProducts, which reads it immediately.
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        loadProducts();
        return view;
    }

    private void loadProducts() {
        try {
            // The query carries the stored user name and password, URL-encoded as UTF-8, followed
            // by the sub-category id. If either key is missing from MyPrefs, encode receives null
            // and throws; the catch prints the error, no request goes out and the list stays
            // empty.
            String url = clsVariables.DomailUrl(getActivity()) + "shop/getproduct.aspx?"
                    + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&Id=" + getArguments().getString("Id");

            // WebService's callbacks come back later, possibly after the user has left the tab.
            // The isAdded checks skip the toast and the parse once getActivity() could be null.
            new WebService(getActivity(), url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    if (isAdded()) Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(String responseData) {
                    if (isAdded()) parseResult(responseData);
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each <Recharge> element becomes one GridItem, in document order. The list is bound to
     * lvProduct only when at least one element exists. A reply with none shows a toast and leaves
     * any earlier adapter in place. Unparsable XML, or a <Recharge> missing any of the ten tags
     * read below, is caught and printed, and nothing is bound.
     */
    private void parseResult(String result) {
        mGridData = new ArrayList<>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes() encodes with the platform's default charset before the parser decodes the
            // bytes.
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList nl = doc.getElementsByTagName("Recharge");
            if (nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Element el = (Element) nl.item(i);
                    GridItem item = new GridItem();
                    // Values go into GridItem slots by position, not by name: Id into opcode, MRP
                    // into number and MRPGrams into username. The adapter and productClick read
                    // them back through the same getters.
                    item.setOpcode(getValue("Id", el));
                    item.setTitle(getValue("Name", el));
                    item.setImage(getValue("Image", el));
                    item.setNumber(getValue("MRP", el));
                    item.setUsername(getValue("MRPGrams", el));
                    item.setDiscount(getValue("Discount", el));
                    item.setDiscountType(getValue("DiscountType", el));
                    item.setMRPMax(getValue("MaxMrp", el));
                    item.setDescription(getValue("Description", el));
                    item.setGroupNo(getValue("GroupNo", el));
                    mGridData.add(item);
                }
                // Passing this lets the adapter call productClick when a row is tapped.
                mAdapter = new DMListViewAdapter(getActivity(), mGridData, this);
                lvProduct.setAdapter(mAdapter);
            } else {
                Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens a product's page; the category screen hears when an order was placed from it (REQUEST_FORM_DONE). */
    public void productClick(GridItem item) {
        // Sends the id, name, image and group number back out of the slots parseResult filled: the
        // id comes from the opcode slot.
        Intent i = new Intent(getActivity(), getDMSingleProduct.class);
        i.putExtra("Id", item.getOpcode());
        i.putExtra("Name", item.getTitle());
        i.putExtra("Image", item.getImage());
        i.putExtra("GroupNo", item.getGroupNo());
        getActivity().startActivityForResult(i, REQUEST_FORM_DONE);
    }
}
