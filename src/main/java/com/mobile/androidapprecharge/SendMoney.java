/*
 * Finds a money-transfer sender by a 10-digit mobile number and, when the server reports the
 * sender as not verified, switches the screen into an OTP step and validates the OTP. The single
 * button drives both steps through clicksearch, and the enabled state of etMobile records the
 * current step: enabled means lookup, disabled means OTP. Each request runs on a worker thread
 * through WebService. Its callback stores the raw reply in responseMobile and posts message 0 or 1
 * to handler, which parses the XML on the main thread. A verified sender's details go into MyPrefs
 * before Dmr is opened; a non-Success lookup opens addremitter.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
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

public class SendMoney extends AppCompatActivity {


    TextInputLayout etMobile,etOTP;
    MaterialToolbar toolbar;
    TextView tvBalance;
    Button bttnSearch;

    SharedPreferences SharedPrefs;
    /**
     * Raw reply shared by both requests: the WebService callback writes it, then handler reads it.
     * Each new reply overwrites the previous one, and the message number tells the handler which
     * request it came from.
     */
    String responseMobile = "";
    /**
     * Empty until a lookup reply says the remitter is not verified; it is then sent back with the
     * OTP in the validation request.
     */
    String remitterid="";
    ProgressDialog progressDialog;
    CustomProgress customProgress;
    // 0: sender lookup result, 1: OTP validation result
    Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that built the activity, the
        // main thread, so this method can safely touch views after the worker thread posts a
        // message.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    customProgress.hideProgress();
                    try {
                        System.out.println("Response: " + responseMobile);
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        // getBytes() uses the platform default charset. A reply that is not
                        // well-formed XML, or a null reply, throws here and ends in the error
                        // dialog below.
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nl = doc.getElementsByTagName("data");

                        // With no <data> element nothing else happens; the progress indicator is
                        // already hidden and the screen stays as it was.
                        if (nl.getLength() > 0) {
                            Element e = (Element) nl.item(0);
                            String success = getValue("status", e);
                            String message = getValue("message", e);
                            // The status is compared case-sensitively, so "success" takes the else
                            // branch.
                            if (success.equals("Success")) {

                                // An unverified remitter moves the screen to the OTP step.
                                // Disabling etMobile is what makes the next clicksearch call send
                                // the OTP instead of repeating the lookup.
                                if(message.equals("Remitter not verified"))
                                {
                                    remitterid=getValue("remitterid", e);
                                    etOTP.setVisibility(View.VISIBLE);
                                    etMobile.setEnabled(false);
                                Toast.makeText(getApplicationContext(),"Please enter otp",Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // The sender's details come from the first Recharges2 element.
                                    // If there is none, e1 is null and getValue throws, which the
                                    // catch below turns into a dialog.
                                    nl = doc.getElementsByTagName("Recharges2");

                                    Element e1 = (Element) nl.item(0);


                                    String name = getValue("name", e1);
                                    String mobile = getValue("mobile", e1);
                                    String senderid = getValue("id", e1);

                                    String consumedlimit = getValue("consumedlimit", e1);
                                    String remaininglimit = getValue("remaininglimit", e1);
                                    String totallimit = getValue("totallimit", e1);


                                    // The sender's id, mobile, name and three limit values, plus
                                    // the whole raw reply under "data", are saved for Dmr.
                                    // commit() writes synchronously, so they are stored before Dmr
                                    // starts.
                                    SharedPreferences.Editor editor = SharedPrefs.edit();
                                    editor.putString("senderid", senderid);
                                    editor.putString("sendermobile", mobile);
                                    editor.putString("sendername", name);
                                    editor.putString("consumedlimit", consumedlimit);
                                    editor.putString("remaininglimit", remaininglimit);
                                    editor.putString("totallimit", totallimit);
                                    editor.putString("data", responseMobile);
                                    editor.commit();

                                    // Finishing first takes this screen off the back stack, so
                                    // Back from Dmr does not return here.
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),Dmr.class));
                                }

                            } else {
                                // Any status other than "Success" opens addremitter with the typed
                                // number as the "mobile" extra. This screen stays open underneath.
                                Intent intent = new Intent(SendMoney.this, addremitter.class);
                                intent.putExtra("mobile",etMobile.getEditText().getText().toString());
                                startActivity(intent);
                            }
                        }
                    } catch (Exception ee) {
                        // getMessage() can be null, in which case the dialog shows no text.
                        showCustomDialog(ee.getMessage());
                    }
                    break;
                case 1:
                    customProgress.hideProgress();
                    try {
                        System.out.println("Response: "+responseMobile);
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nl = doc.getElementsByTagName("data");

                        if (nl.getLength() > 0) {
                            Element e = (Element) nl.item(0);
                            String success = getValue("status", e);
                            String message = getValue("message", e);
                            if (success.equals("Success")) {

                            // Re-enabling etMobile returns the screen to lookup mode. The
                            // clicksearch call that follows then repeats the lookup with the same
                            // number, so a now-verified sender reaches the Dmr path. etOTP stays
                            // visible.
                            etMobile.setEnabled(true);
                                Toast.makeText(getApplicationContext(),"Your mobile no verified successfully",Toast.LENGTH_LONG).show();
                                clicksearch();
                            } else {
                                // A failed validation leaves etMobile disabled, so the next button
                                // press retries the OTP.
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception ee) {
                        showCustomDialog(ee.getMessage());
                    }
                    break;
                case 2:

                    progressDialog.dismiss();
                    // Renders responseMobile as HTML inside an alert dialog with a single OK
                    // button that cancels it.
                    WebView wv = new WebView(SendMoney.this);
                    wv.loadData(responseMobile,"text/html","utf-8");

                    AlertDialog alertDialog = new AlertDialog.Builder(SendMoney.this).create();
                    alertDialog.setTitle(R.string.app_name);


                    alertDialog.setView(wv);

                    alertDialog.setIcon(R.drawable.ic_menu_gallery);

                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * A single entry point for the button and for the post-OTP retry. Each branch validates its
     * input, shows the progress indicator, and starts one worker thread. The matching handler case
     * or onError hides the indicator again.
     */
    private void clicksearch() {
        if(etMobile.isEnabled()) {

            if (etMobile.getEditText().getText().toString().equals("")) {
                etMobile.requestFocus();
                etMobile.setErrorEnabled(true);
                etMobile.setError("Please Enter Mobile No");
            } else if (etMobile.getEditText().getText().length() != 10) {
                etMobile.requestFocus();
                etMobile.setErrorEnabled(true);
                etMobile.setError("Mobile no must be 10 digit");
            } else {
                etMobile.setErrorEnabled(false);
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(SendMoney.this, getString(R.string.title_pleasewait), false);
                Thread t1 = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The stored credentials are URL-encoded, but the mobile number is
                            // appended exactly as typed.
                            mobile_recharge2(clsVariables.DomailUrl(getApplicationContext()) + "getsender.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&mobile=" + etMobile.getEditText().getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t1.start();
            }
        }
        else
        {
            // In OTP mode only emptiness is checked; the OTP length is not validated.
            if (etOTP.getEditText().getText().toString().equals("")) {
                etOTP.requestFocus();
                etOTP.setErrorEnabled(true);
                etOTP.setError("Please Enter OTP");
            }
           else {
                etOTP.setErrorEnabled(false);
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(SendMoney.this, getString(R.string.title_pleasewait), false);
                Thread t1 = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Sends the remitterid saved from the unverified lookup, together with
                            // the same mobile number and the typed OTP.
                            mobile_recharge3(clsVariables.DomailUrl(getApplicationContext()) + "sendervalidate.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&remitterid=" + remitterid + "&mobile=" + etMobile.getEditText().getText().toString()+"&otp="+ etOTP.getEditText().getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t1.start();
            }
        }
    }

    /**
     * Returns the text of the first child of the first element named tag, or "" when that element
     * has no children, as with <message/>. If the tag is absent, item(0) is null and the call
     * throws; callers catch this in their try blocks.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }
    private void mobile_recharge2(String urlrecharge) {
        try {
            // onTaskDone only stores the reply and posts message 0, so all parsing and UI updates
            // happen in handler rather than in the callback.
            new WebService(SendMoney.this, urlrecharge, new OnTaskDoneListener() {

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String output) {
                    try {
                        responseMobile = output;
                        handler.sendEmptyMessage(0);
                    } catch (Exception ex) {

                    }

                }

            }).execute();

        } catch (Exception ex) {
            // If starting the request throws, its message is treated as the reply. Parsing that
            // text as XML then fails, and the handler shows the error dialog.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    private void mobile_recharge3(String urlrecharge) {
        try {
            // Same flow as mobile_recharge2, but it posts message 1, so the reply is read as an
            // OTP validation result.
            new WebService(SendMoney.this, urlrecharge, new OnTaskDoneListener() {

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String output) {
                    try {
                        responseMobile = output;
                        handler.sendEmptyMessage(1);
                    } catch (Exception ex) {

                    }

                }

            }).execute();

        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Inflates my_dialog with alertMsg as its text. Wiring the OK button after show() still works,
     * because the button belongs to dialogView, which the dialog already holds.
     */
    private void showCustomDialog(String alertMsg) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textDesc = (TextView) dialogView.findViewById(R.id.tvDialogText);
        textDesc.setText(alertMsg);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Send Money"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(SendMoney.this, "right-to-left");
            }
        });
        tvBalance = findViewById(R.id.tvBalance);
        bttnSearch=findViewById(R.id.bttnSearch);
        etMobile=findViewById(R.id.etMobile);
        etOTP=findViewById(R.id.etOTP);
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The balance is read from MyPrefs under "Balance2". If it is missing, the string
        // concatenation displays "null".
        tvBalance.setText(Html.fromHtml("<b>DMR<br/><font color='#007239'>"+" \u20b9 "+SharedPrefs.getString("Balance2",null)+"</b></font>"));



        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicksearch();
            }
        });
    }
}
