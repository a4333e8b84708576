/*
 * Sends a request to credit or debit an amount for another user, against either the Main or the
 * DMR balance, and shows the balances returned. The add button checks the username and amount,
 * shows a confirmation dialog and, when PIN security is on, a PIN dialog; every path that submits
 * calls creditbalance. creditbalance builds the request URL on a worker thread and passes it to
 * mobile_recharge2. That method's WebService callback stores the reply in responseMobile and
 * signals handler. The handler parses the XML reply, saves any new balances to the MyPrefs
 * preferences, refreshes the balance labels and shows the server message.
 */
package com.mobile.androidapprecharge;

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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import maes.tech.intentanim.CustomIntent;

public class CreditBalance extends AppCompatActivity {
    MaterialToolbar toolbar;
    Intent intent;
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    RadioGroup rgType,rgBalance;
    TextInputLayout etUsername, etRemarks, etAmount;
    RadioButton rbCredit, rbDebit, rbMain, rbDMR;
    Button bttnAdd;
    /**
     * Holds the text of the checked rgType button, starting at "Credit". It is only shown in the
     * confirmation dialog; the request reads rbCredit directly.
     */
    String type = "Credit";
    /**
     * Holds the text of the checked rgBalance button, starting at "Main". It is only shown in the
     * confirmation dialog; creditbalance picks the endpoint from rbMain.
     */
    String wallate = "Main";
    /**
     * Set from the "creditid" intent extra in onCreate; when present it prefills the username
     * field.
     */
    String creditid = null;
    TextView tvMain, tvDMR;

    /**
     * Written by the WebService success callback or by the catch in mobile_recharge2, then read by
     * handler when it receives message 0.
     */
    String responseMobile = "";
    /**
     * The PIN dialog, kept in a field so that handler can cancel it after a successful reply.
     */
    AlertDialog dialog1;


    /**
     * Shows the progress dialog, then reads the form on a new thread to build the request URL. The
     * pin is sent as entered, and may be empty when PIN security is off.
     */
    private void creditbalance(final String pin) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(CreditBalance.this, getString(R.string.app_name), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlprmd;
                    // A checked Main button sends the request to CreditTransfer.aspx and anything
                    // else sends it to CreditTransfer2.aspx; both URLs carry the same parameters.
                    // TransType is "C" when Credit is checked and "D" otherwise.
                    if (rbMain.isChecked()) {
                        urlprmd = clsVariables.DomailUrl(getApplicationContext()) + "CreditTransfer.aspx?" +
                                "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                "&TransType=" + (rbCredit.isChecked() ? "C" : "D") +
                                "&CreditUser=" + URLEncoder.encode(etUsername.getEditText().getText().toString(), "UTF-8") +
                                "&Amount=" + URLEncoder.encode(etAmount.getEditText().getText().toString(), "UTF-8") +
                                "&Remarks=" + URLEncoder.encode(etRemarks.getEditText().getText().toString(), "UTF-8") +
                                "&Username1=" + URLEncoder.encode(etUsername.getEditText().getText().toString(), "UTF-8") +
                                "&PIN=" + URLEncoder.encode(pin, "UTF-8") +
                                "&pinsecurity="+SharedPrefs.getString("pinsecurity", null);
                    } else {
                        urlprmd = clsVariables.DomailUrl(getApplicationContext()) + "CreditTransfer2.aspx?" +
                                "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                "&TransType=" + (rbCredit.isChecked() ? "C" : "D") +
                                "&CreditUser=" + URLEncoder.encode(etUsername.getEditText().getText().toString(), "UTF-8") +
                                "&Amount=" + URLEncoder.encode(etAmount.getEditText().getText().toString(), "UTF-8") +
                                "&Remarks=" + URLEncoder.encode(etRemarks.getEditText().getText().toString(), "UTF-8") +
                                "&Username1=" + URLEncoder.encode(etUsername.getEditText().getText().toString(), "UTF-8") +
                                "&PIN=" + URLEncoder.encode(pin, "UTF-8") +
                                "&pinsecurity="+SharedPrefs.getString("pinsecurity", null);
                    }

                    // The request is handed to WebService from this worker thread; the reply comes
                    // back through the handler.
                    mobile_recharge2(urlprmd);

                } catch (Exception e) {

                    // An error while building the URL only prints a stack trace, so the progress
                    // dialog started above stays on screen.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the text of the first child of the first descendant with the given tag, or "" if
     * that element has no children. For <status>Success</status> it returns "Success". If the tag
     * is missing, item(0) is null and the call throws, and handler's catch shows that exception's
     * message.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (nodes.item(0) != null) {
            return node.getNodeValue();
        }
        return "";
    }

    /**
     * Runs the WebService call for the given URL and routes its outcome to the UI. A reply goes to
     * handler, a reported error goes straight to an "Error" dialog, and a failure to start becomes
     * the response text.
     */
    private void mobile_recharge2(String loginurl) {
        try {
            WebService mobileAsyncTask = new WebService(CreditBalance.this, loginurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {
                    responseMobile = result;
                    // Message 0 is the only code handler acts on.
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    // The error path hides the progress dialog itself, because handler is not
                    // signalled here.
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            });
            mobileAsyncTask.execute();
        } catch (Exception e) {
            // The exception message stands in for the reply. It then fails XML parsing in handler
            // and is shown through that catch.
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. That
     * lets it update views on behalf of the worker and callback threads.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The progress dialog is hidden before parsing, so it closes even when parsing
                // throws.
                customProgress.hideProgress();
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        // Makes the parser reject any reply that contains a DOCTYPE declaration.
                        // Parsers that do not know this feature throw, and the catch below lets
                        // parsing go on without it.
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // feature not supported by the platform parser
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // The reply is parsed from the bytes of responseMobile in the platform default
                    // charset.
                    InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                    Document apidoc = db.parse(is);
                    apidoc.getDocumentElement().normalize();
                    // Only the first <data> element is read. A reply without one shows nothing
                    // beyond hiding the progress dialog.
                    NodeList nodeList = apidoc.getElementsByTagName("data");
                    if (nodeList.getLength() > 0) {
                        Element element = (Element) nodeList.item(0);
                        String status = getValue("status", element);
                        String message = getValue("message", element);
                        // Only the exact status "Success" updates the balances; any other status,
                        // including "", just shows the message.
                        if (status.equals("Success")) {
                            String balance = getValue("balance", element);
                            String balance2 = getValue("balance2", element);

                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            editor.putString("Balance", balance);
                            editor.putString("Balance2", balance2);
                            // commit writes synchronously, so the labels below read back the new
                            // values at once.
                            editor.commit();

                            // The labels are rebuilt from the preferences just saved rather than
                            // from the local strings; the markup matches the one in onCreate.
                            tvMain.setText(Html.fromHtml("<b>MAIN</b><br/><font color='#007239'>₹ " + SharedPrefs.getString("Balance", null) + "</font>"));
                            tvDMR.setText(Html.fromHtml("<b>DMR</b><br/><font color='#00abea'>₹ " + SharedPrefs.getString("Balance2", null) + "</font>"));
                            showCustomDialog(message);
                            // Amount and remarks are cleared after success, but the username is
                            // kept for a repeat transfer.
                            etAmount.getEditText().setText("");
                            etRemarks.getEditText().setText("");
                            // dialog1 is null when PIN security is off, because the PIN dialog was
                            // never created.
                            if (dialog1 != null) {
                                dialog1.cancel();
                            }
                        } else {
                            showCustomDialog(message);
                        }
                    }
                } catch (Exception e) {
                    showCustomDialog(e.getMessage());
                }
            }
        }

    };

    /**
     * Inflates my_dialog with msg and shows it as a new dialog each time, so several calls stack
     * dialogs. The OK button only dismisses it.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        // displayRectangle is filled with the visible window frame but is not used afterwards.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button button = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(CreditBalance.this, R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the right-to-left exit animation after the activity has been finished by super.
        CustomIntent.customType(CreditBalance.this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_balance);
        // Sets the enter animation for this screen, paired with the right-to-left exit animation
        // used when leaving.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // MyPrefs supplies the stored Username, Password, pinsecurity and balance values used
        // throughout this screen.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Credit & Debit Balance"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
               CustomIntent.customType(CreditBalance.this, "right-to-left");
            }
        });


        tvMain = findViewById(R.id.tvMain);
        tvDMR = findViewById(R.id.tvDMR);
        etUsername = findViewById(R.id.etUsername);
        etRemarks = findViewById(R.id.etRemarks);
        etAmount = findViewById(R.id.etAmount);
        rbCredit = findViewById(R.id.rbCredit);
        rbDebit = findViewById(R.id.rbDebit);
        rbMain = findViewById(R.id.rbMain);
        rbDMR = findViewById(R.id.rbDMR);
        rgType = findViewById(R.id.rgType);
        rgBalance = findViewById(R.id.rgBalance);
        bttnAdd = findViewById(R.id.bttnAdd);

        intent = getIntent();
        creditid = intent.getStringExtra("creditid");
        if (creditid != null) {
            etUsername.getEditText().setText(creditid);
        }

        // Shows the balances cached in preferences. If a key has never been saved, getString
        // returns null and the label reads "₹ null".
        tvMain.setText(Html.fromHtml("<b>MAIN</b><br/><font color='#007239'>₹ " + SharedPrefs.getString("Balance", null) + "</font>"));
        tvDMR.setText(Html.fromHtml("<b>DMR</b><br/><font color='#00abea'>₹ " + SharedPrefs.getString("Balance2", null) + "</font>"));


        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = (RadioButton) findViewById(checkedId);
                // The choice is made by comparing the button label text. A label other than
                // "Credit" or "Debit" returns early, leaving both the button caption and type
                // unchanged.
                if (checkedRadioButton.getText().equals("Credit")) {
                    bttnAdd.setText("CREDIT BALANCE");
                } else if (checkedRadioButton.getText().equals("Debit")) {
                    bttnAdd.setText("DEBIT BALANCE");
                } else {
                    return;
                }
                type = checkedRadioButton.getText().toString();
            }
        });

        rgBalance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton cheWalletButton = (RadioButton) findViewById(checkedId);
                // Only the labels "Main" and "DMR" update wallate; any other label keeps the
                // previous value.
                if (cheWalletButton.getText().equals("Main") || cheWalletButton.getText().equals("DMR")) {
                    wallate = cheWalletButton.getText().toString();
                }
            }
        });


        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation stops at the first failing field and focuses it. A passing field has
                // its error cleared so that old messages disappear.
                if (etUsername.getEditText().getText().toString().length() == 0) {
                    etUsername.requestFocus();
                    etUsername.setErrorEnabled(true);
                    etUsername.setError("Please Enter Username");
                    return;
                } else {
                    etUsername.setErrorEnabled(false);
                }

                if (etAmount.getEditText().getText().toString().equals("")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Please Enter Amount");
                    return;
                } else if (etAmount.getEditText().getText().toString().startsWith("0")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Please Enter Valid Amount");
                    return;
                } else {
                    etAmount.setErrorEnabled(false);
                }


                ViewGroup viewGroup = findViewById(android.R.id.content);
                Rect displayRectangle = new Rect();
                Window window = CreditBalance.this.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                AlertDialog.Builder builder = new AlertDialog.Builder(CreditBalance.this, R.style.NewDialog);
                View dialogView = LayoutInflater.from(CreditBalance.this).inflate(R.layout.confirm_recharge2, viewGroup, false);
                TextView tvType = dialogView.findViewById(R.id.tvType);
                TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
                TextView tvUser = dialogView.findViewById(R.id.tvUser);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);

                tvType.setText(type);
                tvWallet.setText(wallate);
                tvUser.setText(etUsername.getEditText().getText().toString());
                tvAmount.setText(etAmount.getEditText().getText().toString());

               // Not cancelable, so the dialog closes only through its Cancel or Submit buttons.
               builder.setCancelable(false);
                builder.setView(dialogView);
                TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit);

                AlertDialog mAlert = builder.create();
                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing pinsecurity value counts as "on", so the PIN is asked for
                        // unless the preference is explicitly set to something else.
                        if(SharedPrefs.getString("pinsecurity","on").equals("on")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(CreditBalance.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.input_dailog2, null);
                            final EditText etRemarks = dialogLayout.findViewById(R.id.etRemarks2);
                            builder.setCancelable(false);
                            builder.setView(dialogLayout);
                            Button bttnCan = (Button) dialogLayout.findViewById(R.id.bttnCan);
                            Button bttnOK = (Button) dialogLayout.findViewById(R.id.bttnOK);
                            // Stored in the field rather than a local variable so that handler can
                            // cancel it once the transfer succeeds.
                            dialog1 = builder.create();
                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each press of OK starts a new request with the PIN text. The
                                    // PIN dialog stays open until a success reply cancels it or
                                    // Cancel is pressed.
                                    creditbalance(etRemarks.getText().toString());
                                }
                            });
                            bttnCan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The entered PIN is cleared before dismissing, so the field
                                    // is empty if this dialog object is shown again.
                                    etRemarks.getText().clear();
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();
                        }
                        else{
                            creditbalance("");
                        }
                        // The confirmation dialog closes in both branches, after the PIN dialog is
                        // shown or the request is started.
                        mAlert.cancel();
                    }
                });

                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlert.dismiss();
                    }
                });
                mAlert.show();
            }
        });
    }
}
