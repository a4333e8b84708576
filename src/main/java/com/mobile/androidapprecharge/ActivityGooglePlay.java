/*
 * Takes a mobile number and an amount for a Google Play recharge, confirms them in a dialog,
 * optionally asks for a PIN, then sends the request to the server and shows its reply. The
 * recharge button's listener validates the input and opens the confirmation dialog. Its Submit
 * button either opens the PIN dialog or calls creditbalance directly. creditbalance builds the
 * request URL on a worker thread and passes it to mobile_recharge2, whose callback stores the
 * reply in responseMobile and posts message 1 to handler. The handler parses the XML reply on the
 * main thread, shows its message and, on success, clears the form and closes the PIN dialog held
 * in dialog1.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class ActivityGooglePlay extends AppCompatActivity {
    /**
     * Preferences file "MyPrefs", from which this screen reads the balance, the login and the PIN
     * setting.
     */
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    Button bttnRecharge,bttnOffer,bttnPlan;
    TextInputLayout etMobile,etAmount;
    /**
     * PIN dialog, kept as a field so the handler can close it after a successful recharge; it
     * stays null if the PIN prompt was never shown.
     */
    AlertDialog dialog1;
    TextView tvOperator;
    ImageView imgLogo;
    /**
     * Raw server reply; the web service callback writes it just before posting to handler, which
     * parses it.
     */
    String responseMobile = "";
    String GPR = "";
    String Mobile="";
    public static final int RequestPermissionCode = 1;
    ProgressDialog progressDialog;
    @Override
    public void onBackPressed() {
        // The activity finishes first, then the right-to-left slide is applied to the exit.
        super.onBackPressed();
        CustomIntent.customType(this,"right-to-left");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress= CustomProgress.getInstance();

        TextView title_txt=findViewById(R.id.title_text);
        ImageView back=findViewById(R.id.imgBack);
        TextView tvBalance=findViewById(R.id.tvBalance);
        // Requires a "Balance" entry in preferences; with none, getString returns null and trim
        // throws, so the screen cannot open.
        tvBalance.setText("\u20b9 "+SharedPrefs.getString("Balance", null).trim());
        title_txt.setText("Google Play");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                CustomIntent.customType(ActivityGooglePlay.this,"right-to-left");
            }
        });
        etAmount=findViewById(R.id.etAmount);
        etMobile=findViewById(R.id.etMobile);

        bttnRecharge=findViewById(R.id.bttnRecharge);
        tvOperator=findViewById(R.id.tvOperator);
        imgLogo =  findViewById(R.id.google);


        // Checks run in order and stop at the first failing field, so only one error message is
        // set per tap.
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (etMobile.getEditText().getText().toString().equals(""))
                {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter Mobile No");
                }
                else if(etMobile.getEditText().getText().length()!=10)
                {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Mobile no must be 10 digit");
                }
                else if(etAmount.getEditText().getText().toString().equals(""))
                {
                    // Clears a mobile error left from an earlier tap, because the mobile field has
                    // now passed both checks.
                    etMobile.setErrorEnabled(false);
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Enter Amount");
                }
                else if(etAmount.getEditText().getText().toString().startsWith("0"))
                {
                    etMobile.setErrorEnabled(false);
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Enter Valid Amount");
                }
                else
                {
                    // Both fields passed, so any errors left from earlier taps are removed before
                    // the confirmation opens.
                    etMobile.setErrorEnabled(false);
                    etAmount.setErrorEnabled(false);
                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    //then we will inflate the custom alert dialog xml that we created
                    Rect displayRectangle = new Rect();
                    Window window = ActivityGooglePlay.this.getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                    AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(ActivityGooglePlay.this, R.style.NewDialog);

                    // The content view is passed only so the layout gets its parameters; with
                    // attachToRoot false the view is not added to it.
                    View dialogView= LayoutInflater.from(ActivityGooglePlay.this).inflate(R.layout.confirm_recharge3, viewGroup, false);

                    ImageView imgLogo1 = (ImageView) dialogView.findViewById(R.id.imgLogo1);
                    TextView tvAmount=(TextView)dialogView.findViewById(R.id.tvAmount);
                    // The confirmation shows the amount and number exactly as typed, prefixed with
                    // the rupee sign.
                    tvAmount.setText("\u20b9 "+etAmount.getEditText().getText().toString());
                    TextView tvMobile=(TextView)dialogView.findViewById(R.id.tvMobile);
                    tvMobile.setText(etMobile.getEditText().getText().toString());

                    // Back and outside touches do not close it, so the user must pick Cancel or
                    // Submit.
                    alertDialog1.setCancelable(false);
                    alertDialog1.setView(dialogView);
                    final TextView mCode = (TextView)dialogView.findViewById(R.id.bttnCancel);
                    final TextView mVerify = (TextView)dialogView.findViewById(R.id.bttnSubmit);

                    final AlertDialog dialog = alertDialog1.create();
                    mVerify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A missing setting counts as "on", so the PIN prompt is the default.
                            if (SharedPrefs.getString("pinsecurity","on").equals("on")) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityGooglePlay.this);
                                View mView = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                final EditText etRemarks2 = (EditText) mView.findViewById(R.id.etRemarks2);
                                alertDialog.setCancelable(false);
                                alertDialog.setView(mView);
                                final Button bttnCancel=(Button) mView.findViewById(R.id.bttnCan);
                                final Button bttnOK=(Button)mView.findViewById(R.id.bttnOK);

                                dialog1 = alertDialog.create();
                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Sends the typed PIN unchanged; this dialog stays open
                                        // until the handler cancels it on success or the user taps
                                        // Cancel.
                                        creditbalance(etRemarks2.getText().toString());

                                    }
                                });
                                bttnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Discards the typed PIN before closing, so no PIN is left
                                        // in the field.
                                        etRemarks2.getText().clear();
                                        dialog1.dismiss();
                                    }
                                });
                                dialog1.show();
                            } else {
                                creditbalance("");
                            }
                            // Runs after either branch, so the confirmation closes as soon as
                            // Submit is tapped, whether or not the PIN dialog opens.
                            dialog.cancel();

                        }});
                    mCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
    /**
     * Shows a non-cancellable progress overlay, then builds the request on a new thread; the
     * overlay is hidden by handler or by the web service's onError callback.
     */
    private void creditbalance(final String pin) {
        customProgress.showProgress(this,getString(R.string.title_pleasewait),false);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String domainurl = clsVariables.DomailUrl(getApplicationContext());
                    // The circle and operator codes are fixed for this screen; only the username
                    // and password are URL-encoded, while number, amount and PIN are appended as
                    // typed.
                    String URL2=domainurl+"MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                            "&Password=" +URLEncoder.encode( SharedPrefs.getString("Password", null), "UTF-8") +
                            "&circlecode=" +"12"+ "&operatorcode=" +"GPR"+
                            "&number=" + etMobile.getEditText().getText().toString() + "&amount=" + etAmount.getEditText().getText().toString()+ "&PIN=" + pin +
                            "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) + "&rechargeType=Google Play"+
                            "&dob="+"na";
                    mobile_recharge2(URL2);
                } catch (Exception e) {
                    // An exception while building the URL or starting the request is only printed
                    // here.
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage can update views. Both cases parse the reply the same way;
     * case 1 also clears the form and closes the PIN dialog on success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        System.out.println("OUTPUT:......." + responseMobile);

                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        // getBytes uses the platform default charset to turn the stored reply back
                        // into bytes for the parser.
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");

                        // With no data element, nothing is shown beyond hiding the progress
                        // overlay.
                        if (nodeList.getLength()>0)
                        {

                            Element eElement = (Element) nodeList.item(0);
                            String result1 = getValue("status", eElement);
                            String msg1 = getValue("message", eElement);

                            if (result1.equals("Success")) {
                                showCustomDialog(msg1);

                            } else {
                                showCustomDialog(msg1);

                            }
                        }

                    } catch (Exception e) {
                        // Parse failures, and tags missing from the data element, are shown as the
                        // exception's message.
                        showCustomDialog(e.getMessage());
                    }
                    break;
                // Posted by mobile_recharge2 after a reply arrives, or after the request fails to
                // start.
                case 1:

                    System.out.println("output: "+responseMobile);


                    customProgress.hideProgress();

                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {

                            Element eElement = (Element) nodeList.item(0);
                            String result1 = getValue("status", eElement);
                            String msg1 = getValue("message", eElement);

                            // The comparison is case-sensitive: "success" takes the else branch
                            // and the form keeps its values.
                            if (result1.equals("Success")) {
                                showCustomDialog(msg1);
                                etMobile.getEditText().getText().clear();
                                etAmount.getEditText().getText().clear();
                                // dialog1 is null when the PIN setting was off, so the check
                                // avoids a NullPointerException.
                                if (dialog1!=null)
                                    dialog1.cancel();


                            } else {
                                showCustomDialog(msg1);
                            }
                        }

                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }

                    break;

            }

        }
    };
    /**
     * Returns the value of the first child node of the first element named tag under element, or
     * "" when that element has no children. If the tag is absent, item(0) is null and the call
     * throws, and the callers catch this.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes =
                element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        } else {
            return "";
        }

    }

    /**
     * Runs the request through WebService. On a reply, the text is stored and message 1 is posted;
     * on error, a toast is shown and the overlay is hidden. If creating or starting the service
     * throws, the exception message becomes the reply, so the handler tries to parse it like a
     * server response.
     */
    private void mobile_recharge2(String URL)
    {
        try
        {
            WebService webService=new WebService(ActivityGooglePlay.this,URL, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivityGooglePlay.this,"Error!",Toast.LENGTH_SHORT).show();

                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile=responseData;
                    handler.sendEmptyMessage(1);
                }
            });
            webService.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);

        }
    }
    /**
     * Result dialog; the OK listener reads this field when clicked, so it dismisses whichever
     * dialog the field holds at that moment.
     */
    AlertDialog alertDialog;
    /**
     * Inflates my_dialog with the given message, shows it in the NewDialog style, and wires its OK
     * button to close it; there is no cancel flag, so back also closes it.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();
        Window window = ActivityGooglePlay.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView= LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        //Now we need an AlertDialog.Builder object
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NewDialog);
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it

        alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

}
