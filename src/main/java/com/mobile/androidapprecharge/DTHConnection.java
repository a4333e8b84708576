/*
 * Runs a form for ordering a new DTH connection for the one operator named in the launching
 * intent. It fetches that operator's set-top boxes from the server, then the packages of the
 * chosen box, and fills the description, price and MRP from the chosen package. Boxes and packages
 * are each held as a name list and a GridItem list built in the same order, each starting with a
 * placeholder, so a spinner position picks the matching item directly. Pressing recharge validates
 * the form and shows a confirmation dialog, then a PIN dialog. The PIN goes to verifypin.aspx, and
 * only a successful reply lets the Handler send the MobRecharge.aspx request. Each server reply is
 * stored in responseMobile and passed to the Handler by message code: 100 after the PIN check and
 * 1 after the recharge.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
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

public class DTHConnection extends AppCompatActivity {

    /**
     * spPackage lists the set-top boxes (its view id is spUsertype) and spSubPackage lists the
     * packages of the selected box; position 0 of each is a placeholder row.
     */
    Spinner spPackage,spSubPackage;
    TextInputLayout etMobile,etFullName,etPincode,etInstallationAdrees,etPrice;
    TextView tvOperator;
    LinearLayout LinearLayout3;
    ImageView imgLogo;
    /**
     * PackageId and SubPackageId are the Id values of the selected box and package; "0" means
     * nothing is selected, and both are reset to "0" whenever the box spinner returns to its
     * placeholder.
     */
    String Usertype = "", PackageId = "0",SubUsertype = "", SubPackageId = "0";
    SharedPreferences SharedPrefs;
    private ProgressBar mProgressBar;
    TextView tvInformation;
    Button bttnRecharge;
    LinearLayout linearLayout,alldata;
    TextView tvMRP;
    ProgressDialog progressDialog;
    CustomProgress customProgress;
    AlertDialog alertDialog;
    /**
     * worldlist and worldlist2 are the spinner labels; entry i of each is the Name of entry i in
     * griditem and griditem1, which is what lets a spinner position index straight into the
     * GridItem list.
     */
    ArrayList<String> worldlist,worldlist2;
    /**
     * Example: a reply with two Recharge elements gives griditem three entries, so position 1 is
     * the first element and position 2 the second, while position 0 is the placeholder with opcode
     * "0".
     */
    ArrayList<GridItem> griditem,griditem1;
    /**
     * adapter1 is reassigned for both spinners; each spinner keeps the adapter it was given, so
     * the field only refers to the most recently built one.
     */
    ArrayAdapter<String> adapter,adapter1;
    /**
     * responseMobile carries the latest server reply from a WebService callback to the Handler;
     * Mrp, price and opcode2 are copied from the selected package, and opid is the intent's "id"
     * extra sent to getdth.aspx.
     */
    String responseMobile = "",opcode,Mrp="",price="",opcode2="",opid="";
    String no1 = "", operator1=  "" ;

    /**
     * Plays the right-to-left transition after the normal back handling has finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthconnection);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // MyPrefs supplies the Balance shown in the header and the Username and Password sent with
        // the box list, PIN and recharge requests.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        TextView title_text = (TextView) DTHConnection.this.findViewById(R.id.title_text);
        ImageView imgBack = (ImageView) DTHConnection.this.findViewById(R.id.imgBack);
        TextView tvBalance = (TextView) DTHConnection.this.findViewById(R.id.tvBalance);

        // Balance must already be stored, because trim() is called on the value read here and a
        // null value would throw.
        String balance = SharedPrefs.getString("Balance", null);
        tvBalance.setText("\u20B9 " + balance.trim());

        title_text.setText(Html.fromHtml("DTH Connection"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DTHConnection.this.finish();
                maes.tech.intentanim.CustomIntent.customType(DTHConnection.this, "right-to-left");
            }
        });


        // customProgress is the blocking wait indicator used around the PIN and recharge requests;
        // the box list uses mProgressBar instead.
        customProgress = CustomProgress.getInstance();

        // title is rendered as HTML in the header and the confirmation dialog, image is the logo
        // source for Picasso, and id becomes opid for the box list request.
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        opcode =  getIntent().getStringExtra("opcode");
        opid =  getIntent().getStringExtra("id");

        tvOperator = findViewById(R.id.tvOperator);
        etMobile = findViewById(R.id.etMobile);
        etFullName = findViewById(R.id.etFullName);
        etPincode = findViewById(R.id.etPincode);
        etInstallationAdrees = findViewById(R.id.etInstallationAdrees);
        etPrice = findViewById(R.id.etPrice);

        spPackage =  findViewById(R.id.spUsertype);

        spSubPackage =  findViewById(R.id.spSubPackage);
        LinearLayout3 =  findViewById(R.id.LinearLayout3);
        linearLayout =  findViewById(R.id.lin);
        tvInformation =  findViewById(R.id.tvInformation);
        bttnRecharge =  findViewById(R.id.bttnRecharge);
        alldata =  findViewById(R.id.alldata);
        tvMRP =  findViewById(R.id.tvMRP);
        imgLogo =  findViewById(R.id.imgLogo);

        tvOperator.setText(Html.fromHtml(title));
        // Picasso shows progress_animation while the logo loads and nopreview if loading fails.
        Picasso.get()
                .load(image)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview)
                .into(imgLogo);

        // The READ_CONTACTS request is made up front so a contact picked later can be read in
        // onActivityResult under request code 7.
        EnableRuntimePermission();

        // mProgressBar must be found before getsearch(), which sets its visibility as soon as the
        // request is started.
        mProgressBar =  findViewById(R.id.progressBar);
        getsearch();

        // Rows are recognised as the placeholder by their label text, so the placeholder string
        // here must match the one parseResult adds at position 0.
        spPackage.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                if(!item.equals(" - Select Set Top Box - "))
                {
                    // The spinner position indexes griditem directly, because parseResult fills
                    // worldlist and griditem in the same order; the chosen box's Id then drives
                    // the package request.
                    PackageId = griditem.get(position).getOpcode();
                    System.out.println("Usertype: " +PackageId );

                    getsearch2(PackageId);
                }else {
                    // Returning to the placeholder hides the package spinner and the form and
                    // resets both ids to "0", so a later recharge cannot reuse a previous
                    // selection.
                    alldata.setVisibility(View.GONE);
                    LinearLayout3.setVisibility(View.GONE);
                    PackageId = "0";
                    SubPackageId = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a real package opens the form and copies that package's description, price and
        // MRP into it.
        spSubPackage.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                if(!item.equals(" - Select Package - "))
                {
                    SubPackageId = griditem1.get(position).getOpcode();
                    System.out.println("Usertype: " +PackageId );
                    System.out.println("SubUsertype: " +SubPackageId );

                    // The package is looked up by position in griditem1, which
                    // parseResultSubPackage keeps aligned with worldlist2.
                    GridItem packageItem = griditem1.get(position);
                    alldata.setVisibility(View.VISIBLE);
                    etFullName.setEnabled(true);
                    etInstallationAdrees.setEnabled(true);
                    etMobile.setEnabled(true);
                    etPincode.setEnabled(true);
                    tvInformation.setText(packageItem.getDesc());
                    // The price is prefilled from the package but stays editable; the recharge
                    // button later rejects any value above the MRP.
                    etPrice.getEditText().setText(packageItem.getPrice());
                    tvMRP.setText("MRP ₹ " + packageItem.getMRP());

                    // Mrp is sent as the MRP parameter of the recharge, opcode2 as operatorcode,
                    // and price keeps the package's default price.
                    Mrp = packageItem.getMRP();
                    opcode2 = packageItem.getOperatorCode();
                    price = packageItem.getPrice();

                }else {
                    alldata.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each check below stops at the first failing field, focuses it and shows its error; a
        // field that passes has its error cleared.
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 of spPackage is the set-top box placeholder, so it counts as no
                // selection.
                if (spPackage.getSelectedItemPosition() == 0) {
                    spPackage.requestFocus();
                    showCustomDialog("Please select usertype");
                    return;
                }
                if (etFullName.getEditText().getText().toString().equals("")) {
                    etFullName.requestFocus();
                    etFullName.setErrorEnabled(true);
                    etFullName.setError("Please enter name");
                    return;
                }
                else {
                    etFullName.setErrorEnabled(false);
                }
                // Exactly 10 characters are required; the length counts characters, not digits.
                if (etMobile.getEditText().getText().length() != 10) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please enter valid mobile number");
                    return;
                }
                else {
                    etMobile.setErrorEnabled(false);
                }
                // Only an empty pincode or address is rejected here; the text is not trimmed
                // first.
                if (etPincode.getEditText().getText().toString().equals("")){
                    etPincode.requestFocus();
                    etPincode.setErrorEnabled(true);
                    etPincode.setError("Please enter area pincode");
                    return;
                }
                else {
                    etPincode.setErrorEnabled(false);
                }
                if (etInstallationAdrees.getEditText().getText().toString().equals("")){
                    etInstallationAdrees.requestFocus();
                    etInstallationAdrees.setErrorEnabled(true);
                    etInstallationAdrees.setError("Please enter installation address");
                    return;
                }
                else {
                    etInstallationAdrees.setErrorEnabled(false);
                }

                // The price may equal the MRP but not exceed it: with MRP 1500, a price of 1500
                // passes and 1600 is rejected. An empty price is rejected before any parsing is
                // done.
                double mrps = Double.parseDouble(Mrp);
                String prices = etPrice.getEditText().getText().toString();

                // The price must be given and may not exceed the MRP
                if (prices.isEmpty() || Double.parseDouble(prices) > mrps) {
                    showCustomDialog("Please enter valid price");
                    return;
                }



                etPrice.requestFocus();


                // The confirmation layout is inflated against the content root without being
                // attached, and the dialog built from it takes ownership of the view.
                ViewGroup viewGroup = findViewById(android.R.id.content);
                final Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                final AlertDialog.Builder builder = new AlertDialog.Builder(DTHConnection.this, R.style.NewDialog);
                final LayoutInflater inflater = LayoutInflater.from(DTHConnection.this);
                final View dialogview = inflater.inflate(R.layout.confirm_recharge,viewGroup, false);

                ImageView confirmlogo =  dialogview.findViewById(R.id.imgLogo);
                TextView confirmoperator =  dialogview.findViewById(R.id.tvOperator);
                TextView confirmamount =  dialogview.findViewById(R.id.tvAmount);
                TextView confirmmobile =  dialogview.findViewById(R.id.tvMobile);

                // The confirmation repeats the operator title, the entered price and the mobile
                // number exactly as they stand in the form.
                confirmoperator.setText(Html.fromHtml(title));
                confirmamount.setText("₹ " + etPrice.getEditText().getText().toString());
                confirmmobile.setText(etMobile.getEditText().getText().toString());

                Picasso.get()
                        .load(image)
                        .into(confirmlogo);

                // The dialog cannot be dismissed by back or an outside tap, so only its cancel or
                // submit button closes it.
                builder.setCancelable(false);
                builder.setView(dialogview);
                final AlertDialog dialog;

                final TextView bttn_cancel = dialogview.findViewById(R.id.bttnCancel);
                final TextView bttn_submit = dialogview.findViewById(R.id.bttnSubmit);

                dialog = builder.create();
                // Submitting only opens the PIN dialog; no recharge is sent until the PIN has been
                // verified by the server.
                bttn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showCustomDialogPin();
                    }
                });
                bttn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


    }


    /**
     * Requests the operator's set-top box list from getdth.aspx and loads it into spPackage
     * through parseResult.
     */
    private void getsearch() {
        try {
                // Username and Password are URL-encoded from the stored preferences; if either is
                // missing, encode throws and this method's catch only prints the trace, so no
                // request is sent.
                String domailurl = clsVariables.DomailUrl(getApplicationContext());
                String  url = domailurl + "getdth.aspx?UserName="
                        + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                        + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&opid=" +opid;


            // The callback parses the reply into worldlist and griditem first, so the adapter
            // built next sees the new lists.
            new WebService(DTHConnection.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String data) {
                    parseResult(data);
                    String status = "1";

                    if (Integer.valueOf(status) == 1) {
                        LinearLayout3.setVisibility(View.VISIBLE);
                        // Dropdown rows use the simple_dialog layout, while the closed spinner
                        // uses the platform's simple_spinner_item.
                        adapter1 = new ArrayAdapter<String>(DTHConnection.this, android.R.layout.simple_spinner_item, worldlist);
                        adapter1.setDropDownViewResource(R.layout.simple_dialog);
                        spPackage.setAdapter(adapter1);
                    } else {
                        Toast.makeText(DTHConnection.this, data, Toast.LENGTH_SHORT).show();
                    }
                    // The progress bar is hidden in both the success and the error callback, so it
                    // never stays up after a reply.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    Toast.makeText(DTHConnection.this, "Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                }
            }).execute();
            // The bar is shown once the request has been started and stays visible until one of
            // the callbacks hides it.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Fetches the packages of the chosen box from getsubPackagelist.aspx, passing only the box Id,
     * and loads them into spSubPackage.
     */
    private void getsearch2(String PackageId) {
        try {
            String domailurl = clsVariables.DomailUrl(getApplicationContext());
            String  url = domailurl + "getsubPackagelist.aspx?Id=" +PackageId;
            System.out.println("Output:......"+url);


            new WebService(DTHConnection.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String data) {
                    // Parsing rebuilds worldlist2 and griditem1 before the package spinner gets
                    // its new adapter.
                    parseResultSubPackage(data);
                    String status = "1";

                    if (Integer.valueOf(status) == 1) {
                        LinearLayout3.setVisibility(View.VISIBLE);
                        // The new package adapter replaces the one from any earlier box, so the
                        // package spinner shows only the current box's packages.
                        adapter1 = new ArrayAdapter<String>(DTHConnection.this, android.R.layout.simple_spinner_item, worldlist2);
                        adapter1.setDropDownViewResource(R.layout.simple_dialog);
                        spSubPackage.setAdapter(adapter1);
                    } else {
                        Toast.makeText(DTHConnection.this, data, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(DTHConnection.this, "Error", Toast.LENGTH_SHORT).show();

                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Sends the final recharge request; the reply goes to the Handler as message 1, where it is
     * parsed and shown.
     */
    private void mobile_recharge2(String url) {
        try {
            new WebService(DTHConnection.this, url, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String data) {
                    // The reply is stored in the shared field first, because the Handler reads
                    // responseMobile rather than the message itself.
                    responseMobile = data;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    // On error the wait indicator is hidden here directly; the Handler is not
                    // involved, so the form keeps its values.
                    Toast.makeText(DTHConnection.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            })
                    .execute();
        }
        catch (Exception ex){
            // An exception message is passed on as if it were a reply; text that is not XML makes
            // the Handler's parse fail, and its catch shows that failure in a dialog.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * Sends the PIN check; the reply goes to the Handler as message 100, which decides whether the
     * recharge request follows.
     */
    private void mobile_rechargePin(String url) {
        try {
            new WebService(DTHConnection.this, url, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String data) {
                    responseMobile = data;
                    handler.sendEmptyMessage(100);
                }

                @Override
                public void onError() {
                    Toast.makeText(DTHConnection.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            })
                    .execute();
        }
        catch (Exception ex){
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Rebuilds the box lists from a server reply, keeping the placeholder at index 0 and adding
     * one GridItem per Recharge element, with its Id stored as the opcode.
     */
    private void parseResult(String result) {
//parse result
        try {
            System.out.println(result);
            // New lists are created on every call, so items from an earlier reply are dropped
            // rather than appended to.
            griditem = new ArrayList<GridItem>();
            worldlist = new ArrayList<String>();

            GridItem timelineitem = new GridItem();
            timelineitem.setTitle(" - Select Set Top Box - ");
            timelineitem.setOpcode("0");
            griditem.add(timelineitem);
            worldlist.add(" - Select Set Top Box - ");

            // The inner catch covers XML parsing; on a malformed reply the lists keep the
            // placeholder plus any items added before the failure.
            try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = documentBuilder.parse(is);
            // normalize() merges adjacent text nodes, so getValue's first child holds the whole
            // text of each tag.
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Node node = nList.item(temp);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            GridItem packageItem = new GridItem();

                            // Each of the seven tags must be present in every Recharge element; a
                            // missing one makes getValue throw, which ends the loop at that
                            // element.
                            String MRP = getValue("MRP", element);
                            String Price = getValue("Price", element);
                            String Desc = getValue("Desc", element);
                            String Name = getValue("Name", element);
                            String OperatorId = getValue("OperatorId", element);
                            String OperatorCode = getValue("OperatorCode", element);
                            String Id = getValue("Id", element);

                            packageItem.setMRP(MRP);
                            packageItem.setDesc(Desc);
                            packageItem.setName(Name);
                            packageItem.setPrice(Price);
                            packageItem.setOpcode(Id);

                            packageItem.setOperatorId(OperatorId);
                            packageItem.setOperatorCode(OperatorCode);

                            // The GridItem and its label are added together so both lists stay the
                            // same length and aligned by index.
                            griditem.add(packageItem);
                            worldlist.add(Name);

                        }
                    }

                    } else {
                        // With no Recharge elements the lists hold only the placeholder, and a
                        // toast says no records were found.
                        Toast.makeText(this.getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                    }
        } catch (Exception e) {
            e.printStackTrace();
        } } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the package reply the same way as parseResult, but into griditem1 and worldlist2 with
     * the package placeholder at index 0.
     */
    private void parseResultSubPackage(String result) {
//parse result
        try {
            System.out.println(result);
            griditem1 = new ArrayList<GridItem>();
            worldlist2 = new ArrayList<String>();

            GridItem timelineitem = new GridItem();
            timelineitem.setTitle(" - Select Package - ");
            timelineitem.setOpcode("0");
            griditem1.add(timelineitem);
            worldlist2.add(" - Select Package - ");

            try {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = documentBuilder.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("Recharge");
                // Every package is stored with its MRP, Price, Desc and OperatorCode, which the
                // package listener later copies into the form and the recharge fields.
                if (nList.getLength() > 0) {
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Node node = nList.item(temp);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            GridItem packageItem = new GridItem();

                            String MRP = getValue("MRP", element);
                            String Price = getValue("Price", element);
                            String Desc = getValue("Desc", element);
                            String Name = getValue("Name", element);
                            String OperatorId = getValue("OperatorId", element);
                            String OperatorCode = getValue("OperatorCode", element);
                            String Id = getValue("Id", element);

                            packageItem.setMRP(MRP);
                            packageItem.setDesc(Desc);
                            packageItem.setName(Name);
                            packageItem.setPrice(Price);
                            packageItem.setOpcode(Id);

                            packageItem.setOperatorId(OperatorId);
                            packageItem.setOperatorCode(OperatorCode);

                            griditem1.add(packageItem);
                            worldlist2.add(Name);

                        }
                    }

                } else {
                    Toast.makeText(this.getApplicationContext(), "No Package found", Toast.LENGTH_LONG).show();
                    LinearLayout3.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text of the first descendant element named tag, searched at any depth under
     * element.
     */
    private static String getValue(String tag, Element element) {
        // item(0) is null when the tag is absent, and then getChildNodes() throws; callers rely on
        // their own catch for that case.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        // An empty tag has no child and gives "": <Desc/> yields "", while <Price>199</Price>
        // yields "199".
        return node != null ? node.getNodeValue() : "";
    }

    /**
     * The Handler is built without a Looper argument, so it uses the looper of the thread creating
     * the activity and runs handleMessage there, where it can safely update views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msgs) {

            // The message code chooses how responseMobile is handled: 1 after the recharge request
            // and 100 after the PIN check.
            switch (msgs.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        System.out.println("OUTPUT:......"+responseMobile);
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = documentBuilder.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node node = nList.item(0);
                            Element element = (Element) node;
                            String status = getValue("status", element);
                            String message = getValue("message", element);

                            if (status.equals("Success")) {
                                message =  message ;
                            } else {
                                message = message ;
                            }
                            showCustomDialog(message);
                        }
                    }
                    catch (Exception ex){
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                // Recharge reply: the wait indicator is hidden first, then the first data
                // element's status and message are read.
                case 1:
                    System.out.println("output: " +responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = documentBuilder.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        // A reply without a data element shows no dialog; the wait indicator has
                        // already been hidden above.
                        if (nList.getLength() > 0) {
                            Node node = nList.item(0);
                            Element element = (Element) node;
                            String status = getValue("status", element);
                            String message = getValue("message", element);
                            // The match against "Success" is case-sensitive here, unlike the PIN
                            // check below.
                            if (status.equals("Success")) {
                                // Resetting the box spinner to its placeholder runs its listener,
                                // which hides the form and resets PackageId and SubPackageId to
                                // "0".
                                spPackage.setSelection(0);
                                etPincode.getEditText().setText("");
                                etFullName.getEditText().setText("");
                                etMobile.getEditText().setText("");
                                etPrice.getEditText().setText("");
                                etInstallationAdrees.getEditText().setText("");

                            }
                            // The server's message is shown for both success and failure.
                            showCustomDialog(message);
                        }
                    }
                    catch (Exception ex){
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                // PIN reply: a successful check goes straight on to build and send the recharge
                // request.
                case 100:
                    System.out.println("output: " +responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = documentBuilder.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node node = nList.item(0);
                            Element element = (Element) node;
                            String status = getValue("status", element);
                            String message = getValue("message", element);
                            // The PIN status is compared without regard to case, so "success" and
                            // "SUCCESS" both pass.
                            if (status.equalsIgnoreCase("Success")) {
                                // alertDialog is the PIN dialog stored by showCustomDialogPin,
                                // closed only once the PIN has been accepted.
                                alertDialog.dismiss();
                                // The wait indicator hidden above is shown again so it covers the
                                // recharge request until message 1 arrives.
                                customProgress.showProgress(DTHConnection.this, getString(R.string.title_pleasewait), false);
                                // Name, pincode, address, mobile and amount are read from the form
                                // now, not at confirmation; the mobile goes out as both CustMobile
                                // and number, and PackageId carries the chosen package's Id.
                                String domailurl = clsVariables.DomailUrl(getApplicationContext());
                                String url = domailurl + "MobRecharge.aspx?UserName="
                                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                    + "&Password="
                                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" +opcode2
                                    + "&amount=" + URLEncoder.encode(etPrice.getEditText().getText().toString(), "UTF-8") + "&CustName=" + URLEncoder.encode(etFullName.getEditText().getText().toString(), "UTF-8") + "&AreaPincode=" + URLEncoder.encode(etPincode.getEditText().getText().toString(), "UTF-8")
                                    + "&CustMobile=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") + "&MRP=" + URLEncoder.encode(Mrp, "UTF-8") + "&IAddress=" + URLEncoder.encode(etInstallationAdrees.getEditText().getText().toString(), "UTF-8")
                                    + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") + "&rechargeType=DTH Connection&dob=na&PackageId=" + URLEncoder.encode(SubPackageId, "UTF-8");
                                    // The reply to this request comes back through message 1
                                    // above.
                                    mobile_recharge2(url);
                            } else {
                                // On a failed PIN the PIN dialog stays open, so the user can enter
                                // the PIN again.
                                message = "" + message;
                                showCustomDialog(message);
                            }

                        }
                    }
                    catch (Exception ex){
                        showCustomDialog(ex.getMessage());
                    }
                    break;
            }
        }
    };


    /**
     * Shows a message dialog with one OK button that closes it.
     */
    private void showCustomDialog(String Message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        final AlertDialog.Builder builder = new AlertDialog.Builder(DTHConnection.this, R.style.NewDialog);
        final LayoutInflater inflater = LayoutInflater.from(DTHConnection.this);
        final View dialogview = inflater.inflate(R.layout.my_dialog, viewGroup, false);
        final TextView msg =  dialogview.findViewById(R.id.tvDialogText);
        msg.setText(Message);



        final Button bttn_ok = dialogview.findViewById(R.id.buttonOk);
        builder.setView(dialogview);
        // This local alertDialog shadows the field, so a message dialog never replaces the stored
        // PIN dialog that case 100 dismisses.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        bttn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }



    /**
     * Builds the PIN dialog; Check sends the entered PIN to verifypin.aspx and Cancel closes the
     * dialog.
     */
    private void showCustomDialogPin() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        final AlertDialog.Builder builder = new AlertDialog.Builder(DTHConnection.this, R.style.NewDialog);
        final LayoutInflater inflater = LayoutInflater.from(DTHConnection.this);
        final View dialogview = inflater.inflate(R.layout.dialog_header_pin, viewGroup, false);
        final TextInputLayout etPin =  dialogview.findViewById(R.id.tvPinText);

        final Button cancel = dialogview.findViewById(R.id.Cancel);
        final Button check = dialogview.findViewById(R.id.Check);
        builder.setCancelable(false);
        builder.setView(dialogview);
        // The dialog is stored in the field so the Handler can dismiss it after a successful PIN
        // check.
        alertDialog = builder.create();
        alertDialog.show();

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty PIN sets an error and sends nothing; a non-empty one clears the error
                // before the request is made.
                if (etPin.getEditText().getText().length() == 0) {
                    etPin.requestFocus();
                    etPin.setError("Enter Pin");
                    return;
                } else {
                    etPin.setErrorEnabled(false);
                    // The wait indicator is shown before the request and is hidden by the Handler
                    // or by the error callback.
                    customProgress.showProgress(DTHConnection.this, getString(R.string.title_pleasewait), false);
                    try {
                        String domailurl = clsVariables.DomailUrl(getApplicationContext());
                        // The PIN is URL-encoded along with the stored credentials, so any
                        // characters it contains are sent intact.
                        String url = domailurl + "verifypin.aspx?UserName="
                                + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                + "&Password="
                                + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Pin="+ URLEncoder.encode(etPin.getEditText().getText().toString(), "UTF-8");

                        mobile_rechargePin(url);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }



    /**
     * This code is matched in onRequestPermissionsResult to recognise the contacts permission
     * reply.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Either explains the permission or requests it, never both in one call.
     */
    public void EnableRuntimePermission() {
        // When the platform says a rationale should be shown, only a toast appears and no request
        // is made this time.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        }
    }

    /**
     * Handles results from other screens; only request code 7, a picked contact, changes the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2018) {
            if (resultCode == RESULT_OK) {
                String no = data.getStringExtra("Amount").trim();
            }
        }

        else if (requestCode == 7){
            if (resultCode == RESULT_OK){
                // The picked contact's row gives its id and whether it has a phone number;
                // HAS_PHONE_NUMBER reads as "1" when it does.
                try {
                    Cursor cursor;
                    Uri contactData = data.getData();
                    cursor = getContentResolver().query(contactData, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (Integer.valueOf(hasPhone) == 1) {
                            // All phone numbers of the contact are read in turn, and each one
                            // overwrites the mobile field, so the last number listed wins.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id  , null, null);
                            while (phones.moveToNext()) {
                                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Longer numbers keep their last 10 characters, so "+911234567890"
                                // (13 characters) becomes "1234567890"; any separators stored with
                                // the number count as characters.
                                if (number.length() > 10 )

                                {
                                    number = number.substring(number.length() - 10);
                                    etMobile.getEditText().setText(number);


                                }else {
                                    etMobile.getEditText().setText(number);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }



    }

    /**
     * Only the contacts request is handled; a grant needs no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // An empty grantResults array, which the platform reports when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
