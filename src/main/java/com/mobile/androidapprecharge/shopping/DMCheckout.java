/*
 * Checkout screen for a shopping cart. On create it loads the cart lines into a grid through
 * CheckoutAdapter and loads the cart totals into the subtotal, shipping and grand-total views.
 * Each time the screen starts it loads the saved delivery address into the shared address fields.
 * Every request puts the stored Username and Password from the "MyPrefs" preferences into the
 * query string and gets XML back, which is parsed with DOM and read through getValue. The place
 * button needs a non-empty HouseNo; it then rechecks the total and opens DMPlaceOrder for a
 * result, and a RESULT_OK from that screen is passed back before this one closes.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.GridItem5;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.Rechargehistory;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.myDbAdapter;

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

public class  DMCheckout extends AppCompatActivity {

    private static final String TAG = Rechargehistory.class.getSimpleName();

    /**
     * Cart lines for the grid. getsearch replaces this with a new list on each call, parseResult3
     * appends one item per Product element, and the same list is then given to CheckoutAdapter.
     */
    ArrayList<GridItem5> mGridData;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    CheckoutAdapter mGridAdapter;
    SearchView sv;
    Intent intent;
    myDbAdapter helper;

    /**
     * Fields for the delivery address. They stay empty strings until parseResult1 fills them from
     * the address response. They are sent as extras to DMAddAddress, and an empty HouseNo blocks
     * placing the order.
     */
    String Id ="";
    String Pincode="";
    String HouseNo="";
    String Area="";
    String City="";
    String State="";
    String LandMark="";
    String CName="";
    String Mobile="";
    String Mobile2="";
    MaterialToolbar toolbar;
    CardView emptyCart,CardViewGrandTotal;
    TextView bttnPlace;
    TextView etAddress;
    EditText etLandmark,etArea,etCity,etHouseno,etPincode;
    Button bttnAddAddress;
    LinearLayout llAddress;
    ImageView imgEdit;
    SharedPreferences SharedPrefs;
    Button bttnexample;
    AlertDialog dialog = null;
    // Request code for the place-order screen
    private int REQUEST_FORM_DONE = 200;
    TextView tvViewCart;

    @Override
    protected void onStart()
    {
        // Runs each time the activity becomes visible, including after returning from
        // DMPlaceOrder, so the address block is reloaded from the server each time. The request is
        // fired before super.onStart, but its result only arrives later in the callback.
        getsearchAddress();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide transition after the default back handling has finished the activity.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    CustomProgress customProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_list);

        // Must be set before getsearch and updatetotal below, because both read the credentials
        // from it while building their URLs.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Check Out"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(DMCheckout.this, "right-to-left");
            }
        });

        etAddress = findViewById(R.id.etAddress);
        bttnAddAddress = findViewById(R.id.bttnAddAddress);
        bttnPlace = findViewById(R.id.bttnPlace);
        llAddress = findViewById(R.id.llAddress);
        bttnexample = findViewById(R.id.bttnexample);
        CardViewGrandTotal = findViewById(R.id.CardViewGrandTotal);
        emptyCart = findViewById(R.id.emptyCart);

        imgEdit = findViewById(R.id.imgEdit);

        // Sends the current address fields, which are empty strings when no address was loaded,
        // and finishes this screen so it does not stay on the back stack behind the address form.
        bttnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent locIntent  = new Intent(DMCheckout.this, DMAddAddress.class);
                locIntent.putExtra("Id", Id);
                locIntent.putExtra("Pincode", Pincode);
                locIntent.putExtra("HouseNo", HouseNo);
                locIntent.putExtra("Area", Area);
                locIntent.putExtra("City", City);
                locIntent.putExtra("State", State);
                locIntent.putExtra("LandMark", LandMark);
                locIntent.putExtra("CName", CName);
                locIntent.putExtra("Mobile", Mobile);
                locIntent.putExtra("Mobile2", Mobile2);
                startActivity(locIntent);
                finish();
            }
        });

        // Sends the same extras as the add-address button, so a change to the extras has to be
        // made in both listeners.
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent locIntent  = new Intent(DMCheckout.this, DMAddAddress.class);
                locIntent.putExtra("Id", Id);
                locIntent.putExtra("Pincode", Pincode);
                locIntent.putExtra("HouseNo", HouseNo);
                locIntent.putExtra("Area", Area);
                locIntent.putExtra("City", City);
                locIntent.putExtra("State", State);
                locIntent.putExtra("LandMark", LandMark);
                locIntent.putExtra("CName", CName);
                locIntent.putExtra("Mobile", Mobile);
                locIntent.putExtra("Mobile2", Mobile2);
                startActivity(locIntent);
                finish();
            }
        });

        mGridView = (GridView) findViewById(R.id.gridView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Starts the asynchronous cart request. The grid is only filled later, in the callback.
        getsearch();

        helper = new myDbAdapter(getApplicationContext());

        // Loads the totals by a separate request to getcheckouttotal. It does not depend on the
        // grid request, so the two responses can arrive in either order.
        updatetotal();

       bttnPlace.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An empty HouseNo means no address element was parsed yet, or the server sent an
                // empty house number. In that case the user gets a dialog instead of a request.
                if(HouseNo.length()>0){
                    total();
                }else{
                    etAddress.requestFocus();
                    showCustomDialog("Please add delivery address");
                }

            }

        });
    }

    /**
     * Asks the server for the cart total again before ordering, so the decision uses the server's
     * current cart and not the grid shown on screen. A failure to build the URL, such as a missing
     * stored Username, is caught by the outer catch, and then no request is sent.
     */
    public void total(){
        try {

            String StrUrl = clsVariables.DomailUrl(getApplicationContext()) + "shop/getcheckouttotal.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            WebService webTask = new WebService(DMCheckout.this, StrUrl, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseReport) {
                    try {
                        javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                        javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                        // getBytes uses the platform default charset to turn the response text
                        // back into bytes for the XML parser.
                        InputSource is = new InputSource(new ByteArrayInputStream(responseReport.getBytes()));
                        org.w3c.dom.Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodes = doc.getElementsByTagName("Product");

                        if (nodes.getLength() > 0) {

                            // The check runs once for each Product element in the response.
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Node node = nodes.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element e = (Element) node;
                                    String AmountTotal = getValue("AmountTotal", e);
                                    // The test compares text, not numbers. "0" shows the
                                    // empty-cart snackbar, while any other text, such as "150",
                                    // opens DMPlaceOrder.
                                    if (AmountTotal.equalsIgnoreCase("0")) {
                                        Snackbar.make(findViewById(android.R.id.content), "Cart Is Empty", Snackbar.LENGTH_INDEFINITE).show();
                                    } else {
                                        Intent iTest = new Intent(DMCheckout.this, DMPlaceOrder.class);
                                        // The result comes back in onActivityResult under
                                        // REQUEST_FORM_DONE.
                                        startActivityForResult(iTest, REQUEST_FORM_DONE);
                                    }
                                }

                            }
                        } else {
                            // A response with no Product element counts as an error here. In
                            // updatetotal the same case shows "No record(s) found".
                            Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(DMCheckout.this, "Error", Toast.LENGTH_SHORT).show();

                }
            });
            webTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs Username and Password in the preferences. A missing one makes URLEncoder.encode throw
     * a NullPointerException, which this catch does not handle, since it only catches
     * UnsupportedEncodingException.
     */
    public void getsearchAddress() {
        String data=null;
        try {
            data = clsVariables.DomailUrl(getApplicationContext()) + "shop/getAddress.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WebService webTask = new WebService( DMCheckout.this, data, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseArea)
            {
                parseResult1(responseArea);
            }

            // On error nothing changes, so the address views keep whatever state they had before.
            @Override
            public void onError()
            {
            }
        });
        webTask.execute();
    }

    /**
     * Resets mGridData, then builds the adapter only inside the callback, after parseResult3 has
     * filled the list. Because of this the adapter is never created with a half-filled list from
     * this request.
     */
    public void getsearch() {
        try {
            mGridData = new ArrayList<>();
            String  nURL = clsVariables.DomailUrl(getApplicationContext()) + "shop/getcheckoutproduct.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            WebService webTask = new WebService( DMCheckout.this, nURL , new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseArea)
                {
                    parseResult3(responseArea);

                    try {
                        // The adapter gets URL-encoded credentials, ready to be appended to query
                        // strings. If encoding throws here, mGridAdapter keeps its previous value,
                        // which is null on the first call.
                        mGridAdapter = new CheckoutAdapter(DMCheckout.this,R.layout.check_out_gridview, mGridData,DMCheckout.this, URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8"),URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") );
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Animation anim = AnimationUtils.loadAnimation( DMCheckout.this, R.anim.fade_out);
                    // The fade_out animation is staggered across the grid cells by 0.2 of its
                    // duration per column and per row.
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
                    mGridView.setLayoutAnimation(controller);
                    mGridView.setAdapter(mGridAdapter);
                }

                @Override
                public void onError()
                {
                    Toast.makeText( DMCheckout.this, "Error", Toast.LENGTH_SHORT).show();
                }
            });
            webTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared between mobile_recharge2, mobile_recharge3 and the handler. It is written by the
     * request callbacks and read when message 0 or 2 is handled.
     */
    String responseMobile="";
    /**
     * Stores the response and sends message 0, so the XML is parsed in the handler. An error
     * callback sends no message, so the handler does nothing for it.
     */
    private void mobile_recharge2(String link)
    {
        try {
            System.out.println(link);
            WebService webTask = new WebService(this,link, new OnTaskDoneListener()
            {
                @Override
                public void onTaskDone(String response)
                {
                    responseMobile=response;
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onError()
                {

                }
            });
            webTask.execute();
        } catch (Exception ex) {
            responseMobile= ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    AlertDialog alertDialog;
    /**
     * Inflates my_dialog with the message and shows it in the NewDialog style. The alertDialog
     * field holds the dialog from the latest call, and the OK button dismisses the dialog stored
     * in that field.
     */
    private void showCustomDialog(String msg) {
        // Create custom dialog object
        final ViewGroup viewGroup = findViewById(android.R.id.content);

        Rect displayRectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);

        tvDialogText.setText(msg);

        Button btnOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.NewDialog);
        alert.setView(dialogView);

        alertDialog = alert.create();
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends message 2 in every outcome. On success it stores the response, on error it stores
     * "Done", and on an exception it stores the exception message. So the handler always closes
     * the progress indicator for this request.
     */
    private void mobile_recharge3(String link)
    {
        try {
            System.out.println(link);
            WebService webTask = new WebService(this,link, new OnTaskDoneListener()
            {
                @Override
                public void onTaskDone(String response)
                {
                    responseMobile=response;
                    handler.sendEmptyMessage(2);
                }
                @Override
                public void onError()
                {
                    responseMobile="Done";
                    handler.sendEmptyMessage(2);
                }
            });
            webTask.execute();
        } catch (Exception ex) {
            responseMobile= ex.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    // 0: parse the response in responseMobile, 2: close progress and dialog
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The Handler was built with no Looper argument as a field of the activity, so these
            // messages run on the main thread, where touching the views is allowed.
            switch (msg.what)
            {
                // Parses only the first data element. A status other than exactly "Success" shows
                // the server's message in a dialog, and "Success" shows nothing. A parse failure
                // shows the exception's message instead.
                case 0: {

                    customProgress.hideProgress();
                    try
                    {
                        javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                        javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        org.w3c.dom.Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodes1 = doc.getElementsByTagName("data");

                        if(nodes1.getLength()>0)
                        {
                            Element e = (Element) nodes1.item(0);
                            String status = getValue("status", e);
                            String message = getValue("message", e);
                            if (!status.equals("Success"))
                            {
                                showCustomDialog(message);
                            }

                        }

                    } catch (Exception e1)
                    {
                        showCustomDialog(e1.getMessage());
                    }
                    break;
                }
                // Uses both customProgress and dialog, so both must have been set before message 2
                // is handled.
                case 2:{customProgress.hideProgress();
                    dialog.cancel();
                    break;}
                default:
                    break;
            }
        }
    };

    /**
     * Fills the address fields from each Recharge element, so with several elements the last one
     * wins. The outer and inner catches both only print the stack trace, so a bad response leaves
     * the views as they were.
     */
    private void parseResult1(String result)
    {
        try
        {
            System.out.println(result);
            try
            {
                javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
                org.w3c.dom.Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nodes = doc.getElementsByTagName("Recharge");
                if (nodes.getLength() > 0)
                {
                    for (int i = 0; i < nodes.getLength(); i++)
                    {
                        Node node = nodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element e = (Element) node;
                            Id = getValue("Id", e);
                            Pincode = getValue("PinCode", e);
                            HouseNo = getValue("HouseNo", e);
                            Area = getValue("Area", e);
                            City = getValue("City", e);
                            State = getValue("State", e);
                            LandMark = getValue("LandMark", e);
                            CName = getValue("Name", e);
                            Mobile = getValue("Mobile", e);
                            Mobile2 = getValue("Mobile2", e);
                            // The server can send the literal text "null" for the optional
                            // landmark and second mobile. These are turned into empty strings so
                            // they are not shown or forwarded.
                            if (LandMark.equalsIgnoreCase("null")) {
                                LandMark = "";
                            }
                            if (Mobile2.equalsIgnoreCase("null")) {
                                Mobile2 = "";
                            }

                            // For example, HouseNo "A1", LandMark "", Area "Main St", City "Town"
                            // and Pincode "100001" give "A1  \nMain St \nTown 100001": three
                            // lines, with a double space where the landmark is empty.
                            String AddType = HouseNo+" "+LandMark+" \n"+ Area +" \n"+ City + " "+ Pincode  ;
                            etAddress.setText(AddType);

                            llAddress.setVisibility(View.VISIBLE);
                            bttnAddAddress.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With no saved address, only the add button is shown and the address text
                    // cannot be edited.
                    llAddress.setVisibility(View.GONE);
                    bttnAddAddress.setVisibility(View.VISIBLE);
                    etAddress.setEnabled(false);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

   /**
    * Turns each Product element into a GridItem5 for the grid and hides the progress bar once the
    * loop ends. Both catches only print the stack trace.
    */
   private  void parseResult3(String result)
    {
        try
        {
            System.out.println(result);
            try
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nodes = doc.getElementsByTagName("Product");
                if (nodes.getLength()>0)
                {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);

                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            GridItem5 item = new GridItem5();
                            Element e = (Element) node;

                            String Name = getValue("Name", e);
                            String ProductId = getValue("ProductId", e);
                            String Image = getValue("Image", e);
                            String Qty = getValue("Qty", e);
                            String MRP = getValue("MRP", e);
                            String MRPGrams = getValue("MRPGrams", e);
                            String DeliveryCharge = getValue("DeliveryCharge", e);

                            // MRP and Qty must be whole numbers. A value such as "45.50" throws
                            // NumberFormatException, which ends the loop in the inner catch. Items
                            // added before that point stay in the list, and the progress bar stays
                            // visible.
                            int MRPInt = Integer.parseInt(MRP);
                            int QtyInt = Integer.parseInt(Qty);


                            // Line total for one product: MRP 45 with Qty 3 gives 135. It is
                            // stored through setDmr, while the unit price goes through setUsername
                            // and the quantity through setBalance.
                            int AmountTotal = Integer.parseInt(MRP) * Integer.parseInt(Qty);
                            System.out.println(AmountTotal);

                            item.setName(Name);
                            item.setUsername(String.valueOf(MRPInt));
                            item.setBalance(String.valueOf(QtyInt));
                            item.setDeliveryCharge(DeliveryCharge);
                            item.setDmr(String.valueOf(AmountTotal));
                            item.setMRPGrams(MRPGrams);
                            item.setImage(Image);
                            item.setPaymentMode("122");
                            item.setId(ProductId);

                            mGridData.add(item);
                        }
                    }
                    mProgressBar.setVisibility(View.GONE);
                } else {


                    // An empty cart hides the totals card and shows the empty-cart view instead of
                    // the grid.
                    CardViewGrandTotal.setVisibility(View.GONE);
                    emptyCart.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Passes on only a successful result from DMPlaceOrder: it sets RESULT_OK for whichever screen
     * opened this one and closes this screen. Any other result leaves the checkout open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_FORM_DONE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Uses the same endpoint as total, but only updates the total views and does not decide
     * anything about ordering.
     */
    public void updatetotal() {
        try {

            String StrUrl = clsVariables.DomailUrl(getApplicationContext()) + "shop/getcheckouttotal.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            WebService webTask = new WebService(DMCheckout.this, StrUrl, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseReport) {
                    parseResultUpdateTotal(responseReport);
                }

                @Override
                public void onError() {
                    Toast.makeText(DMCheckout.this, "Error", Toast.LENGTH_SHORT).show();

                }
            });
            webTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the subtotal, shipping fee and grand total from each Product element, so the last
     * element wins. A non-integer AmountTotal or DeliveryCharge throws before those views are set,
     * and the exception is only printed.
     */
    private void parseResultUpdateTotal(String result)
    {
        try
        {
            System.out.println(result);
            try
            {
                javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
                org.w3c.dom.Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nodes = doc.getElementsByTagName("Product");
                if (nodes.getLength() > 0)
                {
                    for (int i = 0; i < nodes.getLength();i++)
                    {
                        Node node = nodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element e = (Element)node;
                            String  AmountTotal = getValue("AmountTotal", e);
                            int  DeliveryCharge = Integer.parseInt(getValue("DeliveryCharge", e));
                            int  TotalAmount = Integer.parseInt(AmountTotal);
                            TextView tvTotalAmount1 = findViewById(R.id.tvTotalAmount1);
                            tvTotalAmount1.setText("₹ " + TotalAmount);
                            TextView tvTotalShippingFee = findViewById(R.id.tvTotalShippingFee);
                            // A DeliveryCharge of 0 shows "Free" in green. Any other value shows
                            // the amount; for example AmountTotal 250 with DeliveryCharge 40 shows
                            // "₹ 40" and a grand total of "₹ 290".
                            if(DeliveryCharge == 0){
                                tvTotalShippingFee.setText("Free");
                                tvTotalShippingFee.setTextColor(getResources().getColor(R.color.greendark));
                            }else{
                                tvTotalShippingFee.setText("₹ " + DeliveryCharge);
                            }
                            int  grandTotal = DeliveryCharge + TotalAmount;
                            TextView tvGrandTotalPrice = findViewById(R.id.tvGrandTotalPrice);
                            tvGrandTotalPrice.setText("₹ " + grandTotal);
                        }
                    }
                } else {
                    Toast.makeText(this, "No record(s) found", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the value of the first child node of the first descendant with this tag name, or ""
     * when that element has no children, as in an empty element. If the tag is missing, item(0) is
     * null and a NullPointerException goes to the caller, where each caller's try block catches
     * it.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }

}
