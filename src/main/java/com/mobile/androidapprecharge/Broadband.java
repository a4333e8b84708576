/*
 * Runs a two-step broadband bill payment screen: the user fetches bill details for an account,
 * then confirms and pays. The Fetch button validates the inputs and calls getFetch, which sends a
 * request to billinfo.aspx; setFetch then parses the XML reply, fills the RecyclerView with
 * label/value rows, locks the account fields and swaps Fetch for Recharge. Recharge opens a
 * confirmation dialog and, when PIN security is on, a PIN dialog; both paths reach creditbalance,
 * which builds a MobRecharge.aspx request on a worker thread. The response is stored in
 * responseMobile, and handler parses it on the main thread and resets the form after a success.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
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

public class Broadband extends AppCompatActivity {

    /**
     * Shared progress indicator. It is shown before each request and hidden by setFetch, by the
     * handler, or by a WebService onError callback.
     */
    CustomProgress customProgress;
    /**
     * Preferences named "MyPrefs", which supply the balance, the login credentials sent with each
     * request and the "pinsecurity" switch.
     */
    SharedPreferences SharedPrefs;
    /**
     * Last raw server response. The WebService callbacks write it, and handler reads it
     * afterwards, so each message handled must follow its own write.
     */
    String responseMobile = "";
    ImageView imgLogo;
    TextView tvOperator, tvAmount;
    TextInputLayout etMobile, etAmount, etField1;
    ProgressDialog progressDialog;
    /**
     * The opcode comes from the launching intent. amount holds the fetched bill amount, which is
     * used whenever the manual amount field is hidden. It starts at "0.000" and is reset to that
     * value after a successful recharge.
     */
    String opcode = "", amount = "0.000";
    /**
     * dialog1 keeps the PIN dialog so that handler can cancel it once a recharge succeeds.
     */
    AlertDialog alertDialog, dialog, dialog1;
    Button bttnFetch, bttnRecharge;
    LinearLayout liBilldetails;
    RecyclerView recyclerview;
    /**
     * Rows built from the fetched bill JSON. Each fetch replaces the list, and it backs
     * customAdapterFetchLabels.
     */
    public ArrayList<GridItem> gridItems;
    private CustomAdapterFetchLabels customAdapterFetchLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // MODE_PRIVATE limits these preferences to this app. Every request below reads Username,
        // Password and pinsecurity from them.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        customProgress = CustomProgress.getInstance();
        TextView title_text = (TextView) findViewById(R.id.title_text);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        TextView tvBalance = (TextView) findViewById(R.id.tvBalance);

        // Assumes a "Balance" entry has already been stored. With no entry, the null default
        // reaches trim() and onCreate throws.
        tvBalance.setText("\u20B9 " + SharedPrefs.getString("Balance", null).trim());
        title_text.setText(Html.fromHtml("Broadband"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(Broadband.this, "right-to-left");
            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String image = intent.getStringExtra("image");
        // The opcode extra is required, because the opcode.equals checks below are called on it
        // directly. It also goes unchanged into both request URLs.
        opcode = intent.getStringExtra("opcode");

        tvOperator = (TextView) findViewById(R.id.tvOperator);
        etMobile = (TextInputLayout) findViewById(R.id.etMobile);
        etField1 = (TextInputLayout) findViewById(R.id.etField1);
        etAmount = (TextInputLayout) findViewById(R.id.etAmount);
        etMobile.setFocusable(true);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        bttnRecharge = (Button) findViewById(R.id.bttnRecharge);
        bttnFetch = (Button) findViewById(R.id.bttnFetch);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        liBilldetails = (LinearLayout) findViewById(R.id.liBilldetails);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        tvOperator.setText(Html.fromHtml(title));

        Picasso.get().load(image).placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview).into(imgLogo);

        // Opcode "BSNLL" needs a second input, so etField1 is shown with its own hint. For "ATL"
        // only the first hint changes and etField1 keeps its layout visibility. Every other opcode
        // hides etField1, which also skips its validation in both click handlers.
        if (opcode.equals("BSNLL")) {
            etMobile.setHint("Account Number");
            etField1.setHint("Number with STD Code (without 0)");
            etField1.setVisibility(View.VISIBLE);
        } else if (opcode.equals("ATL")) {
            etMobile.setHint("Number with STD code");
        } else {
            etField1.setVisibility(View.GONE);
        }

        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first empty required field, shows the error there and
                // moves focus to it. etField1 is checked only while visible, so hidden fields
                // never block a fetch.
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter " + etMobile.getHint().toString());
                } else {
                    etMobile.setErrorEnabled(false);
                    if (etField1.getVisibility() == View.VISIBLE && etField1.getEditText().getText().toString().equals("")) {
                        etField1.requestFocus();
                        etField1.setErrorEnabled(true);
                        etField1.setError("Please Enter " + etField1.getHint().toString());
                    } else {
                        etField1.setErrorEnabled(false);
                        getFetch();
                    }
                }
            }
        });

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please enter " + etMobile.getHint().toString());
                } else {
                    etMobile.setErrorEnabled(false);
                    if (etField1.getVisibility() == View.VISIBLE && etField1.getEditText().getText().toString().equals("")) {
                        etField1.requestFocus();
                        etField1.setErrorEnabled(true);
                        etField1.setError("Please Enter " + etField1.getHint().toString());
                    } else {
                        etField1.setErrorEnabled(false);
                        // The amount field is shown only after a fetch whose autoamount was not
                        // "yes". Otherwise this check is skipped and the fetched amount field is
                        // used.
                        if (etAmount.getVisibility() == View.VISIBLE) {
                            if (etAmount.getEditText().getText().toString().equals("")) {
                                etAmount.requestFocus();
                                etAmount.setErrorEnabled(true);
                                etAmount.setError("Enter Amount");
                                return;
                            } else {
                                // Rejects any amount beginning with "0". For example, "0", "050"
                                // and "0.5" are all refused, while "50" passes. No other numeric
                                // check is made here.
                                if (etAmount.getEditText().getText().toString().startsWith("0")) {
                                    etAmount.requestFocus();
                                    etAmount.setErrorEnabled(true);
                                    etAmount.setError("Enter Valid Amount");
                                    return;
                                }
                                etAmount.setErrorEnabled(false);
                            }
                        }
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        Rect displayRectangle = new Rect();
                        Window window = Broadband.this.getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                        // Builds a confirmation dialog showing the operator, amount and account
                        // number before any money request is sent. setCancelable(false) forces the
                        // user to choose Submit or Cancel.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Broadband.this, R.style.NewDialog);
                        final View dialogView = LayoutInflater.from(Broadband.this).inflate(R.layout.confirm_recharge, viewGroup, false);
                        ImageView image_view = dialogView.findViewById(R.id.imgLogo);
                        TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                        TextView tvMobile = dialogView.findViewById(R.id.tvMobile);
                        tvOperator.setText(Html.fromHtml(title));
                        // Shows the same amount that creditbalance will send: the typed value when
                        // the field is visible, else the fetched amount. For example, with
                        // autoamount "yes" and a fetched 499 it shows "₹ 499".
                        tvAmount.setText("\u20B9 " + (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount));
                        tvMobile.setText(etMobile.getEditText().getText().toString());
                        Picasso.get().load(image).into(image_view);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setView(dialogView);
                        TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                        TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);
                        final AlertDialog dialog = dialogBuilder.create();
                        bttnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A missing "pinsecurity" entry defaults to "on", so the PIN
                                // prompt appears unless the preference is set to another value.
                                if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Broadband.this);
                                    View inputDailog = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                    final EditText etRemarks = (EditText) inputDailog.findViewById(R.id.etRemarks2);
                                    builder.setCancelable(false);
                                    builder.setView(inputDailog);
                                    Button bttnCan = (Button) inputDailog.findViewById(R.id.bttnCan);
                                    Button bttnOK = (Button) inputDailog.findViewById(R.id.bttnOK);
                                    dialog1 = builder.create();
                                    bttnOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Sends the typed PIN as entered. The PIN dialog stays
                                            // open while the request runs. handler case 1 cancels
                                            // it on success, and on failure it remains open for
                                            // another attempt.
                                            creditbalance(etRemarks.getText().toString());
                                        }
                                    });
                                    bttnCan.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel clears the typed PIN before dismissing the
                                            // dialog, so reopening it starts empty.
                                            etRemarks.getText().clear();
                                            dialog1.dismiss();
                                        }
                                    });
                                    dialog1.show();
                                } else {
                                    creditbalance("");
                                }
                                // Closes the confirmation dialog on both branches. When the PIN
                                // dialog was just shown, it stays on screen by itself.
                                dialog.cancel();
                            }
                        });
                        bttnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
    }

    private void creditbalance(final String pin) {
        // The progress indicator is shown on the UI thread before the worker starts. Only the
        // later response path hides it.
        customProgress.showProgress(Broadband.this, getString(R.string.title_pleasewait), false);
        // The URL is assembled off the main thread, reading the current field text at that moment.
        // mobile_recharge2 is then started from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "";
                    String Field = "";
                    // Both branches build the same query. Only the "BSNLL" branch fills Field, so
                    // other operators get no field1 parameter.
                    if (opcode.equals("BSNLL")) {
                        Field = "&field1=" + etField1.getEditText().getText().toString();
                        // Only the username and password go through URLEncoder. The number,
                        // amount, PIN and field1 values are appended as typed. The circle code is
                        // the fixed value "12", and dob is always "na".
                        url = clsVariables.DomailUrl(getApplicationContext()) +
                                "MobRecharge.aspx?UserName=" +
                                URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                "&Password=" +
                                URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                "&circlecode=" +
                                "12" +
                                "&operatorcode=" +
                                opcode +
                                "&number=" +
                                etMobile.getEditText().getText().toString() +
                                "&amount=" +
                                (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount) +
                                "&PIN=" +
                                pin
                                + "&pinsecurity=" +
                                SharedPrefs.getString("pinsecurity", null)
                                + "&rechargeType=" +
                                "Broadband" +
                                "&dob=" +
                                "na" + Field;
                    } else {
                        url = clsVariables.DomailUrl(getApplicationContext()) +
                                "MobRecharge.aspx?UserName=" +
                                URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                "&Password=" +
                                URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                "&circlecode=" +
                                "12" +
                                "&operatorcode=" +
                                opcode +
                                "&number=" +
                                etMobile.getEditText().getText().toString() +
                                "&amount=" +
                                (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount) +
                                "&PIN=" +
                                pin
                                + "&pinsecurity=" +
                                SharedPrefs.getString("pinsecurity", null)
                                + "&rechargeType=" +
                                "Broadband" +
                                "&dob=" +
                                "na" + Field;
                    }
                    // The reply reaches the callback in mobile_recharge2, which hands it to
                    // handler with message 1.
                    mobile_recharge2(url);
                } catch (Exception e) {
                    // Failures while building the URL, such as a missing Username preference, are
                    // only printed, and no request is sent.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Unlike creditbalance, this builds and starts its request on the calling UI thread.
     */
    private void getFetch() {
        try {
            customProgress.showProgress(Broadband.this, getString(R.string.title_pleasewait), false);
            String url = "";
            String Field = "";
            if (opcode.equals("BSNLL")) {
                // The billinfo request carries field1 only for "BSNLL", matching the recharge
                // request.
                Field = "&field1=" + etField1.getEditText().getText().toString();
            }
            url = clsVariables.DomailUrl(getApplicationContext()) + "billinfo.aspx?UserName=" +
                    URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" +
                    URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&operatorcode=" +
                    opcode + "&number=" +
                    etMobile.getEditText().getText().toString()
                    + Field;
            WebService webService = new WebService(getApplicationContext(), url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(Broadband.this, "Error", Toast.LENGTH_SHORT).show();
                    // On a transport error only a toast appears. The form stays in fetch mode, so
                    // the user can press Fetch again.
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseMobile) {
                    // A successful transport hands the raw body to setFetch, which hides the
                    // progress itself.
                    setFetch(responseMobile);
                }
            });
            webService.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first descendant element named tag, or "" when
     * that element has no children. If the tag is absent, item(0) is null and the call throws.
     * Each caller catches the exception and shows its message in a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }

    private void mobile_recharge2(final String url) {
        try {
            WebService webService = new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(Broadband.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseMobile1) {
                    // Stores the body in the shared field before posting, so handler case 1 reads
                    // this response.
                    responseMobile = responseMobile1;
                    handler.sendEmptyMessage(1);
                }
            });
            webService.execute();
        } catch (final Exception ex) {
            // If starting the request throws, its message takes the place of the response. Case 1
            // then tries to parse it as XML, and the parse error is shown in a dialog.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Same pattern as mobile_recharge2, but posts message 2, whose handler shows the raw response
     * text instead of parsing it.
     */
    private void mobile_recharge3(final String url) {
        try {
            WebService webService = new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(Broadband.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseMobile1) {
                    responseMobile = responseMobile1;
                    handler.sendEmptyMessage(2);
                }
            });
            webService.execute();
        } catch (final Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Expects XML with a data element holding status, message, autoamount and amount. On
     * "Success", message is itself JSON with a "data" array of {label, value} objects. For
     * example, a message of {"data":[{"label":"Name","value":"X"}]} with amount 499 yields one row
     * "Name / X" and shows "Amount ₹ 499".
     */
    private void setFetch(String responseMobile) {
        customProgress.hideProgress();
        // These locals hide the amount field. The fetched value reaches the field only through the
        // this.amount assignment below.
        String status = "", message = "", Autoamount = "", amount = "";
        System.out.println(responseMobile);
        try {
            DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
            DocumentBuilder dbb = db.newDocumentBuilder();
            Document document = dbb.parse(new InputSource(new
                    ByteArrayInputStream(responseMobile.getBytes())));
            document.getDocumentElement().normalize();
            // ---retrieve the results---
            NodeList scoreNodes = document.getElementsByTagName("data");
            // A reply without a data element changes nothing and shows no dialog. The progress
            // indicator is already hidden at this point.
            if (scoreNodes.getLength() > 0) {
                Element scoreElement = (Element) scoreNodes.item(0);
                status = getValue("status", scoreElement);
                message = getValue("message", scoreElement);
                Autoamount = getValue("autoamount", scoreElement);
                amount = getValue("amount", scoreElement);
                if (status.equals("Success")) {
                    gridItems = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String label = jo.getString("label");
                            String value = jo.getString("value");
                            GridItem item = new GridItem();
                            item.setName(label.trim());
                            item.setValue(value.trim());
                            gridItems.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    customAdapterFetchLabels = new CustomAdapterFetchLabels(Broadband.this, gridItems);
                    recyclerview.setAdapter(customAdapterFetchLabels);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                    // Stored so the confirmation dialog and creditbalance can use it when the
                    // manual amount field is hidden.
                    this.amount = amount;
                    tvAmount.setText("Amount \u20B9 " + amount);
                    bttnFetch.setVisibility(View.GONE);
                    bttnRecharge.setVisibility(View.VISIBLE);
                    liBilldetails.setVisibility(View.VISIBLE);
                    // Locks the account inputs after a fetch, so the recharge goes to the account
                    // whose bill is displayed. Only handler case 1 unlocks them again.
                    etMobile.setEnabled(false);
                    etField1.setEnabled(false);
                    // autoamount "yes" (in any letter case) fixes the payment to the fetched
                    // amount. Any other value shows an editable amount field, which bttnRecharge
                    // then validates.
                    if (Autoamount.equalsIgnoreCase("yes")) {
                        tvAmount.setVisibility(View.VISIBLE);
                        etAmount.setVisibility(View.GONE);
                    } else {
                        etAmount.setVisibility(View.VISIBLE);
                        tvAmount.setVisibility(View.GONE);
                        etAmount.requestFocus();
                    }
                } else {
                    showCustomDialog(message);
                }
            }
        } catch (Exception e) {
            // Covers XML parse failures and getValue throwing on a missing tag. The exception
            // message is shown to the user.
            showCustomDialog(e.getMessage());
        }
    }

    /**
     * Shows msg in a simple dialog with an OK button. Each call replaces the alertDialog
     * reference, so OK dismisses the dialog it was created with.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = Broadband.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button bttndialogNegetive = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        bttndialogNegetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same right-to-left exit animation as the toolbar back arrow.
        CustomIntent.customType(this, "right-to-left");
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views. This holds even when creditbalance posts from its worker thread. The message
     * codes are: 0 parses and clears the fields, 1 parses and resets the whole form, and 2 shows
     * the raw text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dbb = db.newDocumentBuilder();
                        Document document = dbb.parse(new InputSource(new
                                ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();
                        // ---retrieve the results---
                        NodeList scoreNodes = document.getElementsByTagName("data");
                        if (scoreNodes.getLength() > 0) {
                            Element scoreElement = (Element) scoreNodes.item(0);
                            String status = getValue("status", scoreElement);
                            String message = getValue("message", scoreElement);
                            // Success and failure both show the server message. Only success
                            // clears the number and amount inputs.
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                                etMobile.getEditText().getText().clear();
                                etAmount.getEditText().getText().clear();
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                case 1:
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dbb = db.newDocumentBuilder();
                        Document document = dbb.parse(new InputSource(new
                                ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();
                        // ---retrieve the results---
                        NodeList scoreNodes = document.getElementsByTagName("data");
                        if (scoreNodes.getLength() > 0) {
                            Element scoreElement = (Element) scoreNodes.item(0);
                            String status = getValue("status", scoreElement);
                            String message = getValue("message", scoreElement);
                            // On success the screen returns to its initial fetch state. Buttons,
                            // the bill panel, the inputs, their enabled state and the stored
                            // amount are all restored, so the next payment needs a fresh fetch.
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);
                                etAmount.getEditText().getText().clear();
                                etMobile.getEditText().getText().clear();
                                etField1.getEditText().getText().clear();
                                etMobile.setEnabled(true);
                                etField1.setEnabled(true);
                                etAmount.setVisibility(View.GONE);
                                // Restores the initial value, so a later confirmation cannot reuse
                                // the previous bill's amount.
                                amount = "0.000";
                                // dialog1 is null when PIN security was off, because the PIN
                                // dialog was never created.
                                if (dialog1 != null)
                                    dialog1.cancel();
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                case 2:
                    customProgress.hideProgress();
                    // Displays the response exactly as received, without any XML parsing.
                    showCustomDialog(responseMobile);
                    break;
            }
        }
    };
}
