/*
 * Lets the user pay a credit card bill from their wallet balance: they enter a card number and
 * amount, confirm them in a dialog and, if PIN security is on, enter a PIN. creditbalance builds
 * the request URL on a worker thread and passes it to mobile_recharge2, which runs WebService and
 * stores the reply in responseMobile. The reply is then posted to handler, which reads it as XML
 * and shows its message with showCustomDialog. responseMobile is the only hand-off between the
 * network callback and the handler, so the reply must be stored before message 1 is sent.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import maes.tech.intentanim.CustomIntent;

public class ActivityCreditCard extends AppCompatActivity {
    String responseMobile="";
    String GPR="";
    String Mobile="";
    Button bttnRecharge;
    TextInputLayout etAmount,etMobile;
    TextView tvOperator;
    AlertDialog dialog1;
    Button bttnPlan,bttnOffer;
    ProgressDialog progressDialog;
    public static final int RequestPermissionCode = 1;
    SharedPreferences SharedPrefs;
    AlertDialog alertDialog;
    ImageButton imgContact;
    CustomProgress customProgress;
    /**
     * Shows the progress overlay, then builds the URL off the main thread. Circle code 12,
     * operator CC, recharge type "Credit Card" and dob "na" are fixed, so only the number, amount
     * and PIN change between calls. Only the stored username and password go through URLEncoder;
     * the other values are appended as typed. Any exception while building the URL is only
     * printed, and the progress overlay is left showing.
     */
    private void creditbalance(String pin) {
        customProgress.showProgress(ActivityCreditCard.this, getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = clsVariables.DomailUrl(getApplicationContext())
                            + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                            + "&circlecode=" + "12"
                            + "&operatorcode=" + "CC"
                            + "&number=" + etMobile.getEditText().getText().toString()
                            + "&amount=" + etAmount.getEditText().getText().toString()
                            + "&PIN=" + pin
                            + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null)
                            + "&rechargeType=" + "Credit Card"
                            + "&dob=" + "na";
                    // Called on the worker thread, so mobile_recharge2 and WebService run with
                    // this thread as the caller.
                    mobile_recharge2(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Success and thrown exceptions both end in message 1, so the handler's parse-and-show path is
     * the single place where results reach the user. onError shows a toast instead and never
     * reaches the handler.
     */
    private void mobile_recharge2(String url) {
        try {
            new WebService(ActivityCreditCard.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivityCreditCard.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
                @Override
                public void onTaskDone(String responseMobile2) {
                    // Saved in the field before the message is sent, because handleMessage reads
                    // responseMobile rather than the message itself.
                    responseMobile = responseMobile2;
                    handler.sendEmptyMessage(1);
                }
            }).execute();
        } catch (Exception e) {
            // On a thrown exception, its text replaces the reply. The XML parse in the handler
            // will then normally fail, and the user sees that parser error in the dialog.
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created in a field initializer with no Looper argument, so it binds to the looper of the
     * thread that builds the activity. That is what lets handleMessage touch views and dialogs
     * after a background reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message hMessage) {

            switch (hMessage.what) {
                // Reads the reply as XML and uses only the first data element's status and
                // message. If there is no data element, nothing is shown, but the progress overlay
                // is still hidden.
                case 1:
                    DocumentBuilder Dbuilder;
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();

                    try {
                        Dbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = Dbuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList NL = doc.getElementsByTagName("data");
                        if (NL.getLength() > 0) {
                            Element E = (Element) NL.item(0);
                            String status = getValue("status", E);
                            String message = getValue("message", E);
                            // The comparison is exact and case-sensitive, so "success" counts as a
                            // failure. Both branches show the server's message; only success
                            // resets the form.
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                                etMobile.getEditText().getText().clear();
                                etAmount.getEditText().getText().clear();

                                // Closes the PIN dialog only on success, so after a failed attempt
                                // the user can retype the PIN without starting over. dialog1 is
                                // null if PIN security was off.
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
                // Same parse as case 1, but it leaves the form fields and the PIN dialog untouched
                // in both outcomes.
                case 0:
                    customProgress.hideProgress();
                    try {
                        System.out.println("OUTPUT:......."+responseMobile);
                        Dbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = Dbuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList NL = doc.getElementsByTagName("data");
                        if (NL.getLength() > 0) {
                            Element E = (Element) NL.item(0);
                            String status = getValue("status", E);
                            String message = getValue("message", E);
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                            } else {
                                showCustomDialog(message);
                            }
                        }

                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Returns the text of the first child of the first tag element under element. For example,
     * <message>Done</message> gives "Done", and an empty <message/> gives "". If the tag is
     * absent, item(0) is null and the call throws, which the handler's catch turns into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (node != null) {
            value = nodes.item(0).getNodeValue();
        }

        return value;
    }
    /**
     * Each call creates a new dialog and stores it in the alertDialog field, replacing the
     * previous reference. The OK listener reads that field when clicked, so it dismisses the most
     * recently shown dialog.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect bounds2 = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(bounds2);
        View dialogView = LayoutInflater.from(ActivityCreditCard.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button okButton = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCreditCard.this, R.style.NewDialog);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Plays the right-to-left transition after the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // The same MyPrefs file supplies the login details, PIN setting and balance used by
        // creditbalance and by this screen.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        customProgress=CustomProgress.getInstance();
        TextView title_text = findViewById(R.id.title_text);
        ImageView imgBack = findViewById(R.id.imgBack);
        TextView tvBal = findViewById(R.id.tvBalance);
        // Displays the saved balance with a rupee sign. A Balance value must already exist in
        // MyPrefs, because trim is called on the result.
        tvBal.setText("\u20B9 " + SharedPrefs.getString("Balance", null).trim());
        title_text.setText("Credit Card");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(ActivityCreditCard.this, "right-to-left");
            }
        });
        etAmount=(TextInputLayout)findViewById(R.id.etAmount);
        etMobile=(TextInputLayout)findViewById(R.id.etMobile);
        bttnRecharge=(Button)findViewById(R.id.bttnRecharge);
        tvOperator = (TextView)findViewById(R.id.tvOperator);
        // Validation runs in order and stops at the first failure, so only one field shows an
        // error at a time. Each field's error is cleared only once that field passes.
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please enter "+etMobile.getHint().toString());
                    return;
                }
                etMobile.setErrorEnabled(false);

                if (etAmount.getEditText().getText().toString().equals("")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Enter Amount");
                    return;
                }
                // Rejects amounts that begin with zero, such as "0" or "050", so the value sent is
                // never zero or zero-padded. Non-numeric text is not checked here.
                if (etAmount.getEditText().getText().toString().startsWith("0")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Enter Valid Amount");
                    return;
                }
                etAmount.setErrorEnabled(false);
                ViewGroup viewGroup = findViewById(android.R.id.content);
                Rect bounds2 = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(bounds2);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCreditCard.this, R.style.NewDialog);
                View dialogView = LayoutInflater.from(ActivityCreditCard.this).inflate(R.layout.confirm_recharge4, viewGroup, false);
                ImageView imgLogo=dialogView.findViewById(R.id.imgLogo1);
                TextView tvAmt = dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = dialogView.findViewById(R.id.tvNumber);
                tvAmt.setText("\u20B9 "+ etAmount.getEditText().getText().toString());
                tvMobile.setText(etMobile.getEditText().getText().toString());

                // The confirmation dialog cannot be dismissed by tapping outside or pressing back,
                // so only Cancel or Submit closes it.
                builder.setCancelable(false);
                builder.setView(dialogView);
                TextView bttnCancel=dialogView.findViewById(R.id.bttnCancel);
                TextView bttnSubmit=dialogView.findViewById(R.id.bttnSubmit);
                // This local alertDialog hides the field of the same name. showCustomDialog later
                // replaces the field without affecting this confirmation dialog.
                AlertDialog alertDialog = builder.create();
                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // PIN entry is the default: if no pinsecurity value is stored, "on" is
                        // assumed and the PIN dialog is shown.
                        if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivityCreditCard.this);
                            LayoutInflater inflater1 = getLayoutInflater();
                            View dialog1_layout = inflater1.inflate(R.layout.input_dailog2, null);
                            final EditText etRemarks = dialog1_layout.findViewById(R.id.etRemarks2);

                            builder1.setCancelable(false);
                            builder1.setView(dialog1_layout);
                            Button bttnCan = dialog1_layout.findViewById(R.id.bttnCan);
                            Button bttnOK = dialog1_layout.findViewById(R.id.bttnOK);
                            // Kept in the dialog1 field so the handler can close it after a
                            // successful payment.
                            dialog1 = builder1.create();
                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the PIN exactly as typed, even if empty, and leaves
                                    // the dialog open while the request runs.
                                    creditbalance(etRemarks.getText().toString());
                                }
                            });
                            bttnCan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    etRemarks.getText().clear();
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();

                        } else
                            creditbalance("");
                        // Runs in both branches, so the confirmation dialog closes as soon as a
                        // PIN prompt opens or a request starts.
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
        });
    }
}
