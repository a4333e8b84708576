/*
 * Lets a user enter or edit a delivery address and sends it to the shop server. The form is
 * prefilled from the launching intent's extras and checked field by field when the button is
 * pressed. A background thread then builds a GET URL with the stored credentials and calls either
 * the add or the update endpoint, depending on whether an address id was passed. The reply is
 * stored in a shared field and signalled to a Handler, which parses the XML status and message and
 * shows them in a custom dialog. After a successful save, that dialog's OK button opens checkout.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Activity for the address form; it holds the prefilled values, the form inputs and the state
 * shared between the request callbacks and the result dialog.
 */
public class DMAddAddress extends AppCompatActivity {

    MaterialToolbar toolbar;
    SharedPreferences SharedPrefs;
    TextInputLayout Pincode,Houseno,Area,City,State,Landmark,Cname,CMobile,CAltPhoneNo;
    CustomProgress customProgress;
    /**
     * Values read from the intent extras in onCreate; Id1 decides between add and update and is
     * also sent as AddressId on update.
     */
    String Id1="",Pincode1="",HouseNo1="",Area1="",City1="",State1="",LandMark1="",CName1="",Mobile1="",Mobile2="";
    /**
     * Raw server reply, or an exception message, written by the request callbacks and read by the
     * handler when it receives message 0.
     */
    String responseMobile = "";
    /**
     * Set to true only when the server reports Success; the dialog's OK button reads it to decide
     * whether to move on to checkout.
     */
    boolean saved = false;
    /**
     * Holds the most recently shown dialog so its OK button can dismiss it; each showCustomDialog
     * call replaces it.
     */
    AlertDialog alertDialog;
    @Override
    public void onBackPressed() {
        // Runs the default back behaviour first, then applies the right-to-left transition so
        // leaving mirrors the entry animation set in onCreate.
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this,"right-to-left");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addaddress);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        Intent intent = getIntent();
        // Each extra is read as a String; Id is expected to be empty for a new address and an
        // existing id when editing.
        Id1 = intent.getStringExtra("Id");
        Pincode1 = intent.getStringExtra("Pincode");
        HouseNo1 = intent.getStringExtra("HouseNo");
        Area1 = intent.getStringExtra("Area");
        City1 = intent.getStringExtra("City");
        State1 = intent.getStringExtra("State");
        LandMark1 = intent.getStringExtra("LandMark");
        CName1 = intent.getStringExtra("CName");
        Mobile1 = intent.getStringExtra("Mobile");
        Mobile2 = intent.getStringExtra("Mobile2");

        // An extra holding the literal text "null", in any letter case, is shown as an empty
        // field; the click handler turns empty fields back into "null" before sending.
        if (LandMark1.equalsIgnoreCase("null")){
            LandMark1="";
        }

        if (Mobile2.equalsIgnoreCase("null")){
            Mobile2="";
        }
        // These preferences supply the Username and Password that are added to every request URL.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Address"));
        // The toolbar's navigation icon finishes the activity with the same slide animation as the
        // back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMAddAddress.this.finish();
                maes.tech.intentanim.CustomIntent.customType(DMAddAddress.this,"right-to-left");
            }
        });
        Button bttnAddAddress = (Button)findViewById(R.id.bttnAddAddress);
        Pincode = (TextInputLayout)findViewById(R.id.Pincode);
        Houseno = (TextInputLayout)findViewById(R.id.Address1);
        Area = (TextInputLayout)findViewById(R.id.Address2);
        City = (TextInputLayout)findViewById(R.id.City);
        State = (TextInputLayout)findViewById(R.id.State);
        Landmark = (TextInputLayout)findViewById(R.id.Landmark);
        Cname = (TextInputLayout)findViewById(R.id.CustomerName);
        CMobile = (TextInputLayout)findViewById(R.id.CustomerMobileNo);
        CAltPhoneNo = (TextInputLayout)findViewById(R.id.CustomerAlternatePN);

        // The inputs are prefilled so that an edited address starts with its current values; for a
        // new address they show whatever the extras hold.
        Pincode.getEditText().setText(Pincode1);
        Houseno.getEditText().setText(HouseNo1);
        Area.getEditText().setText(Area1);
        City.getEditText().setText(City1);
        State.getEditText().setText(State1);
        Landmark.getEditText().setText(LandMark1);
        Cname.getEditText().setText(CName1);
        CMobile.getEditText().setText(Mobile1);
        CAltPhoneNo.getEditText().setText(Mobile2);
        // The nested checks stop at the first failing field, focus it and show its error; each
        // passing field has its error cleared, so only one error is visible at a time.
        bttnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the length is checked: "56001" has 5 characters and is rejected, while any
                // 6-character text passes.
                if (Pincode.getEditText().getText().toString().length()!=6){
                    Pincode.requestFocus();
                    Pincode.setErrorEnabled(true);
                    Pincode.setError("Enter valid pincode");
                } else {
                    Pincode.setErrorEnabled(false);
                    // House number, area, city, state and customer name are only checked for being
                    // non-empty; a single space counts as filled.
                    if (Houseno.getEditText().getText().toString().equals("")) {
                        Houseno.requestFocus();
                        Houseno.setErrorEnabled(true);
                        Houseno.setError("Enter House no.");
                    } else {
                        Houseno.setErrorEnabled(false);
                        if (Area.getEditText().getText().toString().equals("")) {
                            Area.requestFocus();
                            Area.setErrorEnabled(true);
                            Area.setError("Enter Area ");
                        } else {
                            Area.setErrorEnabled(false);
                            if (City.getEditText().getText().toString().equals("")) {
                                City.requestFocus();
                                City.setErrorEnabled(true);
                                City.setError("Enter City ");
                            } else {
                                City.setErrorEnabled(false);
                                if (State.getEditText().getText().toString().equals("")) {
                                    State.requestFocus();
                                    State.setErrorEnabled(true);
                                    State.setError("Enter State");
                                } else {
                                    State.setErrorEnabled(false);
                                    if (Cname.getEditText().getText().toString().equals("")) {
                                        Cname.requestFocus();
                                        Cname.setErrorEnabled(true);
                                        Cname.setError("Enter customer name");
                                    } else {
                                        Cname.setErrorEnabled(false);
                                        // The mobile number must have exactly 10 characters, so
                                        // "987654321" (9) fails and "9876543210" passes.
                                        if (CMobile.getEditText().getText().toString().length() != 10) {
                                            CMobile.requestFocus();
                                            CMobile.setErrorEnabled(true);
                                            CMobile.setError("Enter valid mobile no.");
                                        } else {
                                            CMobile.setErrorEnabled(false);
                                            // An empty alternate number is sent as the text
                                            // "null", and the input itself is changed, so the form
                                            // shows "null" afterwards.
                                            if (CAltPhoneNo.getEditText().getText().toString().equals("")) {
                                                CAltPhoneNo.getEditText().setText("null");
                                            }

                                            // The landmark gets the same treatment, which matches
                                            // the "null" to empty conversion applied to incoming
                                            // extras.
                                            if (Landmark.getEditText().getText().toString().equals("")){
                                                Landmark.getEditText().setText("null");
                                            }

                                            // The progress dialog opens before the request thread
                                            // starts and closes in the handler or in a callback's
                                            // onError.
                                            customProgress = CustomProgress.getInstance();
                                            customProgress.showProgress(DMAddAddress.this, "please wait...", false);
                                            // an empty address id means a new address, otherwise the existing one is updated
                                            Thread t
                                                    = null;
                                            if (Id1.equalsIgnoreCase("")) {
                                                t = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Every form value and both stored credentials are
                                                            // URL-encoded as UTF-8, so a value like "MG Road" is
                                                            // sent as "MG+Road".
                                                            mobile_recharge2(clsVariables.DomailUrl(getApplicationContext()) + "shop/addaddress.aspx?UserName="
                                                                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                                                    + "&Pincode=" + URLEncoder.encode(Pincode.getEditText().getText().toString(), "UTF-8")
                                                                    + "&Houseno=" + URLEncoder.encode(Houseno.getEditText().getText().toString(), "UTF-8")
                                                                    + "&Area=" + URLEncoder.encode(Area.getEditText().getText().toString(), "UTF-8")
                                                                    + "&City=" + URLEncoder.encode(City.getEditText().getText().toString(), "UTF-8")
                                                                    + "&State=" + URLEncoder.encode(State.getEditText().getText().toString(), "UTF-8")
                                                                    + "&Landmark=" + URLEncoder.encode(Landmark.getEditText().getText().toString(), "UTF-8")
                                                                    + "&CName=" + URLEncoder.encode(Cname.getEditText().getText().toString(), "UTF-8")
                                                                    + "&CMobile=" + URLEncoder.encode(CMobile.getEditText().getText().toString(), "UTF-8")
                                                                    + "&CAltPhoneNo=" + URLEncoder.encode(CAltPhoneNo.getEditText().getText().toString(), "UTF-8")
                                                            );

                                                        } catch (Exception ex) {
                                                            // An exception raised while building the URL, such
                                                            // as encoding a null credential, is only printed,
                                                            // and no message reaches the handler.
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else {
                                                t = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Same parameters as the add request, plus
                                                            // AddressId, which is appended as it stands without
                                                            // URL encoding.
                                                            update_address(clsVariables.DomailUrl(getApplicationContext()) + "shop/updateaddress.aspx?UserName="
                                                                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                                                    + "&Pincode=" + URLEncoder.encode(Pincode.getEditText().getText().toString(), "UTF-8")
                                                                    + "&Houseno=" + URLEncoder.encode(Houseno.getEditText().getText().toString(), "UTF-8")
                                                                    + "&Area=" + URLEncoder.encode(Area.getEditText().getText().toString(), "UTF-8")
                                                                    + "&City=" + URLEncoder.encode(City.getEditText().getText().toString(), "UTF-8")
                                                                    + "&State=" + URLEncoder.encode(State.getEditText().getText().toString(), "UTF-8")
                                                                    + "&Landmark=" + URLEncoder.encode(Landmark.getEditText().getText().toString(), "UTF-8")
                                                                    + "&CName=" + URLEncoder.encode(Cname.getEditText().getText().toString(), "UTF-8")
                                                                    + "&CMobile=" + URLEncoder.encode(CMobile.getEditText().getText().toString(), "UTF-8")
                                                                    + "&CAltPhoneNo=" + URLEncoder.encode(CAltPhoneNo.getEditText().getText().toString(), "UTF-8")
                                                                    + "&AddressId=" + Id1
                                                            );

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                            // The chosen thread does no network work of its own;
                                            // it builds the URL and passes it to mobile_recharge2
                                            // or update_address.
                                            t.start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Created as a field initializer without an explicit Looper, so it is bound to the looper of
     * the thread that constructs the activity; the callbacks hand it the reply through
     * responseMobile.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; both request helpers send it after storing the reply.
            if (msg.what == 0) {
                customProgress.hideProgress();
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // The reply is turned into bytes with the platform default charset before the
                    // XML parser reads it.
                    InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();
                    // Only the first data element is read; a reply without any data element is
                    // ignored, so no dialog appears.
                    NodeList nodeLst = doc.getElementsByTagName("data");
                    if (nodeLst.getLength() > 0) {
                        Element fstElmnt = (Element) nodeLst.item(0);
                        String status = getValue("status", fstElmnt);
                        String message = getValue("message", fstElmnt);

                        // The comparison is case-sensitive, so only the exact status "Success"
                        // marks the address as saved; any other status only shows the message.
                        if (status.equals("Success")) {
                            saved = true;
                            showCustomDialog(message);
                        } else {
                            showCustomDialog(message);
                        }

                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing status or message tag, is shown to
                    // the user as the exception's message.
                    showCustomDialog(e.getMessage());
                }
            }
        }
    };

    /**
     * Returns the text of the first child of the first element named tag inside element, or an
     * empty string when that element has no children.
     */
    private static String getValue(String tag, Element element) {
        // When the tag is absent, item(0) returns null and this call throws; handleMessage catches
        // that and shows it in its dialog.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);

        if (node != null) {
            return node.getNodeValue();
        } else {
            return "";
        }
    }

    /**
     * Sends the add-address request through WebService and forwards the reply to the handler.
     */
    private void mobile_recharge2(String httpurl) {
        try {
            WebService task = new WebService(this, httpurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {

                    // The reply is stored before the message is sent, because the handler reads
                    // responseMobile when it handles message 0.
                    responseMobile = response;

                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    // On a request error the progress dialog is closed here, and a generic "Error"
                    // dialog is shown without going through the handler.
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

            });
            task.execute();

        } catch (Exception ex) {
            // If setting up the request throws, the exception text is stored as the reply; the
            // handler then fails to parse it as XML and shows that error instead.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same flow as mobile_recharge2 but for the update endpoint; both write the same
     * responseMobile field and send the same message 0.
     */
    private void update_address(String httpurl) {
        try {
            WebService task = new WebService(this, httpurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {

                    responseMobile = response;

                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

            });
            task.execute();

        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows msg in a dialog built from the my_dialog layout; the OK button closes it and, only
     * after a successful save, moves on to checkout.
     */
    private void showCustomDialog(String msg) {
        //before inflating the custom alert dialog layout, we will get the current activity viewgroup
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect r = new Rect();
        View view;
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);

        //then we will inflate the custom alert dialog xml that we created
        view = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = view.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);

        //Now we need an AlertDialog.Builder object
        Button buttonOk = view.findViewById(R.id.buttonOk);
        // The NewDialog style is applied to the builder, and the inflated layout replaces the
        // default dialog content.
        AlertDialog.Builder builder = new AlertDialog.Builder(DMAddAddress.this,R.style.NewDialog);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(view);

        // The dialog is kept in a field so that the OK listener, set after show, dismisses this
        // same instance.
        alertDialog = builder.create();
        //finally creating the alert dialog and displaying it
        alertDialog.show();


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                // When the save did not succeed, OK only closes the dialog and leaves the form
                // open so the user can correct it.
                if (!saved) return;
                final Intent checkoutIntent = new Intent(getApplicationContext(), DMCheckout.class);
                startActivity(checkoutIntent);
                // The form is finished after checkout starts, so pressing back from checkout does
                // not return to it.
                DMAddAddress.this.finish();
            }
        });
    }
}
