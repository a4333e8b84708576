/*
 * Lets the user pay an insurance bill in two steps: fetch the bill for a policy or customer
 * number, then confirm and pay it. The fetch button validates the inputs, and getFetch sends them
 * to the server's billinfo.aspx endpoint; setFetch parses the XML reply, lists the JSON
 * label/value rows in the RecyclerView and switches the screen to pay mode. The pay button opens a
 * confirmation dialog, then an optional PIN dialog, and then creditbalance builds a
 * MobRecharge.aspx request on a new thread. mobile_recharge2 stores the reply in responseMobile
 * and posts message 1 to the handler, which parses the reply and resets the form on success. The
 * fields opcode, amount, responseMobile and dialog1 carry state between these steps.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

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
 * Screen state is spread over the view fields below, and fetch, pay and reset each toggle the
 * visibility of the fetch button, pay button, bill panel and amount fields.
 */
public class Insurance extends AppCompatActivity {
    TextView tvOperator,tvAmount;
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    /**
     * Rebuilt from scratch on every successful fetch and handed to a new adapter each time.
     */
    public ArrayList<GridItem> gridItems;
    TextInputLayout etMobile,etAmount,etFrom;
    TextInputEditText etFrom1;
    Button bttnRecharge,bttnFetch;
    ImageView imgLogo;
    ProgressDialog progressDialog;
    RecyclerView recyclerview;
    LinearLayout liBilldetails;
    AlertDialog dialog1;
    AlertDialog alertDialog;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    /**
     * Operator code from the launching intent; BHARTI and ICICIPL add a from-date field, and every
     * request sends this code as operatorcode.
     */
    String opcode="";
    /**
     * Written by the payment callback or the exception path in mobile_recharge2 just before
     * message 1 is posted, then read by the handler.
     */
    String responseMobile="";
    /**
     * Bill amount used for payment when the amount input is hidden; setFetch overwrites it with
     * the fetched amount, and a successful payment resets it to this default.
     */
    String amount="0.000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        // Plays the entry slide animation for this screen.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        customProgress = CustomProgress.getInstance();
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        TextView title_text=(TextView) findViewById(R.id.title_text);
        ImageView imgBack=findViewById(R.id.imgBack);
        TextView tvBalance=findViewById(R.id.tvBalance);
        // Shows the balance saved in the "MyPrefs" preferences after a rupee sign.
        tvBalance.setText("\u20b9 " + SharedPrefs.getString("Balance", null).trim());
        title_text.setText(Html.fromHtml("Insurance"));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(Insurance.this, "right-to-left");
            }

        });
        // Title, logo URL and operator code come from intent extras, so the launching screen must
        // supply all three.
        String title=getIntent().getStringExtra("title");
        String url=getIntent().getStringExtra("image");
        opcode=getIntent().getStringExtra("opcode");
        tvOperator=findViewById(R.id.tvOperator);
        etMobile=findViewById(R.id.etMobile);
        etAmount=findViewById(R.id.etAmount);
        etFrom=findViewById(R.id.etFrom);
        etFrom1=findViewById(R.id.etFrom1);
        imgLogo=findViewById(R.id.imgLogo);
        bttnRecharge=findViewById(R.id.bttnRecharge);
        bttnFetch=findViewById(R.id.bttnFetch);
        tvAmount=findViewById(R.id.tvAmount);
        liBilldetails=findViewById(R.id.liBilldetails);
        recyclerview=findViewById(R.id.recyclerview);
        // Loads the operator logo, showing the animated placeholder while loading and the
        // nopreview drawable if loading fails.
        Picasso.get().load(url).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(imgLogo);

        // The two operators that need a from date show the date field, and ICICIPL also relabels
        // the number field so that validation messages use the new hint.
        if (opcode.equalsIgnoreCase("BHARTI")) {
            etFrom.setVisibility(View.VISIBLE);

        }else if (opcode.equals("ICICIPL")) {
            etMobile.setHint("Policy/Application Number");
            etFrom.setVisibility(View.VISIBLE);

        }

        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        // The picker works in milliseconds as a Long, and it preselects today.
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("From Date");

        builder.setSelection(today.getTime());
        MaterialDatePicker materialDatePicker = builder.build();
        // The layout and its inner edit text both open the same picker, so a tap anywhere on the
        // field shows it.
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        etFrom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });

        // Formats the chosen day as dd-MM-yyyy with two-digit day and month, the format that
        // getFetch and creditbalance later parse back.
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                Date date = new Date((Long) selection);
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                etFrom.getEditText().setText(format.format(date));
            }
        });

        etMobile.setFocusable(true);
        // The title may hold HTML markup, so it is rendered rather than shown as raw text.
        tvOperator.setText(Html.fromHtml(title));


        // Checks the number first, then the date only while the date field is visible; getFetch
        // runs only when both checks pass.
        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    // The message is built from the current hint, so for ICICIPL it reads "Please
                    // Enter Policy/Application Number".
                    etMobile.setError("Please Enter " + etMobile.getHint().toString());

                }else if (etFrom.getVisibility()==View.VISIBLE && etFrom.getEditText().getText().toString().equals("")) {
                    etMobile.setErrorEnabled(false);
                    etFrom.requestFocus();
                    etFrom.setErrorEnabled(true);
                    etFrom.setError("Please Enter " + etFrom.getHint().toString());

                }  else {
                    etMobile.setErrorEnabled(false);
                    getFetch();


                }
            }
        });

        // The amount input is visible only after a fetch that did not return autoamount "yes", so
        // the amount comes from the user in that case and otherwise from the stored fetched
        // amount.
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter " + etMobile.getHint().toString());


                }else if (etAmount.getVisibility()==View.VISIBLE) {
                    etMobile.setErrorEnabled(false);
                    if (etAmount.getEditText().getText().toString().equals("")) {
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Enter Amount");
                    } else if (etAmount.getEditText().getText().toString().startsWith("0")) {
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Enter Valid Amount");
                    } else {
                        etAmount.setErrorEnabled(false);
                        // Passes the typed amount only for display; creditbalance reads the amount
                        // field again when it builds the request.
                        openconfirmdeialog(etMobile.getEditText().getText().toString(),etAmount.getEditText().getText().toString(),url,title);
                    }

                }  else {
                    etMobile.setErrorEnabled(false);
                    openconfirmdeialog(etMobile.getEditText().getText().toString(),amount,url,title);
                }
            }
        });

    }

    /**
     * Shows a non-cancelable confirmation with the operator, amount and number; confirm continues
     * to the PIN dialog or straight to creditbalance, and cancel just closes it.
     */
    private void openconfirmdeialog(String number, String amt,String url,String op) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);


        AlertDialog.Builder builder1 = new AlertDialog.Builder(Insurance.this, R.style.NewDialog);
        View dialogView = LayoutInflater.from(Insurance.this).inflate(R.layout.confirm_recharge, viewGroup, false);

        ImageView imgLogo=dialogView.findViewById(R.id.imgLogo);
        TextView tvOperator=dialogView.findViewById(R.id.tvOperator);
        TextView tvAmount=dialogView.findViewById(R.id.tvAmount);
        TextView tvMobile=dialogView.findViewById(R.id.tvMobile);

        tvOperator.setText(Html.fromHtml(op));
        // Shows the amount as passed in, with a rupee sign in front.
        tvAmount.setText("\u20b9 "+amt);
        tvMobile.setText(number);

        Picasso.get().load(url).into(imgLogo);

        builder1.setCancelable(false);
        builder1.setView(dialogView);
        TextView dismiss,confirm;

        dismiss=dialogView.findViewById(R.id.bttnCancel);
        confirm=dialogView.findViewById(R.id.bttnSubmit);

        AlertDialog alertDialog = builder1.create();

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing pinsecurity preference counts as "on", so the PIN dialog shows unless
                // the preference is set to something else.
                if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Insurance.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View view1 = inflater.inflate(R.layout.input_dailog2, null);
                    EditText etRemarks2 = (EditText) view1.findViewById(R.id.etRemarks2);

                    builder.setCancelable(false);
                    builder.setView(view1);
                    Button bttnCan;
                    bttnCan = (Button) view1.findViewById(R.id.bttnCan);
                    Button bttnOK;
                    bttnOK = (Button) view1.findViewById(R.id.bttnOK);


                    // Kept in a field so the handler can cancel this PIN dialog after a successful
                    // payment.
                    dialog1 = builder.create();


                    bttnOK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final String remark2 = etRemarks2.getText().toString();

                            // OK does not close the PIN dialog; it stays open until a successful
                            // reply cancels it, so the user can try again after a failed attempt.
                            creditbalance(remark2);
                        }
                    });

                    bttnCan.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Clears the entered PIN before closing, so it is not prefilled if the
                            // dialog is built again.
                            etRemarks2.getText().clear();
                            dialog1.dismiss();


                        }
                    });
                    dialog1.show();
                } else {
                    // Without PIN security the request goes out with an empty PIN string.
                    creditbalance("");

                }
                // The confirmation dialog is closed in both branches, right after the PIN dialog
                // opens or the request starts.
                alertDialog.cancel();

            }
        });




        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Shows the progress indicator, then builds the payment URL off the UI thread and hands it to
     * mobile_recharge2; an exception here, such as an unparseable date, is only printed.
     */
    private void creditbalance(final String PIN) {
        customProgress.showProgress(Insurance.this, getString(R.string.title_pleasewait), false);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String field="";
                    // BHARTI wants the date as dd-MMM-yyyy, so the stored dd-MM-yyyy text is
                    // parsed and reformatted, turning the month number into a short month name in
                    // the default locale.
                    if (opcode.equals("BHARTI")) {
                        final String Fromdt = etFrom.getEditText().getText().toString();
                        SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy");
                        Date newDate = spf.parse(Fromdt);
                        spf = new SimpleDateFormat("dd-MMM-yyyy");
                        String fromdate1 = spf.format(newDate);
                        field="&field1="+fromdate1;


                    }else if (opcode.equals("ICICIPL")) {
                        // ICICIPL takes the date exactly as the picker formatted it.
                        final String Fromdt = etFrom.getEditText().getText().toString();

                        field="&field1="+Fromdt;


                    }

                    String domainURL = clsVariables.DomailUrl(getApplicationContext()) + "MobRecharge.aspx?UserName=";


                    // Sends the stored credentials, a fixed circlecode of 12, the operator, the
                    // number, the amount (typed if the input is visible, otherwise the fetched
                    // value), the PIN and the pinsecurity flag, plus rechargeType Insurance, dob
                    // na and any field1 date.
                    String urlString = domainURL + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=" + "12" + "&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(etAmount.getVisibility()==View.VISIBLE?etAmount.getEditText().getText().toString():amount, "UTF-8") + "&PIN=" + URLEncoder.encode(PIN, "UTF-8") + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) + "&rechargeType=Insurance&dob=na" + field;


                    mobile_recharge2(urlString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        );
        thread.start();
    }
    /**
     * Builds the bill-info URL on the calling thread from the same inputs as the payment, without
     * amount or PIN; WebService passes the reply to setFetch, and an error shows a toast and hides
     * the progress indicator.
     */
    private void getFetch() {
        try {

            customProgress.showProgress(Insurance.this, getString(R.string.title_pleasewait), false);
            String field="";
            String from="";

            // Uses the same date conversion as creditbalance, but here the field1 value is
            // URL-encoded.
            if (opcode.equals("BHARTI")) {
                from = etFrom.getEditText().getText().toString();
                SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy");
                Date newDate = spf.parse(from);
                spf = new SimpleDateFormat("dd-MMM-yyyy");
                String fromdate1 = spf.format(newDate);
                field="&field1="+URLEncoder.encode(fromdate1, "UTF-8");
            }else if (opcode.equals("ICICIPL")) {
                from = etFrom.getEditText().getText().toString();
                field="&field1="+URLEncoder.encode(from, "UTF-8");
            }

            String url = clsVariables.DomailUrl(getApplicationContext()) + "billinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+ "&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") + field;

            WebService ws = new WebService(getApplicationContext(), url, new OnTaskDoneListener() {
                public void onTaskDone(String responseMobile) {
                    setFetch(responseMobile);
                }

                @Override
                public void onError() {
                        Toast.makeText(Insurance.this,"Error",Toast.LENGTH_SHORT).show();
                        customProgress.hideProgress();
                }
            });
            ws.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first element with this tag, or "" when that
     * element is empty; a missing tag throws, and every caller's catch block turns that into a
     * dialog showing the exception message.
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
     * Sends the payment request; both the reply and an exception message go to responseMobile,
     * followed by message 1, so the handler parses either one.
     */
    private void mobile_recharge2(final String urlString) {

        try {

            WebService ws = new WebService(this, urlString, new OnTaskDoneListener() {
                public void onTaskDone(String response) {
                    responseMobile = response;
                    // Parsing and UI changes happen in the handler, not inside the callback.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    Toast.makeText(Insurance.this,"Error",Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });
            ws.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }


    }

    /**
     * Created with no explicit looper while the activity is built, so it handles messages on the
     * main thread; both cases expect XML whose first data element holds status and message
     * children.
     */
    Handler handler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            // mobile_recharge2 only ever posts 1; case 0 just shows the result, while case 1 also
            // resets the form on success.
            switch (msg.what) {

                case 0:

                    customProgress.hideProgress();
                    try {
                        // create a instance of the document builder and using
                        // the document builder parse the xml and
                        // assign a instance of document.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        // normalize the root element of the DOM tree.
                        doc.getDocumentElement().normalize();

                        // create a list of all the elements with tag data
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            Element eElement = (Element) nNode;

                            // read the status and message values
                            String status = getValue("status", eElement);
                            String message = getValue("message", eElement);

                            // A success and a failure reply both show the server message; the
                            // branches differ only in case 1.
                            if (status.equals("Success")) {
                                showCustomDialog(message);


                            } else {
                                showCustomDialog(message);

                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 1:

                    // Logs the raw reply before parsing.
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        // create a instance of the document builder and using
                        // the document builder parse the xml and
                        // assign a instance of document.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        // normalize the root element of the DOM tree.
                        doc.getDocumentElement().normalize();

                        // create a list of all the elements with tag data
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            Element eElement = (Element) nNode;

                            // read the status and message values
                            String status = getValue("status", eElement);
                            String message = getValue("message", eElement);

                            // On success the screen returns to fetch mode: the inputs are cleared,
                            // the amount input and bill panel are hidden, the stored amount goes
                            // back to "0.000", and the PIN dialog is cancelled if one was created.
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                                etMobile.getEditText().getText().clear();
                                etAmount.getEditText().getText().clear();

                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);

                                etAmount.setVisibility(View.GONE);
                                amount="0.000";
                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }
                            } else {
                                showCustomDialog(message);

                            }
                        }
                    } catch (Exception ex) {
                        // Text that is not XML, such as an exception message stored by
                        // mobile_recharge2, ends up here and shows the parser's error message.
                        showCustomDialog(ex.getMessage());
                    }
                    break;

            }

        }

    };

    /**
     * Inflates a one-button message dialog; the alertDialog field always points to the most
     * recently shown one, and OK dismisses that one.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View dialogView = LayoutInflater.from(Insurance.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(Insurance.this, R.style.NewDialog);
        builder2.setView(dialogView);
        alertDialog = builder2.create();
        alertDialog.show();

        // Set up button click listener
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });
    }
    /**
     * Hides the progress indicator and parses the bill-info reply; on Success the message text is
     * JSON whose data array of label/value objects fills the list, and any other status shows the
     * message.
     */
    private void setFetch(String responseMobile) {
        customProgress.hideProgress();

        System.out.println(responseMobile);
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

            // normalize the root element of the DOM tree.
            doc.getDocumentElement().normalize();

            // create a list of all the elements with tag data
            NodeList nList = doc.getElementsByTagName("data");
            if (nList.getLength() > 0) {
                Node nNode = nList.item(0);
                Element eElement = (Element) nNode;

                // read the status, message and amount values
                String status = getValue("status", eElement);
                String message = getValue("message", eElement);
                // autoamount decides whether the bill amount is fixed or typed by the user, and
                // the amount child gives the fetched bill amount.
                String autoamount = getValue("autoamount", eElement);
                String billAmount = getValue("amount", eElement);


                if (status.equals("Success")) {
                    gridItems = new ArrayList<>();
                    try {

                        // For example, a message of {"data":[{"label":"Name ","value":" A"}]}
                        // yields one row named "Name" with value "A" once both are trimmed.
                        JSONObject obj = new JSONObject(message);
                        JSONArray m_jArry = obj.getJSONArray("data");
                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i);
                            String n = jo_inside.getString("label");
                            String v = jo_inside.getString("value");
                            GridItem gridItem = new GridItem();
                            gridItem.setName(n.trim());
                            gridItem.setValue(v.trim());
                            gridItems.add(gridItem);
                        }

                    } catch (JSONException e2) {
                        // A malformed entry stops the loop, but the rows parsed before it are
                        // still shown and the screen still switches to pay mode.
                        e2.printStackTrace();
                    }
                    customAdapterFetchLabels = new CustomAdapterFetchLabels(this, gridItems);
                    recyclerview.setAdapter(customAdapterFetchLabels);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    // Stored so the payment can use it when the amount input stays hidden.
                    amount=billAmount;
                    tvAmount.setText("Amount \u20b9 "+billAmount);
                    bttnFetch.setVisibility(View.GONE);
                    bttnRecharge.setVisibility(View.VISIBLE);
                    liBilldetails.setVisibility(View.VISIBLE);
                    // Locks the number and date so the payment goes out for the same inputs that
                    // produced the bill.
                    etMobile.setEnabled(false);
                    etFrom.setEnabled(false);

                    // An autoamount of "yes", in any letter case, shows the fixed amount as text;
                    // any other value shows the amount input and focuses it for the pay button to
                    // validate.
                    if (autoamount.equalsIgnoreCase("yes")) {
                        tvAmount.setVisibility(View.VISIBLE);
                        etAmount.setVisibility(View.GONE);
                    }else {
                        etAmount.setVisibility(View.VISIBLE);
                        tvAmount.setVisibility(View.GONE);
                        etAmount.requestFocus();
                    }

                } else {
                    showCustomDialog(message);

                }
            }
        } catch (Exception ex) {
            showCustomDialog(ex.getMessage());

        }


    }
    /**
     * Plays the same right-to-left exit animation as the back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(Insurance.this, "right-to-left");
    }
}
