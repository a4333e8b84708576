/*
 * Reads the operator title, logo URL, operator code and recharge type from the starting intent,
 * then checks for a 10-character number and an amount that is not empty and does not start with 0
 * before showing a confirmation dialog. Submitting asks for a PIN when pinsecurity is on or unset,
 * or goes on with an empty PIN. creditbalance builds the MobRecharge.aspx URL on a worker thread,
 * mobile_recharge2 sends it through WebService, and both callbacks leave the reply in
 * responseMobile for handler, which parses it, clears the inputs on Success and shows the message.
 * The plan button opens ActivityOffer, and the Amount it returns fills the amount field.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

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
 * Prepaid and postpaid mobile recharge, started by the operator picker with "title", "image", "opcode" and
 * "rechargetype" ("Mobile" or "Postpaid"): number, amount, plans (ActivityOffer), PIN when pinsecurity is on,
 * MobRecharge.aspx with that rechargeType.
 */
public class MobileRecharge extends AppCompatActivity {
    ImageView imgLogo;
    TextView bttnPlan;
    /**
     * responseMobile carries the reply from the WebService callbacks to handler; it is "" after an
     * error.
     */
    String opcode = "", rechargetype = "", responseMobile = "";
    SharedPreferences SharedPrefs;
    TextView tvOperator;
    TextInputLayout etMobile, etAmount;
    Button bttnRecharge;
    CustomProgress customProgress;
    /**
     * The PIN dialog is a field so that handler can close it after a successful recharge.
     */
    AlertDialog dialog1;
    /**
     * Reassigned by every showCustomDialog call, so it always refers to the latest message dialog.
     */
    AlertDialog alertDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        TextView tvTitle = findViewById(R.id.title_text);
        ImageView img = findViewById(R.id.imgBack);
        TextView tvBalance = findViewById(R.id.tvBalance);
        // Balance must already be stored by the sign-in step; without it, getString returns null
        // and trim throws.
        tvBalance.setText("₹ " + SharedPrefs.getString("Balance", null).trim());

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");
        rechargetype = getIntent().getStringExtra("rechargetype");
        // Only an exact "Postpaid" gets the Postpaid title; every other value is titled Prepaid,
        // and the raw value is still sent as rechargeType.
        tvTitle.setText(rechargetype.equals("Postpaid") ? "Postpaid" : "Prepaid");

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(MobileRecharge.this, "right-to-left");
            }
        });

        tvOperator = findViewById(R.id.tvOperator);
        etMobile = findViewById(R.id.etMobile);
        etAmount = findViewById(R.id.etAmount);
        bttnRecharge = findViewById(R.id.bttnRecharge);
        bttnPlan = findViewById(R.id.bttnPlan);
        imgLogo = findViewById(R.id.imgLogo);
        Picasso.get().load(url).placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview)
                .into(imgLogo);
        // The title may contain HTML markup, so it is rendered through Html.fromHtml here and in
        // the confirmation dialog.
        tvOperator.setText(Html.fromHtml(title));

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the character count is checked: 9 or 11 characters show the error, and any
                // 10 characters pass.
                if (etMobile.getEditText().getText().length() != 10) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Mobile no must be 10 digit");
                } else {
                    etMobile.setErrorEnabled(false);
                    // "" is rejected as missing, and values such as "0" or "050" are rejected by
                    // the leading-zero check; "50" passes, and there is no upper limit.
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
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        // The confirmation dialog is not cancelable, so only its Cancel or Submit
                        // button closes it.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MobileRecharge.this, R.style.NewDialog);
                        View dialogView = LayoutInflater.from(MobileRecharge.this).inflate(R.layout.confirm_recharge, viewGroup, false);

                        ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                        TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                        TextView tvMobile = dialogView.findViewById(R.id.tvMobile);
                        tvOperator.setText(Html.fromHtml(title));
                        tvAmount.setText("₹ " + etAmount.getEditText().getText().toString());
                        tvMobile.setText(etMobile.getEditText().getText().toString());
                        Picasso.get().load(url).into(imgLogo);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setView(dialogView);

                        final TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                        final TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit);
                        final AlertDialog confirmDialog = dialogBuilder.create();

                        bttnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A missing pinsecurity value counts as "on", so the PIN is asked
                                // for unless the saved value is something else.
                                if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MobileRecharge.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                    final EditText etRemarks = dialogView.findViewById(R.id.etRemarks2);
                                    dialogBuilder.setCancelable(false);
                                    dialogBuilder.setView(dialogView);
                                    final Button bttnCancel = dialogView.findViewById(R.id.bttnCan);
                                    final Button bttnOk = dialogView.findViewById(R.id.bttnOK);
                                    dialog1 = dialogBuilder.create();
                                    bttnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // OK sends the request without closing the PIN dialog:
                                            // handler closes it only after Success, so after a
                                            // failure it stays open for another try.
                                            creditbalance(etRemarks.getText().toString());
                                        }
                                    });
                                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel clears the typed PIN before hiding the
                                            // dialog, so it is not shown again next time.
                                            etRemarks.getText().clear();
                                            dialog1.dismiss();
                                        }
                                    });
                                    dialog1.show();
                                } else {
                                    // With PIN security off, the request goes out straight away
                                    // with an empty PIN.
                                    creditbalance("");
                                }
                                // The confirmation dialog closes on both paths as soon as Submit
                                // is tapped.
                                confirmDialog.cancel();
                            }
                        });
                        bttnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                }
            }
        });

        bttnPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etMobile.getEditText().getText().length() != 10) {
                    etMobile.requestFocus();
                    etMobile.setError("Mobile no must be 10 digit");
                } else {
                    etMobile.setError("");
                    Intent intent1 = new Intent(getApplicationContext(), ActivityOffer.class);
                    intent1.putExtra("operator1", tvOperator.getText().toString());
                    intent1.putExtra("no1", etMobile.getEditText().getText().toString());
                    startActivityForResult(intent1, 2018);
                }
            }
        });
    }

    private void creditbalance(String PIN) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(this, getString(R.string.title_pleasewait), false);
        // The URL is built on a separate thread; the network call itself then goes through
        // WebService in mobile_recharge2.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The circle code is fixed at 12 and dob at "na", and pinsecurity is sent
                    // unencoded as stored. If Username or Password is missing, URLEncoder.encode
                    // throws, the catch below only prints it, and no request is sent.
                    String uri = clsVariables.DomailUrl(getApplicationContext()) + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + URLEncoder.encode(opcode, "UTF-8") + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(etAmount.getEditText().getText().toString(), "UTF-8") + "&PIN=" + URLEncoder.encode(PIN, "UTF-8") + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) + "&rechargeType=" + URLEncoder.encode(rechargetype, "UTF-8") + "&dob=na";
                    mobile_recharge2(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the text of the first element with this tag, or "" when that element has no child,
     * for example <message/>; a tag that is absent makes item(0) null and throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    private void mobile_recharge2(String URL) {
        new WebService(MobileRecharge.this, URL, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                // Both callbacks pass through handler so the parsing and dialogs run on the main
                // thread.
                responseMobile = responseData;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError() {
                // An empty reply fails to parse in handler, so a network error ends in the "Server
                // error" dialog.
                responseMobile = "";
                handler.sendEmptyMessage(1);
            }
        }).execute();
    }

    // 1: recharge response XML
    Handler handler = new Handler() {
        // The message code is not checked; any message parses the current responseMobile.
        public void handleMessage(Message msg) {
            customProgress.hideProgress();
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // The reply is parsed from its bytes in the platform's default charset.
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");
                // A reply without a <data> element shows nothing; the progress dialog has already
                // been hidden.
                if (nodeList.getLength() > 0) {
                    Element e = (Element) nodeList.item(0);
                    String status = getValue("status", e);
                    String message = getValue("message", e);
                    // Only Success clears the number and amount and closes the PIN dialog; the
                    // server message is shown either way.
                    if (status.equals("Success")) {
                        etMobile.getEditText().getText().clear();
                        etAmount.getEditText().getText().clear();
                        if (dialog1 != null) {
                            dialog1.cancel();
                        }
                    }
                    showCustomDialog(message);
                }
            } catch (Exception e) {
                showCustomDialog("Server error, please try again");
            }
        }
    };

    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialog = dialogView.findViewById(R.id.tvDialogText);
        // The server message is rendered as HTML, so markup in it is formatted rather than shown
        // as text.
        tvDialog.setText(Html.fromHtml(msg));

        final Button btnOK = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.NewDialog);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2018 is the request code used by the plan button. An Amount of "Rs. 199 " is trimmed to
        // "Rs. 199", loses "Rs." to become " 199", and loses its spaces to become "199".
        if (requestCode == 2018 && resultCode == RESULT_OK) {
            String amount = data.getStringExtra("Amount").trim();
            etAmount.getEditText().setText(amount.replace("Rs.", "").replace(" ", ""));
            Editable etext = etAmount.getEditText().getText();
            // Moves the cursor to the end of the filled amount so further typing adds to it.
            Selection.setSelection(etext, etext.length());
        }
    }
}
