/*
 * Runs the DTH recharge screen. It validates the subscriber number and amount, shows a
 * confirmation dialog and, when PIN security is on, a PIN prompt, then sends a MobRecharge.aspx
 * request built from the stored credentials through WebService. Each reply is stored in the shared
 * responseMobile field and routed to the handler by message code: code 1 parses the XML status and
 * message, and code 2 shows the dthinfo text as it is. The plan button opens ActivityOfferDth with
 * request code 2018, and onActivityResult copies the chosen amount back. customProgress has to be
 * shown before each request, because the handler and onError hide it.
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
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class DTH extends AppCompatActivity {
    ImageView imgLogo;
    TextView bttnOffer, bttnPlan;
    /**
     * opcode comes from the launching intent and is sent as operatorcode, while responseMobile
     * holds the latest server reply, written by the WebService listeners and read by the handler.
     */
    String opcode = "", responseMobile = "";
    SharedPreferences SharedPrefs;
    TextView tvOperator;
    TextInputLayout etMobile, etAmount;
    Button bttnRecharge;
    CustomProgress customProgress;
    /**
     * dialog1 holds the PIN dialog so the handler can cancel it after a successful recharge.
     */
    AlertDialog dialog, dialog1;
    ProgressDialog progressDialog;
    /**
     * Each showCustomDialog call replaces this reference, so the OK listener dismisses whichever
     * message dialog was created last.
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
        setContentView(R.layout.activity_dth);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        TextView tvTitle = findViewById(R.id.title_text);
        ImageView img = findViewById(R.id.imgBack);
        TextView tvBalance = findViewById(R.id.tvBalance);
        // Balance has to be stored in MyPrefs already, because getString returns null otherwise
        // and trim would then throw.
        tvBalance.setText("₹ " + SharedPrefs.getString("Balance", null).trim());

        tvTitle.setText("DTH");

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

                maes.tech.intentanim.CustomIntent.customType(DTH.this, "right-to-left");
            }
        });


        // title may contain HTML, so it is displayed through Html.fromHtml, and url is the
        // operator logo that Picasso loads here and again in the confirmation dialog.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");
        tvOperator = findViewById(R.id.tvOperator);
        etMobile = findViewById(R.id.etMobile);
        etAmount = findViewById(R.id.etAmount);
        bttnRecharge = findViewById(R.id.bttnRecharge);
        bttnOffer = findViewById(R.id.bttnOffer);
        bttnPlan = findViewById(R.id.bttnPlan);

        imgLogo = findViewById(R.id.imgLogo);
        Picasso.get().load(url).placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview)
                .into(imgLogo);
        etMobile.setFocusable(true);
        tvOperator.setText(Html.fromHtml(title));

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subscriber number is checked before the amount, so only the first field that
                // fails shows an error.
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please enter subscriber no");
                } else {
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
                        ViewGroup viewGroup = findViewById(android.R.id.content);

                        Rect displayRectangle = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DTH.this, R.style.NewDialog);
                        View dialogView = LayoutInflater.from(DTH.this).inflate(R.layout.confirm_recharge, viewGroup, false);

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

                        // This local alertDialog shadows the field of the same name and is the
                        // confirmation dialog that submit and cancel close.
                        final AlertDialog alertDialog = dialogBuilder.create();

                        bttnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // pinsecurity defaults to "on" when it is not stored, so the PIN
                                // prompt appears unless the preference holds some other value.
                                if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DTH.this);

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
                                            // The PIN dialog stays open while the request runs,
                                            // and only a successful reply in handler case 1
                                            // cancels it.
                                            creditbalance(etRemarks.getText().toString());
                                        }
                                    });

                                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            etRemarks.getText().clear();
                                            dialog1.dismiss();
                                        }
                                    });

                                    dialog1.show();
                                } else {
                                    creditbalance("");
                                }
                                // The confirmation dialog is cancelled right after either path
                                // starts, and the PIN dialog, if one was built, remains on screen.
                                alertDialog.cancel();
                            }
                        });
                        bttnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });

        bttnPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setError("Please enter subscriber no");
                } else {
                    // Here the error is cleared with an empty string rather than with
                    // setErrorEnabled(false) as in the recharge check.
                    etMobile.setError("");
                    String no = etMobile.getEditText().getText().toString();
                    // The operator label, which is the rendered title, is what the plan screen and
                    // the dthinfo request receive as the operator.
                    String ope = tvOperator.getText().toString();
                    Intent intent1 = new Intent(getApplicationContext(), ActivityOfferDth.class);
                    intent1.putExtra("operator1", ope);
                    intent1.putExtra("opcode", opcode);
                    intent1.putExtra("no1", no);
                    // Request code 2018 must match the check in onActivityResult, or the selected
                    // plan amount is ignored.
                    startActivityForResult(intent1, 2018);
                }
            }
        });

        bttnOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setError("Please enter subscriber no");
                } else {
                    etMobile.setError("");
                    customProgress = CustomProgress.getInstance();
                    // The progress dialog is shown before the thread starts, and handler case 2 or
                    // onError hides it.
                    customProgress.showProgress(DTH.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                // circlecode is fixed at 12, and each user-dependent value is
                                // URL-encoded in UTF-8.
                                String uri = clsVariables.DomailUrl(getApplicationContext()) + "dthinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&Operator=" + URLEncoder.encode(tvOperator.getText().toString(), "UTF-8") + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8");
                                // mobile_recharge3 routes the reply to handler message 2, so it is
                                // displayed without any XML parsing.
                                mobile_recharge3(uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Shows progress and builds the recharge URL on a worker thread, and the reply comes back
     * through mobile_recharge2 and handler case 1. PIN is "" when PIN security is off.
     */
    private void creditbalance(String PIN) {

        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(this, getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            public void run() {
                try {

                    // opcode and pinsecurity are appended without encoding, and if pinsecurity is
                    // not stored, string concatenation writes the text "null".
                    String uri = clsVariables.DomailUrl(getApplicationContext()) + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(etAmount.getEditText().getText().toString(), "UTF-8") + "&PIN=" + URLEncoder.encode(PIN, "UTF-8") + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) + "&rechargeType=DTH&dob=na";
                    mobile_recharge2(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Returns the text of the first element with the given tag, or "" if it is empty
    private static String getValue(String tag, Element element) {
        // If the tag is absent, item(0) returns null and this line throws, and the handler's catch
        // then shows the exception message.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }

    private void mobile_recharge2(String URL) {
        try {
            // onTaskDone stores the reply and posts message 1 so that parsing and dialogs happen
            // in the handler, while onError hides the progress itself and shows "Error".
            WebService webService = new WebService(DTH.this, URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;

                    handler.sendEmptyMessage(1);
                }

                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

            });
            webService.execute();
        } catch (Exception e) {
            // If setup throws, its message becomes the response, so case 1 tries to parse it as
            // XML and shows the resulting parse error instead.
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }

    }

    // 0 and 1: recharge response XML, 2: DTH info shown as is
    Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, which is the
        // main thread here because the field is set while the activity is constructed, so the
        // dialogs can be updated safely.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource inputSource = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc = db.parse(inputSource);
                        doc.getDocumentElement().normalize();
                        // Only the first <data> element is read, and if there is none no dialog
                        // appears, although the progress has already been hidden.
                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element e = (Element) nodeList.item(0);
                            String status = getValue("status", e);
                            String message = getValue("message", e);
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
                    // Writes the raw reply to standard output before parsing.
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource inputSource = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc = db.parse(inputSource);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element e = (Element) nodeList.item(0);
                            String status = getValue("status", e);
                            String message = getValue("message", e);
                            // The status is compared case-sensitively with "Success", so any other
                            // value, including an empty one, is shown as a failure message.
                            if (status.equals("Success")) {

                                showCustomDialog(message);
                                etMobile.getEditText().getText().clear();
                                etAmount.getEditText().getText().clear();

                                // dialog1 is null when PIN security was off, because the PIN
                                // dialog was never built.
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
                    break;

                case 2:
                    customProgress.hideProgress();
                    // The dthinfo reply is rendered directly as HTML text.
                    showCustomDialog(responseMobile);
                    break;
            }
        }
    };
    private void mobile_recharge3(String URL) {

        try {
            WebService webService = new WebService(DTH.this, URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;

                    // Message 2 makes the handler show the reply as it is instead of parsing it.
                    handler.sendEmptyMessage(2);
                }

                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            });
            webService.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Inflates my_dialog, renders msg as HTML, and stores the dialog in the alertDialog field so
     * the OK button can dismiss it.
     */
    private void showCustomDialog(String msg) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialog = dialogView.findViewById(R.id.tvDialogText);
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
        // Only the plan screen's request code is handled, and the returned intent must carry
        // "Amount", otherwise trim throws on null.
        if (requestCode == 2018) {
            if (resultCode == RESULT_OK) {

                String amount = data.getStringExtra("Amount").trim();
                // For example, "Rs. 299 " is trimmed to "Rs. 299", and removing "Rs." and the
                // spaces leaves "299".
                etAmount.getEditText().setText(amount.replace("Rs.", "").replace(" ", ""));
                int pos = etAmount.getEditText().length();
                Editable etext = etAmount.getEditText().getText();
                // Moves the cursor to the end of the inserted amount.
                Selection.setSelection(etext, pos);
            }
        }
    }
}
