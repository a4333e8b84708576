/*
 * Runs the shopping home screen. It fetches a category grid, product groups and subcategory groups
 * from the server, and shows a cart summary bar. Every request uses the Username and Password
 * stored in the "MyPrefs" preferences, and its callback parses the reply and installs a fresh
 * adapter on one view. The category reply is XML and the other two are JSON with a "Data" array.
 * Taps on any list open ActivityDmCategory, or getDMSingleProduct through productClick, with the
 * chosen ids as string extras. onCreate must read the preferences and find every view before the
 * first request is built. onStart calls total() each time the screen becomes visible, so the cart
 * bar shows again or hides after changes made elsewhere.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.mobile.androidapprecharge.GridItem;
import com.mobile.androidapprecharge.GridItem2;
import com.mobile.androidapprecharge.GridItemInner;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityDigitalMall extends AppCompatActivity {

    /**
     * Kept in a field so the OK button's listener can dismiss it; each showCustomDialog call
     * replaces it with the newly built dialog.
     */
    AlertDialog alertDialog;
    /**
     * Opened in onCreate; every request URL below reads the Username and Password keys from it, so
     * it must be set before any load method runs.
     */
    SharedPreferences SharedPrefs;
    MaterialToolbar toolbar;
    /**
     * gvList holds product groups from loadSubCatWithProduct, and gvList2 holds subcategory groups
     * from loadSubCat.
     */
    GridView gvList, gvList2;
    EditText tv_search;
    /**
     * Adapter for mGridView, the top category grid, built from mGridData.
     */
    private GridViewAdapterDMCategory mGridAdapter;
    /**
     * Category items parsed from XML, rebuilt from empty on every loadCatParseResult call.
     */
    private ArrayList<GridItem2> mGridData;
    /**
     * Product groups shown in gvList; only groups with at least one product are kept.
     */
    private ArrayList<GridItem> mGridData2;
    private GridView mGridView;
    /**
     * Subcategory groups shown in gvList2; only groups with at least one subcategory are kept.
     */
    private ArrayList<GridItem> mGridData4;
    ListViewSubCatAdapter listViewSubCatAdapter;
    ListViewSubCat2Adapter listViewSubCat2Adapter;
    String banner1=" ";
    /**
     * Cart summary bar; total() hides it when the amount is "0" and otherwise shows it with
     * tvItem's text.
     */
    LinearLayout ll_cart;
    TextView tvItem,tvViewCart;

    /**
     * Returns the text of the first child of the first descendant named tag, for example "Books"
     * for <Name>Books</Name>, or "" for <Name/>, which has no child node. The tag must be present
     * under element, because item(0) is dereferenced directly.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        }
        return "";
    }

    /**
     * Requests the category list. If either credential was never stored, the null default makes
     * URLEncoder.encode throw; the catch below prints the trace and no request is sent.
     */
    private void loadCat() {
        try {
            String url = clsVariables.DomailUrl(getApplicationContext()) + "shop/gedmcategory.aspx?"
                    + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            WebService webServiceCall = new WebService(ActivityDigitalMall.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivityDigitalMall.this, "Error!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(String responseData) {
                    // Parsing is separate from the request so the reply is handled in one place.
                    loadCatParseResult(responseData);
                }
            });

            webServiceCall.execute();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns each <Recharge> element into a GridItem2 carrying Id, Image and Name, then sets a new
     * adapter on mGridView. With no such elements it only shows a toast, and the grid keeps
     * whatever it had before. If parsing fails, the trace is printed and the grid stays untouched.
     */
    private void loadCatParseResult(String result) {
        System.out.println(result);
        mGridData = new ArrayList<>();

        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            // Merges adjacent text nodes, so the first child that getValue reads holds the whole
            // text of a tag.
            doc.getDocumentElement().normalize();

            NodeList nl = doc.getElementsByTagName("Recharge");
            if(nl.getLength() > 0) {
                for(int i = 0 ; i < nl.getLength() ; i ++) {
                    Node n = nl.item(i);
                    if(n.getNodeType() == Node.ELEMENT_NODE) {
                        Element el = (Element)n;

                        // The category Id is stored as operatorid and later sent as the "opcode"
                        // extra when the grid cell is tapped.
                        String operatorid = getValue("Id", el);
                        String image = getValue("Image", el);
                        String title = getValue("Name", el);

                        GridItem2 item = new GridItem2();
                        item.setImage(image);
                        item.setOperatorid(operatorid);
                        item.setName(title);

                        mGridData.add(item);
                    }
                }
                // The adapter is built only after the loop, so it receives the complete list in
                // one step.
                mGridAdapter = new GridViewAdapterDMCategory(ActivityDigitalMall.this, R.layout.custom_layout_dm_category, mGridData);
                mGridView.setAdapter(mGridAdapter);

            } else {
                Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests subcategory groups; the same null-credential rule as loadCat applies.
     */
    private void loadSubCat() {
        try {
            String url = clsVariables.DomailUrl(getApplicationContext()) + "shop/gedmsubcat.aspx?" +
                    "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            WebService webServiceCall = new WebService(ActivityDigitalMall.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivityDigitalMall.this, "Error!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(String responseData) {
                    loadSubCatParseResult(responseData);
                }
            });

            webServiceCall.execute();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects {"Data":[{"Id","Name","Subcategory":[{"Id","Name","Image"}]}]}. Any missing key
     * throws JSONException and ends the whole parse before the adapter is set, so gvList2 keeps
     * its previous contents.
     */
    private void loadSubCatParseResult(String result) {
        System.out.println(result);
        mGridData4 = new ArrayList<>();

        try{

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("Data");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject dataobject = jsonArray.getJSONObject(i);
                String id = dataobject.getString("Id");
                String name = dataobject.getString("Name");

                GridItem item = new GridItem();
                item.setId(id);
                item.setName(name);

                JSONArray jsonArray2 = dataobject.getJSONArray("Subcategory");
                // A group with an empty Subcategory array is dropped and never shown.
                if (jsonArray2.length() != 0) {
                    ArrayList<GridItemInner> gridItemInners = new ArrayList<>();
                    int count = 0;
                    for (int j = 0; j < jsonArray2.length(); j++) {

                        JSONObject recobject = jsonArray2.getJSONObject(j);
                        GridItemInner gridItemInner = new GridItemInner();

                        gridItemInner.setSubcategoryid(recobject.getString("Id"));
                        gridItemInner.setTitle(recobject.getString("Name"));
                        gridItemInner.setImage(recobject.getString("Image"));
                        // Index is the item's position inside its group as a string, so three
                        // subcategories get "0", "1" and "2". This is the form that subcatClick
                        // forwards and ActivityDmCategory parses back into a tab number.
                        gridItemInner.setIndex(count + "");

                        gridItemInners.add(gridItemInner);
                        count++;
                    }
                    item.setGridItemInners(gridItemInners);
                    mGridData4.add(item);
                }

            }

            // The list is built in full before the adapter is created.
            listViewSubCat2Adapter = new ListViewSubCat2Adapter(ActivityDigitalMall.this, R.layout.row_subcat_layout, mGridData4,this);
            gvList2.setAdapter(listViewSubCat2Adapter);
            listViewSubCat2Adapter.setGridData(mGridData4);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests subcategory groups together with their products; the same null-credential rule
     * applies.
     */
    private void loadSubCatWithProduct() {
        try {
            String url = clsVariables.DomailUrl(getApplicationContext()) + "shop/gedmsubcatwithproduct.aspx?" +
                    "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            WebService webServiceCall = new WebService(ActivityDigitalMall.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivityDigitalMall.this, "Error!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(String responseData) {
                    loadSubCatWithProductParseResult(responseData);
                }
            });

            webServiceCall.execute();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects
     * {"Data":[{"Id","Name","Product":[{"Id","Name","Image","Discount","DiscountType","MaxMrp","MRP","GroupNo"}]}]}.
     * Every key except GroupNo is required, and one missing key aborts the whole list. A group
     * with no products is skipped.
     */
    private void loadSubCatWithProductParseResult(String result) {
        System.out.println(result);
        mGridData2 = new ArrayList<>();

        try{

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("Data");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject dataobject = jsonArray.getJSONObject(i);
                String id = dataobject.getString("Id");
                String name = dataobject.getString("Name");

                GridItem item = new GridItem();
                item.setId(id);
                item.setName(name);

                JSONArray jsonArray2 = dataobject.getJSONArray("Product");
                if (jsonArray2.length() != 0) {
                    ArrayList<GridItemInner> gridItemInners = new ArrayList<>();
                    for (int j = 0; j < jsonArray2.length(); j++) {

                        JSONObject recobject = jsonArray2.getJSONObject(j);
                        GridItemInner gridItemInner = new GridItemInner();

                        gridItemInner.setSubcategoryid(recobject.getString("Id"));
                        gridItemInner.setTitle(recobject.getString("Name"));
                        gridItemInner.setImage(recobject.getString("Image"));
                        gridItemInner.setDicount(recobject.getString("Discount"));
                        gridItemInner.setDicountType(recobject.getString("DiscountType"));
                        gridItemInner.setMaxprice(recobject.getString("MaxMrp"));
                        gridItemInner.setPrice(recobject.getString("MRP"));
                        // Commission is fixed at "0.00" for every product listed on this screen.
                        gridItemInner.setComm("0.00");

                        // GroupNo is optional: if it is absent, this inner catch prints the trace
                        // and the product is still added, with its group number left unset.
                        try {
                            gridItemInner.setGroupNo(recobject.getString("GroupNo"));
                        } catch (JSONException e) {e.printStackTrace();}

                        gridItemInners.add(gridItemInner);
                    }
                    item.setGridItemInners(gridItemInners);
                    mGridData2.add(item);
                }

            }

            listViewSubCatAdapter = new ListViewSubCatAdapter(ActivityDigitalMall.this, R.layout.row_subcat_product_layout, mGridData2,this);
            gvList.setAdapter(listViewSubCatAdapter);
            listViewSubCatAdapter.setGridData(mGridData2);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates my_dialog with the given text and shows it as a dialog whose OK button closes it.
     * Passing the content view as parent, with attachToRoot false, lets the layout parameters
     * resolve without adding the view to the screen.
     */
    private void showCustomDialog(String text) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(text);
        Button btnOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the slide animation is then applied to that exit.
        super.onBackPressed();
        CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the preferences and all views must be ready before the three load
        // calls, because the URLs read the preferences and the callbacks write to these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_mall);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Digital Mall"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(ActivityDigitalMall.this, "right-to-left");
            }
        });

        tv_search=findViewById(R.id.tv_search);

        ll_cart=findViewById(R.id.ll_cart);
        tvItem=findViewById(R.id.tvItem);
        tvViewCart=findViewById(R.id.tvViewCart);

        mGridView = findViewById(R.id.gridView);
        gvList = findViewById(R.id.gvList);
        gvList2 = findViewById(R.id.gvList2);

        // The three requests are started one after another. Their callbacks fill separate fields
        // and views, so none relies on another's result.
        loadCat();
        loadSubCatWithProduct();
        loadSubCat();

        // Category taps always send index "0", so ActivityDmCategory opens on its first tab.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridItem2 item = (GridItem2) parent.getItemAtPosition(position);
                Intent intent = new Intent(ActivityDigitalMall.this, ActivityDmCategory.class);
                intent.putExtra("title",item.getName());
                intent.putExtra("image",item.getImage());
                intent.putExtra("opcode",item.getOperatorid());
                intent.putExtra("index", "0");
                startActivity(intent);
            }
        });

        // A product-group row opens the same category screen, using the group Id as opcode and
        // starting on the first tab.
        gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GridItem item = (GridItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(ActivityDigitalMall.this, ActivityDmCategory.class);
                intent.putExtra("title",item.getName());
                intent.putExtra("image",item.getImage());
                intent.putExtra("opcode",item.getId());
                intent.putExtra("index", "0");
                startActivity(intent);

            }
        });

        // Opens the checkout screen; the cart total is fetched again by onStart when the user
        // returns.
        tvViewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityDigitalMall.this,DMCheckout.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs on first display and on every return from another screen, so the cart bar reflects
     * items added or removed there.
     */
    @Override
    protected void onStart() {
        total();
        super.onStart();
    }

    /**
     * Public so that row adapters holding this activity can open a single product. The extra keys
     * here are capitalised, unlike the lowercase keys used for ActivityDmCategory.
     */
    public void productClick(String id, String groupno, String name, String image){
        Intent i = new Intent(ActivityDigitalMall.this, getDMSingleProduct.class);
        i.putExtra("Id", id);
        i.putExtra("Name", name);
        i.putExtra("Image", image);
        i.putExtra("GroupNo",groupno);
        startActivity(i);
    }

    /**
     * Public entry for opening a category screen on a given tab. index must be a numeric string,
     * because ActivityDmCategory passes it to Integer.parseInt.
     */
    public void subcatClick(String index, String opcode, String title, String image){
        Intent intent = new Intent(ActivityDigitalMall.this, ActivityDmCategory.class);
        intent.putExtra("title",title);
        intent.putExtra("image",image);
        intent.putExtra("opcode",opcode);
        intent.putExtra("index",index);
        startActivity(intent);
    }

    /**
     * Fetches the cart summary as XML and reads AmountTotal and Count from each <Product> element;
     * if there are several, the last one sets the bar. Only the exact text "0" hides the bar, so a
     * value such as "0.00" still shows it. With Count 3 and AmountTotal 450 the bar reads "3
     * item(s) ₹ 450".
     */
    public void total() {

        try {
            String url = clsVariables.DomailUrl(getApplicationContext()) + "shop/getcheckouttotal.aspx?" +
                    "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            WebService webServiceCall = new WebService(ActivityDigitalMall.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivityDigitalMall.this, "Error!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(String responseData) {
                    try {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseData.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();

                        NodeList nl = doc.getElementsByTagName("Product");
                        // With no <Product> element the bar keeps its current visibility.
                        if(nl.getLength() > 0) {
                            for(int i = 0 ; i < nl.getLength() ; i ++) {
                                Node n = nl.item(i);
                                if(n.getNodeType() == Node.ELEMENT_NODE) {
                                    Element el = (Element) n;

                                    String total = getValue("AmountTotal", el);
                                    if (total.equalsIgnoreCase("0")) {
                                        ll_cart.setVisibility(View.GONE);
                                    } else {
                                        ll_cart.setVisibility(View.VISIBLE);
                                        String count = getValue("Count", el);
                                        tvItem.setText(count + " item(s) \u20B9 " + total);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webServiceCall.execute();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
