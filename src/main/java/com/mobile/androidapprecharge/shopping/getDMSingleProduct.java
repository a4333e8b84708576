/*
 * Shows one shop product fetched by id from the server, plus a horizontal strip of other products
 * from the same group, and lets the user add it to the cart, buy it, share it or ask about it on
 * WhatsApp. onCreate reads the id, name, image and group number from the launching intent and
 * starts two requests: refreshData2 fills the detail views through parseResult2, and
 * mobile_recharge2 fills mGridDataMoreData and the strip through parseResultGroupNo. Tapping a
 * strip item calls selectClick, which swaps ProductId1 and the shared product fields locally, so
 * later cart, buy, share and refresh actions use that item. Cart and buy post to the same checkout
 * endpoint and differ only in how the reply is handled.
 */
package com.mobile.androidapprecharge.shopping;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.GridItem;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.RecyclerViewClickListener;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.myDbAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class getDMSingleProduct extends AppCompatActivity  {
    MaterialToolbar toolbar;
    TextView nameProduct,mrpProductlinechecked,discountProduct,mrpProduct,descProduct,AddToCart,BuyNow,tv_delivery_date;
    /**
     * product* fields feed the share text and the add-to-cart toast; they stay empty until
     * parseResult2 or selectClick fills them. ProductId1 is the id every cart, buy and refresh
     * request sends; it starts from the intent's "Id" extra and changes only in selectClick.
     * GroupNo selects the related-products list.
     */
    String productName="",productImage="",productId="",productMrp="",productDesc="",GroupNo="",ProductId1="";
    ProgressBar pBar3,pb_wishlist;
    ProgressBar mProgressBar;
    ImageView ivResult,img_share;
    CustomAdapterGroupSingleProductContainer adapter1;
    RecyclerViewClickListener listener1;
    private GridView mGridView;
    private ArrayList<GridItem> mGridData;
    /**
     * Related products from the last group response. It is null until parseResultGroupNo runs, and
     * selectClick indexes into it by adapter position.
     */
    ArrayList<GridItem> mGridDataMoreData;
    /**
     * Request code for DMCheckout, matched in onActivityResult to close this screen along with the
     * checkout.
     */
    private int REQUEST_FORM_DONE = 200;
    SharedPreferences SharedPrefs;
    myDbAdapter helper;
    /**
     * Modal progress shown by the cart, buy and group requests; each of their handlers hides it.
     * The single-product load uses pBar3 instead.
     */
    CustomProgress customProgress;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView rv_more_data;
    FloatingActionButton floatingActionButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_product);
        mProgressBar = findViewById(R.id.progressBar);
        ivResult = findViewById(R.id.ivResult);
        img_share = findViewById(R.id.img_share);
        nameProduct = findViewById(R.id.nameProduct);
        mrpProduct = findViewById(R.id.mrpProduct);
        descProduct = findViewById(R.id.descProduct);
        mrpProductlinechecked = findViewById(R.id.mrpProductlinechecked);
        discountProduct = findViewById(R.id.discountProduct);
        AddToCart = findViewById(R.id.AddToCart);
        BuyNow = findViewById(R.id.BuyNow);
        pBar3 = findViewById(R.id.pBar3);
        pb_wishlist = findViewById(R.id.pb_wishlist);
        floatingActionButton = findViewById(R.id.fabWhatsapp);
        rv_more_data = findViewById(R.id.rv_more_data);
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(getDMSingleProduct.this, "right-to-left");
            }
        });

        customProgress = CustomProgress.getInstance();
        final Intent intent = getIntent();
        // Only ProductId1 and GroupNo are kept in fields; name and image are used once here, and
        // image is also captured by the share listener.
        ProductId1 = intent.getStringExtra("Id");
        String name = intent.getStringExtra("Name");
        final String image = intent.getStringExtra("Image");
        GroupNo = intent.getStringExtra("GroupNo");


        tv_delivery_date = findViewById(R.id.tv_delivery_date);
        // Delivery date is today plus one calendar day, formatted with the default locale as
        // abbreviated weekday, two-digit day, abbreviated month and four-digit year.
        Date c = Calendar.getInstance().getTime();
        Calendar today=Calendar.getInstance();
        today.setTime(c);
        today.add(Calendar.DATE,1);
        Date tomorrow=today.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy");
        String tomorrowAsString = formatter.format(tomorrow);
        tv_delivery_date.setText(Html.fromHtml(tomorrowAsString));

        // Shows the intent's image at once; parseResult2 reloads ivResult with the server's image
        // when the detail response arrives.
        Picasso.get().load(image)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview)
                .into(ivResult);

        toolbar.setTitle(Html.fromHtml(name));
        // pBar3 stays visible until parseResult2 or the request's onError hides it.
        pBar3.setVisibility(View.VISIBLE);
        refreshData2(ProductId1);

        BuyNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addOrder(ProductId1);
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // An empty stored number gives the first toast; an absent key returns null,
                    // and the resulting exception falls to the catch below, which shows the second
                    // toast.
                    if (SharedPrefs.getString("whatsapp", null).equalsIgnoreCase("")) {
                        Toast.makeText(getDMSingleProduct.this, "Can't open whatsapp", Toast.LENGTH_SHORT).show();
                    } else {
                        // The stored number is appended after a fixed "91" prefix, and the current
                        // productName becomes the prefilled message, so the text follows whatever
                        // selectClick last chose.
                        String phone = "send?phone=91" + SharedPrefs.getString("whatsapp", null);
                        String message = "&text=SubmitToOrder " + productName;
                        String url = "https://api.whatsapp.com/" + phone + message;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
                }
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPermission only prompts when permission is missing and returns false, so on
                // a first tap nothing is shared; the user taps again after granting.
                if (checkPermission()) {
                    System.out.println(image);
                    shareImage(image);
                }
            }
        });

        AddToCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button text doubles as state: parseResult4 sets "SHOP MORE" after a
                // successful add, so a second tap closes the screen, and selectClick resets it to
                // "ADD TO CART".
                if (AddToCart.getText().toString().equalsIgnoreCase("SHOP MORE")) {
                    finish();
                } else {
                    AddToCart1(ProductId1);
                }
            }
        });
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared immediately rather than when the reply arrives;
                // only the detail views are reloaded, not the related-products strip.
                refreshData2(ProductId1);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // This runs while refreshData2's request may still be pending, so the two replies can
        // arrive in either order; each handler touches separate views.
        mobile_recharge2();

    }


    /**
     * Sends ProductId1 with the stored credentials to the checkout endpoint. A reply goes to
     * parseResult4, which keeps the user here; a network error shows a toast and hides the
     * progress dialog.
     */
    private void AddToCart1(String mOpcode) {
        try {
            customProgress.showProgress(this, getString(R.string.app_name), false);

            String urlAddCheckout = "";
            urlAddCheckout = clsVariables.DomailUrl(getApplicationContext()) + "shop/addcheckout.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Id="
                    + mOpcode;

            new WebService(getDMSingleProduct.this,
                    urlAddCheckout, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(getDMSingleProduct.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String result) {
                    parseResult4(result);
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same request as AddToCart1, but the reply goes to parseResult3, which opens DMCheckout on
     * success instead of staying on this screen.
     */
    private void addOrder(String mOpcode) {
        try {
            customProgress.showProgress(this, getString(R.string.app_name), false);

            String urlAddCheckout = "";
            urlAddCheckout = clsVariables.DomailUrl(getApplicationContext()) + "shop/addcheckout.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Id="
                    + mOpcode;

            new WebService(getDMSingleProduct.this,
                    urlAddCheckout, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(getDMSingleProduct.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String result) {
                    parseResult3(result);
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the text of the first child of the first element named tag under element, or "" when
     * that element is empty, for example <Discount/>. If the tag is absent, item(0) is null and
     * the chained call throws, which aborts the caller's whole parse inside its catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        } else {
            return "";
        }
    }

    /**
     * Loads the products sharing GroupNo for the horizontal strip; the reply goes to
     * parseResultGroupNo. Any exception while building or starting the request is dropped
     * silently, and the progress dialog is only hidden by the callbacks.
     */
    private void mobile_recharge2() {
        try {
            String urlRecharge = "";
            try {
                urlRecharge = clsVariables.DomailUrl(getApplicationContext()) + "shop/getsubproduct.aspx?UserName="
                        + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Id="
                        + GroupNo;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            customProgress.showProgress(this, getString(R.string.app_name), false);

            new WebService(getDMSingleProduct.this,
                    urlRecharge, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(getDMSingleProduct.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String result) {
                    parseResultGroupNo(result);
                }
            }).execute();
        } catch (Exception ex) {

        }

    }

    /**
     * Each <data> element overwrites the same views and fields, so with several elements the last
     * one is what the user sees and shares. pBar3 is hidden up front so it also disappears when
     * parsing throws.
     */
    private void parseResult2(String result) {
        System.out.println(result);
        pBar3.setVisibility(View.GONE);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inStream = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(inStream);
            doc.getDocumentElement().normalize();

            NodeList nodeNews = doc.getElementsByTagName("data");


            if (nodeNews.getLength() > 0) {
                for (int i = 0; i < nodeNews.getLength(); i++) {
                    Node nodeProd = nodeNews.item(i);
                    if (nodeProd.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) nodeProd;

                        String Id = getValue("Id", element);
                        String Name = getValue("Name", element);
                        String MRP = getValue("MRP", element);
                        String Image = getValue("Image", element);
                        String Description = getValue("Description", element);
                        String discount = getValue("Discount", element);
                        String DiscountType = getValue("DiscountType", element);
                        String MRPGrams = getValue("MRPGrams", element);
                        String MaxMrp = getValue("MaxMrp", element);


                        Picasso.get().load(Image)
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.nopreview)
                                .into(ivResult);

                        productName = Name;
                        productImage = Image;
                        productId = Id;
                        // Stored with the currency symbol already prefixed, because the share text
                        // uses productMrp as is.
                        productMrp =  "\u20B9"+MRP;
                        productDesc = Description;

                        // Server text goes through Html.fromHtml, so markup in names and
                        // descriptions is rendered and entities are decoded.
                        nameProduct.setText(Html.fromHtml(Name));
                        mrpProduct.setText(Html.fromHtml("\u20B9"+MRP));
                        // Strike-through is OR-ed into the existing paint flags so other flags
                        // survive; MaxMrp is shown as the crossed-out original price.
                        mrpProductlinechecked.setPaintFlags(mrpProductlinechecked.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        mrpProductlinechecked.setText(Html.fromHtml("\u20B9"+MaxMrp));
                        descProduct.setText(Html.fromHtml(Description));
                        // An empty Discount hides the badge, yet the text below is still set.
                        // Example: Discount "50" with DiscountType "Amount" shows the symbol, "50
                        // off"; Discount "10" with any other type shows "10% off".
                        if (discount.equalsIgnoreCase("")) {
                            discountProduct.setVisibility(View.GONE);
                        } else {
                            discountProduct.setVisibility(View.VISIBLE);
                        }
                        if (DiscountType.equalsIgnoreCase("Amount")) {
                            discountProduct.setText(Html.fromHtml("\u20B9 " + discount + " off"));
                        } else {
                            discountProduct.setText(Html.fromHtml(discount + "% off"));
                        }
                    }
                }
                pBar3.setVisibility(View.GONE);
            } else {

                pBar3.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reply handler for addOrder. The dialog is hidden before parsing so it disappears even if the
     * XML is bad. A case-insensitive "Success" status opens DMCheckout for a result; any other
     * status shows the server's message; no <data> element shows "No record(s) found".
     */
    private void parseResult3(String result) {

        try {
            System.out.println(result);
            customProgress.hideProgress();

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                InputSource inStream = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(inStream);
                doc.getDocumentElement().normalize();

                NodeList nodeNews = doc.getElementsByTagName("data");
                if (nodeNews.getLength() > 0) {
                    for (int i = 0; i < nodeNews.getLength(); i++) {
                        Node nodeProd = nodeNews.item(i);
                        if (nodeProd.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) nodeProd;

                            String status = getValue("status", element);
                            String message = getValue("message", element);

                            if (status.equalsIgnoreCase("Success")) {
                                // Started for a result so that onActivityResult can finish this
                                // screen once checkout reports RESULT_OK.
                                Intent intent = new Intent(getDMSingleProduct.this, DMCheckout.class);
                                startActivityForResult(intent, REQUEST_FORM_DONE);
                            } else {
                                Toast.makeText(getDMSingleProduct.this, message, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                } else {
                    Toast.makeText(this, "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reply handler for AddToCart1, with the same status rules as parseResult3. On success it
     * shows the custom toast for the current product and switches the button to "SHOP MORE"
     * instead of navigating.
     */
    private void parseResult4(String result) {

        try {
            System.out.println(result);
            customProgress.hideProgress();

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                InputSource inStream = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(inStream);
                doc.getDocumentElement().normalize();

                NodeList nodeNews = doc.getElementsByTagName("data");
                if (nodeNews.getLength() > 0) {
                    for (int i = 0; i < nodeNews.getLength(); i++) {
                        Node nodeProd = nodeNews.item(i);
                        if (nodeProd.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) nodeProd;

                            String status = getValue("status", element);
                            String message = getValue("message", element);

                            if (status.equalsIgnoreCase("Success")) {
                                snackbar_toast_floating_image(productName,productImage);
                                AddToCart.setText("SHOP MORE");
                            } else {
                                Toast.makeText(getDMSingleProduct.this, message, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                } else {
                    Toast.makeText(this, "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //ResultGroupNo
    private void parseResultGroupNo(String result) {

        customProgress.hideProgress();

        mGridDataMoreData = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inStream = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(inStream);
            doc.getDocumentElement().normalize();

            NodeList nodeNews = doc.getElementsByTagName("Recharge");


            if (nodeNews.getLength() > 0) {
                for (int i = 0; i < nodeNews.getLength(); i++) {
                    Node nodeProd = nodeNews.item(i);
                    if (nodeProd.getNodeType() == Node.ELEMENT_NODE) {
                        GridItem item = new GridItem();
                        Element element = (Element) nodeProd;

                        String Id = getValue("Id", element);
                        String Name = getValue("Name", element);
                        String Image = getValue("Image", element);
                        String MRP = getValue("MRP", element);
                        String DiscountType = getValue("DiscountType", element);
                        String discount = getValue("Discount", element);
                        String MRPGrams = getValue("MRPGrams", element);
                        String MaxMrp = getValue("MaxMrp", element);
                        String Description = getValue("Description", element);


                        // Server fields map onto GridItem as Name to title, Id to opcode, MRP to
                        // number and MRPGrams to username; selectClick reads them back through the
                        // matching getters, so both sides must change together.
                        item.setTitle(Name);
                        item.setOpcode(Id);
                        item.setImage(Image);
                        item.setNumber(MRP);
                        item.setUsername(MRPGrams);
                        item.setStock("");
                        item.setDiscount(discount);
                        item.setDiscountType(DiscountType);
                        item.setMRPMax(MaxMrp);
                        item.setDescription(Description);

                        mGridDataMoreData.add(item);
                    }
                }

                // One row, scrolling horizontally: with HORIZONTAL orientation the span count of 1
                // is the number of rows.
                GridLayoutManager newgridmanager1 = new GridLayoutManager(getDMSingleProduct.this, 1, GridLayoutManager.HORIZONTAL, false);
                rv_more_data.setLayoutManager(newgridmanager1);
                rv_more_data.setHasFixedSize(true);
                // The adapter gets this activity and the current ProductId1 along with the list;
                // selectClick builds a new adapter the same way whenever the chosen id changes.
                adapter1 = new CustomAdapterGroupSingleProductContainer(this, mGridDataMoreData,getDMSingleProduct.this,ProductId1);
                rv_more_data.setAdapter(adapter1);

            } else {
                Toast.makeText(getDMSingleProduct.this, "No Product found", Toast.LENGTH_LONG).show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches full details for mOpcode; the reply goes to parseResult2. Used at start and on
     * swipe-to-refresh, both with the current ProductId1.
     */
    private void refreshData2(String mOpcode) {
        try {

            String urlRefreshData = "";
            urlRefreshData = clsVariables.DomailUrl(getApplicationContext()) + "shop/getsingleproduct.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Id="
                    + mOpcode;

            new WebService(getDMSingleProduct.this,
                    urlRefreshData, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(getDMSingleProduct.this, "Error!!", Toast.LENGTH_SHORT).show();
                    pBar3.setVisibility(View.GONE);

                }

                @Override
                public void onTaskDone(String result) {
                    parseResult2(result);
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    // Function to check and request permission.
    public boolean checkPermission() {
        // boolean value to return, initially true
        boolean check = true;
        // Returns true only if read access is already granted; otherwise it fires the system
        // prompt with request code 16 and returns false without waiting for the answer.
        if (ContextCompat.checkSelfPermission(getDMSingleProduct.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getDMSingleProduct.this,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                    16);
            check = false;
        }
        return check;
    }

    // This function is called when user accept or decline the permission.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults)
    {
        super
                .onRequestPermissionsResult(requestCode, permissions,
                        grantResults);

        // Both branches are empty, so granting permission does not resume the share; the user has
        // to tap the share icon again.
        if (requestCode == 16
                && grantResults.length > 0) {
            if (grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {

            } else {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from DMCheckout closes this screen, and it passes RESULT_OK on to
        // whoever started it; cancelling checkout returns here.
        if (requestCode == REQUEST_FORM_DONE && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super, which has already started finishing, so the slide animation applies to
        // the closing transition.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }


    /**
     * Selecting the item already shown does nothing. Otherwise the detail views are filled from
     * the group list entry, with no request to the server, repeating the display rules of
     * parseResult2; later actions then use the new ProductId1.
     */
    public void selectClick(int position) {
        if (!ProductId1.equalsIgnoreCase(mGridDataMoreData.get(position).getOpcode())) {
            ProductId1 = mGridDataMoreData.get(position).getOpcode();

            // A new adapter is built with the new id instead of updating the old one.
            adapter1 = new CustomAdapterGroupSingleProductContainer(this, mGridDataMoreData,getDMSingleProduct.this,ProductId1);
            rv_more_data.setAdapter(adapter1);
            // Resets the "SHOP MORE" state left by a previous successful add, so the next tap adds
            // this item instead of closing the screen.
            AddToCart.setText("ADD TO CART");
            Picasso.get().load(mGridDataMoreData.get(position).getImage())
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.nopreview)
                    .into(ivResult);

            productName = mGridDataMoreData.get(position).getTitle();
            productImage = mGridDataMoreData.get(position).getImage();
            productId = mGridDataMoreData.get(position).getOpcode();
            productMrp =  "\u20B9"+mGridDataMoreData.get(position).getNumber();
            productDesc = mGridDataMoreData.get(position).getDescription();

            nameProduct.setText(Html.fromHtml(productName));
            mrpProduct.setText(Html.fromHtml("\u20B9"+mGridDataMoreData.get(position).getNumber()));
            mrpProductlinechecked.setPaintFlags(mrpProductlinechecked.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mrpProductlinechecked.setText(Html.fromHtml("\u20B9"+mGridDataMoreData.get(position).getMRPMax()));
            descProduct.setText(Html.fromHtml(mGridDataMoreData.get(position).getDescription()));
            if (mGridDataMoreData.get(position).getDiscount().equalsIgnoreCase("")) {
                discountProduct.setVisibility(View.GONE);
            } else {
                discountProduct.setVisibility(View.VISIBLE);
            }
            if (mGridDataMoreData.get(position).getDiscountType().equalsIgnoreCase("Amount")) {
                discountProduct.setText(Html.fromHtml("\u20B9 " + mGridDataMoreData.get(position).getDiscount() + " off"));
            } else {
                discountProduct.setText(Html.fromHtml(mGridDataMoreData.get(position).getDiscount() + "% off"));
            }


        }
    }

    /**
     * Downloads the image through Picasso, saves it into the device's image store titled with
     * productName, and shares that URI together with a text summary. If the download fails nothing
     * happens; if saving or sharing throws, a text-only share is offered instead.
     */
    public void shareImage(final String imageUrl) {
        Picasso.get()
                .load(imageUrl)
                .into(new Target() {

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        try {
                            String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, productName, null);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            Uri bitmapUri = Uri.parse(bitmapPath);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Found this cool deal! Check it out.\n" +
                                    " *Product Name* : " +productName+
                                    " \n" + "*MRP* : " + productMrp +
                                    "\n" + "*Description* : " + productDesc);
                            shareIntent.setType("text/html");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                            shareIntent.setType("*/*");

                            startActivity(Intent.createChooser(shareIntent, "Share image via..."));
                        } catch (Exception e) {
                            System.out.println(e);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);

                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Found this cool deal! Check it out.\n" +
                                    " *Product Name* : " +productName+
                                    " \n" + "*MRP* : " + productMrp +
                                    "\n" + "*Description* : " + productDesc);
                            shareIntent.setType("text/html");

                            startActivity(Intent.createChooser(shareIntent, "Share product via..."));
                        }

                    }
                });
    }

    /**
     * Shows a custom long toast at the bottom centre with the product's image and name. The
     * parameters shadow the fields of the same names, so callers decide which product is shown.
     */
    public void snackbar_toast_floating_image(String productName,String productImage) {
        final Toast toast = new Toast(getDMSingleProduct.this);

        final LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.snackbar_toast_floating_image, null);
        ImageView image = (ImageView) layout.findViewById(R.id.image1);

        Picasso.get().load(productImage)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview)
                .into(image);

        TextView tvMessage = (TextView) layout.findViewById(R.id.title1);
        tvMessage.setText(productName);

        View view_separator = (View) layout.findViewById(R.id.separator);
        TextView tvUndo = (TextView) layout.findViewById(R.id.tv_undo);
        // The layout also contains an undo action and its separator; both are hidden because this
        // toast offers no undo.
        view_separator.setVisibility(View.GONE);
        tvUndo.setVisibility(View.GONE);
        // set view to toast
        toast.setView(layout);

        // set toast gravity
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // set toast duration
        toast.setDuration(Toast.LENGTH_LONG);

        // finally show toast
        toast.show();
    }
}
