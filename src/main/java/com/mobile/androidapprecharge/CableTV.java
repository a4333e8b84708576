/*
 * Runs a bill-payment screen for one operator. The intent supplies the operator code, title and
 * logo; the user enters an account number, fetches bill details, confirms an amount, optionally
 * enters a PIN, and submits the payment. Requests are started from worker threads, and each reply
 * or thrown message is stored in the shared responseMobile field before a numbered message is
 * posted to handler, which parses the XML on the main thread and updates the views. Message 3
 * handles the bill fetch and 1 the payment result, while 2, 4 and 5 fill a searchable picker built
 * by listSelect and MyAdapter. The operator code also decides which extra inputs appear, such as
 * the loan-mode spinner or the subdivision field.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import maes.tech.intentanim.CustomIntent;

/**
 * Screen state lives in fields shared by click listeners, worker threads and handler;
 * responseMobile and amount in particular are written by one step and read by a later one, so each
 * write must happen before the matching message is posted or the matching request is built.
 */
public class CableTV extends AppCompatActivity {

    RecyclerView recyclerview;
    LinearLayout ll_amount,liBilldetails,llSubdivision;
    TextView tvOperator,tvAmount,tvHint,tvValue,tvIfsc;
    TextInputLayout etMobile,etAmount,etProcessingCycle,etSubdivisioncode,etDealerCode;
    Button bttnRecharge,bttnFetch;
    ImageView imgLogo,imgSubdivisioncode;
    /**
     * Picker rows, rebuilt from scratch by handler cases 2, 4 and 5 before each list dialog opens.
     */
    private ArrayList<Product> mProductArrayList;
    AlertDialog alertDialog,dialog1;
    /**
     * Label and value pairs from a successful bill fetch, rebuilt on each such reply and shown in
     * recyclerview.
     */
    public ArrayList<GridItem> gridItems;
    CustomProgress customProgress;
    ProgressDialog progressDialog;
    /**
     * Loan payment mode chosen in the spinner; sent as an extra field1 query parameter only when
     * opcode is BAF, and empty while the placeholder row is selected.
     */
    String field1="";
    /**
     * Spinner rows for BAF. Index 0 is a placeholder that both the fetch and pay buttons reject,
     * and its exact text is matched in the selection listener, so the two must change together.
     */
    String[] service = { " - Loan Payment Mode - ", "Customer ID", "Loan Account Number", "Mobile Number", "Provisional RC No", "Registration Number"};
    SharedPreferences SharedPrefs;
    private MyAdapter adapter1;
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    /**
     * responseMobile carries the last raw reply from the request thread to handler. amount holds
     * the server bill amount when the fetch says autoamount is yes, and is reset to 0.000 after a
     * successful payment. opcode comes from the intent and drives every operator-specific branch.
     * sName receives the name of the last row tapped in the picker.
     */
    String responseMobile="",opcode="",amount="0.000",sName;
    Spinner sp;
    LinearLayout lin2;
    ArrayAdapter<String> spinnerArrayAdapter;


    /**
     * Runs on the main thread, because the no-argument Handler binds to the looper of the thread
     * that creates it, here the activity's. Worker threads route all result handling through it.
     * Every case hides the progress view and reads responseMobile, which the sender must set
     * before posting.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses the data element's status and message, shows the message whatever the
                // status, and hides the amount input.
                case 0:
                    customProgress.hideProgress();
                    etAmount.setVisibility(View.GONE);
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                        // getBytes uses the platform default charset. A null or non-XML reply
                        // throws here, and the catch below shows the exception text instead.
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element e = (Element) nodeList.item(0);

                            // getValue throws when a tag is absent, which also lands in the catch
                            // below.
                            String status = getValue("status", e);
                            String message = getValue("message", e);
                            if(status.equals("Success")){
                                showCustomDialog(message);
                            }else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                // Payment result from mobile_recharge2. On Success the screen returns to its
                // pre-fetch state: number and amount cleared, Fetch shown, Pay and bill details
                // hidden, and amount reset so a later payment cannot reuse an old bill total.
                case 1:
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element e = (Element) nodeList.item(0);

                            String status = getValue("status", e);
                            String message = getValue("message", e);

                            if(status.equals("Success")){

                                showCustomDialog(message);
                                etMobile.getEditText().getText().clear();
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);

                                etAmount.getEditText().getText().clear();
                                etAmount.setVisibility(View.GONE);

                                CableTV.this.amount = "0.000";


                                // dialog1 is the PIN dialog. It is null when PIN security was off,
                                // and its OK button does not close it, so a successful payment is
                                // what closes it here.
                                if(dialog1!=null){
                                    dialog1.cancel();
                                }
                            }else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                // Subdivision list from mobile_recharge3. Each Recharge element gives Subdivision,
                // Code and Id, passed to Product in the order id, shown text, code, the same order
                // the adapter filter uses when it copies Id, Bank and IFSCode.
                case 2:
                    customProgress.hideProgress();

                    System.out.println("output.........." + responseMobile);
                    try {
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder();

                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile
                                .getBytes())));

                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("Recharge");

                        if (nodeList.getLength() > 0) {
                            for (int i = 0; i < nodeList.getLength(); i++) {

                                Node node = nodeList.item(i);
                                // getElementsByTagName yields elements, so this check only guards
                                // the cast below.
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element e = (Element) node;

                                    String Subdivision = getValue("Subdivision", e);
                                    String code = getValue("Code", e);
                                    String id = getValue("Id", e);


                                    mProductArrayList.add(new Product(id,
                                            Subdivision, code));
                                }
                            }

                            // adapter1 is replaced only when at least one row arrived; with zero
                            // rows the dialog below opens with whatever adapter1 held before, or
                            // with none.
                            adapter1 = new MyAdapter(CableTV.this, mProductArrayList);
                        }

                        // Reached only if parsing succeeded. On a parse error, such as the Error
                        // in request text from mobile_recharge3, the stack trace is printed and no
                        // picker opens.
                        listSelect();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                // Bill fetch result from sendfillfetch. On Success, message holds JSON shaped as
                // an object whose data array contains label and value pairs, and the amount tag
                // holds the bill total.
                case 3:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element e = (Element) nodeList.item(0);

                            String status = getValue("status", e);
                            String message = getValue("message", e);
                            String autoamount = getValue("autoamount", e);
                            String am = getValue("amount", e);

                            if (status.equals("Success")) {
                                gridItems = new ArrayList<GridItem>();

                                try {
                                    // Malformed JSON is caught below, leaving gridItems with the
                                    // rows read so far, and the screen still switches to the pay
                                    // state.
                                    JSONObject jsonObj = new JSONObject(message);
                                    JSONArray jsonArray = jsonObj.getJSONArray("data");


                                    // Each entry needs string label and value keys; a missing key
                                    // throws JSONException and stops the loop at that entry.
                                    for( int i1=0;i1<jsonArray.length();i1++){
                                        JSONObject object = jsonArray.getJSONObject(i1);
                                        String label = object.getString("label");
                                        String value = object.getString("value");

                                        GridItem gridItem = new GridItem();
                                        gridItem.setName(label);
                                        gridItem.setValue(value);
                                        gridItems.add(gridItem);

                                    }

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                // A new adapter and layout manager are set on every successful
                                // fetch, replacing the rows of any previous fetch.
                                customAdapterFetchLabels = new CustomAdapterFetchLabels(CableTV.this, gridItems);
                                recyclerview.setAdapter(customAdapterFetchLabels);
                                recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

                                // The server amount is shown even when the user will type their
                                // own.
                                tvAmount.setText("₹ "+am);
                                bttnFetch.setVisibility(View.GONE);
                                bttnRecharge.setVisibility(View.VISIBLE);
                                liBilldetails.setVisibility(View.VISIBLE);

                                // autoamount yes means the bill total is fixed: it is stored in
                                // amount for creditbalance and the amount input is hidden.
                                // Otherwise the input is shown and must be filled before paying;
                                // for example, am of 350 with autoamount no shows ₹ 350 but sends
                                // whatever the user types.
                                if(autoamount.equalsIgnoreCase("yes")){
                                    amount = am;
                                    ll_amount.setVisibility(View.VISIBLE);
                                    etAmount.setVisibility(View.GONE);

                                }else {
                                    ll_amount.setVisibility(View.GONE);
                                    etAmount.setVisibility(View.VISIBLE);
                                    etAmount.requestFocus();
                                }

                            } else {
                                // When status is not Success and message is empty, the desc tag is
                                // shown instead. If desc is absent too, getValue throws, the trace
                                // is printed, and a dialog with empty text appears.
                                String desc = "";
                                if(message.length()==0){
                                    try {
                                        desc = getValue("desc", e);

                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    showCustomDialog(desc);
                                }else {
                                    showCustomDialog(message);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                // Billing unit list from mobile_recharge4, read from the Name, Value and Id tags
                // and otherwise handled like case 2.
                case 4:
                    customProgress.hideProgress();

                    System.out.println(responseMobile);
                    try {
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder();

                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile
                                .getBytes())));

                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("Recharge");

                        if (nodeList.getLength() > 0) {
                            for (int i = 0; i < nodeList.getLength(); i++) {

                                Node node = nodeList.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element e = (Element) node;

                                    String name = getValue("Name", e);
                                    String value = getValue("Value", e);
                                    String id = getValue("Id", e);


                                    mProductArrayList.add(new Product(id,
                                            name, value));
                                }
                            }

                            adapter1 = new MyAdapter(CableTV.this, mProductArrayList);
                        }

                        listSelect();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                // List from mobile_recharge5, started by SearchList, parsed the same way as case
                // 4.
                case 5:
                    customProgress.hideProgress();

                    System.out.println(responseMobile);
                    try {
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder();

                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile
                                .getBytes())));

                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("Recharge");

                        if (nodeList.getLength() > 0) {
                            for (int i = 0; i < nodeList.getLength(); i++) {

                                Node node = nodeList.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element e = (Element) node;

                                    String name = getValue("Name", e);
                                    String value = getValue("Value", e);
                                    String id = getValue("Id", e);


                                    mProductArrayList.add(new Product(id,
                                            name, value));
                                }
                            }

                            adapter1 = new MyAdapter(CableTV.this, mProductArrayList);
                        }

                        listSelect();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Adds the right-to-left exit transition after the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(CableTV.this,"right-to-left");
    }

    /**
     * Wires the whole screen: reads the saved balance and intent extras, binds views, shows
     * operator-specific inputs and attaches the fetch, pay and picker listeners. The intent must
     * carry opcode, since several branches call methods on it directly and a null would throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_tv);

        overridePendingTransition(R.anim.right_move,R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        TextView title_text = (TextView)findViewById(R.id.title_text);
        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        TextView tvBalance = (TextView)findViewById(R.id.tvBalance);

        // Balance must already be saved under MyPrefs; with no value, the null default makes trim
        // throw and the screen fails to open.
        String balance = SharedPrefs.getString("Balance", null).trim();
        tvBalance.setText("₹ "+balance);

        title_text.setText(Html.fromHtml("Cable TV"));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(CableTV.this,"right-to-left");
            }
        });

        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");

        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        ll_amount = (LinearLayout)findViewById(R.id.ll_amount);
        liBilldetails = (LinearLayout)findViewById(R.id.liBilldetails);
        tvOperator = (TextView)findViewById(R.id.tvOperator);
        tvAmount = (TextView)findViewById(R.id.tvAmount);
        etAmount = (TextInputLayout)findViewById(R.id.etAmount);
        etMobile = (TextInputLayout)findViewById(R.id.etMobile);
        bttnFetch = (Button)findViewById(R.id.bttnFetch);
        etProcessingCycle = (TextInputLayout)findViewById(R.id.etProcessingCycle);
        etSubdivisioncode = (TextInputLayout)findViewById(R.id.etSubdivisioncode);
        imgSubdivisioncode = (ImageView)findViewById(R.id.imgSubdivisioncode);
        llSubdivision = (LinearLayout)findViewById(R.id.llSubdivision);
        bttnRecharge = (Button)findViewById(R.id.bttnRecharge);
        tvHint = (TextView)findViewById(R.id.tvHint);
        etDealerCode = (TextInputLayout)findViewById(R.id.etDealerCode);
        lin2 = (LinearLayout)findViewById(R.id.lin2);
        sp = (Spinner) findViewById(R.id.sp);

        // Only BAF gets spinner rows; its drop-down uses a custom row layout.
        if(opcode
                .equalsIgnoreCase("BAF")){
            spinnerArrayAdapter = new ArrayAdapter<String>(
                    getApplicationContext(), android.R.layout.simple_spinner_item,
                    service);

            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);

        }
        
        // Position 0 is the placeholder: it clears field1 and the number and hides the number
        // input. Any other row becomes field1 and the number input's hint, and the number is
        // cleared so a value typed for one mode is not sent under another.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (parent.getItemAtPosition(position).toString()
                        .equalsIgnoreCase(" - Loan Payment Mode - ")) {
                    CableTV.this.field1 = "";
                    etMobile.getEditText().getText().clear();

                    etMobile.setVisibility(View.GONE);

                } else {
                    System.out.println("Payment: " + parent.getItemAtPosition(position).toString());
                    CableTV.this.field1 = parent.getItemAtPosition(position).toString();
                    etMobile.getEditText().getText().clear();
                    etMobile.setHint(field1);
                    etMobile.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Exact, case-sensitive codes choose the extra inputs. BAF hides the number input until a
        // mode is picked, and the spinner listener above shows it again.
        if(opcode.equals("BAF22")){
            llSubdivision.setVisibility(View.VISIBLE);
            etSubdivisioncode.setHint("Loan Payment Mode");
        }else if(opcode.equals("JHAR")){
            etSubdivisioncode.setHint("SubDivision Code");
            llSubdivision.setVisibility(View.VISIBLE);
        }else if(opcode.equals("BAF")){
            lin2.setVisibility(View.VISIBLE);
            etMobile.setVisibility(View.GONE);


        }

        // Validates, then fetches the bill. For BAF a mode must be chosen first; then the number
        // must be non-empty, and the error reuses the input's hint, giving for example Please
        // Enter Customer ID.
        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opcode.equals("BAF")){
                    if(sp.getSelectedItemPosition() == 0){
                        showCustomDialog("Please select Loan Payment Type");
                        sp.requestFocus();
                        return;
                    }
                }

                if(etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter " + etMobile.getEditText().getHint());
                    return;
                }else{
                    etMobile.setErrorEnabled(false);

                    try {
                        customProgress.showProgress(CableTV.this,
                                getString(R.string.title_pleasewait),
                                false
                        );
                        // The URL is built and sent on a new thread, and the reply returns through
                        // sendfillfetch as message 3. Username and password are URL-encoded from
                        // preferences; the number and field1 are appended as typed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String field = "";
                                    if(opcode.equals("BAF")){
                                        field = "&field1="+field1;
                                    }

                                 sendfillfetch(  clsVariables.DomailUrl(getApplicationContext())+"billinfo.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+"&operatorcode="+opcode+"&number="+etMobile.getEditText().getText().toString()+field);

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }).start();

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }



            }

        });


        etMobile.setFocusable(true);
        imgLogo = (ImageView)findViewById(R.id.imgLogo);
        // The title is rendered as HTML; Picasso shows a placeholder while loading and a fallback
        // image if loading fails.
        tvOperator.setText(Html.fromHtml(title));
        Picasso.get()
                .load(image)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview)
                .into(imgLogo);
        // Validates and opens a confirmation dialog. An amount is required only while the amount
        // input is visible; when it is hidden, the fetched value in amount is used, both here and
        // in creditbalance.
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opcode.equals("BAF")){
                    if(sp.getSelectedItemPosition() == 0){
                        showCustomDialog("Please select Loan Payment Type");
                        sp.requestFocus();
                        return;
                    }
                }

                if(etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter " + etMobile.getEditText().getHint());
                    return;
                }else{
                    etMobile.setErrorEnabled(false);
                }

                if(etAmount.getVisibility() == View.VISIBLE && etAmount.getEditText().getText().toString().equals("")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Please enter amount");
                    return;
                }else{
                    etAmount.setErrorEnabled(false);
                }

                ViewGroup viewGroup = findViewById(android.R.id.content);
                Rect displayRectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                AlertDialog.Builder builder = new AlertDialog.Builder(CableTV.this,R.style.NewDialog);
                final View dialogView = LayoutInflater.from(CableTV.this).inflate(R.layout.confirm_recharge, viewGroup, false);


                ImageView imgLogo = (ImageView)dialogView.findViewById(R.id.imgLogo);
                TextView tvOperator = (TextView)dialogView.findViewById(R.id.tvOperator);
                TextView tvAmount = (TextView)dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = (TextView)dialogView.findViewById(R.id.tvMobile);
                tvOperator.setText(Html.fromHtml(title));
                // Uses the same choice of amount that creditbalance makes, so the confirmation
                // shows exactly what will be sent.
                tvAmount.setText("₹ "+(etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString(): amount));
                tvMobile.setText(etMobile.getEditText().getText().toString());
                Picasso.get()
                        .load(image)
                        .into(imgLogo);

                etSubdivisioncode.requestFocus();
                etProcessingCycle.requestFocus();

                builder.setCancelable(false);
                builder.setView(dialogView);

                TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);

                final AlertDialog dialog = builder.create();
                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // PIN security counts as on when the preference is unset. When it is on, a
                        // PIN dialog collects the PIN and its OK calls creditbalance; when it is
                        // off, the payment is sent at once with an empty PIN.
                        if(SharedPrefs.getString("pinsecurity", "on").equals("on")){

                            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(CableTV.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView1 = inflater.inflate(R.layout.input_dailog2, null);
                            final EditText etRemarks2 = (EditText)dialogView1.findViewById(R.id.etRemarks2);

                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setView(dialogView1);

                            Button bttnCan = (Button)dialogView1.findViewById(R.id.bttnCan);
                            Button bttnOK = (Button)dialogView1.findViewById(R.id.bttnOK);

                            dialog1 = dialogBuilder.create();
                            // OK leaves the PIN dialog open, so it can start more than one
                            // payment; handler case 1 closes it after a successful payment, and
                            // Cancel clears the PIN and dismisses it.
                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String pin = etRemarks2.getText().toString();
                                    creditbalance(pin);
                                }
                            });
                            bttnCan.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    etRemarks2.getText().clear();
                                    dialog1.dismiss();
                                }
                            });

                            dialog1.show();
                        }else{
                            creditbalance("");
                        }
                        // The confirmation closes in both branches, right after the PIN dialog
                        // opens or the payment starts.
                        dialog.cancel();
                    }
                });
                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Loads a picker list for operators that have one. TPL reads it synchronously on the new
        // thread through mobile_recharge3, and MSEDC goes through mobile_recharge4; any other code
        // only hides the progress view.
        imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    customProgress.showProgress(CableTV.this,
                            getString(R.string.title_pleasewait),
                            false
                    );
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(opcode.equals("TPL")){
                                   mobile_recharge3( clsVariables.DomailUrl(getApplicationContext())+"getcity.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                                }else if(opcode.equalsIgnoreCase("MSEDC")){
                                    mobile_recharge4("http://offers-host.example/offer/billingunit.aspx");
                                }else {
                                    customProgress.hideProgress();
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).start();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    /**
     * Same pattern for HPG, ending in handler message 5; other codes start no request.
     */
    private void SearchList() {
        try {
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(CableTV.this,
                    getString(R.string.title_pleasewait),
                    false
            );
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(opcode.equals("HPG")){
                            mobile_recharge5("http://offers-host.example/offer/gasagency.aspx");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends the payment from a worker thread through mobile_recharge2, whose reply becomes message
     * 1. The amount is the typed value while the amount input is visible, and otherwise the
     * fetched amount. The pinsecurity value is sent as stored, with a null default here, and
     * field1 is added only for BAF.
     */
    private void creditbalance(final String pin) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(CableTV.this,
                getString(R.string.title_pleasewait),
                false
        );
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String field = "";
                    if(opcode.equals("BAF")){
                        field = "&field1="+field1;
                    }
                    mobile_recharge2(clsVariables.DomailUrl(getApplicationContext())+"MobRecharge.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+"&circlecode=12&operatorcode="+opcode+"&number="+etMobile.getEditText().getText().toString()+"&amount="+(etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString():amount)+"&PIN="+pin+"&pinsecurity="+SharedPrefs.getString("pinsecurity", null)+"&rechargeType=Cable TV&dob="+"na"+field);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Returns the text of the first child of the first element named tag under element: for
     * example Success for a status element containing Success, or an empty string for an empty
     * element. A missing tag throws because item(0) returns null, and callers rely on their catch
     * blocks for that case.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);

        return node != null ? node.getNodeValue() : "";
    }

    /**
     * Wraps the payment request in WebService. A reply is stored and posted to handler as message
     * 1, and an error hides the progress view and shows Error. If creating or starting the task
     * throws, the exception message takes the reply's place and follows the same path.
     */
    private void mobile_recharge2(String url) {
        try {

            new WebService(this,
                    url,
                    new OnTaskDoneListener() {

                        @Override
                        public void onError() {
                            customProgress.hideProgress();
                            showCustomDialog("Error");
                        }

                        @Override
                        public void onTaskDone(String output) {
                            responseMobile = output;
                            handler.sendEmptyMessage(1);
                        }
                    }

            ).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }

    }
    /**
     * Unlike the other request methods, this one reads the reply directly on the calling thread,
     * which must not be the main thread because it blocks on the network. Lines are joined without
     * separators.
     */
    private void mobile_recharge3(String url) {
        try {
            HttpURLConnection con = WebService.open(url);
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String current;
                while ((current = br.readLine()) != null) {
                    sb.append(current);
                    // Reassigned on every line, so after the loop it holds the whole body. An
                    // empty body leaves responseMobile with its previous value.
                    responseMobile = sb.toString();
                }

                handler.sendEmptyMessage(2);
            } else {
                // Non-200 replies and exceptions also post message 2; that text fails XML parsing
                // there, so only a stack trace results.
                responseMobile = "Error in request";
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Same flow as mobile_recharge2, but the reply is posted as message 4.
     */
    private void mobile_recharge4(String url) {
        System.out.println(url);
        try {

            new WebService(this,
                    url,
                    new OnTaskDoneListener() {

                        @Override
                        public void onError() {
                            customProgress.hideProgress();
                            showCustomDialog("Error");
                        }

                        @Override
                        public void onTaskDone(String output) {
                            responseMobile = output;
                            handler.sendEmptyMessage(4);
                        }
                    }

            ).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Same flow as mobile_recharge2, but the reply is posted as message 5.
     */
    private void mobile_recharge5(String url) {
        System.out.println(url);
        try {

            new WebService(this,
                    url,
                    new OnTaskDoneListener() {

                        @Override
                        public void onError() {
                            customProgress.hideProgress();
                            showCustomDialog("Error");
                        }

                        @Override
                        public void onTaskDone(String output) {
                            responseMobile = output;
                            handler.sendEmptyMessage(5);
                        }
                    }

            ).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(5);
        }

    }

    /**
     * Bill fetch request. Both a reply and a thrown exception's message are posted to handler as
     * message 3.
     */
    private void sendfillfetch(String url) {
        try {
            new WebService(this,
                    url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String output) {
                    responseMobile = output;
                    handler.sendEmptyMessage(3);
                }
            }
            ).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(3);
        }
    }


    /**
     * Shows message in a custom dialog. The dialog is stored in the alertDialog field, and the OK
     * listener reads that field when clicked, so if two of these dialogs are open, either OK
     * closes the one created last.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);


        View dialogView = LayoutInflater.from(CableTV.this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvMessage = (TextView)dialogView.findViewById(R.id.tvDialogText);
        tvMessage.setText(message);
        final Button okButton = (Button)dialogView.findViewById(R.id.buttonOk);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CableTV.this, R.style.NewDialog);

//setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
//finally creating the alert dialog and displaying it
          alertDialog = builder.create();
        alertDialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Opens the searchable picker over adapter1. Typing filters rows by name prefix, and tapping a
     * row copies its code into tvIfsc; Ok then copies that text into the subdivision field and
     * puts the cursor at the end. Pressing Ok without tapping a row copies whatever the text view
     * already shows.
     */
    public void listSelect() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.list_view, null);

        final EditText search = (EditText) dialogView.findViewById(R.id.search);
        final ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        // tvValue and tvIfsc are bound to the same view, so the row click that writes tvValue sets
        // the text that Ok later reads from tvIfsc.
        tvValue = (TextView) dialogView.findViewById(R.id.tvIfsc);
        tvIfsc = (TextView) dialogView.findViewById(R.id.tvIfsc);

        listView.setAdapter(adapter1);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // The null check covers the case where no list has ever been loaded into adapter1.
                if (adapter1 != null) adapter1.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialogBuilder.setCancelable(false);

        dialogBuilder.setView(dialogView);

        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                etSubdivisioncode.getEditText().setText(tvIfsc.getText().toString());
                Editable etext = etSubdivisioncode.getEditText().getText();
                int position = etext.length();
                Selection.setSelection(etext, position);

            }
        });

        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog b = dialogBuilder.create();
        // Dialog buttons exist only once the dialog is shown, so their colors are set in the show
        // listener rather than right after create.
        b.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface alertDialog) {
                Button buttonPositive = b.getButton(AlertDialog.BUTTON_POSITIVE);
                Button buttonNegative = b.getButton(AlertDialog.BUTTON_NEGATIVE);

                buttonPositive.setTextColor(getResources().getColor(R.color.colorPrimary));
                buttonNegative.setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });

        b.show();
    }

    /**
     * Filterable list adapter for Product rows: mOriginalValues keeps the full list and
     * mDisplayedValues the rows the ListView shows. Both start as the same list instance passed
     * in, which filtering leaves unchanged because matches go into new lists.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;
        private ArrayList<Product> mOriginalValues; // Original Values
        private ArrayList<Product> mDisplayedValues;

        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {
            this.mOriginalValues = mProductArrayList;
            mDisplayedValues = mProductArrayList;
            inflater = LayoutInflater.from(context);
        }


        public int getCount() {
            return mDisplayedValues.size();
        }


        /**
         * Each call builds a new Filter. Matching is a case-insensitive prefix test on Bank: with
         * rows Alpha and Beta, typing AL shows only Alpha, and clearing the text shows both again
         * because an empty constraint returns mOriginalValues.
         */
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mDisplayedValues = (ArrayList<Product>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Product> FilteredArrList = new ArrayList<>();

                    // Fallback that copies the shown rows when no original list was kept.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

                    if (constraint == null || constraint.length() == 0) {
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // The constraint is lowercased once here, and each Bank value is
                        // lowercased before the prefix test.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {
                                // Matches are copied into new Product objects instead of reusing
                                // the originals.
                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id,mOriginalValues.get(i).Bank,mOriginalValues.get(i).IFSCode));
                            }
                        }
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }

                    return results;
                }
            };
        }


        /**
         * Returns the position itself, not the Product; rows are read through mDisplayedValues
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }


        public long getItemId(int position) {
            return position;
        }


        /**
         * Reuses recycled row views through ViewHolder. The click listener reads mDisplayedValues
         * when tapped, and every filter result calls notifyDataSetChanged, which rebinds the rows,
         * so the position matches the list currently shown.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.ifsc_row, null);
                holder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Writes the row's code into the picker dialog's text view and keeps the row's
                    // name in sName.
                    tvValue.setText(mDisplayedValues.get(position).IFSCode);
                   sName = mDisplayedValues.get(position).Bank;

                }
            });

            return convertView;

        }

        /**
         * Cached on each row with setTag, so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            LinearLayout llContainer;
            TextView tvName;
            TextView tvPrice;
        }

    }

}
